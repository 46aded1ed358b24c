/*
 * Drives the running game by reflection: through Phone it reads and sets fields of GameCanvas,
 * BattleScreen, Player2 and Action, builds Avatar cards and calls private methods such as
 * handleInput, pushCommand, setPhase and enterState. The tests run in name order on one shared
 * game. The first enters a free-mode battle from the menus and plays it to the end with a fixed
 * key cycle. The others rebuild a table with newBattle, stage hands, equipment and skills, and
 * resolve plays until commandStack is empty. The last one gives the battle up through the pause
 * menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The battle: a whole free-mode game played through handleInput, then its rules. While a test
 * drives the battle frame by frame itself, the game loop is parked on screen 15 (the player
 * inspector), which paints the battle (loseHealth waits for those paints) and leaves it alone.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
	/**
	 * Key masks for handleInput. play also sends 0x10000 when the human is to answer no.
	 */
	static final int FIRE = 0x4000, LSK = 0x8000, RIGHT = 0x2000;

	@BeforeClass
	public static void startGame() throws Exception {
		// Starts the game once for the class. If it is still on screen 0, it waits up to 5 s (100
		// × 50 ms) for introPending to clear, presses the right soft key, then allows up to 10 s
		// more for screen 3.
		Phone.start();
		if (Phone.screen() == 0) {
			for (int i = 0; i < 100 && Phone.num("GameCanvas", "introPending") == 1; i++)
				Thread.sleep(50);
			Phone.press(Phone.RSK);
		}
		for (int i = 0; i < 200 && Phone.screen() != 3; i++)
			Thread.sleep(50);
	}

	static Object battle() throws Exception {
		return Phone.owner("BattleScreen");
	}

	/**
	 * Finds a declared, possibly private, method on the game's class and makes it accessible;
	 * target is null for static methods, as stat passes.
	 */
	static Object invoke(Object target, String cls, String name, Class[] types, Object[] args) throws Exception {
		Method m = Phone.type(cls).getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(target, args);
	}

	/** One frame of the battle with these keys. */
	static void frame(int keys) throws Exception {
		// The game loop is parked, so the test advances frameCounter2 itself before each
		// handleInput call.
		Phone.set("GameCanvas", "frameCounter2", new Integer(Phone.num("GameCanvas", "frameCounter2") + 1));
		invoke(battle(), "BattleScreen", "handleInput", new Class[] { int.class }, new Object[] { new Integer(keys) });
	}

	static Object[] players() throws Exception {
		return (Object[]) Phone.get("BattleScreen", "players");
	}

	static Object player(int seat) throws Exception {
		return players()[seat];
	}

	static int pnum(Object p, String f) throws Exception {
		java.lang.reflect.Field fl = Phone.type("Player2").getField(f);
		Object v = fl.get(p);
		// Boolean fields read as 1 or 0, so one helper serves life, role, phase, ready and dead
		// alike.
		return v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Number) v).intValue();
	}

	static void pset(Object p, String f, Object v) throws Exception {
		Phone.type("Player2").getField(f).set(p, v);
	}

	static Vector hand(int seat) throws Exception {
		return (Vector) Phone.type("Player2").getField("handCards").get(player(seat));
	}

	/** A new card of the icon, suit and rank. */
	static Object card(int icon, int suit, int rank) throws Exception {
		Constructor c = Phone.type("Avatar").getConstructor(new Class[] { byte[].class, String.class });
		// The card bytes are suit, rank, 0, icon; the name is "c" plus the icon.
		return c.newInstance(new Object[] { new byte[] { (byte) suit, (byte) rank, 0, (byte) icon }, "c" + icon });
	}

	/** Starts a free-mode battle from the menus: difficulty, role, first hero. */
	static void startBattle(int role) throws Exception {
		Phone.set("BattleScreen", "hardMode", Boolean.TRUE);
		MenuTest.modeList(1);
		Phone.waitFor(21);
		Phone.press(Phone.FIRE);
		Phone.waitFor(10);
		// Presses RIGHT until chosenRole equals role.
		while (Phone.num("BattleScreen", "chosenRole") != role)
			Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.waitFor(11);
		Phone.press(Phone.FIRE);
		Phone.waitFor(9);
		park();
	}

	static void park() throws Exception {
		// Parks the game loop on screen 15 at seat 0 with cursor 0. The 100 ms sleep lets the loop
		// take the new screen before a test drives frames itself.
		Phone.set("GameCanvas", "inspectedSeat", new Integer(0));
		Phone.set("GameCanvas", "cursorIndex", new Integer(0));
		Phone.set("GameCanvas", "screenId", new Integer(15));
		Thread.sleep(100);
	}

	static boolean over() throws Exception {
		// A non-null resultText is taken as the end of the game.
		return Phone.get("BattleScreen", "resultText") != null;
	}

	@Test
	public void a_aWholeFreeModeGameEndsWithTheWinnerByRole() throws Exception {
		startBattle(3);
		// The human is role 3 and role 0 is the lord. Every other seat starts with four cards, and
		// the lord acts first.
		assertEquals(3, pnum(player(0), "role"));
		int lord = -1;
		for (int i = 0; i < 4; i++)
			if (pnum(player(i), "role") == 0)
				lord = i;
		for (int i = 0; i < 4; i++)
			assertTrue("four cards each", i == lord || hand(i).size() == 4);
		assertEquals("the lord's turn first", lord, Phone.num("BattleScreen", "activeIndex"));
		// A 16-frame cycle in which each key is followed by an empty frame, so each press arrives
		// as a new key rather than a held one.
		int[] keys = { FIRE, 0, RIGHT, 0, FIRE, 0, RIGHT, 0, LSK, 0, RIGHT, 0, FIRE, 0, RIGHT, 0 };
		int turns = 0, last = -1;
		// Up to 200000 frames. turns counts every change of activeIndex, so a turn coming back to
		// a seat counts again.
		for (int i = 0; i < 200000 && !over(); i++) {
			frame(keys[i % keys.length]);
			if (Phone.num("BattleScreen", "activeIndex") != last) {
				last = Phone.num("BattleScreen", "activeIndex");
				turns++;
			}
		}
		if (!over()) {
			// On a hang, prints the battle's control fields and each seat's phase/life/hand
			// size/dead flag before the assertion fails.
			String st = "";
			String[] f = { "activeIndex", "battlePhase", "ask", "promptOpen", "scriptActive", "actionType", "defaultAction", "lastAction", "pendingMode" };
			for (int i = 0; i < f.length; i++)
				st += f[i] + "=" + Phone.get("BattleScreen", f[i]) + " ";
			for (int i = 0; i < 4; i++)
				st += " p" + i + ":" + pnum(player(i), "phase") + "/" + pnum(player(i), "life") + "/" + hand(i).size() + "/" + pnum(player(i), "dead");
			System.out.println(st + " stack " + ((Vector) Phone.get("BattleScreen", "commandStack")).size() + " screen " + Phone.screen());
		}
		assertTrue("the game ended", over());
		assertTrue("turns passed", turns > 4);
		String result = (String) Phone.get("BattleScreen", "resultText");
		System.out.println(result + " after " + turns + " turns");
		// One FIRE frame moves on from the result. A result containing 你赢了 must reach screen 31,
		// and any other result screen 16.
		frame(FIRE);
		// a first win is a new best single-game merit: the upload offer
		Phone.waitFor(result.indexOf("你赢了") >= 0 ? 31 : 16);
	}

	// ---- the rules, on a table set up by hand ----

	/** A new battle (the human a rebel) with empty hands, no equipment, 仁德 as the only skill and four life each. */
	static void newBattle() throws Exception {
		// enterState(9) with chosenRole 3 deals a fresh battle with the human as a rebel. park
		// takes the game loop off it at once, so only the test's frames move it.
		Phone.set("BattleScreen", "chosenRole", new Byte((byte) 3));
		invoke(Phone.canvas(), "GameCanvas", "enterState", new Class[] { int.class }, new Object[] { new Integer(9) });
		park();
		((Vector) Phone.get("BattleScreen", "commandStack")).removeAllElements();
		// With the stack emptied and battlePhase 0, nothing dealt at the start is left resolving.
		Phone.set("BattleScreen", "battlePhase", new Byte((byte) 0));
		for (int i = 0; i < 4; i++) {
			Object p = player(i);
			hand(i).removeAllElements();
			for (int k = 0; k < 4; k++)
				java.lang.reflect.Array.set(Phone.type("Player2").getField("equipments").get(p), k, null);
			pset(p, "life", new Byte((byte) 4));
			pset(p, "lifeCap", new Byte((byte) 4));
			// the heroes are random: give every seat 仁德, a skill used only in its own turn, so
			// no hero's skill (马术, 奸雄, 遗计...) changes what a rule test sees
			skill(i, 0);
		}
	}

	static Object stat(String name, Class[] types, Object[] args) throws Exception {
		return invoke(null, "BattleScreen", name, types, args);
	}

	static int distance(int a, int b) throws Exception {
		Class t = Phone.type("Player2");
		return ((Integer) stat("distance", new Class[] { t, t }, new Object[] { player(a), player(b) })).intValue();
	}

	static boolean ready(int user, int icon, int seat) throws Exception {
		// markTargets sets ready on every seat the user could aim the card icon at; the helper
		// then reads only the asked seat's flag.
		stat("markTargets", new Class[] { Phone.type("Player2"), int.class }, new Object[] { player(user), new Integer(icon) });
		return pnum(player(seat), "ready") == 1;
	}

	static void equip(int seat, int slot, int icon) throws Exception {
		// Slots as the tests use them: 0 the weapon, 1 the armour (仁王盾), 2 the +1 horse, 3 the -1
		// horse. The card is suit 0, rank 5.
		java.lang.reflect.Array.set(Phone.type("Player2").getField("equipments").get(player(seat)), slot, card(icon, 0, 5));
	}

	/** Plays card icon from seat at the targets, and resolves it; the human answers yes or no. */
	static void play(int icon, int seat, int[] targets, boolean yes) throws Exception {
		Vector cards = new Vector();
		cards.addElement(card(icon, 0, 5));
		// pushCommand leaves an Action for the card on top of commandStack. Its actors list gets
		// the targets, and setPhase(1) then starts the resolution.
		invoke(battle(), "BattleScreen", "pushCommand", new Class[] { int.class, int.class, Vector.class, Vector.class }, new Object[] { new Integer(icon), new Integer(seat), cards, null });
		Vector stack = (Vector) Phone.get("BattleScreen", "commandStack");
		for (int i = 0; i < targets.length; i++)
			((Vector) Phone.type("Action").getField("actors").get(stack.lastElement())).addElement(player(targets[i]));
		stat("setPhase", new Class[] { byte.class }, new Object[] { new Byte((byte) 1) });
		// a card choice takes the first two cards: fire, right, fire
		for (int i = 0; i < 3000 && Phone.num("BattleScreen", "battlePhase") != 0; i++)
			frame(Phone.num("BattleScreen", "ask") < 0 && Phone.get("BattleScreen", "scriptActive").equals(Boolean.FALSE) ? 0 : !yes ? 0x10000 : i % 2 == 0 ? FIRE : RIGHT);
		assertEquals("resolved", 0, stack.size());
	}

	static int life(int seat) throws Exception {
		return pnum(player(seat), "life");
	}

	/** Gives the seat the skill alone. */
	static void skill(int seat, int s) throws Exception {
		// factions becomes {s, -1}, which replaces whatever skills the hero had.
		pset(player(seat), "factions", new int[] { s, -1 });
	}

	@Test
	public void b_rangeCountsLivingSeatsHorsesAndTheWeapon() throws Exception {
		newBattle();
		// Four living seats in a ring: seat 1 is next to seat 0 at 1, and seat 2 is across at 2.
		// With seat 1 dead, seat 3 comes to 1 from seat 0.
		assertEquals(1, distance(0, 1));
		assertEquals(2, distance(0, 2));
		assertTrue("杀 reaches the next seat", ready(0, 0, 1));
		assertTrue("not the seat across", !ready(0, 0, 2));
		equip(0, 0, 17);
		assertTrue("寒冰剑 has range 2", ready(0, 0, 2));
		equip(2, 2, 26);
		assertEquals("+1 horse", 3, distance(0, 2));
		assertTrue(!ready(0, 0, 2));
		equip(0, 3, 27);
		assertEquals("-1 horse", 2, distance(0, 2));
		pset(player(1), "dead", Boolean.TRUE);
		assertEquals("dead seats do not count", 1, distance(0, 3));
		// 顺手牵羊 (icon 5) reaches seat 2 only while seat 0's -1 horse brings it to 1. Clearing slot
		// 3 puts seat 2 back at 2 and out of reach.
		assertTrue("顺手牵羊 at distance 1", ready(0, 5, 2));
		java.lang.reflect.Array.set(Phone.type("Player2").getField("equipments").get(player(0)), 3, null);
		assertTrue("not at 2", !ready(0, 5, 2));
	}

	@Test
	public void c_shaIsAnsweredByShanOrCostsLife() throws Exception {
		newBattle();
		// Seat 2's only card is a 闪 (icon 1). The first 杀 from seat 1 is dodged and uses it up, so
		// the second costs one life, 4 to 3.
		hand(2).addElement(card(1, 1, 2));
		play(0, 1, new int[] { 2 }, true);
		assertEquals("dodged", 4, life(2));
		assertEquals("the 闪 was played", 0, hand(2).size());
		play(0, 1, new int[] { 2 }, true);
		assertEquals("hit", 3, life(2));
		hand(0).addElement(card(1, 1, 2));
		// Seat 0 is the human. Declining with a 闪 in hand costs a life (4 to 3); answering yes
		// plays the 闪 and life stays 3.
		play(0, 1, new int[] { 0 }, false);
		assertEquals("the human declines to dodge", 3, life(0));
		play(0, 1, new int[] { 0 }, true);
		assertEquals("the human dodges", 3, life(0));
		equip(2, 1, 25);
		play(0, 1, new int[] { 2 }, true);
		assertEquals("仁王盾 stops a black 杀", 3, life(2));
	}

	@Test
	public void c_weaponsOfTheHuman() throws Exception {
		newBattle();
		for (int i = 0; i < 4; i++)
			skill(i, 39);
		equip(0, 0, 17);
		hand(1).addElement(card(3, 0, 5));
		hand(1).addElement(card(3, 0, 6));
		play(0, 0, new int[] { 1 }, true);
		assertEquals("寒冰剑 drops two cards instead", 4, life(1));
		assertEquals(0, hand(1).size());
		equip(0, 0, 21);
		hand(1).addElement(card(1, 1, 2));
		hand(0).addElement(card(3, 0, 5));
		hand(0).addElement(card(3, 0, 6));
		play(0, 0, new int[] { 1 }, true);
		assertEquals("贯石斧: the dodged 杀 hits", 3, life(1));
		// Counts seat 0's hand plus one if its weapon slot still holds a card. The total must be 1
		// after the 贯石斧 cost.
		assertEquals("for two cards", 1, hand(0).size() + (Phone.type("Player2").getField("equipments").get(player(0)) == null ? 0 : ((Object[]) Phone.type("Player2").getField("equipments").get(player(0)))[0] == null ? 0 : 1));
		equip(0, 0, 20);
		hand(0).addElement(card(1, 1, 2));
		hand(0).addElement(card(1, 1, 3));
		play(3, 1, new int[] { 0 }, true);
		assertEquals("丈八蛇矛: two cards answer the 决斗 as 杀", 4, life(0));
		// Seat 0 keeps 4 life, so the 决斗's loss falls on seat 1 (3 to 2).
		assertEquals(2, life(1));
		play(0, 1, new int[] { 2, 3 }, true);
		assertEquals("a 杀 of 方天画戟 hits each target", 3, life(2));
		assertEquals(3, life(3));
	}

	@Test
	public void c_wushuangAndConvertedAnswers() throws Exception {
		newBattle();
		for (int i = 0; i < 4; i++)
			skill(i, 39);
		// Only seat 1 gets skill 37 (无双). Seat 2's single 闪, and later its single 杀, are not
		// enough, so it loses one life each time.
		skill(1, 37);
		hand(2).addElement(card(1, 1, 2));
		play(0, 1, new int[] { 2 }, true);
		assertEquals("无双 wants two 闪", 3, life(2));
		hand(2).addElement(card(0, 0, 2));
		play(3, 1, new int[] { 2 }, true);
		assertEquals("and two 杀 in a 决斗", 2, life(2));
		skill(2, 4);
		hand(2).addElement(card(0, 0, 2));
		play(0, 3, new int[] { 2 }, true);
		assertEquals("龙胆: 杀 as 闪", 2, life(2));
		skill(0, 20);
		hand(0).addElement(card(3, 2, 2));
		play(0, 3, new int[] { 0 }, true);
		assertEquals("倾国: a black card as the human's 闪", 4, life(0));
		assertEquals(0, hand(0).size());
		skill(2, 35);
		Phone.set("BattleScreen", "activeIndex", new Byte((byte) 3));
		// Seat 2 at 1 life is brought to 0 by seat 3's 杀. Its red card (suit 3) must serve as 桃
		// and leave it at 1.
		pset(player(2), "life", new Byte((byte) 1));
		hand(2).addElement(card(3, 3, 2));
		play(0, 3, new int[] { 2 }, true);
		assertEquals("急救: a red card as 桃", 1, life(2));
	}

	@Test
	public void d_nullifyChainsCountInActionCount() throws Exception {
		newBattle();
		hand(2).addElement(card(12, 0, 11));
		hand(0).addElement(card(12, 2, 12));
		play(7, 1, new int[0], true);
		assertEquals("so 南蛮入侵 hits seat 2", 3, life(2));
		assertEquals(3, life(3));
		assertEquals(3, life(0));
		// findHandCard gives -1 when seat 0 holds no 无懈可击, and seat 2's hand must be empty, so the
		// sum is -1 only if both were played.
		assertEquals("both 无懈可击 were played (奸雄 may keep the 南蛮入侵)", -1, ((Integer) invoke(player(0), "Player2", "findHandCard", new Class[] { int.class }, new Object[] { new Integer(12) })).intValue() + hand(2).size());
		hand(2).addElement(card(12, 0, 11));
		hand(0).addElement(card(12, 2, 12));
		// The same table, but the human answers no. Seat 2 stays protected while seat 3 drops to
		// 2.
		play(7, 1, new int[0], false);
		assertEquals("the human let the nullify stand", 3, life(2));
		assertEquals(2, life(3));
	}

	@Test
	public void e_theDyingAreRescuedWithTaoOrDie() throws Exception {
		newBattle();
		pset(player(2), "life", new Byte((byte) 1));
		// A 桃 (icon 2) in the dying seat's own hand saves it at 1 life. The next save comes from
		// the human's 桃, and the third 杀 finds none.
		hand(2).addElement(card(2, 1, 3));
		play(0, 1, new int[] { 2 }, true);
		assertEquals("saved by its own 桃", 1, life(2));
		assertEquals(0, pnum(player(2), "dead"));
		hand(0).addElement(card(2, 1, 4));
		play(0, 1, new int[] { 2 }, true);
		assertEquals("the human saved it", 1, life(2));
		play(0, 1, new int[] { 2 }, true);
		assertEquals("no 桃: dead", 1, pnum(player(2), "dead"));
		// The dead seat leaves aliveCount at 3.
		assertEquals(3, Phone.num("BattleScreen", "aliveCount"));
	}

	static void die(int role) throws Exception {
		// Kills every seat of the role. As f shows, 0 is the lord, 1 the loyalist, 2 the traitor
		// and 3 the rebel.
		for (int i = 0; i < 4; i++)
			if (pnum(player(i), "role") == role)
				invoke(player(i), "Player2", "die", new Class[0], new Object[0]);
	}

	static String result() throws Exception {
		return (String) Phone.get("BattleScreen", "resultText");
	}

	@Test
	public void f_theGameEndsByRoles() throws Exception {
		newBattle();
		// With the rebel dead the traitor still lives, so there is no result. Once the traitor
		// dies too, the lord's side wins.
		die(3);
		assertEquals("the traitor lives", null, result());
		die(2);
		assertTrue(result(), result().startsWith("主公和忠臣胜利"));
		newBattle();
		die(0);
		assertTrue(result(), result().startsWith("反贼胜利！你赢了"));
		newBattle();
		// Loyalist, rebel and then lord dead leaves the traitor alone, which is the traitor's win.
		die(1);
		die(3);
		die(0);
		assertTrue("the traitor alone", result().startsWith("内奸胜利"));
		frame(FIRE);
		Phone.waitFor(16);
	}

	/** Seat 0 uses its skill s (key 1) in its play phase with the keys, and the play resolves. */
	static void useSkill(int s, int[] keys) throws Exception {
		skill(0, s);
		Phone.set("BattleScreen", "activeIndex", new Byte((byte) 0));
		// phase 3 is set directly, so the turn is in the phase where the skill is used without
		// playing the turn up to it.
		pset(player(0), "phase", new Byte((byte) 3));
		frame(2);
		for (int i = 0; i < keys.length; i++)
			frame(keys[i]);
		// Up to 200 empty frames, until both actionType and battlePhase are 0.
		for (int i = 0; i < 200 && (Phone.num("BattleScreen", "actionType") != 0 || Phone.num("BattleScreen", "battlePhase") != 0); i++)
			frame(0);
		assertEquals("resolved", 0, ((Vector) Phone.get("BattleScreen", "commandStack")).size());
	}

	@Test
	public void g_skillsAndWeaponsAsTheirTextsSay() throws Exception {
		newBattle();
		// lord and rebel are two different seats among 1 to 3. Since 1 + 2 + 3 = 6, friend is the
		// remaining one; for example lord 2 and rebel 1 give friend 3.
		int lord = 1, rebel = 1, friend;
		while (pnum(player(lord), "role") != 0)
			lord++;
		while (rebel == lord)
			rebel++;
		friend = 6 - lord - rebel;
		// 激将 at the human (奸雄, in reach by a -1 horse): the first seat in order holds a 反贼's
		// table and keeps his 杀, the next plays his at once, and 奸雄 takes that card
		Phone.type("Player2").getField("friendRelations").set(player(rebel), Phone.type("Player2").getField("friendRelations").get(player(0)));
		hand(rebel).addElement(card(0, 0, 5));
		Object sha = card(0, 0, 6);
		hand(friend).addElement(sha);
		equip(lord, 3, 27);
		skill(0, 11);
		// The lord plays 激将 (icon 51) at seat 0.
		play(51, lord, new int[] { 0 }, true);
		assertEquals("激将: the friend's 杀 resolves at once", 3, life(0));
		assertEquals("a 反贼 never plays 杀 for the lord", 1, hand(rebel).size());
		assertTrue("奸雄 takes the friend's card", hand(0).contains(sha) && hand(friend).size() == 0);
		hand(0).removeAllElements();
		hand(rebel).removeAllElements();
		useSkill(1, new int[] { FIRE });
		// A second frame(2) in the same turn must start no script. The next check resets
		// cooldownCount and sets healBlock to 1, and the skill must still stay shut.
		frame(2);
		assertEquals("激将 once a turn", Boolean.FALSE, Phone.get("BattleScreen", "scriptActive"));
		Phone.set("BattleScreen", "cooldownCount", new Integer(0));
		pset(player(0), "healBlock", new Byte((byte) 1));
		frame(2);
		assertEquals("and not after the lord's own 杀", Boolean.FALSE, Phone.get("BattleScreen", "scriptActive"));
		equip(0, 0, 21);
		hand(0).addElement(card(3, 0, 5));
		hand(1).addElement(card(1, 1, 2));
		play(0, 0, new int[] { 1 }, true);
		// One hand card plus 贯石斧 is not enough to force the hit, so seat 1 keeps 4 life and the
		// hand card stays.
		assertEquals("贯石斧 needs two cards besides itself", 4, life(1));
		assertEquals(1, hand(0).size());
		hand(0).addElement(card(3, 0, 6));
		useSkill(22, new int[] { FIRE, RIGHT, FIRE, RIGHT, FIRE, LSK });
		assertEquals("制衡 takes any number, the weapon too", null, ((Object[]) Phone.type("Player2").getField("equipments").get(player(0)))[0]);
		assertEquals(3, hand(0).size());
		pset(player(0), "life", new Byte((byte) 2));
		useSkill(0, new int[] { FIRE, LSK, FIRE });
		// 仁德 passes one card to seat 1 per use. The first card leaves life at 2, the second card
		// of the turn heals to 3, and seat 1 ends with both.
		assertEquals("仁德: one card does not heal", 2, life(0));
		useSkill(0, new int[] { FIRE, LSK, FIRE });
		assertEquals("the second card of the turn heals 1", 3, life(0));
		assertEquals(2, hand(1).size());
		hand(0).removeAllElements();
		hand(0).addElement(card(0, 0, 5));
		hand(1).removeAllElements();
		hand(1).addElement(card(1, 1, 2));
		useSkill(24, new int[] { FIRE, FIRE, FIRE });
		assertEquals("奇袭 takes the target's red card", 0, hand(1).size());
		// 闪电 hits 奸雄 at the judgment of its turn: no command, no card to take
		((Object[]) Phone.type("Player2").getField("pendingCards").get(player(0)))[0] = card(14, 0, 1);
		((Vector) Phone.get("BattleScreen", "deck")).insertElementAt(card(0, 0, 5), 0);
		skill(0, 11);
		pset(player(0), "life", new Byte((byte) 4));
		Phone.set("BattleScreen", "lastAction", new Byte((byte) 0));
		// phase 1 and lastAction 0 set the turn back so that the judgment is run again. Empty
		// frames follow until seat 0's life leaves 4, up to 200.
		pset(player(0), "phase", new Byte((byte) 1));
		for (int i = 0; i < 200 && life(0) == 4; i++)
			frame(0);
		assertEquals("闪电 takes 3 life", 1, life(0));
		// a call pauses the lesson after its first talk; given up from the pause menu, it is over
		Phone.set("BattleScreen", "active", Boolean.TRUE);
		invoke(Phone.canvas(), "GameCanvas", "enterState", new Class[] { int.class }, new Object[] { new Integer(9) });
		while (Phone.num("GameCanvas", "dialogActive") == 1)
			Phone.press(Phone.FIRE);
		invoke(Phone.canvas(), "GameCanvas", "hideNotify", new Class[0], new Object[0]);
		giveUp();
		assertEquals(0, Phone.num("BattleScreen", "active"));
	}

	/** From the pause menu, gives the battle up (返回主菜单, confirmed). */
	static void giveUp() throws Exception {
		Phone.waitFor(14);
		// Row 4 of cursor2 is 返回主菜单. The first FIRE picks it and the second confirms it, and the
		// game is expected back at screen 3.
		while (Phone.num("GameCanvas", "cursor2") != 4)
			Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.waitFor(3);
	}
}
