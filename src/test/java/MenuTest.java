/*
 * Plays the menus with key presses through Phone and checks GameCanvas, GameData and BattleScreen
 * fields by reflection. The tests run in name order on one shared game and depend on each other.
 * The purchase made in h is checked again after the restart in k, and l clears the save last. Most
 * tests finish back at the main menu, which the next one waits for. Locks and prompts are read
 * from BattleScreen.tapCount, and purchases from bits of GameData.columnIndex.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The jobs of the main menu and the mode list, played with the phone's keys from the start of the
 * game, in the order a player meets them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	@BeforeClass
	public static void startGame() throws Exception {
		Phone.start();
	}

	/** From the main menu, opens the row of the carousel. */
	static void mainMenu(int row) throws Exception {
		// Waits for the main menu (screen 3), then presses DOWN until menuCursor reaches the row.
		Phone.waitFor(3);
		while (Phone.num("GameCanvas", "menuCursor") != row) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
	}

	/** From the main menu, opens the mode list and the row in it. */
	static void modeList(int row) throws Exception {
		mainMenu(0);
		Phone.waitFor(16);
		// levelIndex is the selected row of the mode list on screen 16.
		while (Phone.num("GameCanvas", "levelIndex") != row) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
	}

	/** The text the game shows for the id. */
	static Object text(int id) throws Exception {
		// Calls getText(id, 0) on the game's own TextUtils class, so the texts come from the
		// game's /bin/text.txt.
		return Phone.type("TextUtils").getMethod("getText", int.class, int.class).invoke(null, id, 0);
	}

	/** Quits through the exit screens (the game saves) and starts it again, up to the sound question. */
	static void quitAndRestart() throws Exception {
		mainMenu(6);
		// Row 6 leads to screen 7, and its left soft key to screen 34. Pressing RSK there, and not
		// LSK, quits without handing the URL over, as k shows.
		Phone.waitFor(7);
		Phone.press(Phone.LSK);
		Phone.waitFor(34);
		Phone.press(Phone.RSK);
		Phone.restart();
		soundQuestion();
	}

	/** The texts of the emulator's messages from now on (a URL handed to the platform shows one). */
	static Vector messages() {
		final Vector shown = new Vector();
		// The listener is never removed, so a Vector from an earlier call goes on collecting later
		// messages too.
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				shown.addElement(text);
			}
		});
		return shown;
	}

	static int tapCount() throws Exception {
		return Phone.num("BattleScreen", "tapCount");
	}

	/** Waits for the logo to give way to the sound question; the save has been read by then. */
	static void soundQuestion() throws Exception {
		Phone.waitFor(0);
		// Allows up to 20 s (400 × 50 ms) for introPending to clear.
		for (int i = 0; i < 400 && Phone.num("GameCanvas", "introPending") == 1; i++) {
			Thread.sleep(50);
		}
		assertEquals("the sound question waits", 1, Phone.num("GameCanvas", "menuActive"));
	}

	@Test
	public void a_logoSoundQuestionSplashLeadToTheMainMenu() throws Exception {
		soundQuestion();
		Phone.press(Phone.LSK);
		// Answering with the left soft key turns the music on, so musicOn reads 1.
		assertEquals("left soft key: music on", 1, Phone.num("GameCanvas", "musicOn"));
		Phone.waitFor(3);
	}

	@Test
	public void b_settingsToggleTheMusic() throws Exception {
		mainMenu(3);
		Phone.waitFor(4);
		int music = Phone.num("GameCanvas", "musicOn");
		// Each FIRE flips musicOn between 0 and 1, so two presses bring it back.
		Phone.press(Phone.FIRE);
		assertEquals(1 - music, Phone.num("GameCanvas", "musicOn"));
		Phone.press(Phone.FIRE);
		assertEquals(music, Phone.num("GameCanvas", "musicOn"));
		Phone.press(Phone.RSK);
		Phone.waitFor(3);
	}

	@Test
	public void c_helpTextScrolls() throws Exception {
		mainMenu(4);
		Phone.waitFor(5);
		assertTrue(((String[]) Phone.get("GameCanvas", "helpLines")).length > 4);
		// delay holds the help text's scroll position: DOWN makes it smaller and UP larger again.
		int top = Phone.num("GameCanvas", "delay");
		Phone.press(Phone.DOWN);
		int scrolled = Phone.num("GameCanvas", "delay");
		assertTrue(scrolled < top);
		Phone.press(Phone.UP);
		assertTrue(Phone.num("GameCanvas", "delay") > scrolled);
		Phone.press(Phone.RSK);
		Phone.waitFor(3);
	}

	@Test
	public void d_aboutOpensAndGoesBack() throws Exception {
		mainMenu(5);
		Phone.waitFor(6);
		Phone.press(Phone.RSK);
		Phone.waitFor(3);
	}

	@Test
	public void e_encyclopediaArrowsChangeTheCardAndItsText() throws Exception {
		mainMenu(1);
		Phone.waitFor(12);
		int card = Phone.num("GameCanvas", "cardType");
		Phone.press(Phone.RIGHT);
		// There are 28 cards and cardType wraps around. RIGHT gives card + 1 mod 28, and two LEFT
		// presses give card − 1, written (card + 27) % 28 so it stays non-negative; for example
		// card 0 goes to 1, then to 27.
		assertEquals((card + 1) % 28, Phone.num("GameCanvas", "cardType"));
		// The card's text is id 59 + cardType, and the next card's text must be non-empty and
		// different.
		assertNotEquals("", text(59 + card + 1));
		assertNotEquals(text(59 + card), text(59 + card + 1));
		Phone.press(Phone.LEFT);
		Phone.press(Phone.LEFT);
		assertEquals((card + 27) % 28, Phone.num("GameCanvas", "cardType"));
		Phone.press(Phone.RSK);
		Phone.waitFor(3);
	}

	@Test
	public void f_moreGamesHandsTheUrlToThePlatform() throws Exception {
		Vector shown = messages();
		mainMenu(2);
		// Waits up to 2 s for the emulator message that the URL causes. The game must stay on
		// screen 3.
		for (int i = 0; i < 40 && shown.isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertTrue(shown.toString(), shown.toString().indexOf("http://games.example/go/page") >= 0);
		assertEquals(3, Phone.screen());
	}

	@Test
	public void g_modeListShowsEachRowsHint() throws Exception {
		mainMenu(0);
		Phone.waitFor(16);
		byte[] codes = (byte[]) Phone.get("GameCanvas", "actionCodes");
		// Each row's hint is text 207 + actionCodes[row]. After codes.length DOWN presses,
		// levelIndex is back at 0.
		for (int row = 0; row < codes.length; row++) {
			assertEquals(row, Phone.num("GameCanvas", "levelIndex"));
			assertNotEquals("", text(207 + codes[row]));
			Phone.press(Phone.DOWN);
		}
		assertEquals("the list wraps", 0, Phone.num("GameCanvas", "levelIndex"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		// Row 1 is free mode. A tapCount of 1 is the lock prompt, and RSK closes it back to 0.
		assertEquals("free mode is locked before the tutorial", 1, tapCount());
		Phone.press(Phone.RSK);
		assertEquals(0, tapCount());
		Phone.press(Phone.RSK);
		Phone.waitFor(3);
	}

	@Test
	public void h_meritShopSellsAnItemAndRefusesAHeroBelowItsPrice() throws Exception {
		modeList(5);
		Phone.waitFor(17);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		// A tapCount of 2 is the refusal for too little merit. checksumSeed must still read
		// 0x1d8c9 at this point, the value restored below.
		assertEquals("not enough merit for a hero", 2, tapCount());
		assertEquals(0x1d8c9, Phone.num("GameData", "checksumSeed"));
		Phone.press(Phone.RSK);
		Phone.press(Phone.RIGHT);
		while (Phone.num("GameCanvas", "itemCursor") != 2) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		assertEquals("bought", 3, tapCount());
		// The item's purchase sets the 4 bit of columnIndex.
		assertEquals(4, Phone.num("GameData", "columnIndex") & 4);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.RSK);
		Phone.waitFor(16);
		Phone.press(Phone.RSK);
		// with every hero, the extreme mode's prompt sells the 邀请函 as the shop does
		Phone.set("GameData", "checksumSeed", new Integer((1 << 25) - 1));
		modeList(3);
		Phone.press(Phone.FIRE);
		assertEquals(8, Phone.num("GameData", "columnIndex") & 8);
		assertTrue("its achievement", ResultTest.achieved(35));
		Phone.set("GameData", "checksumSeed", new Integer(0x1d8c9));
		Phone.press(Phone.RSK);
	}

	@Test
	public void i_statisticsAndAchievementsOpenAndMove() throws Exception {
		modeList(6);
		Phone.waitFor(18);
		Phone.press(Phone.RSK);
		Phone.waitFor(16);
		while (Phone.num("GameCanvas", "levelIndex") != 7) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		Phone.waitFor(19);
		int cell = Phone.num("GameCanvas", "achievementIndex");
		Phone.press(Phone.RIGHT);
		assertEquals(cell + 1, Phone.num("GameCanvas", "achievementIndex"));
		Phone.press(Phone.RSK);
		Phone.waitFor(16);
		Phone.press(Phone.RSK);
	}

	@Test
	public void j_hiddenHeroesOpenOnlyOnceOneIsWon() throws Exception {
		modeList(8);
		assertEquals("none won yet", 1, tapCount());
		Phone.press(Phone.RSK);
		// With counter set to 1, FIRE on the prompt opens screen 20. counter goes back to 0 so
		// that later tests see no hero won.
		Phone.set("GameData", "counter", new Integer(1));
		Phone.press(Phone.FIRE);
		Phone.waitFor(20);
		Phone.press(Phone.RSK);
		Phone.waitFor(16);
		Phone.set("GameData", "counter", new Integer(0));
		Phone.press(Phone.RSK);
	}

	@Test
	public void k_exitHandsTheUrlOnceSavesAndARestartKeepsThePurchase() throws Exception {
		// The GameMidlet class is taken before the restart. It must differ afterwards, so the
		// restart loads the game's classes again.
		Object midlet = Phone.type("GameMidlet");
		Vector shown = messages();
		mainMenu(6);
		Phone.waitFor(7);
		Phone.press(Phone.LSK);
		Phone.waitFor(34);
		// On screen 34, LSK (确定) hands the URL over. Ten frames later exactly one message must
		// have appeared.
		Phone.press(Phone.LSK);
		Phone.frames(10);
		assertEquals("确定 hands the URL once", 1, shown.size());
		Phone.press(Phone.RSK);
		Phone.restart();
		soundQuestion();
		assertNotEquals("a new start", midlet, Phone.type("GameMidlet"));
		// The 4 bit bought in h survives the save and the restart.
		assertEquals(4, Phone.num("GameData", "columnIndex") & 4);
		Phone.press(Phone.RSK);
		Phone.waitFor(3);
	}

	@Test
	public void l_clearSaveEmptiesItAfterTheNextRestart() throws Exception {
		modeList(9);
		// Row 9 opens a prompt (tapCount 1). FIRE clears the save at once: tapCount becomes 3 and
		// columnIndex 0, and it stays 0 after quitting and restarting.
		assertEquals(1, tapCount());
		Phone.press(Phone.FIRE);
		assertEquals("cleared", 3, tapCount());
		assertEquals(0, Phone.num("GameData", "columnIndex"));
		Phone.press(Phone.RSK);
		Phone.press(Phone.RSK);
		quitAndRestart();
		assertEquals(0, Phone.num("GameData", "columnIndex"));
	}
}
