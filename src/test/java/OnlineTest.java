/*
 * Drives the game's online account and ranking flows end to end against a local ranking server,
 * which runs as a child JVM on Phone.SERVER_PORT. Class setup waits until that port accepts
 * connections, seeds an account "rival" with score 500 through direct HTTP requests, then starts
 * the game and waits for screen 3. The tests run in name order and depend on one another: a
 * registers and uploads, b restarts the game and logs in to the account a created, and c stops the
 * server to see the failure. The helpers fill the account form through Phone's reflection, and
 * answer polls a GameCanvas field until it leaves its waiting value.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The online jobs against the ranking stand-in (stubs/RankServer.java, started as the README says):
 * register, upload, the national ranking, log in after a restart, and the network failure.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {
	static Process server;

	@BeforeClass
	public static void startServerAndGame() throws Exception {
		// Uses java's single-file source launch, so the server needs no build step; its output
		// goes to a log file rather than the test's console.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/RankServer.java", "" + Phone.SERVER_PORT)
				.redirectErrorStream(true).redirectOutput(new File("target/rankserver.log")).start();
		// Polls by connecting every 100 ms; once i passes 300 (about 30 seconds), the last
		// connection error is rethrown and the class fails.
		for (int i = 0; ; i++) {
			try {
				new Socket("127.0.0.1", Phone.SERVER_PORT).close();
				break;
			} catch (java.io.IOException e) {
				if (i > 300) throw e;
				Thread.sleep(100);
			}
		}
		// another player, ahead of us
		get("reg?uid=rival&pwd=x");
		get("uls?uid=rival&pwd=x&scr=500");
		Phone.start();
		// Waits up to 200 × 50 ms (about 10 s) for screen 3, pressing the right soft key whenever
		// menuActive reads 1.
		for (int i = 0; i < 200 && Phone.screen() != 3; i++) {
			if (Phone.num("GameCanvas", "menuActive") == 1)
				Phone.press(Phone.RSK);
			Thread.sleep(50);
		}
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	/**
	 * Only the side effect on the server matters: the stream is closed without reading the reply.
	 */
	static void get(String request) throws Exception {
		new URL("http://127.0.0.1:" + Phone.SERVER_PORT + "/sgs/" + request).openStream().close();
	}

	/** On screen 27: opens the form, fills its fields (name, text, ...) and gives its command. */
	static void form(String command, String... fields) throws Exception {
		// Fields come as name/value pairs: even entries name a GameCanvas field, odd entries give
		// its text. commandAction is then invoked directly with the named Command and accountForm,
		// as a soft key would.
		Phone.press(Phone.FIRE);
		for (int i = 0; i < fields.length; i += 2) {
			Object field = Phone.get("GameCanvas", fields[i]);
			field.getClass().getMethod("setString", String.class).invoke(field, fields[i + 1]);
		}
		Class displayable = Phone.type("javax.microedition.lcdui.Displayable");
		Phone.type("GameCanvas").getMethod("commandAction", Phone.type("javax.microedition.lcdui.Command"), displayable)
				.invoke(Phone.canvas(), Phone.get("GameCanvas", command), Phone.get("GameCanvas", "accountForm"));
	}

	/** Waits until the request under way (field at its waiting value) has its answer. */
	static int answer(String field, int waiting) throws Exception {
		// Polls for up to 10 s; on timeout it returns the waiting value itself, so the caller's
		// assertEquals fails.
		for (int i = 0; i < 200 && Phone.num("GameCanvas", field) == waiting; i++) {
			Thread.sleep(50);
		}
		return Phone.num("GameCanvas", field);
	}

	static String reason() throws Exception {
		// Index 1 is the line after "error" in the server's reply.
		return ((String[]) Phone.get("GameCanvas", "errorLines"))[1];
	}

	static void register(String account, String pwd) throws Exception {
		form("registerCommand", "newAccountField", account, "loginPasswordField", pwd, "confirmPasswordField", pwd);
		Phone.waitFor(28);
	}

	static void login(String account, String pwd) throws Exception {
		Phone.waitFor(27);
		Phone.press(Phone.DOWN);
		assertEquals("登陆 chosen", 1, Phone.num("GameCanvas", "exitOption"));
		form("loginCommand", "accountField", account, "loginPasswordField2", pwd);
		Phone.waitFor(29);
	}


	@Test
	public void a_registerUploadAndRanking() throws Exception {
		MenuTest.modeList(4);
		Phone.waitFor(27);
		register("a", "abc1");
		// A one-letter name sets cardState to 1 at once, with no request to wait for.
		assertEquals("one-letter account", 1, Phone.num("GameCanvas", "cardState"));
		Phone.press(Phone.RSK);
		Phone.waitFor(27);
		register("rival", "abc1");
		// cardState 6 means waiting and 5 a refusal. Trace: "rival" was registered with password
		// "x", so reg keeps it, "abc1" does not match, and the server answers "wrong password".
		assertEquals("taken account", 5, answer("cardState", 6));
		assertEquals("wrong password", reason());
		Phone.press(Phone.RSK);
		Phone.waitFor(27);
		register("tester", "abc1");
		assertEquals("registered", 0, answer("cardState", 6));
		((int[]) Phone.get("GameData", "slotCounts"))[0] = 300;
		Phone.press(Phone.RSK);
		Phone.waitFor(30);
		Phone.press(Phone.LSK);
		Phone.waitFor(32);
		assertEquals("uploaded", 1, answer("cardTier", 0));
		assertEquals(300, Phone.num("GameCanvas", "progressCount"));
		Phone.press(Phone.RSK);
		Phone.waitFor(30);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.LSK);
		Phone.waitFor(33);
		assertEquals("updated", 1, answer("cardTier", 0));
		// The server sorts rival 500 above tester 300, then appends tester's own row with rank 2.
		// That gives rival, tester, tester in the order of labels, cachedNames and notes.
		assertEquals("[rival, tester, tester]", Arrays.asList((String[]) Phone.get("GameData", "labels")).toString());
		assertEquals("[500, 300, 300]", Arrays.asList((String[]) Phone.get("GameData", "cachedNames")).toString());
		assertEquals("[1, 2, 2]", Arrays.asList((String[]) Phone.get("GameData", "notes")).toString());
		Phone.press(Phone.RSK);
		Phone.waitFor(30);
		Phone.press(Phone.RSK);
		Phone.waitFor(16);
		Phone.press(Phone.RSK);
	}

	@Test
	public void b_afterARestartLoginWorksAndAWrongPasswordShowsTheReason() throws Exception {
		MenuTest.quitAndRestart();
		Phone.press(Phone.RSK);
		MenuTest.modeList(4);
		login("tester", "zzz");
		// cardSub 3 means waiting, 2 refused and 0 logged in. The account survives the restart
		// because the server keeps it in memory.
		assertEquals("refused", 2, answer("cardSub", 3));
		assertEquals("wrong password", reason());
		Phone.press(Phone.RSK);
		login("tester", "abc1");
		assertEquals("logged in", 0, answer("cardSub", 3));
		Phone.press(Phone.RSK);
		Phone.waitFor(30);
	}

	@Test
	public void c_withTheStandInStoppedTheNetworkFailureShows() throws Exception {
		// waitFor makes sure the port is closed before the game's refresh request, so that request
		// fails on the network. The result is cardTier 2 and no errorLines.
		server.destroy();
		server.waitFor();
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.LSK);
		Phone.waitFor(33);
		assertEquals("failed", 2, answer("cardTier", 0));
		assertNull("the network message, no reason", Phone.get("GameCanvas", "errorLines"));
		Phone.press(Phone.RSK);
		Phone.waitFor(30);
		Phone.press(Phone.RSK);
		Phone.waitFor(16);
		Phone.press(Phone.RSK);
	}
}
