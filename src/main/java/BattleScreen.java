import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The battle screen (states 9 and 14) and the menu state that leads to it. Only one object exists;
 * getInstance creates it. Most fields are static and are also reached through getInstance().
 * The battle members are declared here with empty bodies; the battle itself comes later.
 */
public class BattleScreen extends GameData {
	private static BattleScreen instance;

	// Menu and meta state (GameCanvas pieces)
	/**
	 * Chosen hero id, passed to startLevel.
	 */
	public static byte commandIndex;
	/**
	 * Role chosen on screen 10: 0 lord, 1 loyalist, 2 traitor, 3 rebel.
	 */
	public static byte levelKind;
	/**
	 * Difficulty cursor on screen 21: 0 easy, 1 hard.
	 */
	public static int effectFrame;
	/**
	 * True once the tutorial is passed. Saved to RMS.
	 */
	public static boolean hardMode;
	/**
	 * frameStart is when the pause began; lastFrameTime is the battle start, shifted on resume.
	 */
	public static long frameStart, lastFrameTime;
	/**
	 * Last lottery prize.
	 */
	public static int prizePoints;
	/**
	 * Lottery bonus for the next win: type 0 adds to the points, 1 to the extra reward. The value
	 * is the percent plus 10.
	 */
	public static int bonusType, bonusValue;
	/**
	 * True in the tutorial.
	 */
	public static boolean active;

	// Battle state
	/**
	 * Indexed by seat; players[0] is the human. Dead players stay in the array.
	 */
	public static Player2[] players = new Player2[4];
	public static Vector deck = new Vector();
	/**
	 * The cards just drawn for command 39, not the discard pile.
	 */
	public static Vector discardPile = new Vector();
	public static Vector savedCards = new Vector();
	public static Vector bullets = new Vector();
	public static Vector candidateCards = new Vector();
	public static Vector activeUnits = new Vector();
	public static Vector cardQueue = new Vector();
	public static Vector commandStack = new Vector();
	public static int currentIndex;
	public static byte defaultAction;
	public static byte mode2;
	public static byte targetIndex = -1;
	public static int[] buffer = new int[4];
	public static byte activeIndex;
	public static byte actionType;
	public static byte lastAction;
	public static int actionCount;
	public static byte pendingB, pendingC;
	public static byte curPlayer, lastPlayer;
	public static byte moveMode;
	public static Avatar currentCard, backSprite, targetCard;
	public static byte focusIndex;
	public static Player2 attacker, leftButton;
	public static byte pendingMode;
	public static byte activeSide, confirmSubType;
	public static boolean inResponse;
	public static byte aliveCount;
	public static byte dyingSeat;
	public static boolean skillChain;
	public static int cooldownCount;
	public static byte animStart = -1;
	public static byte turnEnding = -1;
	public static int cursorIndex;
	/**
	 * [0] target cursor, [2] phase banner, [3] centre effects, [4] equipment effects, [5] damage
	 * and heal, [6] help-page arrow.
	 */
	public static Animation[] animations = new Animation[7];

	// Instance fields
	/**
	 * Menu popup state: 0 none, 1 confirm, 2 not enough points, 3 done.
	 */
	public int tapCount;
	/**
	 * Owned item bits.
	 */
	public int cardMask;
	public byte aiCardType;
	public Vector actionQueue = new Vector();
	public int counter2;
	/**
	 * Temporary battle index. It hides GameData.counter on purpose.
	 */
	public int counter;
	public String captionText;
	public boolean isEnemyTurn;

	private BattleScreen() {
	}

	public static BattleScreen getInstance() {
		if (instance == null)
			instance = new BattleScreen();
		return instance;
	}

	public void startLevel(int heroId) {
	}

	public void handleInput(int keyBits) {
	}

	public void reset() {
	}

	public void drawScreen(Graphics g) {
	}

	public void pushCommand(int type, int seat, Vector usedCards, Vector cards) {
	}

	public void loadActions(int mode, byte[][] steps) {
	}

	public void resolveNext() {
	}

	public void processAction(Player2 ai) {
	}

	public void resetRound(Player2 p) {
	}

	public void dealCards(int n) {
	}

	public void onKeyPressed(int key) {
	}

	public void onResponseKey(int key) {
	}

	public void handleKeyEvent(int mode, int key) {
	}

	public void paintResponse(Graphics g) {
	}

	public void updateFlags(int action, Vector cards, int seat) {
	}

	public static void setMessage(int seat, String text) {
	}

	public static void setOperation(byte side, byte sub) {
	}

	public static void clearOperation() {
	}

	public static void setPhase(byte p) {
	}

	public static void setMenuState(byte s) {
	}

	public static void setBattleMode(byte m) {
	}

	public static void addToDiscard(Avatar c) {
	}

	public static void applyAction(int op, int seat) {
	}

	public static void removePlayer(Player2 p) {
	}

	public static int distance(Player2 from, Player2 to) {
		return 0;
	}

	public static void markTargets(Player2 user, int icon) {
	}

	public static void drawHand(Graphics g, Vector cards, int x, int y, int width) {
	}

	public static void drawPlayerRow(Graphics g, Vector cards, int x, int y, int width, int selected) {
	}
}
