/*
 * Checks what the end of a battle records in GameData and GameCanvas: merit, counts, achievement
 * bits, the top-five scores, challenge and extreme progress, the unlocked hero, and the save.
 * Setup starts the game through BattleTest and waits for screen 3. The tests run in name order and
 * share one game: each ends on the menu the next one starts from, and f compares the values all of
 * them left before and after a restart. end holds the game loop by clearing running and kills
 * players by reflection until BattleTest.over(); next presses fire on the result and lets the loop
 * run again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * What a game's end changes: merit, statistics, achievements, the top five, the challenge and
 * extreme progress, the hidden heroes, and the save. A battle is started from the menus and ended
 * through the deaths that decide it (Player2.die), with the game loop held meanwhile.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResultTest {
	/**
	 * Index into battleFlags, battleStates and generalTable; the hero's position is 30 + 7 = 37.
	 */
	static final int CAOCAO = 7;

	@BeforeClass
	public static void startGame() throws Exception {
		BattleTest.startGame();
		Phone.waitFor(3);
	}

	static int num(String name) throws Exception {
		return Phone.num("GameData", name);
	}

	static int role(int seat) throws Exception {
		return BattleTest.pnum(BattleTest.player(seat), "role");
	}

	static boolean achieved(int id) throws Exception {
		// achievementBits is a long, so ids up to 63 work; id 32 and 36 would wrap if it were an
		// int.
		return (((Long) Phone.get("GameData", "achievementBits")).longValue() >> id & 1) != 0;
	}

	static byte[] bytes(String name) throws Exception {
		return (byte[]) Phone.get("GameData", name);
	}

	/** Ends the battle: seat 0 wins and kills the losers itself, or dies and its side loses. */
	static void end(boolean win) throws Exception {
		// Clears running, then waits 1.5 s for the loop to stop before one frame is stepped by
		// hand with key 0.
		Phone.set("GameCanvas", "running", Boolean.FALSE);
		Thread.sleep(1500);
		BattleTest.frame(0);
		int me = role(0);
		Phone.set("BattleScreen", "targetIndex", new Byte((byte) (win ? 0 : -1)));
		if (!win)
			Phone.type("Player2").getMethod("die").invoke(BattleTest.player(0));
		// On a win, the roles 3, 2, 1, 0 die in that order among seats 1 to 3 until the battle is
		// over. On a loss, seat 0 is already dead and only one role dies: 0 when my role is 0 or
		// 1, 3 when it is 2, otherwise 2. Example: my role 2 kills the seat with role 3.
		int[] order = win ? new int[] { 3, 2, 1, 0 } : new int[] { me <= 1 ? 0 : me == 2 ? 3 : 2 };
		for (int i = 0; i < order.length && !BattleTest.over(); i++)
			for (int s = 1; s < 4; s++)
				if (role(s) == order[i] && !BattleTest.over())
					Phone.type("Player2").getMethod("die").invoke(BattleTest.player(s));
		assertTrue(BattleTest.over());
	}

	/** OK on the result panel leads to the screen. */
	static void next(int screen) throws Exception {
		// The fire frame runs while the loop is still held; running is set again only afterwards,
		// so the screen can change.
		BattleTest.frame(BattleTest.FIRE);
		Phone.set("GameCanvas", "running", Boolean.TRUE);
		Phone.waitFor(screen);
	}

	static void press(int key, int times) throws Exception {
		for (int i = 0; i < times; i++)
			Phone.press(key);
	}

	@Test
	public void a_aLostFreeGameCountsTheGameNotTheMerit() throws Exception {
		// resetState gives a fresh record, so the counts below start from zero.
		Phone.call("GameCanvas", "resetState");
		BattleTest.startBattle(0);
		end(false);
		assertEquals(1, num("points"));
		assertEquals(0, num("gold"));
		assertTrue("初出茅庐", achieved(1));
		assertEquals("its reward only", 100, num("roundIndex"));
		assertEquals("no merit for the top five", 0, ((int[]) Phone.get("GameData", "slotCounts"))[0]);
		next(16);
		Phone.press(Phone.RSK);
	}

	@Test
	public void b_aWonFreeGamePaysTheRoleWithItsItemsAndOffersTheUpload() throws Exception {
		// + binds tighter than <<, so this is 1<<4 | 1<<9 | 1<<18. After the win, only bit 9 (512)
		// is left.
		Phone.set("GameData", "columnIndex", new Integer(1 << 4 | 1 << 8 + 1 | 1 << 18));
		BattleTest.startBattle(0);
		assertEquals("体力牌", 5, BattleTest.pnum(BattleTest.player(0), "lifeCap"));
		int merit = num("roundIndex");
		end(true);
		int[] top = (int[]) Phone.get("GameData", "slotCounts");
		// Only the first top-five entry changes: 200 plus 50% gives 300, and two kills add 200.
		assertEquals("200 +50% (主公令牌) + 100 a kill", 500, top[0]);
		assertEquals(0, top[1]);
		assertTrue(num("roundIndex") >= merit + 500);
		assertEquals(1, num("gold"));
		assertEquals(2, num("points"));
		assertEquals(2, num("kills"));
		assertEquals(1, ((int[]) Phone.get("GameData", "roleWins"))[0]);
		assertTrue(((Long) Phone.get("GameCanvas", "timeLimit")).longValue() < 180000L);
		assertTrue(achieved(4) && achieved(5) && achieved(9) && achieved(11));
		assertEquals("the one-time items used up, the 忠臣法宝 kept", 1 << 9, num("columnIndex"));
		next(31);
		Phone.press(Phone.RSK);
		Phone.waitFor(21);
		Phone.press(Phone.RSK);
		Phone.waitFor(16);
		Phone.press(Phone.RSK);
		Phone.waitFor(3);
	}

	/** From the mode list into a challenge with 曹操, the first hero of 魏. */
	static void challenge() throws Exception {
		// Read before the mode list opens. When it was 1, screen 24 comes first and nine fire
		// presses page through it.
		boolean pages = Phone.num("GameCanvas", "challengeHelpPending") == 1;
		MenuTest.modeList(2);
		if (pages) {
			Phone.waitFor(24);
			press(Phone.FIRE, 9);
		}
		Phone.waitFor(23);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.waitFor(9);
	}

	@Test
	public void c_challengeWinsRaiseTheLevelAndTheTenthUnlocksTheHiddenHero() throws Exception {
		Phone.set("GameData", "columnIndex", new Integer(4));
		Phone.set("GameData", "roundIndex", new Integer(5000));
		Phone.set("BattleScreen", "chosenRole", new Byte((byte) 0));
		challenge();
		// The fee is (0+1)*100, so 5000 becomes 4900.
		assertEquals("fee (0+1)*100", 4900, num("roundIndex"));
		end(true);
		assertEquals("1/10", 1, bytes("battleFlags")[CAOCAO]);
		next(16);
		Phone.press(Phone.RSK);
		// 9 makes the next win the tenth. The counter then rolls to 0, battleStates becomes 1, bit
		// 7 (128) is set in selectedMode, and generalTable row 7 gets two different non-negative
		// entries at 3 and 4.
		bytes("battleFlags")[CAOCAO] = 9;
		challenge();
		end(true);
		assertEquals("0/10 again", 0, bytes("battleFlags")[CAOCAO]);
		assertEquals("挑战成功1次", 1, bytes("battleStates")[CAOCAO]);
		assertEquals(1, Phone.num("GameCanvas", "challengeWins"));
		assertEquals(1 << CAOCAO, num("selectedMode"));
		byte[] row = ((byte[][]) Phone.get("GameData", "generalTable"))[CAOCAO];
		assertTrue(row[3] >= 0 && row[4] >= 0 && row[3] != row[4]);
		assertTrue("龙争虎斗", achieved(32));
		next(16);
		Phone.press(Phone.RSK);
	}

	@Test
	public void d_extremeStagesAdvanceUnlock妲己AndAGiveUpFallsToTheCheckpoint() throws Exception {
		Phone.set("GameData", "checksumSeed", new Integer(0x1ffffff));
		Phone.set("GameData", "columnIndex", new Integer(8));
		Phone.set("GameData", "level", new Integer(4));
		Phone.set("GameData", "roundIndex", new Integer(5000));
		MenuTest.modeList(3);
		Phone.waitFor(25);
		press(Phone.FIRE, 8);
		Phone.waitFor(26);
		Phone.press(Phone.FIRE);
		Phone.waitFor(9);
		// Level 4 costs (4+1)*50 = 250, so 5000 becomes 4750.
		assertEquals("fee (4+1)*50", 4750, num("roundIndex"));
		end(true);
		assertEquals(5, num("level"));
		assertEquals("妲己", 1, num("counter"));
		assertTrue("万夫莫敌", achieved(36));
		next(26);
		Phone.press(Phone.FIRE);
		Phone.waitFor(9);
		end(true);
		assertEquals(6, num("level"));
		next(26);
		Phone.press(Phone.FIRE);
		Phone.waitFor(9);
		// The right soft key is pressed up to 20 times to reach screen 14, where giveUp quits
		// stage 6 and the level falls back to 5.
		for (int i = 0; i < 20 && Phone.screen() != 14; i++)
			Phone.press(Phone.RSK);
		BattleTest.giveUp();
		assertEquals("back to the checkpoint 5", 5, num("level"));
	}

	@Test
	public void e_theHiddenHeroShowsInTheGalleryAndIsChosenInFreeMode() throws Exception {
		MenuTest.modeList(8);
		Phone.waitFor(20);
		Phone.press(Phone.RSK);
		Phone.waitFor(16);
		Phone.press(Phone.RSK);
		MenuTest.modeList(1);
		Phone.waitFor(21);
		Phone.press(Phone.FIRE);
		Phone.waitFor(10);
		Phone.press(Phone.FIRE);
		Phone.waitFor(11);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor(9);
		Object me = BattleTest.player(0);
		// The hero chosen in free mode is the unlocked one, at position 30 + 7. Its two skills are
		// the two generalTable entries that test c checked.
		assertEquals("神曹操", 30 + CAOCAO, BattleTest.pnum(me, "position"));
		int[] skills = (int[]) Phone.type("Player2").getField("factions").get(me);
		byte[] row = ((byte[][]) Phone.get("GameData", "generalTable"))[CAOCAO];
		assertEquals(row[3], skills[0]);
		assertEquals(row[4], skills[1]);
		end(false);
		next(16);
		Phone.press(Phone.RSK);
	}

	@Test
	public void f_exitSavesOnceAndARestartKeepsItAll() throws Exception {
		// shown is the play time as of now. After two saves, lastTime must exceed it by under a
		// second, so the second save does not add the elapsed time again.
		long shown = ((Long) Phone.get("GameCanvas", "lastTime")).longValue() + System.currentTimeMillis() - ((Long) Phone.get("GameCanvas", "startTime")).longValue();
		Phone.call("GameCanvas", "saveState");
		Phone.call("GameCanvas", "saveState");
		long twice = ((Long) Phone.get("GameCanvas", "lastTime")).longValue();
		assertTrue("two saves count the play time once", twice - shown < 1000);
		String[] ints = { "roundIndex", "gold", "points", "kills", "selectedMode", "counter", "level", "columnIndex" };
		int[] before = new int[ints.length];
		for (int i = 0; i < ints.length; i++)
			before[i] = num(ints[i]);
		long achievements = ((Long) Phone.get("GameData", "achievementBits")).longValue();
		int[] top = ((int[]) Phone.get("GameData", "slotCounts")).clone();
		byte skill = ((byte[][]) Phone.get("GameData", "generalTable"))[CAOCAO][3];
		// Every value read above must come back the same from the record store after the restart,
		// and timeLimit must not hold 359999000.
		MenuTest.quitAndRestart();
		for (int i = 0; i < ints.length; i++)
			assertEquals(ints[i], before[i], num(ints[i]));
		assertEquals(achievements, ((Long) Phone.get("GameData", "achievementBits")).longValue());
		assertEquals(top[0], ((int[]) Phone.get("GameData", "slotCounts"))[0]);
		assertTrue(((int[]) Phone.get("GameData", "roleWins"))[0] > 0);
		assertEquals(1, bytes("battleStates")[CAOCAO]);
		assertEquals(skill, ((byte[][]) Phone.get("GameData", "generalTable"))[CAOCAO][3]);
		assertNotEquals(359999000L, ((Long) Phone.get("GameCanvas", "timeLimit")).longValue());
		assertTrue(((Long) Phone.get("GameCanvas", "lastTime")).longValue() >= twice);
		Phone.press(Phone.RSK);
		Phone.waitFor(3);
	}
}
