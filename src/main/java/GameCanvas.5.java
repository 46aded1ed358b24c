import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable, ImagePaths, InputListener, KeyHandler, CommandListener {

	public static Thread gameThread;

	public static Menu[] buttons = null;
	public static Image[] images = null;

	public static int cursor = 0;
	public static int screenId = 0;
	public static byte gameMode = 0;
	public byte inputMode = 0;

	public static int cursorIndex;

	public static Animation menuPanel;
	public static Animation gameScreen;
	public static Animation overlayScreen;

	public static long startTime;
	public static long lastTime;
	public static long timeLimit;

	public static int challengeWins;

	public static Vector loadQueue;

	public static Animation frameSprite;
	public static Animation bigFont;
	public static Animation hintPanel;
	public static Animation buttonPanel;
	public static Animation focusSprite;
	public static Animation barSprite;
	public static Animation downArrow;
	public static Animation arrowSprite;
	public static Animation badgeSprite;
	public static short index;

	public boolean soundOn = true;
	public boolean musicOn = true;
	public String pendingText = "";
	public String password = "";
	public int progressCount = 0;
	public boolean authenticated = false;
	public byte networkPhase = 0;
	public byte completedFlag = 0;
	public byte pullStage = 0;
	public boolean serverAvailable = false;
	public boolean busy = false;
	public String[] errorLines;

	public final void enterState(int type) {
		SoundPlayer.stopMusic();
		releaseEntries(loadQueue);
		loadQueue.removeAllElements();
		loadQueue = loadEntries(type);
		applyEntries(loadQueue);
		setState(type);

		switch (type) {
			case 2:
			case 3:
				frameSprite = new Animation(5);
				bigFont = new Animation(14);
				hintPanel = new Animation(14);
				focusSprite = new Animation(2);
				buttonPanel = new Animation(11);
				barSprite = new Animation(14);
				downArrow = new Animation(14);
				arrowSprite = new Animation(3);
				badgeSprite = new Animation(3);

				bigFont.setAction(5);
				hintPanel.setAction(6);
				buttonPanel.setAction(0);
				focusSprite.setAction(0);
				barSprite.setAction(10);
				downArrow.setAction(9);
				arrowSprite.setAction(0);
				badgeSprite.setAction(1);
				break;

			case 9:
				barSprite = new Animation(14);
				downArrow = new Animation(14);
				barSprite.setAction(10);
				downArrow.setAction(9);

				BattleScreen.getInstance().startLevel(BattleScreen.getInstance().commandIndex);
				break;
		}
	}


	private static Vector loadEntries(int sp) {
		DataInputStream input = null;
		Vector tmpStorage = new Vector();
		int[] ids;
		int[] counts;
		int readIndex = -1;
		try {
			input = new DataInputStream("".getClass().getResourceAsStream("/bin/res.rd"));
			ids = new int[input.read()];
			counts = new int[ids.length];

			for (int i = 0; i < ids.length; i++) {
				ids[i] = input.read();
				if (sp == ids[i]) {
					readIndex = i;
				}
			}
			if (readIndex < 0) {
				System.out.println("##ERR: Id out of range!");
				return tmpStorage;
			}

			for (int i = 0; i < ids.length; i++) {
				counts[i] = input.read();
			}

			// skip the blocks of the ids before the wanted one
			for (int i = 0; i < readIndex; i++) {
				for (int j = 0; j < counts[i]; j++) {
					int skipLen = input.read();
					input.skip(skipLen);
				}
			}

			for (int i = 0; i < counts[readIndex]; i++) {
				int lenない;
				int idss;
				if ((lenない = input.read()) > 0) {
					idss = input.read();
					for (int j = 1; j < lenない; j++) {
						tmpStorage.addElement(
								new Entry(idss, input.read())
						);
					}
				}
			}

			input.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("##ERR: spriteId out of range!");
		} catch (Throwable t) {
			return tmpStorage;
		}
		return tmpStorage;
	}

	private void applyEntries(Vector storage) {
		if (storage != null && storage.size() > 0) {
			index = 0;
			setState(8);
			refresh();

			for (index = 0; index < storage.size(); index++) {
				Entry entry;
				if ((entry = (Entry) storage.elementAt(index)).type == 0) {
					if (buttons[entry.id] == null) {
						buttons[entry.id] = new Menu(entry.id, entry.lib_Number);
					}
				} else if (entry.type == 1) {
					if (images[entry.id] == null) {
						images[entry.id] = getImage(entry.id);
					}
				} else if (entry.type == 2) {
					SoundPlayer.playLooped(entry.id, -1);
				}
				refresh();
			}
			index = (short) storage.size();
			refresh();
		}
	}

	private void releaseEntries(Vector storage) {
		if (storage != null && storage.size() > 0) {
			for (int i = 0; i < storage.size(); i++) {
				Entry entry;
				if ((entry = (Entry) storage.elementAt(i)).type == 0) {
					if (buttons[entry.id] != null) {
						buttons[entry.id].release();
						Menu.clearCache();
						buttons[entry.id] = null;
					}
				} else if (entry.type == 1) {
					images[entry.id] = null;
				}
			}
			clearStateObjects(screenId);
		}
	}

	private static void clearStateObjects(int type) {
		switch (type) {
			case 2:
			case 3:
				frameSprite = null;
				bigFont = null;
				hintPanel = null;
				focusSprite = null;
				barSprite = null;
				downArrow = null;
				arrowSprite = null;
				badgeSprite = null;
				break;

			case 9:
				bigFont = null;
				hintPanel = null;
				menuPanel = null;
				gameScreen = null;
				overlayScreen = null;
				barSprite = null;
				downArrow = null;
				break;
		}
	}

	private static boolean hasRecordStore() {
		boolean result;
		try {
			RecordStore rs;
			if ((rs = RecordStore.openRecordStore("rms", false)) == null) {
				result = false;
			} else {
				result = true;
			}
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}

	public final boolean saveState() {
		boolean ok = false;
		DataOutputStream output = null;
		ByteArrayOutputStream bas = null;
		byte[] bufs = null;
		try {
			lastTime += System.currentTimeMillis() - startTime;
			bas = new ByteArrayOutputStream();
			output = new DataOutputStream(bas);

			output.writeInt(GameData.checksumSeed);
			output.writeInt(GameData.selectedMode);
			output.writeInt(GameData.counter);
			output.writeInt(GameData.roundIndex);
			output.writeInt(GameData.rowIndex);
			output.writeInt(GameData.columnIndex);
			output.writeLong(GameData.startTime);
			output.writeInt(GameData.rounds);
			output.writeInt(GameData.kills);
			output.writeInt(GameData.turnCount);
			output.writeInt(GameData.bestScore);
			output.writeInt(GameData.gold);
			output.writeInt(GameData.points);
			output.writeInt(GameData.level);
			output.writeLong(lastTime);
			output.writeLong(timeLimit);
			output.writeInt(challengeWins);
			output.write(GameData.difficulty);
			output.writeBoolean(BattleScreen.hardMode);
			output.writeLong(timeLimit);
			output.writeBoolean(soundOn);
			output.writeBoolean(musicOn);

			if (GameData.battleFlags == null) {
				output.write(0);
			} else {
				output.write(GameData.battleFlags.length);
				for (int i = 0; i < GameData.battleFlags.length; i++) {
					output.write(GameData.battleFlags[i]);
				}
			}

			if (GameData.battleStates == null) {
				output.write(0);
			} else {
				output.write(GameData.battleStates.length);
				for (int i = 0; i < GameData.battleStates.length; i++) {
					output.write(GameData.battleStates[i]);
				}
			}

			// only the last two bytes of each row are saved
			if (GameData.generalTable == null) {
				output.write(0);
			} else {
				output.write(GameData.generalTable.length);
				for (int i = 0; i < GameData.generalTable.length; i++) {
					int colVar;
					output.write(GameData.generalTable[i][colVar = GameData.generalTable[i].length - 2]);
					output.write(GameData.generalTable[i][colVar + 1]);
				}
			}

			output.flush();
			bas.flush();
			bufs = bas.toByteArray();

			output.close();
			bas.close();

			RecordStore rs;
			int imsi;
			if ((imsi = (rs = RecordStore.openRecordStore("rms", true)).getNumRecords()) > 0) {
				rs.setRecord(1, bufs, 0, bufs.length);
			} else {
				rs.addRecord(bufs, 0, bufs.length);
			}
			rs.closeRecordStore();
			return ok = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ok;
	}

	private boolean loadState() {
		DataInputStream data = null;
		ByteArrayInputStream bais = null;
		RecordStore rs = null;
		byte[] bA = null;
		try {
			int readLen;
			if ((readLen = (rs = RecordStore.openRecordStore("rms", true)).getNumRecords()) <= 0) {
				return false;
			}
			bais = new ByteArrayInputStream(bA = rs.getRecord(1));

			data = new DataInputStream(bais);

			GameData.checksumSeed = data.readInt();
			GameData.selectedMode = data.readInt();
			GameData.counter = data.readInt();
			GameData.roundIndex = data.readInt();
			GameData.rowIndex = data.readInt();
			GameData.columnIndex = data.readInt();
			GameData.startTime = data.readLong();
			GameData.rounds = data.readInt();
			GameData.kills = data.readInt();
			GameData.turnCount = data.readInt();
			GameData.bestScore = data.readInt();
			GameData.gold = data.readInt();
			GameData.points = data.readInt();
			GameData.level = data.readInt();
			lastTime = data.readLong();
			timeLimit = data.readLong();
			challengeWins = data.readInt();
			GameData.difficulty = (byte) data.read();
			BattleScreen.hardMode = data.readBoolean();
			timeLimit = data.readLong();
			soundOn = data.readBoolean();
			musicOn = data.readBoolean();

			byte[] buffer = null;
			int readIndex = 0;
			if ((readIndex = data.read()) > 0) {
				buffer = new byte[readIndex];
				for (int i = 0; i < readIndex; i++) {
					buffer[i] = (byte) data.read();
				}
			}
			GameData.battleFlags = buffer;

			buffer = null;
			readIndex = 0;
			if ((readIndex = data.read()) > 0) {
				buffer = new byte[readIndex];
				for (int i = 0; i < readIndex; i++) {
					buffer[i] = (byte) data.read();
				}
			}
			GameData.battleStates = buffer;

			// only the last two bytes of each row are restored
			if ((readIndex = data.read()) > 0) {
				for (int i = 0; i < readIndex; i++) {
					int lenな;
					GameData.generalTable[i][lenな = GameData.generalTable[i].length - 2] = (byte) data.read();
					GameData.generalTable[i][lenな + 1] = (byte) data.read();
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	private void resetState() {
		GameData.checksumSeed = 121033;
		GameData.selectedMode = 0;
		GameData.counter = 0;
		GameData.roundIndex = 0;
		GameData.rowIndex = 0;
		GameData.columnIndex = 0;
		GameData.startTime = 0;
		GameData.rounds = 0;
		GameData.kills = 0;
		GameData.turnCount = 0;
		GameData.bestScore = 0;
		GameData.gold = 0;
		GameData.points = 0;
		GameData.level = 0;
		lastTime = 0;
		timeLimit = 359999000L;
		challengeWins = 0;
		GameData.difficulty = 0;
		BattleScreen.hardMode = false;
		soundOn = true;
		musicOn = true;
		for (int i = 0; i < GameData.battleFlags.length; i++) {
			GameData.battleFlags[i] = 0;
		}
		for (int i = 0; i < GameData.battleStates.length; i++) {
			GameData.battleStates[i] = 0;
		}
		for (int i = 0; i < GameData.generalTable.length; i++) {
			GameData.generalTable[i][GameData.generalTable[i].length - 2] = -1;
			GameData.generalTable[i][GameData.generalTable[i].length - 1] = -1;
		}
	}


	private void fetchFromServer(int type) {
		String url = "";
		errorLines = null;
		busy = true;
		if (type == 0) {
			url = "http://203.0.113.10/sgs/reg?uid=" + pendingText + "&pwd=" + password;
		} else if (type == 1) {
			url = "http://203.0.113.10/sgs/reg?uid=" + pendingText + "&pwd=" + password;
		} else if (type == 2) {
			url = "http://203.0.113.10/sgs/uls?uid=" + pendingText + "&pwd=" + password
					+ "&scr=" + GameData.slotCounts[0];
		} else if (type == 3) {
			url = "http://203.0.113.10/sgs/ftl?uid=" + pendingText;
		}

		// an XML reply is retried once; a second one counts as a failure
		boolean success = httpGet(url);
		if (serverAvailable) {
			success = httpGet(url);
		}
		if (serverAvailable) {
			success = false;
		}

		switch (type) {
			case 0:
				if (success) {
					authenticated = true;
					networkPhase = 0;
				} else {
					networkPhase = 5;
				}
				break;

			case 1:
				if (success) {
					authenticated = true;
					completedFlag = 0;
				} else {
					completedFlag = 2;
				}
				break;

			case 2:
				if (success) {
					pullStage = 1;
					progressCount = GameData.slotCounts[0];
				} else {
					pullStage = 2;
				}
				break;

			case 3:
				if (success) {
					pullStage = 1;
					if (errorLines != null && errorLines.length > 0) {
						GameData.labels = null;
						GameData.cachedNames = null;
						GameData.notes = null;
						GameData.labels = new String[errorLines.length - 1];
						GameData.cachedNames = new String[errorLines.length - 1];
						GameData.notes = new String[errorLines.length - 1];
						String[] parts = null;
						for (int i = 1; i < errorLines.length - 1; i++) {
							if ((parts = RandomUtil.split(errorLines[i], " ")).length >= 2) {
								GameData.notes[i - 1] = i + "";
								GameData.labels[i - 1] = parts[0] + "";
								GameData.cachedNames[i - 1] = parts[1] + "";
							}
						}
						if ((parts = RandomUtil.split(errorLines[errorLines.length - 1], " ")).length >= 3) {
							GameData.labels[GameData.labels.length - 1] = parts[0];
							GameData.cachedNames[GameData.cachedNames.length - 1] = parts[1];
							GameData.notes[GameData.notes.length - 1] = parts[2];
						}
					}
				} else {
					pullStage = 2;
				}
				break;
		}

		busy = false;
	}

	private boolean httpGet(String url_to_get) {
		StringBuffer json_string = null;
		StringBuffer _temp = null;
		HttpConnection hc = null;
		DataInputStream dis = null;
		try {
			int query = url_to_get.indexOf('?');
			System.out.println(query < 0 ? url_to_get : url_to_get.substring(0, query));
			refresh();
			_temp = new StringBuffer();
			int sa = url_to_get.indexOf("//");
			String host = url_to_get.substring(sa + 2, url_to_get
					.indexOf("/", sa + 2));
			hc = (HttpConnection) Connector.open(url_to_get,
					Connector.READ, true);
			hc.setRequestProperty("X-Online-Host", host);
			int HttpReponseCode;
			if ((HttpReponseCode = hc.getResponseCode()) == HttpConnection.HTTP_OK) {
				dis = new DataInputStream(hc.openDataInputStream());
				int read;
				long len;
				if ((len = hc.getLength()) != -1) {
					for (int i = 0; i < len; i++) {
						if ((read = dis.read()) != -1) {
							_temp.append((char) read);
						}
					}
				} else {
					while ((read = dis.read()) != -1) {
						_temp.append((char) read);
					}
				}
				json_string = _temp;
				System.out.println("_temp = " + json_string);
				if ((_temp = new StringBuffer(
						new String(json_string.toString().getBytes(), "UTF-8"))).toString()
						.trim().indexOf("?xml") == -1) {
					errorLines = RandomUtil.split(_temp.toString(), "\n");
					serverAvailable = false;
				} else {
					serverAvailable = true;
				}
				hc.close();
				System.gc();

				System.out.println("\n\n\n\n\ntemp:");
				for (int i = 0; i < errorLines.length; i++) {
					System.out.println(i + "==" + errorLines[i]);
				}
				if (errorLines != null && errorLines.length > 0) {
					if (errorLines[0].equals("error")) {
						return false;
					}

				}
				return true;
			} else {
				hc.close();
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

}
