// Stand-in for the game's ranking server (GameCanvas.fetchFromServer): reg, uls and ftl over HTTP GET.
// Start: java stubs/RankServer.java [port]   (default 8080). Accounts and best scores live in memory.
// Replies are "ok" or "error\n<reason>"; no trailing newline, never "?xml". Reasons are ASCII because
// the game decodes the body through the platform charset.
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankServer {
	static final Map<String, String> passwords = new HashMap<>();
	static final Map<String, Integer> scores = new HashMap<>();

	public static HttpServer start(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", ex -> {
			Map<String, String> q = new HashMap<>();
			String query = ex.getRequestURI().getQuery();
			for (String pair : (query == null ? "" : query).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
			String path = ex.getRequestURI().getPath();
			byte[] body = answer(path.substring(path.lastIndexOf('/') + 1), q.get("uid"), q.get("pwd"), q.get("scr")).getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	static synchronized String answer(String op, String uid, String pwd, String scr) {
		if (uid == null) {
			return "error\nno account";
		}
		if (op.equals("reg") || op.equals("uls")) {
			if (op.equals("reg") && !passwords.containsKey(uid)) {
				passwords.put(uid, pwd);
			}
			if (!String.valueOf(pwd).equals(passwords.get(uid))) {
				return passwords.containsKey(uid) ? "error\nwrong password" : "error\nno such account";
			}
			if (op.equals("uls")) {
				scores.merge(uid, Integer.valueOf(scr), Math::max);
			}
			return "ok";
		}
		if (op.equals("ftl")) {
			List<String> names = new ArrayList<>(scores.keySet());
			names.sort((a, b) -> scores.get(b) - scores.get(a));
			StringBuilder sb = new StringBuilder("ok");
			for (int i = 0; i < names.size() && i < 5; i++) {
				sb.append('\n').append(names.get(i)).append(' ').append(scores.get(names.get(i)));
			}
			int rank = names.indexOf(uid) + 1;
			return sb.append('\n').append(uid).append(' ').append(scores.getOrDefault(uid, 0)).append(' ')
					.append(rank > 0 ? rank : names.size() + 1).toString();
		}
		return "error\nunknown request";
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port);
		System.out.println("RankServer stand-in on http://localhost:" + port + "/sgs/");
	}
}
