import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/**
 * The lesson (教学关卡) played with the phone's keys from the mode list to its end, a wrong key
 * dropped at its steps; then 自由模式 opens, also after a restart.
 */
public class TutorialTest {
	static Object me() throws Exception {
		return ((Object[]) Phone.get("BattleScreen", "players"))[0];
	}

	static int my(String field) throws Exception {
		return ((Number) Phone.type("Player2").getField(field).get(me())).intValue();
	}

	static Vector hand() throws Exception {
		return (Vector) Phone.type("Player2").getField("handCards").get(me());
	}

	static int icon(Object card) throws Exception {
		return ((Number) Phone.type("Avatar").getField("icon").get(card)).intValue();
	}

	/** Waits for the talk after a step and pages through it with fire. */
	static void talk() throws Exception {
		for (int i = 0; i < 400 && Phone.num("GameCanvas", "dialogActive") == 0; i++)
			Thread.sleep(50);
		while (Phone.num("GameCanvas", "dialogActive") == 1)
			Phone.press(Phone.FIRE);
	}

	/** Moves the hand cursor to the card of the icon and plays it. */
	static void play(int icon) throws Exception {
		while (icon(hand().elementAt(((int[]) Phone.get("BattleScreen", "buffer"))[0])) != icon)
			Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
	}

	/** Moves the target cursor to the seat and chooses it. */
	static void target(int seat) throws Exception {
		while (Phone.num("BattleScreen", "cursorIndex") != seat)
			Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
	}

	@Test
	public void theLessonRunsOnKeysAndOpensFreeMode() throws Exception {
		Phone.start();
		if (Phone.screen() == 0) {
			MenuTest.soundQuestion();
			Phone.press(Phone.RSK);
		}
		Phone.set("BattleScreen", "hardMode", Boolean.FALSE);
		MenuTest.modeList(0);
		Phone.waitFor(9);
		talk();
		for (int i = 0; i < 200 && Phone.num("BattleScreen", "ask") != 1; i++)
			Thread.sleep(50);
		Phone.press(Phone.RSK);
		assertEquals("back does not refuse the 闪", 1, Phone.num("BattleScreen", "ask"));
		Phone.press(Phone.FIRE);
		talk();
		for (int i = 0; i < 200 && my("phase") != 2; i++)
			Thread.sleep(50);
		int cards = hand().size();
		Phone.press(Phone.LSK);
		assertEquals("the left soft key does not draw", cards, hand().size());
		Phone.press(Phone.FIRE);
		talk();
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		assertEquals("过河拆桥 is not the card the step names", 0, Phone.num("BattleScreen", "scriptActive"));
		int[] icons = { 18, 4, -2, -1, 24, 27, 0, -2, 21 };
		for (int i = 0; i < icons.length; i++) {
			if (icons[i] >= 0)
				play(icons[i]);
			else if (icons[i] == -2)
				target(2);
			else
				Phone.press(Phone.FIRE);
			talk();
		}
		Phone.press(Phone.FIRE);
		assertEquals("the end of the play phase needs the left soft key", 3, my("phase"));
		Phone.press(Phone.LSK);
		Phone.press(Phone.FIRE);
		talk();
		Phone.press(Phone.FIRE);
		talk();
		Phone.waitFor(16);
		assertEquals(1, Phone.num("BattleScreen", "hardMode"));
		assertEquals("the lesson is over", 0, Phone.num("BattleScreen", "active"));
		assertEquals("免费教学", 1, Phone.num("GameData", "achievementBits") & 1);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor(21);
		Phone.press(Phone.RSK);
		Phone.press(Phone.RSK);
		Phone.restart();
		MenuTest.soundQuestion();
		Phone.press(Phone.RSK);
		MenuTest.modeList(1);
		Phone.waitFor(21);
		Phone.press(Phone.RSK);
	}
}
