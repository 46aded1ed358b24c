/*
 * Drives a keypad game from one thread. Each pass of run latches key bits, lets update act on them
 * for the current screenId, then paints synchronously through refresh, padding the pass to 50 ms.
 * Screens change through setState, which records the previous id and resets that screen's cursors
 * and music. enterState does the same but also frees the previous state's resources and loads the
 * sprites, images and sounds listed for the new state in /bin/res.rd, showing screen 8 as a
 * progress bar meanwhile. Progress lives in one RecordStore record that saveState writes and
 * loadState reads back in the same field order. Register, login, score upload and ranking fetches
 * are blocking HTTP GETs that update starts from screens 28, 29, 32 and 33; their replies set the
 * status fields those screens paint.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * Main canvas. It paints the screen chosen by screenId. As the Runnable it also runs the frame
 * loop that reads keys and calls update and refresh. Almost all state is static and shared
 * with BattleScreen and GameData.
 */
public final class GameCanvas extends Canvas implements Runnable, ImagePaths, InputListener, KeyHandler, CommandListener {
   /**
    * run tests this before every pass and returns once it is true. A pass already underway
    * finishes first, including a blocking runIntro, a loading enterState or a network request.
    */
   public boolean stopRequested = false;
   /**
    * Vertical offsets added to 100 for the logo frames. For example, logoYOffsets[0] = 16 draws a frame
    * centred at y = 116.
    */
   public int[] logoYOffsets = new int[] {16, 14, 5, 1, -3, -2, 2};
   /**
    * Sentinels compared against slots with code 5 to choose logo51, logoFrames[5] or logo52. An
    * offset of logo5Steps[3] (0) draws nothing.
    */
   public int[] logo5Steps = new int[] {18, 15, -2, 0};
   /**
    * Built when each instance is created, after the static block, so frameDelay is already 40
    * here. logoYOffsets and logo5Steps must stay declared above this field or these rows would read
    * null arrays. Each row holds three slots, a (frame code, offset) pair at 2*i and 2*i+1, then
    * the delay in milliseconds at index 6. A code of -1 hides that slot.
    */
   public int introFrames[][] = {
      {2, logoYOffsets[6], 0, logoYOffsets[6], 1, logoYOffsets[6], 500},
      {2, logoYOffsets[2], 0, logoYOffsets[2], 1, logoYOffsets[2], frameDelay},
      {2, logoYOffsets[1], 0, logoYOffsets[1], 1, logoYOffsets[1], frameDelay},
      {2, logoYOffsets[0], 0, logoYOffsets[0], 1, logoYOffsets[0], frameDelay, 2},
      {-1, logo5Steps[0], -1, logo5Steps[0], -1, logo5Steps[0], frameDelay},
      {-1, logo5Steps[0], 5, logo5Steps[0], -1, logo5Steps[0], frameDelay},
      {-1, logo5Steps[0], 5, logo5Steps[1], -1, logo5Steps[0], frameDelay},
      {-1, logo5Steps[0], 5, logo5Steps[2], -1, logo5Steps[0], frameDelay},
      {-1, logo5Steps[0], 5, logo5Steps[3], -1, logo5Steps[0], frameDelay},
      {-1, logo5Steps[0], 5, logo5Steps[0], -1, logo5Steps[0], frameDelay},
      {-1, logo5Steps[0], 5, logo5Steps[1], 5, logo5Steps[0], frameDelay, 1},
      {-1, logo5Steps[0], 5, logo5Steps[2], 5, logo5Steps[1], frameDelay},
      {5, logo5Steps[0], 5, logo5Steps[3], 5, logo5Steps[2], frameDelay},
      {5, logo5Steps[1], 5, logo5Steps[0], 5, logo5Steps[3], frameDelay},
      {5, logo5Steps[2], 5, logo5Steps[1], 5, logo5Steps[0], frameDelay},
      {5, logo5Steps[3], 5, logo5Steps[2], 5, logo5Steps[1], frameDelay},
      {5, logo5Steps[0], 5, logo5Steps[3], 5, logo5Steps[2], frameDelay},
      {5, logo5Steps[1], 5, logo5Steps[0], 5, logo5Steps[3], frameDelay},
      {5, logo5Steps[2], 2, logoYOffsets[0], 5, logo5Steps[0], frameDelay},
      {5, logo5Steps[3], 2, logoYOffsets[1], 5, logo5Steps[1], frameDelay},
      {5, logo5Steps[0], 2, logoYOffsets[2], 5, logo5Steps[2], frameDelay},
      {5, logo5Steps[1], 2, logoYOffsets[3], 5, logo5Steps[3], frameDelay},
      {5, logo5Steps[2], 2, logoYOffsets[4], 5, logo5Steps[0], frameDelay},
      {5, logo5Steps[3], 2, logoYOffsets[5], 5, logo5Steps[1], frameDelay},
      {3, logoYOffsets[0], 2, logoYOffsets[6], 5, logo5Steps[2], frameDelay},
      {3, logoYOffsets[1], 2, logoYOffsets[6], 5, logo5Steps[3], frameDelay},
      {3, logoYOffsets[2], 2, logoYOffsets[6], 5, logo5Steps[0], frameDelay},
      {3, logoYOffsets[3], 2, logoYOffsets[6], 5, logo5Steps[1], frameDelay},
      {3, logoYOffsets[4], 2, logoYOffsets[6], 5, logo5Steps[2], frameDelay},
      {3, logoYOffsets[5], 2, logoYOffsets[6], 5, logo5Steps[3], frameDelay},
      {4, logoYOffsets[0], 2, logoYOffsets[6], 3, logoYOffsets[6], frameDelay},
      {4, logoYOffsets[1], 2, logoYOffsets[6], 3, logoYOffsets[6], frameDelay},
      {4, logoYOffsets[2], 2, logoYOffsets[6], 3, logoYOffsets[6], frameDelay},
      {4, logoYOffsets[6], 2, logoYOffsets[6], 3, logoYOffsets[6], 1000}
   };
   /**
    * Current card on the encyclopedia screen 12. It selects the frame set of buttons[6] and the
    * text id 59 + cardType, and its range picks the title: below 3, below 15, or the rest. Screen
    * 12 wraps it modulo buttons[6].getCount(0), while screen 13 uses it as a category index. It
    * starts at 1.
    */
   public static byte cardType = 1;
   /**
    * Rebuilt by showLoginForm or showRegisterForm on each visit; commandAction empties it with
    * deleteAll before the canvas is shown again, so the shared fields can join the next form.
    */
   private Form accountForm;
   /**
    * Command type 4 is Command.OK and 2 is Command.BACK. commandAction tells the commands apart by
    * reference, so these three instances must be the ones added to the form.
    */
   private Command registerCommand = new Command("注册", 4, 1);
   private Command loginCommand = new Command("登陆", 4, 1);
   private Command backCommand = new Command("返回", 2, 1);
   /**
    * Constraint 0 is TextField.ANY, with at most 10 characters; commandAction accepts a login
    * account of 2 to 10. The login form keeps its earlier text between visits, unlike the register
    * form, which clears its fields.
    */
   private TextField accountField = new TextField("账号：", "", 10, 0);
   /**
    * 65536 is TextField.PASSWORD, which masks the input. The login path takes this text as the
    * password with no length or character check.
    */
   private TextField loginPasswordField2 = new TextField("密码：", "", 6, 65536);
   /**
    * Account field of the register form; a length outside 2 to 10 gives cardState 1.
    */
   private TextField newAccountField = new TextField("账号(账号由2-10个字符组成)：", "", 10, 0);
   /**
    * Register password. commandAction wants 1 to 6 characters that are a-z or 0-9 after
    * lowercasing, or cardState becomes 3; the stored password keeps the case as typed.
    */
   private TextField loginPasswordField = new TextField("登陆密码：", "", 6, 65536);
   /**
    * Compared with loginPasswordField exactly, before any lowercasing; a difference gives
    * cardState 2.
    */
   private TextField confirmPasswordField = new TextField("确认密码：", "", 6, 65536);
   /**
    * Card ids for each category, one row per categoryIndex 0 to 3. Each id is a bit of
    * GameData.checksumSeed and of GameData.selectedMode, and indexes images[65 + id] and
    * GameData.heroTable. Rows differ in length, so every cursor over a row wraps by that row's own
    * length.
    */
   public static byte[][] cardLayouts = new byte[][] {
      {7, 8, 9, 10, 11, 12, 13},
      {0, 1, 2, 3, 4, 5, 6},
      {14, 15, 16, 17, 18, 19, 20, 21},
      {22, 23, 24}
   };
   /**
    * Ten entries filled by the constructor. State 16 shows them as a ring, and
    * actionCodes[levelIndex], equal to the position here, decides what confirming does.
    */
   public static String[] levelNames = null;
   public static byte[] actionCodes = null;
   /**
    * Top row of the five-row window on state 16. Cursor moves keep firstVisible ≤ levelIndex ≤
    * firstVisible + 4; for example, levelIndex 7 pushes it to 3.
    */
   public static int firstVisible = 0;
   /**
    * Highlighted entry of the mode list, 0 to 9; confirm reads actionCodes at this position. The
    * jump from the extreme-mode prompt sets it to 5.
    */
   public static int levelIndex = 0;
   public static int scrollZ = 0;
   /**
    * Vertical text shift shared by drawScrollingText and screen 12. It starts at 0, drops by
    * scrollSpeed while auto-scrolling, wraps back to the window height, and resetScroll sets it to
    * 0 on any key.
    */
   public static int scrollOffset = 0;
   /**
    * Marks an open purchase prompt on states 16 and 17. While it is set, cursor keys are ignored,
    * confirm acts on the prompt and back only closes it.
    */
   public static boolean challengeMode = false;
   /**
    * Tab of screen 17: 0 hero exchange, 1 item exchange. Left and right wrap it modulo 2, and
    * setState(17) resets it to 0.
    */
   public static byte exchangeTab = 0;
   /**
    * Cursor in screen 17's hero list. It is a position in the list built from the 0x1d8c9 mask,
    * not a hero id, and heroFirstVisible keeps it inside the three visible rows.
    */
   public static byte defenseLevel = 0;
   /**
    * Both are 240 by 320 until the constructor reads the real size. The static values computed
    * from them (baseTick, barX, barY, gradientWidth, bannerWidth) are set at class load and so
    * keep the defaults.
    */
   public static int screenWidth = 240;
   public static int screenHeight = 320;
   /**
    * Within this class only its length, 7, is used: cursorIndex on screen 15 wraps modulo 7 over
    * the seven slots of the inspected player.
    */
   public static int[] cardOffsets = new int[] {26, 68, 103, 120, 149, 173, 199};
   /**
    * Network status for screens 32 and 33. setState puts 0, meaning in progress, which makes
    * update call fetchFromServer; fetchFromServer then puts 1 on success or 2 on failure.
    */
   public byte cardTier = 0;
   /**
    * Set once in the static block from the default height: 320 - 102 + 4 = 222. Screen 17 uses it
    * as the y of the points line and as the limit for restarting the scrolled item text.
    */
   public static final int baseTick;
   public static GameMidlet midlet;
   /**
    * Y of the first item-description line on screen 17. It restarts at baseTick + cellSize + 1
    * when the exchange opens and on every tab or cursor key there.
    */
   public static int itemTextY;
   public static Thread gameThread;
   /**
    * False while the app is hidden. hideNotify clears it, paint then draws only the continue
    * prompt, and run sets it back on the first key.
    */
   public static boolean running = true;
   /**
    * Seventeen sprite sets indexed by resource id. applyEntries creates them from type-0 entries
    * and releaseEntries drops them; most screens draw frames of buttons[14] in the bottom corners.
    */
   public static Menu[] buttons = null;
   /**
    * Image cache parallel to ImagePaths.imagePaths. getImage fills a slot on first use;
    * releaseEntries and setState(3) clear slots.
    */
   public static Image[] images = null;
   /**
    * Set by setState to the id being left. enterState calls setState(8) while it loads, so after
    * entering a state that has resources, previousScreenId is 8.
    */
   public static int previousScreenId = 0;
   /**
    * Screen being shown and handled; both paint and update switch on it. It changes only through
    * setState, which also records the old id.
    */
   public static int screenId = 0;
   /**
    * Copied from actionCodes[levelIndex] when a mode is confirmed on state 16. Mode 1 sends
    * finished registrations and logins on to the upload screen, mode 2 charges a per-hero fee on
    * screen 11, and mode 3 rolls GameData.level back when a game is abandoned.
    */
   public static byte gameMode = 0;
   /**
    * Selects the extreme-mode prompt on state 16: 1 while a hero is still locked, 2 while the
    * invitation item is not held, 0 otherwise.
    */
   public byte inputMode = 0;
   /**
    * Top row of the three-row hero window on screen 17.
    */
   public static byte heroFirstVisible;
   /**
    * itemCursor and itemFirstVisible are the cursor and window top over screen 17's twenty items;
    * the window keeps the cursor in its three visible rows.
    */
   public static byte itemCursor;
   public static byte itemFirstVisible;
   /**
    * Cursor and five-row window top over the twelve statistics of screen 18; setState(18) resets
    * both.
    */
   public static byte statCursor;
   public static byte statFirstVisible;
   /**
    * Play time is now - startTime + lastTime. saveState folds the elapsed span into lastTime, and
    * resuming from a pause moves startTime forward by the length of the pause.
    */
   public static long startTime;
   public static long lastTime;
   /**
    * Shown as one statistic and saved with the progress. The default 359999000 ms is 99 h 59 min
    * 59 s, and resetState restores the same value.
    */
   public static long timeLimit = 359999000L;
   /**
    * Saved counter shown as statistic 6.
    */
   public static int challengeWins;
   /**
    * Selected achievement on screen 19; achievementScroll is the first of the four cells shown,
    * and setState(19) resets both.
    */
   public static byte achievementIndex;
   public static byte achievementScroll;
   /**
    * Set by the first confirm on the last pause-menu item; the second confirm carries out the
    * give-up, and back cancels it.
    */
   public boolean giveUpPending = false;
   /**
    * Pause-menu cursor over menuItems. hideNotify sets it to 0 when it moves a battle to the pause
    * menu.
    */
   public static int cursor2;
   /**
    * Saved with the progress. While true, the next challenge entry shows help pages 24 first, and
    * it is cleared at that moment.
    */
   public boolean challengeHelpPending = true;
   /**
    * Height of the system font, used where text goes through Graphics.drawString or
    * TextUtils.drawText rather than the image font.
    */
   public static final int lineHeight = RandomUtil.font.getHeight();
   /**
    * Resource entries of the current state. enterState releases them before loading the next list,
    * so only one state's resources are held at a time.
    */
   public static Vector loadQueue = new Vector();
   /**
    * Saved with the progress. While true, the next extreme-mode entry shows help pages 25 first.
    */
   public boolean extremeHelpPending = true;
   /**
    * Pause-menu labels. update maps positions 0 to 4 to resuming state 9, states 4, 5 and 12, and
    * the give-up confirmation.
    */
   public static String[] menuItems = null;
   /**
    * Page of screen 30: 0 the personal board, 1 the national board. setState(30) resets it.
    */
   public static byte rankPage;
   /**
    * Seat shown by the inspector on screen 15, wrapped over BattleScreen players.
    */
   public static int inspectedSeat;
   /**
    * Slot in the inspected player's seven-slot list; moves skip slots holding null.
    */
   public static int cursorIndex;
   /**
    * Choice on screen 27: 0 opens the register form, 1 the login form. setState(27) resets it.
    */
   public static byte exitOption;
   /**
    * Filled by commandAction, sent in the query of every server request, and shown in the name
    * column of the personal board.
    */
   public String accountName = "";
   public String password = "";
   /**
    * The score last uploaded successfully. The free upload on screen 30 stays offered only while
    * GameData.slotCounts[0] is higher.
    */
   public int progressCount = 0;
   /**
    * Set by a successful register or login request. Mode 4 then opens the ranking directly, and
    * screen 31 uploads without asking to log in.
    */
   public boolean loggedIn = false;
   /**
    * Hero tab of screen 17: true while the exchange prompt is open, which freezes the cursor and
    * tab switching.
    */
   public static boolean exchangeConfirm;
   /**
    * Optional sprites that screens 14 and 15 update only when non-null; clearStateObjects drops
    * them when the battle state is left.
    */
   public static Animation menuPanel;
   public static Animation gameScreen;
   public static Animation overlayScreen;
   public static Animation bottomPanel;
   /**
    * List and arrow sprites created by enterState for states 2 and 3 and used by the menus, card
    * lists and exchange screens. clearStateObjects nulls them when those states, or the battle,
    * are left.
    */
   public static Animation frameSprite;
   public static Animation leftArrow;
   public static Animation rightArrow;
   public static Animation selectionFrame;
   public static Animation focusSprite;
   public static Animation bottomArrow;
   public static Animation topArrow;
   /**
    * Registration status for screen 28: 0 accepted (setState turns it into 6), 1 to 4 rejected by
    * commandAction, 5 server failure, 6 request pending.
    */
   public byte cardState = 0;
   /**
    * Login status for screen 29: 0 accepted (setState turns it into 3), 1 bad account length, 2
    * server failure, 3 request pending.
    */
   public byte cardSub = 0;
   public byte cardStep = 0;
   /**
    * Arrows beside the main-menu label, animated on the menu and on state 16.
    */
   public static Animation menuLeftArrow;
   public static Animation menuRightArrow;
   public boolean hasBonus = false;
   /**
    * Card category on screens 11, 20 and 23, a row of cardLayouts. Changing it restarts listCursor
    * and listTop at 0.
    */
   public static int categoryIndex;
   /**
    * listCursor is a position in the list the screen builds for the current category, not a card
    * id. listTop is the single visible entry, kept equal to listCursor.
    */
   public static int listCursor;
   public static int listTop;
   /**
    * Y of the first help line on screen 5. setState(5) puts it at 25, keys move it by 3, and paint
    * clamps it every frame.
    */
   public static short delay = 0;
   /**
    * Frames since the last reset to 0. It drives blinking, splash timing and the 30-frame
    * auto-scroll delay.
    */
   public static int frameCounter2 = 0;
   /**
    * Entries loaded so far by applyEntries; drawLoading turns it into a percentage of loadQueue.
    */
   public static short loadIndex = 0;
   /**
    * Labels of screen 27; their count, 2, is also the modulus of exitOption.
    */
   public String[] registerLabel = new String[] {"注册", "登陆"};
   /**
    * Computed at class load from the defaults: (240 - 100) / 2 = 70 and 320 - 40 = 280, the
    * top-left of the 100-pixel loading bar.
    */
   public static int barX = (screenWidth - 100) / 2;
   public static int barY = screenHeight - 40;
   /**
    * Main-menu position, wrapping over mainMenuLabels.
    */
   public static byte menuCursor;
   public static String[] mainMenuLabels;
   public static byte[] mainMenuCodes;
   /**
    * True while a form is shown or a request runs; hideNotify does nothing while it is set. The
    * back command and the end of fetchFromServer clear it.
    */
   public boolean busy = false;
   /**
    * Sound flag answered at the intro and toggled on screen 4.
    */
   public static boolean musicOn;
   /**
    * Pixels that auto-scrolled text moves per step, 1 or 2. scrollStartFrame is the frame from
    * which the 30-frame scroll delay is counted.
    */
   public static byte scrollSpeed;
   public static int scrollStartFrame;
   /**
    * Image font used for most text; its cellSize sets the line pitch of cellSize + 1 pixels.
    */
   public static ImageFont font;
   /**
    * Help text from text id 87, split into lines at '^' and at the screen width.
    */
   public String[] helpLines;
   /**
    * Intro images. releaseLogoImages nulls all of them except lastImage, and paint case 0 and
    * drawLogoFrame expect them loaded.
    */
   public Image bgImage = null;
   public Image logoImage = null;
   public Image[] logoFrames;
   public Image logo51Image = null;
   public Image logo52Image = null;
   public Image footerImage = null;
   public Image lastImage;
   public Image bfImage = null;
   /**
    * Intro phase flags read by both runIntro and paint case 0: introPending is the first 2-second
    * still, menuActive the music question, introRunning the logo animation. All start true in the
    * static block and are cleared in that order.
    */
   public static boolean introPending;
   public static boolean introRunning;
   /**
    * Row of introFrames being shown; runIntro increments it after each row's delay.
    */
   public static int frameIndex;
   /**
    * Delay of most logo rows and the least time between rows, in milliseconds.
    */
   public static int frameDelay;
   /**
    * Time at which the previous intro row finished, 0 before the first.
    */
   public long lastFrameTime = 0L;
   public static boolean menuActive;
   /**
    * X of the three logo slots. drawLogoFrame recomputes all three from the screen width on each
    * call.
    */
   public int logoSlotX[] = new int[] {67, 120, 172};
   /**
    * Width of each row in gradientBuffer; drawGradient fills rows this wide and draws only the
    * width asked for.
    */
   public static final int gradientWidth;
   public static int[] gradientBuffer;
   /**
    * When true, the fire key in update pages the dialog; showDialog sets it from its wait flag.
    */
   public static boolean dialogActive;
   /**
    * Lines of the last non-XML server reply, split on newlines. Index 0 equal to "error" marks
    * failure, index 1 is shown on the failure screens, and for the ranking the lines hold the
    * rows.
    */
   public String[] errorLines = null;
   /**
    * Dialog entries, each stripped of its tag and speaker by parseDialogTag. dialogIndex is the
    * entry shown, dialogWrapped its wrapped lines, and dialogTopLine the first of the two visible
    * lines.
    */
   public static String[] dialogLines;
   public static int dialogIndex;
   public static String[] dialogWrapped;
   public static int dialogTopLine;
   /**
    * Key state as bits from keyToBit. keyPressed and keyReleased, on the event thread, OR into
    * keysPressedNow and keysReleasedNow. updateKeys, on the game thread, applies the pending
    * values to keyBits and then moves the fresh ones to pendingPresses and pendingReleases, so a
    * press reaches keyBits at the second updateKeys after it.
    */
   public static int keyBits;
   public static int pendingPresses;
   public static int pendingReleases;
   public static int keysPressedNow;
   public static int keysReleasedNow;
   public static final int bannerWidth;
   /**
    * Pixels for the first five frames of the achievement banner, refilled with random-alpha tiles
    * by initTexture.
    */
   public static int[] bannerPixels;
    /**
     * Page of the help sequences: 0 to 8 on screen 24, 0 to 7 on screen 25; setState resets it to
     * 0.
     */
    public static byte helpPage;
    public int[] tempValues;
    public int[][] valueTable;
    public int[] valueList;
    public int[][] valueGrid;
	/**
	 * Set by httpGet when the reply contains "?xml". fetchFromServer then retries once and fails
	 * if it is still set.
	 */
	public boolean xmlReply = false;
	/** The game server's base URL; GameMidlet replaces it with the game.server property when set. */
	public static String serverUrl = "http://203.0.113.10/sgs/";

   /**
    * Runs after the static block, so the intro flags are already set. Full-screen mode is set
    * before the size is read, and the game thread is started last, after midlet and every label
    * array exist, because run begins calling update and paint at once.
    */
   public GameCanvas(GameMidlet gameMidlet) {
      int[] gapSteps = {16, 12, 2, -8, -12};
      // Switching to full screen first makes getWidth and getHeight report the full-screen size.
      this.setFullScreenMode(true);
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
      // One cache slot per image path, all empty until getImage loads them.
      images = new Image[imagePaths.length];
      // Sprite slots 0 to 16; applyEntries fills them by entry id.
      buttons = new Menu[17];
      screenId = 0;
      
      // Image font with cell size 16; it is made before the help text is wrapped, since the
      // wrapping measures with it.
      font = new ImageFont(16);
      
      // The intro images must be ready before the thread starts, since paint case 0 draws them on
      // the first frame.
      loadLogoImages();

      String help = TextUtils.getText(87, 0);
      this.helpLines = TextUtils.wrapWithFontAndSeparator(font, help, "^", screenWidth - 0);
      // Made here rather than by enterState because many screens, including every
      // drawScrollingText panel, draw it whatever the state.
      bottomPanel = new Animation(8);
      // Start of the current play-time span for statistic 0.
      startTime = System.currentTimeMillis();
      mainMenuLabels = new String[]{"开始游戏", "卡牌图鉴", "更多游戏", "游戏设置", "游戏帮助", "关于我们", "退出游戏"};
      // Position i shows mainMenuLabels[i] and runs code mainMenuCodes[i]. Position 2 has code 6,
      // which opens a link and is the entry paint draws in red.
      mainMenuCodes = new byte[]{0, 1, 6, 2, 3, 4, 5};
      menuItems = new String[]{"返回游戏", "游戏设置", "游戏帮助", "卡牌图鉴", "返回主菜单"};
      byte[] codes = {0, 1, 2, 3, 4};
      // Identity mapping from the levelNames position to the action, so the position in the mode
      // list is the action id.
      actionCodes = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
      levelNames = new String[]{"教学关卡", "自由模式", "挑战模式", "极限模式", "排行榜", "战功", "统计", "成就", "隐藏武将", "清空存档"};
      midlet = gameMidlet;
      if(gameThread == null) {
         gameThread = new Thread(this);
      }

      gameThread.start();
   }
   /**
    * Loads every intro image from /logo/. Any exception stops loading at that point, leaving that
    * image and all later ones null, and only prints a message.
    */
   private void loadLogoImages(){
   	try {
   		logoImage = Image.createImage("/logo/gameLogo.png");// logo
   		footerImage = Image.createImage("/logo/soundAsk.png");
   		bgImage =  Image.createImage("/logo/bg.png");
   		logoFrames =  new Image[6];// logo frames
   		// Loads logo0.png to logo5.png. Codes 0-5 in introFrames index this array.
   		for(int i = 0; i < logoFrames.length; ++i) {
   			this.logoFrames[i] = Image.createImage("/logo/logo" + i + ".png");
   		}
   		logo51Image = Image.createImage("/logo/logo51.png");
   		logo52Image = Image.createImage("/logo/logo52.png");
   		// lastImage survives the intro, because screen 34 draws it on exit.
   		lastImage = Image.createImage("/logo/last.png");
   		bfImage = Image.createImage("/logo/bf.png");
   	} catch(Exception e){
   		System.out.println("there is a error when init");
   	}
   }
   /**
    * Drops the intro images once the intro ends so their memory can be reclaimed. lastImage is
    * left, because screen 34 still draws it.
    */
   private void releaseLogoImages(){
        // 释放logo相关的Image对象
		logoImage = null;
		footerImage = null;
		bgImage = null;
		logoFrames = null;
		logo51Image = null;
		logo52Image = null;
		bfImage = null;
		// Requests a collection now that the references are gone.
		System.gc();
   }
   /**
    * Draws row frameIndex of introFrames over bg.png. Slot x positions come from the width of
    * logoFrames[3]: the middle slot at the screen centre, the left one that width + 5 to its left,
    * the right one that width + 4 to its right. A 240-wide screen and a 50-wide frame give 65, 120
    * and 174.
    */
   private void drawLogoFrame(Graphics g) {
       // 清空屏幕
       g.setClip(0, 0, screenWidth, screenHeight);
       g.setColor(0x000000);
       g.fillRect(0, 0, screenWidth, screenHeight);

       // 绘制背景
       g.drawImage(bgImage, (screenWidth>>1), 0,  Graphics.HCENTER |Graphics.TOP);
       logoSlotX[1] = screenWidth >> 1;
       logoSlotX[0] = logoSlotX[1] - logoFrames[3].getWidth() - 5;
       logoSlotX[2] = logoSlotX[1] + logoFrames[3].getWidth() + 4;

       // 循环处理logo的不同部分
       for(int i = 0; i < 3; i++) {
           if(introFrames[frameIndex][i * 2] != -1) { // 当前logo有效
               int logoX = logoSlotX[i]; // 默认x位置
               // Code 3 is pinned to the left slot and code 4 to the right, whatever slot holds
               // them: in the last rows code 4 sits in slot 0 yet is drawn on the right, and code
               // 3 in slot 2 is drawn on the left.
               if(introFrames[frameIndex][i * 2] == 3) {
                   logoX = logoSlotX[0];
               } else if(introFrames[frameIndex][i * 2] == 4) {
                   logoX = logoSlotX[2];
               }
               // For code 5 the offset only selects the image: logo5Steps[0] draws logo51
               // top-anchored at y 73, [1] draws logoFrames[5] centred at y 100, [2] draws logo52
               // at y 72. Slots 1 and 2 shift logo51 and logo52 one pixel left.
               if(introFrames[frameIndex][i * 2] == 5) {
                   int[] x = {0, -1, -1};// 各位置图片的x偏移
                   if(introFrames[frameIndex][i * 2 + 1] == logo5Steps[0]) {
                       g.drawImage(logo51Image, logoX + x[i], 73, Graphics.TOP | Graphics.HCENTER);
                   } else if(introFrames[frameIndex][i * 2 + 1] == logo5Steps[1]) {
                       g.drawImage(logoFrames[introFrames[frameIndex][i * 2]], logoX, 100, Graphics.VCENTER | Graphics.HCENTER);
                   } else if(introFrames[frameIndex][i * 2 + 1] == logo5Steps[2]) {
                       g.drawImage(logo52Image, logoX + x[i], 72, Graphics.TOP | Graphics.HCENTER);
                   }
               } else {
                   // Other codes draw logoFrames[code] vertically centred at 100 + offset, so the
                   // first four rows move the three frames from y 102 down to 105, 114 and 116.
                   g.drawImage(logoFrames[introFrames[frameIndex][i * 2]], logoX, introFrames[frameIndex][i * 2 + 1] + 100, Graphics.VCENTER | Graphics.HCENTER);
               }
           }
       }
   }


   /**
    * Runs the whole intro inside one call of update and blocks the game thread until it ends,
    * polling keys itself. Phases: a 2-second still, the music question polled every 50 ms, one
    * introFrames row per step, then 2 seconds of bf.png when it loaded. paint case 0 reads the
    * same flags to pick what to draw. The finally block releases the logo images and enters state
    * 2 even when a sleep is interrupted.
    */
   private void runIntro() {
       try {
           // introPending is true only on the first call; clearing it after the sleep moves paint
           // on to the question screen.
           if(introPending) {
               refresh();
               Thread.sleep(2000);
               introPending = false;
           }

           // 等待按键选择
           while(menuActive) {
               // run's own updateKeys is not reached while this loop holds the thread, so keys are
               // latched here instead.
               updateKeys();
               // Bit 0x8000 sets musicOn to true and 0x10000 sets it to false. Either key
               // ends the wait and starts the frame sequence.
               if((keyBits & 0x8000) != 0) {
               	musicOn =true;
                   introRunning = true;
                   menuActive = false;
               } else if((keyBits & 0x10000) != 0) {
            	   musicOn =false;
                   introRunning = true;
                   menuActive = false;
               }
               refresh();
               Thread.sleep(50);
           }

           // refresh runs before frameIndex is incremented, so each draw uses an index below
           // introFrames.length.
           while(introRunning) {
               // 绘制当前帧
               refresh();
               // 延时指定的时间            
               Thread.sleep(introFrames[frameIndex][6]);
               frameIndex++;  // 移动到下一帧
               // Extra wait when less than frameDelay has passed since the previous row ended;
               // after a row delay of at least frameDelay it is normally zero.
               if(lastFrameTime != 0) {
                   long deltaTime = System.currentTimeMillis() - lastFrameTime;
                   if(deltaTime < frameDelay) {
                       Thread.sleep(frameDelay - deltaTime);
                   }
               }
               lastFrameTime = System.currentTimeMillis();
               // 检查是否完成整个动画序列
               if(frameIndex >= introFrames.length) {
                   introRunning = false;                    
               }
           }
           // bf.png is shown for 2 seconds only when it loaded; paint picks it because
           // introRunning is now false.
           if(bfImage!=null){
           	refresh();
           	Thread.sleep(2000);
           }
       } catch(Exception ignored) {
       } finally {
       	// Releasing first lets the intro images be reclaimed before enterState loads state 2's
       	// resources.
       	releaseLogoImages();
       	this.enterState(2);
       	// Screen 2 times its splash layers from frameCounter2 = 0, so the reset comes after
       	// enterState.
       	frameCounter2 = 0;
       }

   }
   static {
      String[] categoryNames = {"魏国武将", "蜀国武将", "吴国武将", "武将群雄", "无双本源", "锦囊妙计", "至宝装备"};
      String[] categoryTitles = {"魏国武将一览", "蜀国武将一览", "吴国武将一览", "群雄武将一览", "基本牌一览", "锦囊牌一览", "装备牌一览"};
      // Runs at class load, before the constructor reads the real screen size, so this is 320 -
      // 102 + 4 = 222 on every device.
      baseTick = screenHeight - 102 + 4;
      introPending = true;
      introRunning = true;
      frameIndex = 0;
      frameDelay = 40;
      menuActive = true;
      // The defaults of 240 apply here too. gradientBuffer holds 240 * 32 = 7680 ints and bannerPixels
      // holds 240 * 42 = 10080, whatever the real screen width is.
      gradientWidth = screenWidth;
      gradientBuffer = new int[gradientWidth * 32];
      dialogActive = false;
      dialogLines = null;
      dialogIndex = 0;
      dialogWrapped = null;
      dialogTopLine = 0;
      int[] defaultSize = new int[]{240, 240};
      int[] sentinel = new int[]{-1};
      
      bannerWidth = screenWidth;
      bannerPixels = new int[bannerWidth * 42];
   }
   
   /**
    * Returns null for an index outside images, otherwise the cached Image, loading it on first
    * use. A failed load leaves the slot null, so the next call tries again.
    */
   public static Image getImage(int imageIndex) {
      return imageIndex >= 0 && imageIndex < images.length?(images[imageIndex] == null?(images[imageIndex] = loadImageFile(ImagePaths.imagePaths[imageIndex])):images[imageIndex]):null;
   }

   /**
    * Reads the path under /image, so each ImagePaths entry begins with '/'. An IOException is
    * printed and any other Throwable is swallowed; both return null.
    */
   static Image loadImageFile(String path) {
      Image image = null;

      try {
         image = Image.createImage("/image" + path);
      } catch (IOException ioException) {
         ioException.printStackTrace();
      } catch (Throwable throwable) {
         ;
      }

      return image;
   }

    /**
     * Paints one frame from the shared state. refresh calls repaint and serviceRepaints, which
     * blocks the game thread until this returns, so a paint asked for by the loop finishes before
     * the next update. The paused prompt returns early; otherwise the screen is cleared, the
     * screenId branch draws, and a queued achievement banner is laid over any screen. Exceptions
     * are printed and kept in TextUtils.errorMessage instead of ending the paint.
     */
    public final void paint(final Graphics graphics) {
        try {
            // While paused only the prompt shows: two red lines one cellSize above and below the
            // centre, with the text between them.
            if (!running) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(16711680);
                graphics.fillRect(0, screenHeight / 2 - font.cellSize, screenWidth, 1);
                graphics.fillRect(0, screenHeight / 2 + font.cellSize, screenWidth, 1);
                graphics.setColor(16773120);
                font.drawString(graphics, "按任意键继续", screenWidth / 2, screenHeight / 2, 3);
                return;
            }

            final Graphics gfx = graphics;
            // Branches set their own clips, so the full clip is restored before clearing.
            graphics.setClip(0, 0, screenWidth, screenHeight);
            gfx.setColor(0);
            gfx.fillRect(0, 0, screenWidth, screenHeight);
            gfx.setFont(RandomUtil.font);

            // Menu.drawFrame calls take no Graphics, so the current one is registered before any
            // branch draws.
            Menu.setGraphics(gfx);
            switch (screenId) {
                // The branches follow runIntro's phases in order, using the same flags.
                case 0:
                    if (introPending) {
                        gfx.setColor(0);
                        gfx.fillRect(0, 0, screenWidth, screenHeight);
                        drawImage(gfx, logoImage, screenWidth >> 1, 2, 17);
                        drawImage(gfx, logoFrames[2], screenWidth >> 1, screenHeight >> 1, 3);
                    } else if (menuActive) {
                        gfx.setColor(0);
                        gfx.fillRect(0, 0, screenWidth, screenHeight);
                        drawImage(gfx, logoImage, screenWidth >> 1, 2, 17);
                        drawImage(gfx, logoFrames[2], screenWidth >> 1, screenHeight >> 1, 3);
                        // Anchor 33 is BOTTOM | HCENTER, so the prompt image sits on the bottom
                        // edge.
                        drawImage(gfx, footerImage, screenWidth >> 1, screenHeight, 33);
                    } else if (introRunning) {
                        drawLogoFrame(gfx);
                    } else if (bfImage != null) {
                        drawImage(gfx, bfImage, screenWidth >> 1, screenHeight >> 1, 3);
                    } else {
                        // Fallback when neither the animation nor bf.png applies.
                        gfx.setColor(0);
                        gfx.fillRect(0, 0, screenWidth, screenHeight);
                        gfx.setColor(-1);
                        gfx.drawString("请稍等...", screenWidth / 2, screenHeight / 2, 17);
                    }
                    break;

                case 1: { // 开启音乐确认
                    // The question is wrapped to the screen width less 10 on every frame.
                    final String[] confirmTxt = TextUtils.wrapText("是否打开音乐？", screenWidth - 10);
                    gfx.setColor(0);
                    gfx.fillRect(0, 0, screenWidth, screenHeight);
                    gfx.setColor(16777215);
                    for (int i = 0; i < confirmTxt.length; i++) {
                        // Lines are centred as a block: the first starts lineHeight / 2 × count
                        // above the middle, halving first, so two 16-pixel lines sit at 144 and
                        // 160 on a 320-high screen.
                        TextUtils.drawText(gfx, confirmTxt[i], screenWidth / 2, screenHeight / 2 - lineHeight / 2 * confirmTxt.length + lineHeight * i, 16776960, 0);
                    }
                    // The left label answers yes (key bit 0x8000) and the right one no (0x10000),
                    // matching update case 1.
                    drawFooter(gfx, "是", "否");
                    break;
                }

                // Layers appear after frames 2, 4 and 6 since enterState reset frameCounter2. From
                // frame 17 the screen flashes white when (frame - 16) % 4 is 0 or 1, which is
                // frames 17, 20 and 21, and update leaves for the menu on frame 22.
                case 2: { // Welcome/Splash screen
                    if (frameCounter2 > 2) {
                        // These three images are dropped by setState(3), so only this screen may
                        // draw them.
                        drawImage(gfx, images[57], 0, 0, 0);
                    }
                    if (frameCounter2 > 4) {
                        drawImage(gfx, images[62], screenWidth, screenHeight, 40);
                    }
                    if (frameCounter2 > 6) {
                        drawImage(gfx, images[2], 0, screenHeight, 36);
                    }
                    final int flash = frameCounter2 - 16;
                    if (flash > 0 && flash % 4 < 2) {
                        gfx.setColor(16777215);
                        gfx.fillRect(0, 0, screenWidth, screenHeight);
                    }
                    break;
                }

                case 3: { // 主菜单
                    // Only the label at menuCursor is shown, in the bottom row between two arrows.
                    drawImage(gfx, images[5], screenWidth / 2, screenHeight, 33);
                    final int rowY = screenHeight - 47;
                    // Code 6 is drawn in red and every other entry in white.
                    if (mainMenuCodes[menuCursor] == 6) {
                        font.drawOutlinedString(gfx, mainMenuLabels[menuCursor], screenWidth >> 1, rowY, 3, 16711680, 0);
                    } else {
                        font.drawOutlinedString(gfx, mainMenuLabels[menuCursor], screenWidth >> 1, rowY, 3, 16777215, 0);
                    }
                    menuLeftArrow.drawFrame(gfx, 0, 25, rowY);
                    menuRightArrow.drawFrame(gfx, 1, screenWidth - 25, rowY);
                    break;
                }

                case 4: // 音乐设置
                    gfx.setColor(475226);
                    gfx.fillRect(0, 0, screenWidth, screenHeight);
                    drawImage(gfx, images[4], screenWidth >> 1, 0, 17);
                    gfx.setColor(16711680);
                    // Frame 7 of buttons[14] is the box behind the music label; frames 3 and 4 go
                    // to the bottom-left and bottom-right corners.
                    buttons[14].drawFrame(7, 0, screenWidth >> 1, screenHeight >> 1, 0);
                    // The on/off label follows musicOn.
                    font.drawOutlinedString(gfx, "音乐：" + (musicOn ? "开" : "关"), screenWidth >> 1, screenHeight >> 1, 3, 16777215, 0);
                    buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                    buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    break;

                case 5: { // 游戏帮助
                    gfx.setColor(475226);
                    gfx.fillRect(0, 0, screenWidth, screenHeight);
                    drawImage(gfx, images[4], screenWidth >> 1, 0, 17);
                    gfx.setColor(16776960); // 黄色标题
                    font.drawString(gfx, "游戏帮助", screenWidth / 2, 2, 17);
                    gfx.setColor(16777215); // 白色文字

                    int yOffset = 0;
                    // delay is the y of the first line: at most 25, the top of the clip, and at
                    // least 25 - (lines - 4) × (cellSize + 1), which keeps the last four lines in
                    // view. With 10 lines and cellSize 16 that floor is -77.
                    if (delay > 25) {
                        delay = 25;
                    } else if (delay < 25 - (helpLines.length - 4) * (font.cellSize + 1)) {
                        delay = (short)(25 - (helpLines.length - 4) * (font.cellSize + 1));
                    }

                    // The text area runs from y 25 to 25 pixels above the bottom.
                    gfx.setClip(0, 25, screenWidth, screenHeight - 50); // 裁剪可滚动区域
                    for (int i = 0; i < helpLines.length; i++) {
                        font.drawString(gfx, helpLines[i], screenWidth >> 1, delay + i * (font.cellSize + 1), 17);
                    }
                    gfx.setClip(0, 0, screenWidth, screenHeight);

                    // 滚动箭头
                    if (delay < 25) { // 如果可以向上滚动
                        buttons[2].drawFrame(1, 0, screenWidth / 2 - 5, screenHeight - 12, 0);
                    }
                    if (delay > 25 - (helpLines.length - 4) * (font.cellSize + 1)) { // 如果可以向下滚动
                        buttons[2].drawFrame(0, 0, screenWidth / 2 - 5, screenHeight - 12, 0);
                    }
                    buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    break;
                }

                case 6: { // 关于我们
                    gfx.setColor(475226);
                    gfx.fillRect(0, 0, screenWidth, screenHeight);
                    drawImage(gfx, images[4], screenWidth >> 1, 0, 17);
                    gfx.setColor(16776960);
                    font.drawString(gfx, "关于我们", screenWidth >> 1, 10, 17);
                    gfx.setColor(16777215);

                    final String[] phoneTxt = TextUtils.wrapText("客服电话\n4000000000\n\n客服邮箱", screenWidth - 20);
                    final String[] emailTxt = TextUtils.splitLines("support@company.example", screenWidth - 20);
                    // The vertical start centres both blocks at 19 pixels per line.
                    final int startY = (screenHeight - (phoneTxt.length + emailTxt.length) * 19) >> 1;

                    for (int j = 0; j < phoneTxt.length; j++) {
                        font.drawString(gfx, phoneTxt[j], screenWidth >> 1, startY + j * (font.cellSize + 1), 17);
                    }
                    // The second block uses the system font through Graphics.drawString, starting
                    // below the first block's image-font lines.
                    for (int j = 0; j < emailTxt.length; j++) {
                        gfx.drawString(emailTxt[j], screenWidth >> 1, startY + phoneTxt.length * (font.cellSize + 1) + j * lineHeight, 17);
                    }
                    buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    break;
                }

                case 7: // 退出确认
                    gfx.setColor(16777215);
                    // Anchor 33 puts the question's bottom edge at the screen centre.
                    font.drawString(gfx, "是否退出游戏?", screenWidth / 2, screenHeight / 2, 33);
                    drawFooter(gfx, "是", "否");
                    break;

                case 8: // 加载中
                    drawLoading(gfx);
                    break;

                case 9:
                case 15: // the player inspector is drawn by BattleScreen over the battle
                    BattleScreen.getInstance().drawScreen(gfx);
                    break;

                case 10:
                    drawImage(gfx, images[4], screenWidth >> 1, 0, 17);
                    // Frame 0 of frameSprite is the title of this screen; screens 11, 20 and 23
                    // use frame 1 + categoryIndex.
                    frameSprite.sprite.drawFrame(0, 0, screenWidth >> 1, 0, 0);
                    // The focus box moves 32 pixels for each BattleScreen.chosenRole, starting at x
                    // 62. The description text id is 5 + chosenRole.
                    focusSprite.setPosition(62 + BattleScreen.chosenRole * 32, 27);
                    focusSprite.draw(gfx);
                    drawScrollingText(gfx, TextUtils.wrapText(TextUtils.getText(5 + BattleScreen.chosenRole, 0), screenWidth - 20), 0);
                    buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                    buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    break;

                // Card list of one category. displayOrder is built the same way as in update case
                // 11, so listCursor and listTop refer to the same entries in both.
                case 11: {
                    drawImage(gfx, images[4], screenWidth >> 1, 0, 17);
                    frameSprite.sprite.drawFrame(1 + categoryIndex, 0, screenWidth >> 1, 0, 0);
                    final Vector displayOrder = new Vector();
                    final Vector lockedIds = new Vector();
                    for (int i = 0; i < cardLayouts[categoryIndex].length; i++) {
                        final byte layoutId = cardLayouts[categoryIndex][i];
                        // A set checksumSeed bit puts the card in the owned part, in layout order;
                        // cleared ones wait in lockedIds and go last.
                        if ((GameData.checksumSeed & (1 << layoutId)) != 0) {
                            displayOrder.addElement(new Integer(layoutId));
                        } else {
                            lockedIds.addElement(new Integer(layoutId));
                        }
                        // A set selectedMode bit adds the card's second form, id + 30, right after
                        // it, whether the card itself is owned or not.
                        if ((GameData.selectedMode & (1 << layoutId)) != 0) {
                            displayOrder.addElement(new Integer(layoutId + 30));
                        }
                    }
                    // Category 3 also lists ids 25 to 29 for the set bits 0 to 4 of
                    // GameData.counter.
                    if (categoryIndex == 3) {
                        for (int i = 0; i < 5; i++) {
                            if ((GameData.counter & (1 << i)) != 0) {
                                displayOrder.addElement(new Integer(i + 25));
                            }
                        }
                    }
                    for (int i = 0; i < lockedIds.size(); i++) {
                        displayOrder.addElement(lockedIds.elementAt(i));
                    }
                    leftArrow.setPosition(15, 56);
                    leftArrow.draw(gfx);
                    rightArrow.setPosition(screenWidth - 15, 56);
                    rightArrow.draw(gfx);
                    // listCursor and listTop index this order, so they must stay below its size.
                    // Ids below 25 read heroTable[id], 25-29 read hiddenHeroTable[id - 25], and 30
                    // and up read generalTable[id - 30]. Columns 3 and 4 of a row are description
                    // ids.
                    final int itemId = (Integer) displayOrder.elementAt(listCursor);
                    byte descA = 0;
                    byte descB = 0;
                    if (itemId < 25) {
                        descA = GameData.heroTable[itemId][3];
                        descB = GameData.heroTable[itemId][4];
                    } else if (itemId < 30) {
                        descA = GameData.hiddenHeroTable[itemId - 25][3];
                        descB = GameData.hiddenHeroTable[itemId - 25][4];
                    } else {
                        descA = GameData.generalTable[itemId - 30][3];
                        descB = GameData.generalTable[itemId - 30][4];
                    }
                    // Description text ids are 9 + the column value. A negative column adds no
                    // line, so both negative leaves the text empty.
                    String abilityText = "";
                    if (descA >= 0) {
                        abilityText = TextUtils.getText(9 + descA, 0);
                    }
                    if (descB >= 0) {
                        abilityText = abilityText + "\n" + TextUtils.getText(9 + descB, 0);
                    }
                    drawScrollingText(gfx, TextUtils.wrapText(abilityText, screenWidth - 60), 50);
                    byte cachedCardIds2 = 0;
                    // The card image sits 80 pixels above the bottom, left of the description
                    // panel.
                    int rowY = screenHeight - 80;
                    int atkValue = 0;
                    // One column only, so this shows the entry at listTop, which update keeps
                    // equal to listCursor.
                    for (int col = 0; col < 1; col++) {
                        final int cardId;
                        // An owned id shows images[65 + id]; a hidden hero or second form also
                        // gets images[61] 20 pixels to the right; anything not owned shows
                        // images[95].
                        if ((cardId = (Integer) displayOrder.elementAt(listTop + col)) < 25) {
                            if ((GameData.checksumSeed & (1 << cardId)) != 0) {
                                drawImage(gfx, images[65 + cardId], 15 + col * 46, rowY, 0);
                            } else {
                                drawImage(gfx, images[95], 15 + col * 46, rowY, 0);
                            }
                        } else if (cardId < 30) {
                            if ((GameData.counter & (1 << cardId - 25)) != 0) {
                                drawImage(gfx, images[65 + cardId], 15 + col * 46, rowY, 0);
                                drawImage(gfx, images[61], 15 + col * 46 + 20, rowY, 0);
                            } else {
                                drawImage(gfx, images[95], 15 + col * 46, rowY, 0);
                            }
                        } else if ((GameData.selectedMode & 1 << cardId - 30) != 0) {
                            gfx.drawImage(images[65 + cardId - 30], 15 + col * 46, rowY, 0);
                            drawImage(gfx, images[61], 15 + col * 46 + 20, rowY, 0);
                        } else {
                            drawImage(gfx, images[95], 15 + col * 46, rowY, 0);
                        }
                        if (listCursor == listTop + col) {
                            selectionFrame.setPosition(15 + col * 46, rowY);
                        }
                    }
                    bottomArrow.setPosition(33, rowY + 37);
                    topArrow.setPosition(33, rowY);
                    bottomArrow.draw(gfx);
                    topArrow.draw(gfx);
                    // A locked basic hero draws frame 8 in the bottom-left corner instead of frame
                    // 3.
                    if (itemId < 25 && (GameData.checksumSeed & 1 << itemId) == 0) {
                        buttons[14].drawFrame(8, 0, 0, screenHeight, 0);
                        buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    } else {
                        buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                        buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    }
                    // Mode 2 on an owned hero shows the steps of update's fee prompt: 1 the cost,
                    // 2 too few points, 3 done.
                    if (gameMode == 2 && itemId < 25 && (GameData.checksumSeed & 1 << itemId) != 0) {
                        final int heroId = (Integer) displayOrder.elementAt(listCursor);
                        if (BattleScreen.getInstance().tapCount != 0) {
                            bottomPanel.sprite.drawFrame(0, 0, 0, screenHeight - 102, 0);
                            String[] msg = new String[0];
                            if (BattleScreen.getInstance().tapCount == 1) {
                                StringBuffer buffer = new StringBuffer().append("需消耗战功点数");
                                BattleScreen.getInstance();
                                // The upgrade cost is (GameData.battleFlags[heroId] + 1) * 100, so
                                // level 2 costs 300.
                                msg = TextUtils.wrapText(buffer.append((GameData.battleFlags[heroId] + 1) * 100).toString(), screenWidth - 20);
                                buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                                buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                            } else if (BattleScreen.getInstance().tapCount == 2) {
                                msg = TextUtils.wrapText("您的战功点数不足", screenWidth - 20);
                                buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                            } else if (BattleScreen.getInstance().tapCount == 3) {
                                msg = TextUtils.wrapText("兑换成功", screenWidth - 20);
                                buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                            }
                            gfx.setColor(65532);
                            for (int i = 0; i < msg.length; ++i) {
                                // An even line count is top-anchored and an odd one centred, both
                                // around y screenHeight - 67 in steps of cellSize + 1; three lines
                                // sit at -1, 0 and +1 steps from it.
                                if (msg.length % 2 == 0) {
                                    font.drawString(gfx, msg[i], screenWidth >> 1, screenHeight - 108 + 41 + (font.cellSize + 1) * (i - msg.length / 2), 17);
                                } else {
                                    font.drawString(gfx, msg[i], screenWidth >> 1, screenHeight - 108 + 41 + (font.cellSize + 1) * (i - msg.length / 2), 3);
                                }
                            }
                        }
                    } else if (BattleScreen.getInstance().tapCount != 0) {
                        // For a locked hero the same steps run the 1500-point unlock prompt,
                        // naming the hero.
                        bottomPanel.sprite.drawFrame(0, 0, 0, screenHeight - 102, 0);
                        String[] msg = new String[0];
                        if (BattleScreen.getInstance().tapCount == 1) {
                            msg = TextUtils.wrapText(new StringBuffer().append("该武将尚未开启，需消耗战功1500开启武将").append(GameData.heroNames[itemId]).toString(), screenWidth - 20);
                            buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                            buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                        } else if (BattleScreen.getInstance().tapCount == 2) {
                            msg = TextUtils.wrapText("您的战功点数不足", screenWidth - 20);
                            buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                        } else if (BattleScreen.getInstance().tapCount == 3) {
                            msg = TextUtils.wrapText("兑换成功", screenWidth - 20);
                            buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                        }
                        gfx.setColor(65532);
                        for (int i = 0; i < msg.length; ++i) {
                            if (msg.length % 2 == 0) {
                                // Lines here are cellSize apart, without the extra pixel used in
                                // the branch above.
                                font.drawString(gfx, msg[i], screenWidth >> 1, screenHeight - 108 + 41 + font.cellSize * (i - msg.length / 2), 17);
                            } else {
                                font.drawString(gfx, msg[i], screenWidth >> 1, screenHeight - 108 + 41 + font.cellSize * (i - msg.length / 2), 3);
                            }
                        }
                    }
                    break;
                }

                // Card encyclopedia: the card of frame set cardType is drawn at x 5, vertically
                // centred, and its description scrolls in the width to its right.
                case 12: {
                    gfx.setColor(5251337);
                    gfx.fillRect(0, 0, screenWidth, screenHeight);
                    final int[] bounds = new int[4];
                    // computeBounds fills bounds with the box of frame 0 in set cardType; only its
                    // width and height are used below.
                    buttons[6].computeBounds(bounds, 0, cardType, screenWidth / 2, screenHeight / 2, 0);
                    final int cardWidth = bounds[2] - bounds[0];
                    final int cardHeight = bounds[3] - bounds[1];
                    buttons[6].drawFrame(0, cardType, 5, screenHeight / 2 - cardHeight / 2, 0);
                    bottomArrow.setPosition(5 + cardWidth / 2, screenHeight / 2 + cardHeight / 2 + 3);
                    topArrow.setPosition(5 + cardWidth / 2, screenHeight / 2 - cardHeight / 2 - 3);
                    bottomArrow.draw(gfx);
                    topArrow.draw(gfx);
                    gfx.setColor(16777215);
                    if (cardType < 3) {
                        font.drawString(gfx, "基本牌", screenWidth / 2, 3, 17);
                    } else if (cardType < 15) {
                        font.drawString(gfx, "锦囊牌", screenWidth / 2, 3, 17);
                    } else {
                        font.drawString(gfx, "装备牌", screenWidth / 2, 3, 17);
                    }
                    // Text id 59 + cardType, split at '^' and wrapped to the width right of the
                    // card.
                    final String[] descLines = TextUtils.wrapWithFontAndSeparator(font, TextUtils.getText(59 + cardType, 0), "^", screenWidth - (8 + cardWidth));
                    final int textX = 8 + cardWidth;
                    final int textY = 6 + (font.cellSize + 1);
                    final int textWidth = screenWidth - (8 + cardWidth);
                    final int textHeight = screenHeight - (6 + (font.cellSize + 1)) - 25;
                    gfx.setColor(-1);
                    gfx.setClip(textX, textY, textWidth, textHeight);
                    for (int i = 0; i < descLines.length; ++i) {
                        // Each line is centred in the text area: (screenWidth + textX) / 2 is
                        // halfway between textX and the right edge.
                        font.drawString(gfx, descLines[i], screenWidth + textX >> 1, textY + scrollOffset + (font.cellSize + 1) * i, 17);
                    }
                    // Auto-scroll starts only after 30 frames since scrollStartFrame, and only when the
                    // text is taller than the window. It then moves scrollSpeed pixels every
                    // second frame. Once the last line has passed above the window top, scrollOffset
                    // restarts at textHeight, so the text comes back in from the bottom.
                    if (frameCounter2 - scrollStartFrame > 30 && descLines.length * (font.cellSize + 1) > textHeight) {
                        if (frameCounter2 % 2 == 0) {
                            scrollOffset -= scrollSpeed;
                        }
                        if (scrollOffset + descLines.length * (font.cellSize + 1) < 0) {
                            scrollOffset = textHeight;
                        }
                    }
                    gfx.setClip(0, 0, screenWidth, screenHeight);
                    buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    break;
                }
                // Pause menu drawn over the frozen battle; cursor2 picks the highlighted row.
                case 14: {
                    BattleScreen.getInstance().drawScreen(gfx);
                    for (int j = 0; j < menuItems.length; ++j) {
                        if (j == cursor2) {
                            // Rows are 32 pixels apart from y 30; the selected one uses images[0]
                            // and the others frame 7 of buttons[14].
                            drawImage(gfx, images[0], 60, 30 + j * 32, 3);
                        } else {
                            buttons[14].drawFrame(7, 0, 60, 30 + j * 32, 0);
                        }
                        font.drawOutlinedString(gfx, menuItems[j], 60, 30 + j * 32, 3, -1, 0);
                    }
                    // giveUpPending adds the give-up confirmation popup.
                    if (giveUpPending) {
                        bottomPanel.sprite.drawFrame(0, 0, 0, screenHeight - 102, 0);
                        final String[] confirmLines = TextUtils.wrapText("确定放弃游戏吗？", screenWidth - 40);
                        gfx.setColor(65532);
                        for (int k = 0; k < confirmLines.length; ++k) {
                            if (confirmLines.length % 2 == 0) {
                                font.drawString(gfx, confirmLines[k], screenWidth >> 1, screenHeight - 108 + 41 + (font.cellSize + 1) * (k - confirmLines.length / 2), 17);
                            } else {
                                font.drawString(gfx, confirmLines[k], screenWidth >> 1, screenHeight - 108 + 41 + (font.cellSize + 1) * (k - confirmLines.length / 2), 3);
                            }
                        }
                    }
                    buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                    buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    break;
                }
                // Mode list: five rows of the ten-entry ring from firstVisible, 32 pixels apart
                // from y 40. Adding 10 before the modulo keeps the index non-negative.
                case 16: {
                    gfx.setColor(475226);
                    gfx.fillRect(0, 0, screenWidth, screenHeight);
                    drawImage(gfx, images[4], screenWidth >> 1, 0, 17);
                    int iconWidth = 0;
                    for (int row = 0; row < 5; row++) {
                        final int index;
                        if ((index = (row + firstVisible + 10) % 10) == levelIndex) {
                            drawImage(gfx, images[0], (screenWidth >> 1), 40 + row * 32, 3);
                        } else {
                            buttons[14].drawFrame(7, 0, screenWidth >> 1, 40 + row * 32, 0);
                        }
                        gfx.setColor(16776960);
                        if (index == levelIndex) {
                            font.drawOutlinedString(gfx, levelNames[index], screenWidth >> 1, 40 + row * 32, 3, 0, 16776960);
                        } else {
                            font.drawOutlinedString(gfx, levelNames[index], screenWidth >> 1, 40 + row * 32, 3, -1, 0);
                        }
                        iconWidth = images[0].getWidth();
                    }
                    bottomArrow.setPosition(screenWidth >> 1, 183);
                    topArrow.setPosition(screenWidth >> 1, 40 - 17);
                    bottomArrow.draw(gfx);
                    topArrow.draw(gfx);
                    // The bottom panel holds a hint for the highlighted mode; the prompts below
                    // replace it.
                    bottomPanel.sprite.drawFrame(0, 0, 0, screenHeight - 102, 0);
                    // The hint text id is 207 + the action code. Locked actions use 203-206
                    // instead: action 1 until BattleScreen.hardMode, actions 2 and 3 while bit
                    // 2 or bit 3 of GameData.columnIndex is clear, and action 8 while both hidden
                    // flags are 0.
                    int msgId = 207 + actionCodes[levelIndex];
                    switch (actionCodes[levelIndex]) {
                        case 1:
                            if (!BattleScreen.hardMode) {
                                msgId = 203;
                            }
                            break;
                        case 2:
                            if ((GameData.columnIndex >> 2 & 0x1) == 0x0) {
                                msgId = 204;
                            }
                            break;
                        case 3:
                            if ((GameData.columnIndex >> 3 & 0x1) == 0x0) {
                                msgId = 205;
                            }
                            break;
                        case 8:
                            if (GameData.counter == 0 && GameData.selectedMode == 0) {
                                msgId = 206;
                            }
                            break;
                    }
                    String[] hintLines = TextUtils.wrapText(TextUtils.getText(msgId, 0), screenWidth - 20);
                    gfx.setColor(-1);
                    final byte action = actionCodes[levelIndex];
                    // An open purchase prompt replaces the hint. Challenge needs an item costing
                    // GameData.ownedCounts[2]; extreme needs either all heroes (inputMode 1) or an
                    // item costing ownedCounts[3] (inputMode 2).
                    if (challengeMode) {
                        gfx.setColor(65532);
                        if (action == 2) {
                            hintLines = TextUtils.wrapText(new StringBuffer().append("开启挑战模式需拥有挑战书，购买挑战书需消耗战功点数").append(GameData.ownedCounts[2]).append("，是否直接购买？").toString(), screenWidth - 20);
                        } else if (action == 3) {
                            if (inputMode == 1) {
                                hintLines = TextUtils.wrapText("您的武将尚未全部开启，是否转到战功界面兑换武将？", screenWidth - 20);
                            } else if (inputMode == 2) {
                                hintLines = TextUtils.wrapText(new StringBuffer().append("开启极限模式需拥有邀请函，购买邀请函需消耗战功点数").append(GameData.ownedCounts[3]).append("，是否直接购买？").toString(), screenWidth - 20);
                            }
                        }
                    } else if (action == 3 && BattleScreen.getInstance().tapCount != 0) {
                        // Without challengeMode, a tapCount prompt of the current action takes
                        // over the hint.
                        gfx.setColor(65532);
                        if (BattleScreen.getInstance().tapCount == 1) {
                            hintLines = TextUtils.wrapText(new StringBuffer().append("需要消耗战功点数").append((GameData.level + 1) * 50).toString(), screenWidth - 20);
                        }
                    } else if (action == 8 && BattleScreen.getInstance().tapCount == 1) {
                        gfx.setColor(65532);
                        hintLines = TextUtils.wrapText("您尚未获得隐藏武将。挑战模式和极限模式中可开启隐藏武将。", screenWidth - 20);
                    } else if (action == 9) {
                        if (BattleScreen.getInstance().tapCount == 1) {
                            gfx.setColor(65532);
                            hintLines = TextUtils.wrapText("确定要清空存档吗？", screenWidth - 20);
                        } else if (BattleScreen.getInstance().tapCount == 3) {
                            gfx.setColor(65532);
                            hintLines = TextUtils.wrapText("存档清空完毕", screenWidth - 20);
                        }
                    } else if (action == 1 && BattleScreen.getInstance().tapCount == 1) {
                        gfx.setColor(65532);
                        hintLines = TextUtils.wrapText("请先通过教学关卡", screenWidth - 20);
                    }
                    // Soft labels follow the prompt: a one-step notice shows only the right label,
                    // an open question both.
                    if (action == 8) {
                        if (BattleScreen.getInstance().tapCount == 1) {
                            buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                        } else {
                            buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                            buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                        }
                    } else if (action == 1) {
                        if (BattleScreen.getInstance().tapCount == 1) {
                            buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                        } else {
                            buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                            buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                        }
                    } else if (action == 9) {
                        if (BattleScreen.getInstance().tapCount == 3) {
                            buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                        } else {
                            buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                            buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                        }
                    } else if (BattleScreen.getInstance().tapCount == 2) {
                        // tapCount 2 for the remaining actions means too few points, with only the
                        // right label.
                        hintLines = TextUtils.wrapText("您的战功点数不足", screenWidth - 20);
                        buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    } else {
                        buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                        buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    }
                    drawScrollingText(gfx, hintLines, 0);
                    break;
                }
                case 17: { // 武将界面
                    gfx.setColor(475226);
                    gfx.fillRect(0, 0, screenWidth, screenHeight);
                    drawImage(gfx, images[4], screenWidth >> 1, 0, 17);
                    // Rows are sized to the hero portrait images[65], three rows from y 40.
                    final int width = images[65].getWidth();
                    final int height = images[65].getHeight();
                    final int boxWidth = screenWidth - 10;
                    leftArrow.setPosition(40, 3 + (font.cellSize + 1) / 2);
                    rightArrow.setPosition(screenWidth - 40, 3 + (font.cellSize + 1) / 2);
                    leftArrow.draw(gfx);
                    rightArrow.draw(gfx);
                    switch (exchangeTab) {
                        case 0: { // 武将兑换
                            font.drawOutlinedString(gfx, "武将兑换", screenWidth / 2, 3, 17, 0, 16777215);
                            final Vector v = new Vector();
                            int row = 0;
                            // The list holds ids 0 to 24 whose bit is clear in 0x1d8c9. That is
                            // 121033, the checksumSeed resetState restores, so it lists exactly
                            // the heroes a fresh save does not own.
                            for (int j = 0; j < 25; ++j) {
                                if ((~0x1d8c9 & 1 << j) != 0) {
                                    v.addElement(new Integer(j));
                                }
                            }
                            for (row = 0; row < 3; ++row) {
                                // Three visible rows over a ring of v. Adding v.size() keeps the
                                // index non-negative for heroFirstVisible down to -size.
                                // defenseLevel is a position in v, not a hero id.
                                final int index = (row + heroFirstVisible + v.size()) % v.size();
                                final int heroId = (Integer) v.elementAt(index);
                                if (index == defenseLevel) {
                                    gfx.setColor(5139498);
                                    selectionFrame.setPosition(1, 40 + row * height - 3);
                                } else {
                                    gfx.setColor(7101226);
                                }
                                // Each row is a 26-pixel box centred in the portrait height and
                                // highlighted when it is defenseLevel, with the portrait at x 4
                                // and the fixed 1500-point price to its right.
                                gfx.fillRect(10, 40 + row * height + (height - 26) / 2, boxWidth, 26);
                                gfx.setColor(16777215);
                                gfx.drawRect(10, 40 + row * height + (height - 26) / 2, boxWidth, 25);
                                drawImage(gfx, images[65 + heroId], 4, 40 + row * height, 0);
                                gfx.setColor(16776960);
                                font.drawString(gfx, "需战功点数1500", 10 + width, 40 + row * height + (height - 26) / 2 + (26 - font.cellSize) / 2, 20);
                            }
                            bottomArrow.setPosition(screenWidth >> 1, 40 + height * 3 - 2);
                            topArrow.setPosition(screenWidth >> 1, 40);
                            bottomArrow.draw(gfx);
                            topArrow.draw(gfx);
                            selectionFrame.draw(gfx);
                            bottomPanel.sprite.drawFrame(0, 0, 0, screenHeight - 102, 0);
                            gfx.setColor(16776960);
                            // An owned hero shows 已购买 instead of the point balance, and loses the
                            // left soft label.
                            if ((GameData.checksumSeed & (1 << ((Integer) v.elementAt(defenseLevel)).intValue())) != 0) {
                                font.drawString(gfx, "已购买", screenWidth / 2, screenHeight - 102 + 4, 17);
                            } else {
                                font.drawString(gfx, new StringBuffer().append("战功点数：").append(GameData.roundIndex).toString(), screenWidth / 2, screenHeight - 102 + 4, 17);
                            }
                            final int selectedHero = (Integer) v.elementAt(defenseLevel);
                            if ((GameData.checksumSeed & (1 << selectedHero)) != 0x0) {
                                buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                            } else {
                                buttons[14].drawFrame(8, 0, 0, screenHeight, 0);
                                buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                            }
                            // Prompt steps: tapCount 1 asks, 2 reports too few points. A purchase
                            // clears exchangeConfirm, so no result step shows here.
                            if (exchangeConfirm) {
                                bottomPanel.sprite.drawFrame(0, 0, 0, screenHeight - 102, 0);
                                String[] promptLines = new String[0];
                                if (BattleScreen.getInstance().tapCount == 1) {
                                    promptLines = TextUtils.wrapText("是否兑换？", screenWidth - 20);
                                    buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                                    buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                                } else if (BattleScreen.getInstance().tapCount == 2) {
                                    promptLines = TextUtils.wrapText("您的战功点数不足", screenWidth - 20);
                                    buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                                }
                                gfx.setColor(65532);
                                for (int l = 0; l < promptLines.length; ++l) {
                                    font.drawString(gfx, promptLines[l], screenWidth >> 1, screenHeight - 102 + 10 + (font.cellSize + 1) * l, 17);
                                }
                            }
                            break;
                        }
                        case 1: { // 道具兑换
                            font.drawOutlinedString(gfx, "道具兑换", screenWidth / 2, 3, 17, 0, 16777215);
                            for (int j = 0; j < 3; ++j) {
                                // Twenty items in a ring; adding 20 keeps the index non-negative.
                                final int index = (j + itemFirstVisible + 20) % 20;
                                if (index == itemCursor) {
                                    gfx.setColor(5139498);
                                    selectionFrame.setPosition(5, 40 + j * height + 2);
                                } else {
                                    gfx.setColor(7101226);
                                }
                                gfx.fillRect(0, 40 + j * height + (height - 26) / 2, screenWidth, 26);
                                gfx.setColor(16777215);
                                gfx.drawRect(0, 40 + j * height + (height - 26) / 2, screenWidth - 1, 25);
                                gfx.setColor(16776960);
                                // The name is followed by GameData.ownedCounts[index], the value
                                // update charges as this item's price.
                                font.drawString(gfx, new StringBuffer().append(GameData.itemNames[index]).append(GameData.ownedCounts[index]).toString(), screenWidth / 2, 40 + j * height + (height - 26) / 2 + (26 - font.cellSize) / 2, 17);
                            }
                            bottomArrow.setPosition(screenWidth >> 1, 40 + height * 3 - 2);
                            topArrow.setPosition(screenWidth >> 1, 40);
                            bottomArrow.draw(gfx);
                            topArrow.draw(gfx);
                            bottomPanel.sprite.drawFrame(0, 0, 0, screenHeight - 102, 0);
                            gfx.setColor(16776960);
                            // Bit itemCursor of GameData.columnIndex marks the item as held.
                            if ((GameData.columnIndex & 1 << itemCursor) != 0x0) {
                                font.drawString(gfx, "已购买", screenWidth / 2, screenHeight - 102 + 4, 17);
                            } else {
                                font.drawString(gfx, new StringBuffer().append("战功点数：").append(GameData.roundIndex).toString(), screenWidth / 2, baseTick, 17);
                            }
                            // The description window starts one font row below baseTick and is 50
                            // pixels high.
                            final int clipTop = baseTick + (font.cellSize + 1);
                            final int clipWidth = screenWidth;
                            gfx.setClip(0, clipTop, clipWidth, 50);
                            final String[] descLines = TextUtils.wrapText(GameData.itemDescriptions[itemCursor], screenWidth - 20);
                            for (int m = 0; m < descLines.length; ++m) {
                                // The window is 50 pixels high and starts one font row below
                                // baseTick. Scrolling begins 30 frames after scrollStartFrame, and only
                                // for text taller than 50. The text restarts at clipTop + 50, just
                                // below the window.
                                font.drawString(gfx, descLines[m], screenWidth >> 1, itemTextY + m * (font.cellSize + 1), 17);
                            }
                            if (frameCounter2 - scrollStartFrame > 30 && descLines.length * (font.cellSize + 1) > 50) {
                                itemTextY -= scrollSpeed;
                                // The wrap fires when the last line's bottom is above baseTick,
                                // one font row above the window top.
                                if (itemTextY + descLines.length * (font.cellSize + 1) < baseTick) {
                                    itemTextY = clipTop + 50;
                                }
                            }
                            gfx.setClip(0, 0, screenWidth, screenHeight);
                            if ((GameData.columnIndex & 1 << itemCursor) != 0x0) {
                                buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                            } else {
                                buttons[14].drawFrame(8, 0, 0, screenHeight, 0);
                                buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                            }
                            // Purchase prompt steps: 1 asks, 2 too few points, 3 the result.
                            if (challengeMode) {
                                bottomPanel.sprite.drawFrame(0, 0, 0, screenHeight - 102, 0);
                                String[] promptLines = new String[0];
                                if (BattleScreen.getInstance().tapCount == 1) {
                                    promptLines = TextUtils.wrapText("是否兑换？", screenWidth - 20);
                                    buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                                    buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                                } else if (BattleScreen.getInstance().tapCount == 2) {
                                    promptLines = TextUtils.wrapText("您的战功点数不足", screenWidth - 20);
                                    buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                                } else if (BattleScreen.getInstance().tapCount == 3) {
                                    // Item 0's result adds the points won; item 1's adds the bonus
                                    // as bonusValue - 10 percent, so 13 shows 3%.
                                    String resultText = "购买成功！";
                                    if (itemCursor == 0) {
                                        resultText = new StringBuffer().append(resultText).append("^中奖战功点数：").append(BattleScreen.prizePoints).toString();
                                    } else if (itemCursor == 1) {
                                        if (BattleScreen.bonusType == 0) {
                                            resultText = new StringBuffer().append(resultText).append("下次胜利时，获得战功点数增加").append(BattleScreen.bonusValue - 10).append("%").toString();
                                        } else if (BattleScreen.bonusType == 1) {
                                            resultText = new StringBuffer().append(resultText).append("下次胜利时，获得额外奖励增加").append(BattleScreen.bonusValue - 10).append("%").toString();
                                        }
                                    }
                                    promptLines = TextUtils.wrapWithFontAndSeparator(font, resultText, "^", screenWidth - 20);
                                    buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                                }
                                gfx.setColor(65532);
                                for (int i1 = 0; i1 < promptLines.length; ++i1) {
                                    font.drawString(gfx, promptLines[i1], screenWidth >> 1, screenHeight - 102 + 10 + (font.cellSize + 1) * i1, 17);
                                }
                                break;
                            }
                            break;
                        }
                    }
                    break;
                }
                case 18: { // Statistics screen
                    gfx.setColor(475226);
                    gfx.fillRect(0, 0, screenWidth, screenHeight);
                    drawImage(gfx, images[4], screenWidth >> 1, 0, 17);
                    font.drawOutlinedString(gfx, "统计", screenWidth / 2, 3, 17, 0, 16777215);
                    // Rows span the full width; the value panel sits 102 pixels above the bottom.
                    final int barAreaWidth = screenWidth;
                    final int panelY = screenHeight - 102;
                    final int barWidth = screenWidth - 40;
                    final String[] statNames = {"游戏时间", "战功点数", "总胜利次数", "总游戏次数", "单局最短胜利时间", "单局最高战功点数", "挑战模式成功次数", "武将开启度", "成就完成度", "道具兑换度", "极限模式最高完成度", "隐藏武将开启度"};
                    gfx.setColor(16776960);
                    for (int i2 = 0; i2 < 5; ++i2) {
                        final int statIndex;
                        // Twelve statistics in a ring with five visible rows.
                        if ((statIndex = (i2 + statFirstVisible + 12) % 12) == statCursor) {
                            gfx.setColor(5139498);
                        } else {
                            gfx.setColor(7101226);
                        }
                        gfx.fillRect(screenWidth / 2 - barAreaWidth / 2, 25 + i2 * 30 + 12, barAreaWidth, 25);
                        if (statIndex == statCursor) {
                            gfx.setColor(65442);
                        } else {
                            gfx.setColor(16768512);
                        }
                        font.drawString(gfx, statNames[statIndex], screenWidth / 2, 25 + i2 * 30 + 25, 3);
                    }
                    bottomArrow.setPosition(screenWidth >> 1, 182);
                    topArrow.setPosition(screenWidth >> 1, 25 + 12);
                    bottomArrow.draw(gfx);
                    topArrow.draw(gfx);
                    bottomPanel.sprite.drawFrame(0, 0, 0, panelY, 0);
                    gfx.setColor(65442);
                    switch (statCursor) {
                        case 0:
                            // Play time includes the running span: now - startTime + lastTime.
                            font.drawString(gfx, TextUtils.formatTime(System.currentTimeMillis() - startTime + lastTime), screenWidth / 2, screenHeight - 102 + 40, 3);
                            break;
                        case 1:
                            font.drawString(gfx, new StringBuffer().append(GameData.roundIndex).append("").toString(), screenWidth / 2, panelY + 40, 3);
                            break;
                        case 2:
                            font.drawString(gfx, new StringBuffer().append(GameData.gold).append("").toString(), screenWidth / 2, panelY + 40, 3);
                            break;
                        case 3:
                            font.drawString(gfx, new StringBuffer().append(GameData.points).append("").toString(), screenWidth / 2, panelY + 40, 3);
                            break;
                        case 4:
                            // The saved timeLimit, shown in formatTime form.
                            font.drawString(gfx, new StringBuffer().append(TextUtils.formatTime(timeLimit)).append("").toString(), screenWidth / 2, panelY + 40, 3);
                            break;
                        case 5:
                            font.drawString(gfx, new StringBuffer().append(GameData.slotCounts[0]).append("").toString(), screenWidth / 2, panelY + 40, 3);
                            break;
                        case 6:
                            font.drawString(gfx, new StringBuffer().append(challengeWins).append("").toString(), screenWidth / 2, panelY + 40, 3);
                            break;
                        case 7:
                            int heroCount = 0;
                            for (int j = 0; j < 25; ++j) {
                                if ((GameData.checksumSeed & 1 << j) != 0x0) {
                                    ++heroCount;
                                }
                            }
                            // Progress bars are barWidth × count / total wide, so 10 of 25 heroes
                            // on a 240-wide screen fill 200 × 10 / 25 = 80 pixels and read 40%. A
                            // full bar blinks by switching colour every frame.
                            if (heroCount < 25) {
                                gfx.setColor(-1);
                                gfx.fillRect(screenWidth - barWidth >> 1, panelY + 40, barWidth, 6);
                                gfx.setColor(16711680);
                            } else {
                                gfx.setColor(-1);
                                gfx.fillRect(screenWidth - barWidth >> 1, panelY + 40, barWidth, 6);
                                if (frameCounter2 % 2 == 0) {
                                    gfx.setColor(255);
                                } else {
                                    gfx.setColor(65280);
                                }
                            }
                            gfx.fillRect(screenWidth - barWidth >> 1, panelY + 40, barWidth * heroCount / 25, 6);
                            gfx.setColor(0);
                            gfx.drawRect(screenWidth - barWidth >> 1, panelY + 40, barWidth, 6);
                            gfx.setClip(0, 0, screenWidth, screenHeight);
                            // Integer percentage, rounded down.
                            font.drawOutlinedString(gfx, new StringBuffer().append(heroCount * 100 / 25).append("%").toString(), screenWidth >> 1, panelY + 40 - (font.cellSize + 1), 3, 0, 16776960);
                            break;
                        case 8:
                            int achievementCount = 0;
                            // Achievements are bits 0-37 of the long GameData.achievementBits. Shifting
                            // the long keeps bits 32-37 in range. Example: 19 bits set show 50%.
                            for (int j = 0; j < GameData.achievementTable.length; ++j) {
                                if ((GameData.achievementBits >> j & 1L) != 0x0L) {
                                    ++achievementCount;
                                }
                            }
                            if (achievementCount < GameData.achievementTable.length) {
                                gfx.setColor(-1);
                                gfx.fillRect(screenWidth - barWidth >> 1, panelY + 40, barWidth, 6);
                                gfx.setColor(16711680);
                                gfx.fillRect(screenWidth - barWidth >> 1, panelY + 40, barWidth * achievementCount / GameData.achievementTable.length, 6);
                                gfx.setColor(0);
                                gfx.drawRect(screenWidth - barWidth >> 1, panelY + 40, barWidth, 6);
                            } else {
                                gfx.setColor(-1);
                                gfx.fillRect(screenWidth - barWidth >> 1, panelY + 40, barWidth, 6);
                                if (frameCounter2 % 2 == 0) {
                                    gfx.setColor(16711680);
                                } else {
                                    gfx.setColor(65280);
                                }
                                gfx.fillRect(screenWidth - barWidth >> 1, panelY + 40, barWidth, 6);
                                gfx.setColor(0);
                                gfx.drawRect(screenWidth - barWidth >> 1, panelY + 40, barWidth, 6);
                            }
                            gfx.setClip(0, 0, screenWidth, screenHeight);
                            gfx.setColor(16776960);
                            font.drawOutlinedString(gfx, new StringBuffer().append(achievementCount * 100 / GameData.achievementTable.length).append("%").toString(), screenWidth >> 1, panelY + 40 - (font.cellSize + 1), 3, 0, 16776960);
                            break;
                        case 9:
                            // The twenty item bits of GameData.rowIndex, which the purchase paths
                            // set and never clear.
                            int itemCount = 0;
                            for (int j = 0; j < 20; ++j) {
                                if ((GameData.rowIndex & 1 << j) != 0x0) {
                                    ++itemCount;
                                }
                            }
                            if (itemCount < 20) {
                                gfx.setColor(-1);
                                gfx.fillRect(screenWidth - barWidth >> 1, panelY + 40, barWidth, 6);
                                gfx.setColor(16711680);
                                gfx.fillRect(screenWidth - barWidth >> 1, panelY + 40, barWidth * itemCount / 20, 6);
                                gfx.setColor(0);
                                gfx.drawRect(screenWidth - barWidth >> 1, panelY + 40, barWidth, 6);
                            } else {
                                gfx.setColor(-1);
                                gfx.fillRect(screenWidth - barWidth >> 1, panelY + 40, barWidth, 6);
                                if (frameCounter2 % 2 == 0) {
                                    gfx.setColor(16711680);
                                } else {
                                    gfx.setColor(65280);
                                }
                                gfx.fillRect(screenWidth - barWidth >> 1, panelY + 40, barWidth, 6);
                                gfx.setColor(0);
                                gfx.drawRect(screenWidth - barWidth >> 1, panelY + 40, barWidth, 6);
                            }
                            gfx.setClip(0, 0, screenWidth, screenHeight);
                            font.drawOutlinedString(gfx, new StringBuffer().append(itemCount * 100 / 20).append("%").toString(), screenWidth >> 1, panelY + 40 - (font.cellSize + 1), 3, 0, 16776960);
                            break;
                        case 10:
                            // GameData.level counts towards 50; from 50 on the bar is full and
                            // blinks, and the label can pass 100%, such as 120% at level 60.
                            if (GameData.level < 50) {
                                gfx.setColor(-1);
                                gfx.fillRect(screenWidth - barWidth >> 1, panelY + 40, barWidth, 6);
                                gfx.setColor(16711680);
                                gfx.fillRect(screenWidth - barWidth >> 1, panelY + 40, barWidth * GameData.level / 50, 6);
                                gfx.setColor(0);
                                gfx.drawRect(screenWidth - barWidth >> 1, panelY + 40, barWidth, 6);
                            } else {
                                gfx.setColor(-1);
                                gfx.fillRect(screenWidth - barWidth >> 1, panelY + 40, barWidth, 6);
                                if (frameCounter2 % 2 == 0) {
                                    gfx.setColor(255);
                                } else {
                                    gfx.setColor(65280);
                                }
                                gfx.fillRect(screenWidth - barWidth >> 1, panelY + 40, barWidth, 6);
                                gfx.setColor(0);
                                gfx.drawRect(screenWidth - barWidth >> 1, panelY + 40, barWidth, 6);
                            }
                            gfx.setClip(0, 0, screenWidth, screenHeight);
                            font.drawOutlinedString(gfx, new StringBuffer().append(GameData.level * 100 / 50).append("%").toString(), screenWidth >> 1, panelY + 40 - (font.cellSize + 1), 3, 0, 16776960);
                            break;
                        case 11:
                            // Counts selectedMode bits over heroNames.length plus counter bits
                            // over hiddenHeroNames.length, against the sum of both lengths.
                            int hiddenCount = 0;
                            for (int j = 0; j < GameData.heroNames.length; ++j) {
                                if ((GameData.selectedMode >> j & 0x1) != 0x0) {
                                    ++hiddenCount;
                                }
                            }
                            for (int j = 0; j < GameData.hiddenHeroNames.length; ++j) {
                                if ((GameData.counter >> j & 0x1) != 0x0) {
                                    ++hiddenCount;
                                }
                            }
                            if (hiddenCount < GameData.heroNames.length + GameData.hiddenHeroNames.length) {
                                gfx.setColor(-1);
                                gfx.fillRect(screenWidth - barWidth >> 1, panelY + 40, barWidth, 6);
                                gfx.setColor(16711680);
                                gfx.fillRect(screenWidth - barWidth >> 1, panelY + 40, barWidth * hiddenCount / (GameData.heroNames.length + GameData.hiddenHeroNames.length), 6);
                                gfx.setColor(0);
                                gfx.drawRect(screenWidth - barWidth >> 1, panelY + 40, barWidth, 6);
                            } else {
                                gfx.setColor(-1);
                                gfx.fillRect(screenWidth - barWidth >> 1, panelY + 40, barWidth, 6);
                                if (frameCounter2 % 2 == 0) {
                                    gfx.setColor(255);
                                } else {
                                    gfx.setColor(65280);
                                }
                                gfx.fillRect(screenWidth - barWidth >> 1, panelY + 40, barWidth, 6);
                                gfx.setColor(0);
                                gfx.drawRect(screenWidth - barWidth >> 1, panelY + 40, barWidth, 6);
                            }
                            gfx.setClip(0, 0, screenWidth, screenHeight);
                            font.drawOutlinedString(gfx, new StringBuffer().append(hiddenCount * 100 / (GameData.heroNames.length + GameData.hiddenHeroNames.length)).append("%").toString(), screenWidth >> 1, panelY + 40 - (font.cellSize + 1), 3, 0, 16776960);
                            break;
                    }
                    gfx.setClip(0, 0, screenWidth, screenHeight);
                    buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    break;
                }
                case 19: { // Achievement screen
                    gfx.setColor(475226);
                    gfx.fillRect(0, 0, screenWidth, screenHeight);
                    drawImage(gfx, images[4], screenWidth >> 1, 0, 17);
                    final int[] bounds = {0, 0, 0, 0};
                    font.drawOutlinedString(gfx, "成就", screenWidth / 2, 3, 17, 0, 16777215);
                    final int titleBottom = 3 + font.cellSize;
                    buttons[8].drawFrame(1, 0, 0, titleBottom, 0);
                    // bounds[3], the bottom of frame 1 of buttons[8], places the lower arrow and
                    // the description.
                    buttons[8].computeBounds(bounds, 1, 0, 0, titleBottom, 0);
                    // Four cells in a 2 × 2 grid from achievementScroll: x is a quarter or three
                    // quarters of the width, y titleBottom + 30 or + 65.
                    for (int row = 0; row < 4; ++row) {
                        final int achievement = (row + achievementScroll + GameData.achievementTable.length) % GameData.achievementTable.length;
                        buttons[5].drawFrame(5, 0, screenWidth / 4 + screenWidth / 2 * (row % 2), titleBottom + 30 + 35 * (row / 2), 0);
                        if (achievement == achievementIndex) {
                            buttons[5].drawFrame(6, 0, screenWidth / 4 + screenWidth / 2 * (row % 2), titleBottom + 30 + 35 * (row / 2), 0);
                        }
                        font.drawOutlinedString(gfx, GameData.achievementTable[achievement][0], screenWidth / 4 + screenWidth / 2 * (row % 2), titleBottom + 30 + 35 * (row / 2), 3, 0, 16777215);
                        // A set bit in GameData.achievementBits marks the achievement as done and adds a
                        // mark 25 pixels right and 10 pixels up.
                        if ((GameData.achievementBits & 1L << achievement) != 0x0L) {
                            buttons[5].drawFrame(7, 0, screenWidth / 4 + screenWidth / 2 * (row % 2) + 25, titleBottom + 30 + 35 * (row / 2) - 10, 0);
                        }
                    }
                    bottomArrow.setPosition(screenWidth >> 1, bounds[3] - 15);
                    topArrow.setPosition(screenWidth >> 1, titleBottom + 15);
                    bottomArrow.draw(gfx);
                    topArrow.draw(gfx);
                    final int textY = bounds[3] + 25;
                    final String[] lines;
                    // The reward and description are joined with '^'; when that wraps to a single
                    // line only the description is drawn.
                    if ((lines = TextUtils.wrapWithFontAndSeparator(font, new StringBuffer().append("战功点数：").append(GameData.achievementRewards[achievementIndex]).append("^").append(GameData.achievementTable[achievementIndex][1]).toString(), "^", screenWidth - 20)).length <= 1) {
                        font.drawOutlinedString(gfx, GameData.achievementTable[achievementIndex][1], screenWidth / 2, textY - 40 + bounds[3] / 2, 3, 0, 16777215);
                    } else {
                        for (int i = 0; i < lines.length; ++i) {
                            font.drawOutlinedString(gfx, lines[i], screenWidth / 2, textY - 46 + bounds[3] / 2 - font.cellSize / 2 + i * font.cellSize, 3, 0, 16777215);
                        }
                    }
                    buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    break;
                }
                // Hidden-hero gallery: every id of the category, owned or not, with a description
                // only for unlocked ones.
                case 20: {
                    int descB;
                    int descA = descB = 0;
                    drawImage(gfx, images[4], screenWidth >> 1, 0, 17);
                    frameSprite.sprite.drawFrame(1 + categoryIndex, 0, screenWidth >> 1, 0, 0);
                    // Lists every id in the category, owned or not. In category 3, event ids are
                    // appended starting at heroTable.length.
                    final Vector<Integer> cards = new Vector<Integer>();
                    for (int j = 0; j < cardLayouts[categoryIndex].length; ++j) {
                        final byte layoutId = cardLayouts[categoryIndex][j];
                        cards.addElement(new Integer(layoutId));
                    }
                    if (categoryIndex == 3) {
                        for (int k = 0; k < GameData.hiddenHeroTable.length; ++k) {
                            cards.addElement(new Integer(k + GameData.heroTable.length));
                        }
                    }
                    leftArrow.setPosition(15, 56);
                    leftArrow.draw(gfx);
                    rightArrow.setPosition(screenWidth - 15, 56);
                    rightArrow.draw(gfx);
                    // Ids below 25 are moved up by 30 so they read generalTable and test the
                    // selectedMode bit, the second form of that card.
                    int intValue = cards.elementAt(listCursor);
                    if (intValue < 25) {
                        intValue += 30;
                    }
                    if (intValue < 25) {
                        descA = GameData.heroTable[intValue][3];
                        descB = GameData.heroTable[intValue][4];
                    } else if (intValue < 30) {
                        descA = GameData.hiddenHeroTable[intValue - 25][3];
                        descB = GameData.hiddenHeroTable[intValue - 25][4];
                    } else {
                        descA = GameData.generalTable[intValue - 30][3];
                        descB = GameData.generalTable[intValue - 30][4];
                    }
                    // A form that is not unlocked hides its description by forcing both ids to -1.
                    if (intValue < 25) {
                        if ((GameData.selectedMode & 1 << intValue) == 0x0) {
                            descA = -1;
                            descB = -1;
                        }
                    } else if (intValue < 30) {
                        if ((GameData.counter & 1 << intValue - 25) == 0x0) {
                            descA = -1;
                            descB = -1;
                        }
                    } else if ((GameData.selectedMode & 1 << intValue - 30) == 0x0) {
                        descA = -1;
                        descB = -1;
                    }
                    String str = "";
                    if (descA >= 0) {
                        str = TextUtils.getText(9 + descA, 0);
                    }
                    if (descB >= 0) {
                        str = str + "\n" + TextUtils.getText(9 + descB, 0);
                    }
                    drawScrollingText(gfx, TextUtils.wrapText(str, screenWidth - 60), 50);
                    final int rowY = screenHeight - 80;
                    int atkValue = 0;
                    for (int col = 0; col < 1; ++col) {
                        if (intValue < 25) {
                            if ((GameData.selectedMode & 1 << intValue) != 0x0) {
                                drawImage(gfx, images[65 + intValue], 15 + col * 46, rowY, 0);
                            } else {
                                drawImage(gfx, images[95], 15 + col * 46, rowY, 0);
                            }
                        } else if (intValue < 30) {
                            if ((GameData.counter & 1 << intValue - 25) != 0x0) {
                                drawImage(gfx, images[65 + intValue], 15 + col * 46, rowY, 0);
                                drawImage(gfx, images[61], 15 + col * 46 + 20, rowY, 0);
                            } else {
                                drawImage(gfx, images[95], 15 + col * 46, rowY, 0);
                            }
                        } else if ((GameData.selectedMode & 1 << intValue - 30) != 0x0) {
                            gfx.drawImage(images[65 + intValue - 30], 15 + col * 46, rowY, 0);
                            drawImage(gfx, images[61], 15 + col * 46 + 20, rowY, 0);
                        } else {
                            drawImage(gfx, images[95], 15 + col * 46, rowY, 0);
                        }
                        if (listCursor == listTop + col) {
                            selectionFrame.setPosition(15 + col * 46, rowY);
                        }
                    }
                    bottomArrow.setPosition(33, rowY + 37);
                    topArrow.setPosition(33, rowY);
                    bottomArrow.draw(gfx);
                    topArrow.draw(gfx);
                    buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    break;
                }
                case 21: { // Difficulty selection
                    gfx.setColor(475226);
                    gfx.fillRect(0, 0, screenWidth, screenHeight);
                    drawImage(gfx, images[4], screenWidth >> 1, 0, 17);
                    final String[] levels = {"初级", "高级"};
                    // levels.length / 2 * 32 is 32, so the rows sit at screenHeight/2 - 32 and
                    // screenHeight/2. BattleScreen.difficultyCursor picks the highlighted row.
                    int startY = screenHeight / 2 - levels.length / 2 * 32;
                    gfx.setColor(16776960);
                    for (int i = 0; i < levels.length; i++) {
                        BattleScreen.getInstance();
                        if (i == BattleScreen.difficultyCursor) {
                            drawImage(gfx, images[0], (screenWidth >> 1), startY + i * 32, 3);
                            font.drawOutlinedString(gfx, levels[i], screenWidth >> 1, startY + i * 32, 3, 0, 16776960);
                        } else {
                            buttons[14].drawFrame(7, 0, (screenWidth >> 1), screenHeight / 2 - levels.length / 2 * 32 + i * 32, 0);
                            font.drawOutlinedString(gfx, levels[i], screenWidth >> 1, startY + i * 32, 3, -1, 0);
                        }
                    }
                    buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                    buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    break;
                }
                // Challenge hero list: owned heroes in layout order, then locked ones, without the
                // second forms of screen 11; update case 23 builds the same order.
                case 23: {
                    drawImage(gfx, images[4], screenWidth >> 1, 0, 17);
                    frameSprite.sprite.drawFrame(1 + categoryIndex, 0, screenWidth >> 1, 0, 0);
                    final Vector<Integer> vector = new Vector<Integer>();
                    final Vector<Integer> lockedIds = new Vector<Integer>();
                    for (int i = 0; i < cardLayouts[categoryIndex].length; i++) {
                        final byte layoutId = cardLayouts[categoryIndex][i];
                        if ((GameData.checksumSeed & (1 << layoutId)) != 0) {
                            vector.addElement(new Integer(layoutId));
                        } else {
                            lockedIds.addElement(new Integer(layoutId));
                        }
                    }
                    for (int i = 0; i < lockedIds.size(); i++) {
                        vector.addElement(lockedIds.elementAt(i));
                    }
                    leftArrow.setPosition(15, 56);
                    leftArrow.draw(gfx);
                    rightArrow.setPosition(screenWidth - 15, 56);
                    rightArrow.draw(gfx);
                    final int intValue = vector.elementAt(listCursor);
                    String str = "";
                    int starCount = GameData.heroTable[intValue][1];
                    for (int j = 0; j < starCount; j++) {
                        gfx.setColor(0xFF0000);
                    }
                    byte descA = GameData.heroTable[intValue][3];
                    byte descB = GameData.heroTable[intValue][4];
                    if (descA >= 0) {
                        str = TextUtils.getText(9 + descA, 0);
                    }
                    if (descB >= 0) {
                        str = str + "\n" + TextUtils.getText(9 + descB, 0);
                    }
                    final String[] lines = TextUtils.wrapText(str, screenWidth - 60);
                    // The description shows only while no prompt is open, since both use the
                    // bottom panel.
                    if (BattleScreen.getInstance().tapCount == 0) {
                        drawScrollingText(gfx, lines, 50);
                    }
                    final int rowY = screenHeight - 80;
                    for (int j = 0; j < 1; j++) {
                        final int cardId = vector.elementAt(listTop + j);
                        if ((GameData.checksumSeed & (1 << cardId)) != 0) {
                            gfx.drawImage(images[65 + cardId], 15 + j * 46, rowY, 0);
                        } else {
                            gfx.drawImage(images[95], 15 + j * 46, rowY, 0);
                        }
                        if (listCursor == listTop + j) {
                            selectionFrame.setPosition(15 + j * 46, rowY);
                        }
                    }
                    bottomArrow.setPosition(33, rowY + 37);
                    topArrow.setPosition(33, rowY);
                    bottomArrow.draw(gfx);
                    topArrow.draw(gfx);
                    if (intValue < 25 && ((GameData.checksumSeed & 1 << intValue)) == 0) {
                        buttons[14].drawFrame(8, 0, 0, screenHeight, 0);
                        buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    } else {
                        buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                        buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    }
                    // An owned hero shows battleFlags[heroId] out of 10 as image digits and its
                    // battleStates count.
                    if ((GameData.checksumSeed & 1 << intValue) != 0) {
                        final int heroId = (int) vector.elementAt(listCursor);
                        TextUtils.drawImageNumber(gfx, new StringBuffer().append(GameData.battleFlags[heroId]).append("/10").toString(), screenWidth / 2, screenHeight - 10, images[58], '/', 11, 0, frameCounter2, 1);
                        font.drawOutlinedString(gfx, new StringBuffer().append("挑战成功").append(GameData.battleStates[heroId]).append("次").toString(), screenWidth >> 1, screenHeight - 105, 33, 16711680, 0);
                        if (BattleScreen.getInstance().tapCount != 0) {
                            bottomPanel.sprite.drawFrame(0, 0, 0, screenHeight - 102, 0);
                            String[] promptLines = new String[0];
                            if (BattleScreen.getInstance().tapCount == 1) {
                                StringBuffer buffer = new StringBuffer().append("需要消耗战功点数");
                                BattleScreen.getInstance();
                                // Entry costs (battleFlags[heroId] + 1) × 100, the same amount
                                // update case 23 charges.
                                promptLines = TextUtils.wrapText(buffer.append((GameData.battleFlags[heroId] + 1) * 100).toString(), screenWidth - 20);
                                buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                                buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                            } else if (BattleScreen.getInstance().tapCount == 2) {
                                promptLines = TextUtils.wrapText("您的战功点数不足", screenWidth - 20);
                                buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                            } else if (BattleScreen.getInstance().tapCount == 3) {
                                promptLines = TextUtils.wrapText("兑换成功", screenWidth - 20);
                                buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                            }
                            drawScrollingText(gfx, promptLines, 0);
                            break;
                        }
                    } else if (BattleScreen.getInstance().tapCount != 0) {
                        bottomPanel.sprite.drawFrame(0, 0, 0, screenHeight - 102, 0);
                        String[] promptLines = new String[0];
                        if (BattleScreen.getInstance().tapCount == 1) {
                            promptLines = TextUtils.wrapText(new StringBuffer().append("该武将尚未开启，需消耗战功点数1500就能开启武将").append(GameData.heroNames[intValue]).toString(), screenWidth - 20);
                            buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                            buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                        } else if (BattleScreen.getInstance().tapCount == 2) {
                            promptLines = TextUtils.wrapText("您的战功点数不足", screenWidth - 20);
                            buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                        } else if (BattleScreen.getInstance().tapCount == 3) {
                            promptLines = TextUtils.wrapText("兑换成功", screenWidth - 20);
                            buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                        }
                        drawScrollingText(gfx, promptLines, 0);
                    }
                    break;
                }
                // Challenge help page 242 + helpPage; animations[6], made by setState(24), is
                // drawn and advanced as the page marker.
                case 24: {
                    final String tutorialText = TextUtils.getText(242 + helpPage, 0);
                    drawScrollingText(gfx, TextUtils.wrapText(tutorialText, screenWidth - (font.cellSize + 1) * 2), 0);
                    BattleScreen.getInstance();
                    BattleScreen.animations[6].drawFrame(gfx, 0, screenWidth >> 1, screenHeight - 10);
                    BattleScreen.animations[6].update();
                    break;
                }
                // Extreme-mode help page 251 + helpPage, with the same page marker.
                case 25: {
                    final String modeHelpText = TextUtils.getText(251 + helpPage, 0);
                    drawScrollingText(gfx, TextUtils.wrapText(modeHelpText, screenWidth - (font.cellSize + 1) * 2), 0);
                    BattleScreen.getInstance();
                    BattleScreen.animations[6].drawFrame(gfx, 0, screenWidth >> 1, screenHeight - 10);
                    BattleScreen.animations[6].update();
                    break;
                }
                // Extreme-mode gate: shows the current streak GameData.level and the next stage's
                // cost of (level + 1) × 50, or the too-few-points notice when tapCount is 2.
                case 26: {
                    drawImage(gfx, images[4], 0, 0, 0);
                    bottomPanel.sprite.drawFrame(0, 0, 0, screenHeight / 2 - 42, 0);
                    String[] promptLines = null;
                    if (BattleScreen.getInstance().tapCount == 2) {
                        promptLines = TextUtils.wrapText("您的战功点数不足", screenWidth - 20);
                        buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    } else {
                        promptLines = TextUtils.wrapText(new StringBuffer().append("该模式已经连胜").append(GameData.level).append("次，若继续挑战需要消耗战功点数").append((GameData.level + 1) * 50).toString(), screenWidth - 20);
                        buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                        buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    }
                    gfx.setColor(65532);
                    for (int i = 0; i < promptLines.length; ++i) {
                        if (promptLines.length % 2 == 0) {
                            // Lines centre on y screenHeight / 2 - 1, the same layout as the panel
                            // prompts, with even counts top-anchored.
                            font.drawString(gfx, promptLines[i], screenWidth >> 1, screenHeight / 2 - 42 + 41 + (font.cellSize + 1) * (i - promptLines.length / 2), 17);
                        } else {
                            font.drawString(gfx, promptLines[i], screenWidth >> 1, screenHeight / 2 - 42 + 41 + (font.cellSize + 1) * (i - promptLines.length / 2), 3);
                        }
                    }
                    buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                    buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    break;
                }
                // Choice between register and login: two buttons 32 pixels apart around the
                // centre.
                case 27: {
                    gfx.setColor(475226);
                    gfx.fillRect(0, 0, screenWidth, screenHeight);
                    int startY = 0;
                    startY = screenHeight / 2 - registerLabel.length / 2 * 32;
                    drawImage(gfx, images[4], (screenWidth >> 1), 0, 17);
                    for (int j = 0; j < registerLabel.length; ++j) {
                        if (j == exitOption) {
                            drawImage(gfx, images[0], (screenWidth >> 1), startY + j * 32, 3);
                        } else {
                            buttons[14].drawFrame(7, 0, (screenWidth >> 1), startY + j * 32, 0);
                        }
                        gfx.setColor(16776960);
                        if (j == exitOption) {
                            font.drawOutlinedString(gfx, registerLabel[j], (screenWidth >> 1), startY + j * 32, 3, 0, 16776960);
                        } else {
                            font.drawOutlinedString(gfx, registerLabel[j], (screenWidth >> 1), startY + j * 32, 3, -1, 0);
                        }
                    }
                    buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                    buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    break;
                }
                case 28:
                case 29: {
                    gfx.setColor(475226);
                    gfx.fillRect(0, 0, screenWidth, screenHeight);
                    drawImage(gfx, images[4], screenWidth >> 1, 0, 17);
                    String message = "";
                    // cardState 0 is success, with wording that depends on gameMode 1. States 1-4
                    // are registration failures, 5 is a login failure, and 6 means in progress.
                    // The three newlines leave blank lines under the title. Screen 29 shows the login
                    // result as 7 + cardSub: 0 success, 1 bad account length, 2 failure, 3 in progress.
                    switch (screenId == 29 ? 7 + cardSub : cardState) {
                        case 0:
                            if (gameMode == 1) {
                                message = "注册成功\n\n\n恭喜你，注册成功，现已登陆到服务器，请按右软键返回上传战功。";
                            } else {
                                message = "注册成功\n\n\n恭喜你，注册成功，现已登陆到服务器，请按右软键进入排行榜。";
                            }
                            break;
                        case 1:
                            message = "注册失败\n\n\n账号由2-10个字符组成，请返回重新注册。";
                            break;
                        case 2:
                            message = "注册失败\n\n\n两次密码输入内容不一致，请返回重新注册。";
                            break;
                        case 3:
                            message = "注册失败\n\n\n密码由1-6个字符组成，仅允许英文字母和数字，请返回重新注册。";
                            break;
                        case 4:
                            message = "注册失败\n\n\n该账号已被注册，请更换一个账号。";
                            break;
                        case 9:
                        case 5:
                            // A failed reply with at least two lines shows its second line as the
                            // reason; otherwise a connection message.
                            if (errorLines != null && errorLines.length >= 2) {
                                message = "登陆失败\n\n\n" + errorLines[1];
                            } else {
                                message = "登陆失败\n\n\n网络连接失败，请检查网络。";
                            }
                            break;
                        case 6:
                            message = "注册中\n\n\n注册账号时间较长，请耐心等待...";
                            break;
                        case 7:
                            if (gameMode == 1) {
                                message = "登陆成功\n\n\n恭喜你，现已登陆到服务器，请按右软键返回上传战功。";
                            } else {
                                message = "登陆成功\n\n\n恭喜你，现已登陆到服务器，请按右软键进入排行榜。";
                            }
                            break;
                        case 8:
                            message = "登陆失败\n\n\n账号由2-10个字符组成，请返回重新登陆。";
                            break;
                        case 10:
                            message = "登陆中\n\n\n登陆账号时间较长，请耐心等待...";
                            break;
                    }
                    // The first wrapped line is the white title; the rest use the message colour.
                    final String[] messageLines = TextUtils.wrapText(message, screenWidth - (font.cellSize + 1) * 2);
                    for (int j = 0; j < messageLines.length; ++j) {
                        if (j == 0) {
                            font.drawOutlinedString(gfx, messageLines[j], screenWidth >> 1, 20, 17, 16777215, 0);
                        } else {
                            font.drawOutlinedString(gfx, messageLines[j], screenWidth >> 1, 20 + j * (font.cellSize + 1), 17, 16407130, 0);
                        }
                    }
                    // No return label is drawn while registration or login is in progress.
                    if (cardState != 6 && cardSub != 3) {
                        buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    }
                    break;
                }
                // Ranking pages with columns centred at 1/8, 1/2 and 7/8 of the width for rank,
                // player and points.
                case 30: {
                    String[] hintLines = null;
                    final int columnWidth = screenWidth / 4;
                    int rowY = 60;
                    drawImage(gfx, images[4], (screenWidth >> 1), 0, 17);
                    leftArrow.setPosition(40, 3 + (font.cellSize + 1) / 2);
                    rightArrow.setPosition(screenWidth - 40, 3 + (font.cellSize + 1) / 2);
                    leftArrow.draw(gfx);
                    rightArrow.draw(gfx);
                    switch (rankPage) {
                        case 0: {
                            font.drawOutlinedString(gfx, "个人排行", screenWidth >> 1, 10, 3, 16711680, 0);
                            font.drawOutlinedString(gfx, "排行", columnWidth >> 1, 30, 17, 16777215, 0);
                            font.drawOutlinedString(gfx, "玩家", (screenWidth >> 1), 30, 17, 16777215, 0);
                            font.drawOutlinedString(gfx, "战功", screenWidth - (columnWidth >> 1), 30, 17, 16777215, 0);
                            // Personal board with one row per slotCounts entry, rows cellSize + 11
                            // apart. The name column shows accountName on every row.
                            for (int j = 0; j < GameData.slotCounts.length; ++j) {
                                font.drawOutlinedString(gfx, new StringBuffer().append(j + 1).append("").toString(), columnWidth >> 1, rowY, 3, 16777215, 0);
                                TextUtils.drawText(gfx, accountName, screenWidth >> 1, rowY + lineHeight / 2, 16777215, 0);
                                font.drawOutlinedString(gfx, new StringBuffer().append(GameData.slotCounts[j]).append("").toString(), screenWidth - (columnWidth >> 1), rowY, 3, 16777215, 0);
                                rowY += font.cellSize + 1 + 10;
                            }
                            // The upload hint and the free-upload label appear only while
                            // progressCount is below slotCounts[0].
                            if (progressCount < GameData.slotCounts[0]) {
                                final String hintText = "点击免费上传将上传您获得的最高战功点数";
                                rowY += 20;
                                hintLines = TextUtils.wrapText(hintText, (int)(screenWidth - (font.cellSize + 1) * 2));
                                for (int k = 0; k < hintLines.length; ++k) {
                                    font.drawOutlinedString(gfx, hintLines[k], screenWidth >> 1, rowY, 3, 16711680, 0);
                                    rowY += font.cellSize + 1;
                                }
                                drawFooter(gfx, "免费上传", "返回");
                                break;
                            } else {
                                drawFooter(gfx, "", "返回");
                                break;
                            }
                        }
                        case 1: {
                            font.drawOutlinedString(gfx, "全国排行", (screenWidth >> 1), 10, 3, 16711680, 0);
                            font.drawOutlinedString(gfx, "排行", (columnWidth >> 1), 30, 17, 16777215, 0);
                            font.drawOutlinedString(gfx, "玩家", (screenWidth >> 1), 30, 17, 16777215, 0);
                            font.drawOutlinedString(gfx, "战功", screenWidth - (columnWidth >> 1), 30, 17, 16777215, 0);
                            // GameData.labels, cachedNames and notes come from fetchFromServer(3);
                            // before any fetch labels is null and five placeholder rows show.
                            if (GameData.labels != null) {
                                // The last entry is the player's own row, and its notes value is
                                // the player's rank. A rank of 5 or better already appears among
                                // the rows above, so that last row is left out.
                                int count = GameData.notes.length;
                                int playerRank = 0;
                                try {
                                    playerRank = Integer.parseInt(GameData.notes[count - 1]);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                if (playerRank <= 5) {
                                    --count;
                                }
                                for (int j = 0; j < count; ++j) {
                                    int rank;
                                    try {
                                        rank = Integer.parseInt(GameData.notes[j]);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        rank = -1;
                                    }
                                    // The row whose rank equals the player's is highlighted.
                                    // Example: rows 1 and 2 plus an own row with rank 7 draw three
                                    // rows and mark the third.
                                    if (playerRank == rank) {
                                        font.drawOutlinedString(gfx, GameData.notes[j], (columnWidth >> 1), rowY, 3, 16711680, 0);
                                        TextUtils.drawText(gfx, GameData.labels[j], (screenWidth >> 1), rowY + lineHeight / 2, 16777215, 16711680);
                                        font.drawOutlinedString(gfx, GameData.cachedNames[j], screenWidth - (columnWidth >> 1), rowY, 3, 16777215, 0);
                                    } else {
                                        font.drawOutlinedString(gfx, GameData.notes[j], (columnWidth >> 1), rowY, 3, 16711680, 0);
                                        TextUtils.drawText(gfx, GameData.labels[j], (screenWidth >> 1), rowY + lineHeight / 2, 16777215, 0);
                                        font.drawOutlinedString(gfx, GameData.cachedNames[j], screenWidth - (columnWidth >> 1), rowY, 3, 16777215, 0);
                                    }
                                    rowY += font.cellSize + 1 + 10;
                                }
                            } else {
                                for (int j = 0; j < 5; ++j) {
                                    font.drawOutlinedString(gfx, new StringBuffer().append(j + 1).append("").toString(), (columnWidth >> 1), rowY, 3, 16777215, 0);
                                    TextUtils.drawText(gfx, "-", (screenWidth >> 1), rowY + lineHeight / 2, 16777215, 0);
                                    TextUtils.drawText(gfx, "-", screenWidth - (columnWidth >> 1), rowY + lineHeight / 2, 16777215, 0);
                                    rowY += font.cellSize + 1 + 10;
                                }
                            }
                            drawFooter(gfx, "更新", "返回");
                            break;
                        }
                    }
                    // Page indicator showing rankPage + 1 of 2.
                    TextUtils.drawImageNumber(gfx, new StringBuffer().append(rankPage + 1).append("/2").toString(), screenWidth >> 1, screenHeight - 10, images[58], '/', 11, 0, frameCounter2, 1);
                    break;
                }
                case 31: {
                    gfx.setColor(475226);
                    gfx.fillRect(0, 0, screenWidth, screenHeight);
                    drawImage(gfx, images[4], screenWidth >> 1, 0, 17);
                    String uploadText = "上传战功\n\n";
                    uploadText = uploadText + "恭喜您获得了单局最高战功，并获得免费上传战功的机会！\n";
                    // Offers the best single-game score slotCounts[0] for upload.
                    uploadText = uploadText + "点击免费上传即可将您的此次战功点数" + GameData.slotCounts[0] + "上传！\n\n";
                    uploadText = uploadText + "挑战全国排行榜冠军！";
                    final String[] lines = TextUtils.wrapText(uploadText, screenWidth);
                    for (int j = 0; j < lines.length; ++j) {
                        if (j == 0) {
                            font.drawOutlinedString(gfx, lines[j], screenWidth >> 1, 3, 17, 16777215, 0);
                        } else {
                            font.drawOutlinedString(gfx, lines[j], screenWidth >> 1, 3 + j * (font.cellSize + 1), 17, 16407130, 0);
                        }
                    }
                    drawFooter(gfx, "免费上传", "返回");
                    break;
                }
                // Upload status from cardTier: 0 while fetchFromServer(2) runs, 1 success, 2
                // failure with the server's second line when present.
                case 32: {
                    drawImage(gfx, images[4], screenWidth >> 1, 0, 17);
                    String message = "";
                    String[] lines = null;
                    switch (cardTier) {
                        case 0:
                            message = "上传战功\n\n\n上传战功时间较长，请耐心等待...";
                            break;
                        case 1:
                            message = "上传成功\n\n\n恭喜您，您的战功点数已上传到服务器，请到排行榜的全国排行界面中更新数据，并查看自己在全国的排名！";
                            lines = TextUtils.wrapText(message, screenWidth - (font.cellSize + 1) * 2);
                            drawFooter(gfx, "", "返回");
                            break;
                        case 2:
                            if (errorLines != null && errorLines.length >= 2) {
                                message = "上传失败\n\n\n" + errorLines[1];
                                drawFooter(gfx, "", "返回");
                                break;
                            }
                            message = "上传失败\n\n\n网络连接失败，请检查网络。";
                            drawFooter(gfx, "", "返回");
                            break;
                    }
                    lines = TextUtils.wrapText(message, screenWidth - (font.cellSize + 1) * 2);
                    for (int j = 0; j < lines.length; ++j) {
                        if (j == 0) {
                            font.drawOutlinedString(gfx, lines[j], screenWidth >> 1, 20, 17, 16777215, 0);
                        } else {
                            font.drawOutlinedString(gfx, lines[j], screenWidth >> 1, 20 + j * (font.cellSize + 1), 17, 16407130, 0);
                        }
                    }
                    break;
                }
                // Ranking refresh status, the same layout driven by fetchFromServer(3).
                case 33: {
                    drawImage(gfx, images[4], screenWidth >> 1, 0, 17);
                    String message = "";
                    String[] lines = null;
                    switch (cardTier) {
                        case 0:
                            message = "更新数据\n\n\n数据更新时间较长，请耐心等待...";
                            break;
                        case 1:
                            message = "更新成功\n\n\n恭喜您，您的数据更新成功，请返回到全国排行榜继续查看！";
                            lines = TextUtils.wrapText(message, screenWidth - (font.cellSize + 1) * 2);
                            drawFooter(gfx, "", "返回");
                            break;
                        case 2:
                            if (errorLines != null && errorLines.length >= 2) {
                                message = "更新失败\n\n\n" + errorLines[1];
                                drawFooter(gfx, "", "返回");
                                break;
                            }
                            message = "更新失败\n\n\n网络连接失败，请检查网络。";
                            drawFooter(gfx, "", "返回");
                            break;
                    }
                    lines = TextUtils.wrapText(message, screenWidth - (font.cellSize + 1) * 2);
                    for (int j = 0; j < lines.length; ++j) {
                        if (j == 0) {
                            font.drawOutlinedString(gfx, lines[j], screenWidth >> 1, 20, 17, 16777215, 0);
                        } else {
                            font.drawOutlinedString(gfx, lines[j], screenWidth >> 1, 20 + j * (font.cellSize + 1), 17, 16407130, 0);
                        }
                    }
                    break;
                }
                // Exit page drawn over last.png, with its own two corner labels in place of
                // drawFooter.
                case 34: {
                    final String[] lines = TextUtils.splitLines("更多精彩游戏\n尽在游戏频道\nwap.games.example", screenWidth - 10);
                    gfx.drawImage(lastImage, screenWidth >> 1, screenHeight >> 1, 3);
                    gfx.setColor(-1);
                    for (int i = 0; i < lines.length; ++i) {
                        gfx.drawString(lines[i], screenWidth >> 1, (screenHeight >> 1) - (lines.length / 2 - i + 1) * lineHeight, 17);
                    }
                    font.drawOutlinedString(gfx, "确定", 1, screenHeight - 1, 36, 4144959, 16777215);
                    font.drawOutlinedString(gfx, "退出", screenWidth - 1, screenHeight - 1, 40, 4144959, 16777215);
                    break;
                }
            }
            // This achievement banner is drawn over every screen, one queued id at a time.
            // GameData.bannerTicks counts its paints. Counts 1-5 draw bannerPixels with alpha and
            // call initTexture. Counts 6-20 draw the bands and the text. At 21 the count resets
            // and the entry is removed, so each banner covers 20 painted frames.
            if (GameData.achievementQueue != null && GameData.achievementQueue.size() > 0) {
                final Integer achievementId = (Integer) GameData.achievementQueue.elementAt(0);
                ++GameData.bannerTicks;
                if (GameData.bannerTicks > 20) {
                    GameData.bannerTicks = 0;
                    GameData.achievementQueue.removeElementAt(0);
                } else if (GameData.bannerTicks < 6) {
                    gfx.setColor(22862);
                    gfx.fillRect(0, 0, bannerWidth, 42);
                    // drawRGB applies the alpha of bannerPixels; initTexture refills the tiles
                    // with new random alpha after each of these frames, so the pattern flickers.
                    gfx.drawRGB(bannerPixels, 0, bannerWidth, 0, 0, bannerWidth, 42, true);
                    initTexture();
                } else {
                    gfx.setColor(22862);
                    gfx.fillRect(0, 0, bannerWidth, 42);
                    // Two-pixel bands at the top and bottom. Each half runs from 0x44FFFF00,
                    // translucent yellow, at the outer edge to opaque yellow 0xFFFFFF00 at the
                    // middle.
                    drawGradient(gfx, 0, 0, bannerWidth / 2, 2, 1157627648, -256, 0);
                    drawGradient(gfx, 0 + bannerWidth / 2, 0, bannerWidth / 2, 2, -256, 1157627648, 0);
                    drawGradient(gfx, 0, 40, bannerWidth / 2, 2, 1157627648, -256, 0);
                    drawGradient(gfx, 0 + bannerWidth / 2, 40, bannerWidth / 2, 2, -256, 1157627648, 0);
                    gfx.setColor(16776960);
                    font.drawOutlinedString(gfx, new StringBuffer().append("成就【").append(GameData.achievementTable[achievementId.intValue()][0]).append("】达成").toString(), screenWidth >> 1, 0 + (42 - font.cellSize) / 2, 17, 0, 16776960);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            TextUtils.errorMessage = e.toString();
        }
    }

    /**
     * Loads the saved record when a store exists, then repeats passes until stopRequested: tick
     * frameCounter2, latch keys, update, paint. A pass shorter than 50 ms sleeps the rest, so
     * there are at most 20 passes a second; long passes from runIntro, enterState loading or
     * network requests simply skip the sleep.
     */
    public final void run() {
        long time = 0L;
        try {
            time = System.currentTimeMillis();
            // The store is opened without creating it here; loadState opens it with create set.
            if (hasRecordStore()) {
                loadState();
            }
            // The loop ends once stopRequested becomes true. Any exception also ends the thread,
            // after its trace is printed.
            while (!stopRequested) {
                // frameCounter2 goes back to 0 instead of overflowing, so it never turns negative.
                // The blink tests (frameCounter2 % 2, flash % 4) and the frameCounter2 - scrollStartFrame
                // > 30 delays all expect a count of zero or more. At one tick per 50 ms the wrap
                // comes after about 3.4 years of running.
                if (frameCounter2 == Integer.MAX_VALUE) frameCounter2 = 0;
                else frameCounter2++;

                this.updateKeys();
                if (!running) {
                    // While paused, any key that leaves keyBits nonzero resumes play. Outside
                    // screen 9, the static startTime moves forward by the time since
                    // BattleScreen.pauseStart. The statistics screen shows now - startTime +
                    // lastTime, so its play time drops by that amount.
                    if (keyBits != 0) {
                        running = true;
                        if (screenId != 9) {
                            startTime += System.currentTimeMillis() - BattleScreen.pauseStart;
                        }
                        SoundPlayer.resume();
                        // The resuming key is discarded so it does not also act on the screen.
                        clearKeys();
                    }
                    // refresh still runs while paused, so the pause prompt keeps being painted.
                    // The continue skips update() and the 50 ms sleep, so this path repeats
                    // without any delay until a key arrives.
                    refresh();
                    continue;
                }

                // Example: update and paint taking 12 ms give a 38 ms sleep.
                long passStart = System.currentTimeMillis();
                update();
                refresh();
                long passEnd = System.currentTimeMillis();
                if (passEnd - passStart < 50L) {
                    Thread.sleep(50L - (passEnd - passStart));
                }
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Processes the keys pressed in this frame for the current screen.
     */
    private void update() {
        // Any key restarts the auto-scroll delay and returns scrolled text to its top. Most
        // screens below clear the keys they handled, so a held key acts once; screens 5 and 9
        // leave them set.
        if (keyBits != 0) {
            GameCanvas.resetScroll();
        }
        // An open dialog takes the fire bits 0x4020 (key code 5 or '5') for paging before the
        // screen sees them.
        if (dialogActive && (keyBits & 0x4020) != 0) {
            GameCanvas.nextDialog();
            GameCanvas.clearKeys();
        }
        switch (screenId) {
            case 0:
                // Blocks until the intro is over; runIntro ends by entering state 2.
                this.runIntro();
                return;
            case 1:
                // Both choices go on to state 2. musicOn keeps the answer, and state 4
                // toggles it as the sound setting.
                if ((keyBits & 0x8000) != 0) {
                    musicOn = true;
                    this.enterState(2);
                    frameCounter2 = 0;
                    return;
                }
                if ((keyBits & 0x10000) != 0) {
                    musicOn = false;
                    this.enterState(2);
                    frameCounter2 = 0;
                    return;
                }
                break;
            case 2: {
                // Leaves the splash on frame 22, six frames after the flashes begin. setState
                // rather than enterState is used, so the menu keeps the resources and sprites
                // loaded for state 2.
                if (frameCounter2 - 16 >= 6) {
                    GameCanvas.setState(3);
                }
                // Keys are swallowed so a press during the splash cannot act on the menu.
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            }
            case 3:
                // Fire runs the action mainMenuCodes[menuCursor]; code 0 opens the mode list with
                // its cursor and window reset.
                if ((keyBits & 0x4020) != 0) {
                    switch (mainMenuCodes[menuCursor]) {
                        case 0:
                            GameCanvas.setState(16);
                            levelIndex = 0;
                            firstVisible = 0;
                            break;
                        case 1:
                            GameCanvas.setState(12);
                            break;
                        case 2:
                            GameCanvas.setState(4);
                            break;
                        case 3:
                            GameCanvas.setState(5);
                            break;
                        case 4:
                            GameCanvas.setState(6);
                            break;
                        case 5:
                            GameCanvas.setState(7);
                            break;
                        case 6:
                            GameMidlet.openUrl("http://games.example/go/page");
                            break;
                        default:
                            break;
                    }
                } else if ((keyBits & 0x1414) != 0) {
                    // 0x1414 (key codes 1 and 3, '2' and '4') steps back and 0x2940 (codes 2 and
                    // 4, '6' and '8') forward, both wrapping over the seven labels.
                    menuCursor = (byte) ((menuCursor - 1 + mainMenuLabels.length) % mainMenuLabels.length);
                } else if ((keyBits & 0x2940) != 0) {
                    menuCursor = (byte) ((menuCursor + 1) % mainMenuLabels.length);
                }
                menuLeftArrow.update();
                menuRightArrow.update();
                // Clearing the handled key makes it act only once, so holding a key does not
                // repeat on this screen.
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 4:
                // 0xC020 adds 0x8000 (key code 6, the yes key of screen 1) to the fire bits, so
                // that key also confirms here and on most screens below.
                if ((keyBits & 0xC020) != 0) {
                    // musicOn is the music flag: true resumes SoundPlayer and
                    // false stops it.
                    musicOn = !musicOn;
                    if (musicOn) {
                        SoundPlayer.resume();
                    } else {
                        SoundPlayer.stop();
                    }
                } else if ((keyBits & 0x10000) != 0) {
                    // Back (0x10000, key code 7) returns to the screen this one was opened from.
                    GameCanvas.setState(previousScreenId);
                }
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 5:
                if ((keyBits & 0x10000) != 0) {
                    GameCanvas.setState(previousScreenId);
                    return;
                }
                // 0x404 (key code 1 or '2') moves the text down 3 pixels and 0x900 (code 2 or '8')
                // up; paint clamps the result. Keys are not cleared here, so a held key keeps
                // scrolling.
                if ((keyBits & 0x404) != 0) {
                    delay += 3;
                    return;
                }
                if ((keyBits & 0x900) != 0) {
                    delay -= 3;
                    return;
                }
                break;
            case 6:
                if ((keyBits & 0x10000) != 0) {
                    GameCanvas.setState(previousScreenId);
                    return;
                }
                break;
            case 7:
                // Yes leads to the exit page 34, no back to the main menu.
                if ((keyBits & 0x8000) != 0) {
                    GameCanvas.setState(34);
                    return;
                }
                if ((keyBits & 0x10000) != 0) {
                    GameCanvas.setState(3);
                    return;
                }
                break;
            case 8:
                return;
            case 9:
                // The battle screen handles the keys itself; nothing is cleared here.
                BattleScreen.getInstance().handleInput(keyBits);
                return;
            case 10:
                // Confirm opens the card list at category 0; back goes to the difficulty screen
                // 21.
                if ((keyBits & 0xC020) != 0) {
                    GameCanvas.setState(11);
                    categoryIndex = 0;
                    listCursor = 0;
                    listTop = 0;
                    frameSprite.setFrame(1 + categoryIndex);
                } else if ((keyBits & 0x10000) != 0) {
                    GameCanvas.setState(21);
                } else if ((keyBits & 0x1414) != 0) {
                    // chosenRole cycles through 0 to 3. The same value picks the item-bit constant
                    // used when state 14 restarts.
                    BattleScreen.getInstance().chosenRole = (byte) ((BattleScreen.getInstance().chosenRole - 1 + 4) % 4);
                } else if ((keyBits & 0x2940) != 0) {
                    BattleScreen.getInstance().chosenRole = (byte) ((BattleScreen.getInstance().chosenRole + 1) % 4);
                }
                focusSprite.update();
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 11:
                frameSprite.update();
                leftArrow.update();
                rightArrow.update();
                selectionFrame.update();
                if ((keyBits & 0xC020) != 0) {
                    Vector owned = new Vector(10, 1);
                    Vector locked = new Vector(10, 1);
                    // The list is rebuilt on every key because listCursor is a position in it, not a
                    // card id. Order: owned cards in layout order, each followed by its card + 30
                    // entry when its GameData.selectedMode bit is set; then, in category 3 only, ids 25 to
                    // 29 for the set bits of GameData.counter; then all locked cards. Example:
                    // layout {3, 7, 9} with checksumSeed bit 7 and selectedMode bit 3 set gives
                    // [33, 7, 3, 9].
                    for (int n = 0; n < cardLayouts[categoryIndex].length; n++) {
                        byte card = cardLayouts[categoryIndex][n];
                        if ((GameData.checksumSeed & 1 << card) != 0) {
                            owned.addElement(new Integer(card));
                        } else {
                            locked.addElement(new Integer(card));
                        }
                        if ((GameData.selectedMode & 1 << card) != 0) {
                            owned.addElement(new Integer(card + 30));
                        }
                    }
                    if (categoryIndex == 3) {
                        for (int n = 0; n < 5; n++) {
                            if ((GameData.counter & 1 << n) != 0) {
                                owned.addElement(new Integer(n + 25));
                            }
                        }
                    }
                    for (int n = 0; n < locked.size(); n++) {
                        owned.addElement(locked.elementAt(n));
                    }
                    int heroId;
                    // A locked basic hero runs the unlock prompt: the first confirm shows the
                    // 1500-point price (tapCount 1), the second either reports too few points (2)
                    // or buys it, marks it owned and shows the result (3).
                    if ((heroId = ((Integer) owned.elementAt(listCursor)).intValue()) < 25 && (GameData.checksumSeed & 1 << heroId) == 0) {
                        if (BattleScreen.getInstance().tapCount == 0) {
                            BattleScreen.getInstance().tapCount = 1;
                        } else if (BattleScreen.getInstance().tapCount == 1) {
                            if (GameData.roundIndex < 1500) {
                                BattleScreen.getInstance().tapCount = 2;
                            } else {
                                // Buying moves the hero from the locked part to the owned part, so
                                // the cursor restarts at the first entry.
                                listCursor = 0;
                                listTop = 0;
                                BattleScreen.getInstance().tapCount = 3;
                                GameData.checksumSeed |= 1 << heroId;
                                GameData.roundIndex -= 1500;
                                exchangeConfirm = false;
                                new StringBuffer().append("兑换了武将").append(GameData.heroNames[heroId])
                                        .append("，战功点数-").append(1500).toString();
                                // Achievement 24 needs every one of the first heroTable.length
                                // bits of checksumSeed set. With a length of 20, that means bits 0
                                // to 19.
                                int count = 0;
                                for (int n = 0; n < GameData.heroTable.length; n++) {
                                    if ((GameData.checksumSeed & 1 << n) != 0) {
                                        count++;
                                    }
                                }
                                if (count == GameData.heroTable.length) {
                                    GameCanvas.unlockAchievement(24);
                                }
                            }
                        }
                    } else if (gameMode == 2) {
                        // Mode 2 charges an entry fee for any other entry over two confirms;
                        // paying resets tapCount and starts the battle only for an owned basic
                        // hero.
                        if (BattleScreen.getInstance().tapCount == 0) {
                            BattleScreen.getInstance().tapCount = 1;
                        } else if (BattleScreen.getInstance().tapCount == 1) {
                            // The fee here is (GameData.battleFlags[heroId] + 1) * 100 points, so a cost
                            // entry of 2 charges 300. When the balance is short, tapCount becomes
                            // 2 and nothing is taken.
                            if (GameData.roundIndex < (GameData.battleFlags[heroId] + 1) * 100) {
                                BattleScreen.getInstance().tapCount = 2;
                            } else {
                                GameData.roundIndex -= (GameData.battleFlags[heroId] + 1) * 100;
                                BattleScreen.getInstance().tapCount = 0;
                                if ((GameData.checksumSeed & 1 << heroId) != 0) {
                                    BattleScreen.getInstance().active = false;
                                    BattleScreen.getInstance().chosenHero = (byte) heroId;
                                    GameMidlet.canvas.enterState(9);
                                }
                            }
                        }
                    } else if (BattleScreen.getInstance().tapCount != 3) {
                        // Other modes start the battle with the chosen id at once, except while
                        // the purchase result (tapCount 3) is showing.
                        BattleScreen.getInstance().active = false;
                        BattleScreen.getInstance().chosenHero = (byte) heroId;
                        GameMidlet.canvas.enterState(9);
                    }
                } else if ((keyBits & 0x10000) != 0) {
                    // Back first dismisses an open prompt. Only a second back leaves, to the state
                    // held in previousScreenId.
                    if (BattleScreen.getInstance().tapCount != 0) {
                        BattleScreen.getInstance().tapCount = 0;
                    } else {
                        GameCanvas.setState(previousScreenId);
                    }
                } else if ((keyBits & 0x2040) != 0) {
                    // 0x2040 (key code 4 or '6') and 0x1010 (code 3 or '4') switch the category
                    // only with no prompt open, and restart the list and its scroll.
                    if (BattleScreen.getInstance().tapCount == 0) {
                        categoryIndex = (byte) ((categoryIndex + 1) % cardLayouts.length);
                        listCursor = 0;
                        listTop = 0;
                        scrollSpeed = 1;
                        scrollStartFrame = frameCounter2;
                    }
                } else if ((keyBits & 0x1010) != 0) {
                    if (BattleScreen.getInstance().tapCount == 0) {
                        categoryIndex = (byte) ((categoryIndex - 1 + cardLayouts.length) % cardLayouts.length);
                        listCursor = 0;
                        listTop = 0;
                        scrollSpeed = 1;
                        scrollStartFrame = frameCounter2;
                    }
                } else if ((keyBits & 0x404) != 0) {
                    if (BattleScreen.getInstance().tapCount == 0) {
                        // The list is rebuilt because its length depends on the current unlock
                        // bits.
                        Vector owned = new Vector();
                        Vector locked = new Vector();
                        for (int n = 0; n < cardLayouts[categoryIndex].length; n++) {
                            byte card = cardLayouts[categoryIndex][n];
                            if ((GameData.checksumSeed & 1 << card) != 0) {
                                owned.addElement(new Integer(card));
                            } else {
                                locked.addElement(new Integer(card));
                            }
                            if ((GameData.selectedMode & 1 << card) != 0) {
                                owned.addElement(new Integer(card + 30));
                            }
                        }
                        if (categoryIndex == 3) {
                            for (int n = 0; n < 5; n++) {
                                if ((GameData.counter & 1 << n) != 0) {
                                    owned.addElement(new Integer(n + 25));
                                }
                            }
                        }
                        for (int n = 0; n < locked.size(); n++) {
                            owned.addElement(locked.elementAt(n));
                        }
                        listCursor = (listCursor - 1 + owned.size()) % owned.size();
                        // The visible window is one entry tall, so these branches keep listTop
                        // equal to listCursor, including the wrap from 0 to the last entry.
                        if (listCursor < listTop) {
                            listTop--;
                        } else if (listCursor >= listTop + 1) {
                            listTop = listCursor - 1 + 1;
                        }
                        scrollSpeed = 1;
                        scrollStartFrame = frameCounter2;
                    }
                } else if ((keyBits & 0x900) != 0 && BattleScreen.getInstance().tapCount == 0) {
                    Vector owned = new Vector();
                    Vector locked = new Vector();
                    for (int n = 0; n < cardLayouts[categoryIndex].length; n++) {
                        byte card = cardLayouts[categoryIndex][n];
                        if ((GameData.checksumSeed & 1 << card) != 0) {
                            owned.addElement(new Integer(card));
                        } else {
                            locked.addElement(new Integer(card));
                        }
                        if ((GameData.selectedMode & 1 << card) != 0) {
                            owned.addElement(new Integer(card + 30));
                        }
                    }
                    if (categoryIndex == 3) {
                        for (int n = 0; n < 5; n++) {
                            if ((GameData.counter & 1 << n) != 0) {
                                owned.addElement(new Integer(n + 25));
                            }
                        }
                    }
                    for (int n = 0; n < locked.size(); n++) {
                        owned.addElement(locked.elementAt(n));
                    }
                    listCursor = (listCursor + 1) % owned.size();
                    if (listCursor < listTop) {
                        listTop = listCursor;
                    } else if (listCursor >= listTop + 1) {
                        listTop = listCursor - 1 + 1;
                    }
                    scrollSpeed = 1;
                    scrollStartFrame = frameCounter2;
                }
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 12:
                // Confirm keys do nothing on the encyclopedia. Back returns, and the cursor keys
                // step cardType through the frame sets of buttons[6], wrapping at getCount(0).
                if ((keyBits & 0xC020) == 0) {
                    if ((keyBits & 0x10000) != 0) {
                        GameCanvas.setState(previousScreenId);
                    } else if ((keyBits & 0x1414) != 0) {
                        int count = buttons[6].getCount(0);
                        cardType = (byte) ((cardType - 1 + count) % count);
                    } else if ((keyBits & 0x2940) != 0) {
                        int count = buttons[6].getCount(0);
                        cardType = (byte) ((cardType + 1) % count);
                    }
                }
                topArrow.update();
                bottomArrow.update();
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            // Card list by cardType: left and right move the cursor, while up and down only change
            // scrollSpeed.
            case 13:
                if ((keyBits & 0x10000) != 0) {
                    GameCanvas.setState(12);
                } else if ((keyBits & 0x1010) != 0) {
                    // cardType 0 to 3 reads cardLayouts, and higher values read
                    // categoryCards[cardType - 4].
                    if (cardType <= 3) {
                        listCursor = (listCursor - 1 + cardLayouts[cardType].length) % cardLayouts[cardType].length;
                        if (listCursor < listTop) {
                            listTop--;
                        } else if (listCursor >= listTop + 1) {
                            listTop = listCursor - 1 + 1;
                        }
                    } else {
                        listCursor = (listCursor - 1 + categoryCards[cardType - 4].length) % categoryCards[cardType - 4].length;
                        if (listCursor < listTop) {
                            listTop--;
                        } else if (listCursor >= listTop + 1) {
                            listTop = listCursor - 1 + 1;
                        }
                    }
                    scrollStartFrame = frameCounter2;
                    scrollSpeed = 1;
                } else if ((keyBits & 0x2040) != 0) {
                    if (cardType <= 3) {
                        listCursor = (listCursor + 1) % cardLayouts[cardType].length;
                        if (listCursor < listTop) {
                            listTop = listCursor;
                        } else if (listCursor >= listTop + 1) {
                            listTop = listCursor - 1 + 1;
                        }
                    } else {
                        listCursor = (listCursor + 1) % categoryCards[cardType - 4].length;
                        if (listCursor < listTop) {
                            listTop = listCursor;
                        } else if (listCursor >= listTop + 1) {
                            listTop = listCursor - 1 + 1;
                        }
                    }
                    scrollStartFrame = frameCounter2;
                    scrollSpeed = 1;
                }
                if ((keyBits & 0x900) != 0) {
                    // 0x900 speeds the description scroll to 2 pixels a step and 0x404 sets it
                    // back to 1.
                    scrollSpeed = 2;
                } else if ((keyBits & 0x404) != 0) {
                    scrollSpeed = 1;
                }
                leftArrow.update();
                rightArrow.update();
                selectionFrame.update();
                focusSprite.update();
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 14:
                // Confirm acts on cursor2: 0 resumes the battle, 1 sound settings, 2 help, 3
                // cards, 4 give up.
                if ((keyBits & 0xC020) != 0) {
                    switch (cursor2) {
                        case 0:
                            GameCanvas.setState(9);
                            // Resuming adds the pause length to BattleScreen.battleStartTime, so
                            // the battle clock skips the pause. Example: paused at 10000 ms and
                            // resumed at 13000 moves the start 3000 ms later.
                            BattleScreen.battleStartTime += System.currentTimeMillis() - BattleScreen.pauseStart;
                            break;
                        case 1:
                            GameCanvas.setState(4);
                            break;
                        case 2:
                            GameCanvas.setState(5);
                            break;
                        case 3:
                            GameCanvas.setState(12);
                            break;
                        case 4: {
                            // Restart takes two confirms. The first only sets giveUpPending and
                            // zeroes Player2.frameCounter. While it is pending, the cursor is
                            // frozen and back cancels it.
                            if (!giveUpPending) {
                                Player2.frameCounter = 0;
                                giveUpPending = true;
                                break;
                            }
                            // Mode 2 clears the battleFlags entry for the current chosenHero.
                            // Mode 3 drops GameData.level to the highest of the steps 0, 5, 12, 20
                            // and 30 that is not above it, so 17 becomes 12 and 34 becomes 30.
                            if (gameMode == 2) {
                                GameData.battleFlags[BattleScreen.chosenHero] = 0;
                            } else if (gameMode == 3) {
                                if (GameData.level < 5) {
                                    GameData.level = 0;
                                } else if (GameData.level < 12) {
                                    GameData.level = 5;
                                } else if (GameData.level < 20) {
                                    GameData.level = 12;
                                } else if (GameData.level < 30) {
                                    GameData.level = 20;
                                } else {
                                    GameData.level = 30;
                                }
                            }
                            // The battle is reset and marked inactive before returning to the main
                            // menu; the progress is saved after the item bits are cleared.
                            BattleScreen.getInstance().reset();
                            BattleScreen.getInstance().active = false;
                            this.enterState(3);
                            giveUpPending = false;
                            // For each n from 0 to 19: bits 8 to 15 (0xff00) are never touched,
                            // and bit 19 is kept in mode 1. Every other bit is cleared from the
                            // owned items (GameData.columnIndex) where the constant for the current
                            // chosenRole has it set. A chosenRole outside 0 to 3 clears nothing.
                            int n = 0;
                            while (true) {
                                BattleScreen.getInstance();
                                if (n >= 20) {
                                    break;
                                }
                                if ((0xff00 & 1 << n) == 0) {
                                    if (n != 19 || gameMode != 1) {
                                        switch (BattleScreen.getInstance().chosenRole) {
                                            case 0:
                                                if ((987411 >> n & 1) != 0) {
                                                    GameData.columnIndex &= ~(1 << n);
                                                }
                                                break;
                                            case 1:
                                                if ((991779 >> n & 1) != 0) {
                                                    GameData.columnIndex &= ~(1 << n);
                                                }
                                                break;
                                            case 2:
                                                if ((1000515 >> n & 1) != 0) {
                                                    GameData.columnIndex &= ~(1 << n);
                                                }
                                                break;
                                            case 3:
                                                if ((1017987 >> n & 1) != 0) {
                                                    GameData.columnIndex &= ~(1 << n);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                                n++;
                            }
                            // Saved here so the cleared items and the lowered level last across
                            // restarts.
                            this.saveState();
                            break;
                        }
                        default:
                            break;
                    }
                } else if ((keyBits & 0x1414) != 0) {
                    // Cursor keys are frozen while the give-up confirmation shows.
                    if (!giveUpPending) {
                        cursor2 = (byte) ((cursor2 - 1 + menuItems.length) % menuItems.length);
                    }
                } else if ((keyBits & 0x2940) != 0) {
                    if (!giveUpPending) {
                        cursor2 = (byte) ((cursor2 + 1) % menuItems.length);
                    }
                } else if ((keyBits & 0x10000) != 0) {
                    // Back first cancels a pending confirmation; otherwise it resumes the battle
                    // like item 0.
                    if (giveUpPending) {
                        giveUpPending = false;
                    } else {
                        GameCanvas.setState(9);
                        BattleScreen.battleStartTime += System.currentTimeMillis() - BattleScreen.pauseStart;
                    }
                }
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                }
                // falls through to case 15
            case 15:
                // Reached directly for the inspector, or by falling through from case 14. In that
                // case clearKeys has already zeroed keyBits, so coming from 14 only the sprite
                // updates below run.
                if ((keyBits & 0x4020) == 0) {
                    if ((keyBits & 0x10000) != 0) {
                        // Back leaves the inspector for the pause menu.
                        GameCanvas.setState(14);
                    } else if ((keyBits & 0x404) != 0) {
                        // 0x404 and 0x900 change the inspected seat, wrapping over BattleScreen
                        // players, and start at its first slot.
                        inspectedSeat = (byte) ((inspectedSeat - 1 + BattleScreen.getInstance().players.length) % BattleScreen.getInstance().players.length);
                        cursorIndex = 0;
                        scrollSpeed = 1;
                        scrollStartFrame = frameCounter2;
                    } else if ((keyBits & 0x900) != 0) {
                        inspectedSeat = (byte) ((inspectedSeat + 1) % BattleScreen.getInstance().players.length);
                        cursorIndex = 0;
                        scrollSpeed = 1;
                        scrollStartFrame = frameCounter2;
                    } else if ((keyBits & 0x1010) != 0) {
                        // The seven slots are two skill icons, two pending cards, two equipment
                        // slots, and equipment 2, or 3 when 2 is empty. The cursor moves past null
                        // slots.
                        Vector vector = new Vector();
                        vector.addElement(BattleScreen.players[inspectedSeat].skillIcons[0]);
                        vector.addElement(BattleScreen.players[inspectedSeat].skillIcons[1]);
                        vector.addElement(BattleScreen.players[inspectedSeat].pendingCards[0]);
                        vector.addElement(BattleScreen.players[inspectedSeat].pendingCards[1]);
                        vector.addElement(BattleScreen.players[inspectedSeat].equipments[0]);
                        vector.addElement(BattleScreen.players[inspectedSeat].equipments[1]);
                        if (BattleScreen.players[inspectedSeat].equipments[2] != null) {
                            vector.addElement(BattleScreen.players[inspectedSeat].equipments[2]);
                        } else if (BattleScreen.players[inspectedSeat].equipments[3] != null) {
                            vector.addElement(BattleScreen.players[inspectedSeat].equipments[3]);
                        } else {
                            vector.addElement(null);
                        }
                        cursorIndex = (byte) ((cursorIndex - 1 + cardOffsets.length) % cardOffsets.length);
                        while (vector.elementAt(cursorIndex) == null) {
                            cursorIndex = (byte) ((cursorIndex - 1 + cardOffsets.length) % cardOffsets.length);
                        }
                        scrollSpeed = 1;
                        scrollStartFrame = frameCounter2;
                    } else if ((keyBits & 0x2040) != 0) {
                        Vector vector = new Vector();
                        vector.addElement(BattleScreen.players[inspectedSeat].skillIcons[0]);
                        vector.addElement(BattleScreen.players[inspectedSeat].skillIcons[1]);
                        vector.addElement(BattleScreen.players[inspectedSeat].pendingCards[0]);
                        vector.addElement(BattleScreen.players[inspectedSeat].pendingCards[1]);
                        vector.addElement(BattleScreen.players[inspectedSeat].equipments[0]);
                        vector.addElement(BattleScreen.players[inspectedSeat].equipments[1]);
                        if (BattleScreen.players[inspectedSeat].equipments[2] != null) {
                            vector.addElement(BattleScreen.players[inspectedSeat].equipments[2]);
                        } else if (BattleScreen.players[inspectedSeat].equipments[3] != null) {
                            vector.addElement(BattleScreen.players[inspectedSeat].equipments[3]);
                        } else {
                            vector.addElement(null);
                        }
                        cursorIndex = (byte) ((cursorIndex + 1) % cardOffsets.length);
                        while (vector.elementAt(cursorIndex) == null) {
                            cursorIndex = (byte) ((cursorIndex + 1) % cardOffsets.length);
                        }
                        scrollSpeed = 1;
                        scrollStartFrame = frameCounter2;
                    }
                }
                if (menuPanel != null) {
                    menuPanel.update();
                }
                if (gameScreen != null) {
                    gameScreen.update();
                }
                if (overlayScreen != null) {
                    overlayScreen.update();
                }
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            // Mode list. Confirm first stores the action as gameMode, then handles it; most
            // actions open a prompt through tapCount or challengeMode and act on a second confirm.
            case 16:
                if ((keyBits & 0xC020) != 0) {
                    gameMode = actionCodes[levelIndex];
                    switch (actionCodes[levelIndex]) {
                        case 0: {
                            // Action 0 starts the tutorial battle with active set, unlike the
                            // other battle starts, which clear it.
                            BattleScreen.getInstance().active = true;
                            GameMidlet.canvas.enterState(9);
                            break;
                        }
                        case 1:
                            // Action 1 goes to difficulty selection once BattleScreen.hardMode is
                            // set; otherwise it shows the locked notice.
                            if (BattleScreen.hardMode) {
                                GameCanvas.setState(21);
                                break;
                            }
                            if (BattleScreen.getInstance().tapCount == 0) {
                                BattleScreen.getInstance().tapCount = 1;
                                Player2.frameCounter = 0;
                            }
                            break;
                        case 2:
                            // Buying the challenge item: with enough points it sets bit 2 in
                            // rowIndex (counted by statistic 9) and in columnIndex (tested before
                            // entering), charges ownedCounts[2], and grants achievement 31, plus
                            // 26 once all 20 item bits are set.
                            if (challengeMode) {
                                if (BattleScreen.getInstance().tapCount != 2) {
                                    if (GameData.roundIndex < GameData.ownedCounts[2]) {
                                        BattleScreen.getInstance().tapCount = 2;
                                        Player2.frameCounter = 0;
                                        break;
                                    }
                                    BattleScreen.getInstance().tapCount = 0;
                                    GameData.rowIndex |= 4;
                                    GameData.columnIndex |= 4;
                                    GameData.roundIndex -= GameData.ownedCounts[2];
                                    new StringBuffer().append("兑换了道具").append(GameData.itemNames[2])
                                            .append("，战功点数-").append(GameData.ownedCounts[2]).toString();
                                    challengeMode = false;
                                    int count = 0;
                                    for (int n = 0; n < 20; n++) {
                                        if ((GameData.rowIndex & 1 << n) != 0) {
                                            count++;
                                        }
                                    }
                                    if (count >= 20) {
                                        GameCanvas.unlockAchievement(26);
                                    }
                                    GameCanvas.unlockAchievement(31);
                                }
                                break;
                            }
                            // Without bit 2 of columnIndex the purchase prompt opens; with it the
                            // player enters the challenge.
                            if ((GameData.columnIndex & 4) == 0) {
                                challengeMode = true;
                                Player2.frameCounter = 0;
                                break;
                            }
                            // challengeHelpPending is cleared when used here, so the state 24 pages appear once
                            // per canvas instance, and later entries go straight to state 23.
                            if (challengeHelpPending) {
                                challengeHelpPending = false;
                                GameCanvas.setState(24);
                                break;
                            }
                            // Later entries go straight to the hero list at category 0 and its
                            // first entry.
                            GameCanvas.setState(23);
                            categoryIndex = 0;
                            listCursor = 0;
                            listTop = 0;
                            scrollSpeed = 1;
                            scrollStartFrame = frameCounter2;
                            frameSprite.setFrame(1 + categoryIndex);
                            break;
                        case 3: {
                            // With the prompt open, inputMode 1 jumps to the exchange screen and
                            // inputMode 2 buys the invitation item the same way as action 2.
                            if (challengeMode) {
                                if (BattleScreen.getInstance().tapCount != 2 && inputMode != 0) {
                                    if (inputMode == 1) {
                                        challengeMode = false;
                                        BattleScreen.getInstance().tapCount = 0;
                                        inputMode = 0;
                                        // setState(16) first makes previousScreenId 16 for screen
                                        // 17. levelIndex 5 is the exchange entry, and with
                                        // firstVisible 0 the check below moves firstVisible to 1.
                                        GameCanvas.setState(16);
                                        GameCanvas.setState(17);
                                        levelIndex = 5;
                                        if (levelIndex < firstVisible) {
                                            firstVisible = levelIndex;
                                            break;
                                        }
                                        if (levelIndex > firstVisible + 5 - 1) {
                                            firstVisible = levelIndex - 5 + 1;
                                        }
                                        break;
                                    }
                                    if (inputMode == 2) {
                                        if (GameData.roundIndex < GameData.ownedCounts[3]) {
                                            BattleScreen.getInstance().tapCount = 2;
                                            Player2.frameCounter = 0;
                                            break;
                                        }
                                        BattleScreen.getInstance().tapCount = 0;
                                        GameData.rowIndex |= 8;
                                        GameData.columnIndex |= 8;
                                        GameData.roundIndex -= GameData.ownedCounts[3];
                                        new StringBuffer().append("兑换了道具").append(GameData.itemNames[3])
                                                .append("，战功点数-").append(GameData.ownedCounts[3]).toString();
                                        challengeMode = false;
                                        int count = 0;
                                        for (int n = 0; n < 20; n++) {
                                            if ((GameData.rowIndex & 1 << n) != 0) {
                                                count++;
                                            }
                                        }
                                        if (count >= 20) {
                                            GameCanvas.unlockAchievement(26);
                                        }
                                        GameCanvas.unlockAchievement(35);
                                    }
                                }
                                break;
                            }
                            // Entering extreme mode needs every hero among the first
                            // heroNames.length bits of checksumSeed, then bit 3 of columnIndex;
                            // each unmet condition opens its own prompt.
                            int allOwned = 1;
                            for (int n = 0; n < GameData.heroNames.length; n++) {
                                if ((GameData.checksumSeed >> n & 1) == 0) {
                                    allOwned = 0;
                                    break;
                                }
                            }
                            if (allOwned == 0) {
                                inputMode = 1;
                                challengeMode = true;
                                Player2.frameCounter = 0;
                                break;
                            }
                            if ((GameData.columnIndex & 8) == 0) {
                                inputMode = 2;
                                challengeMode = true;
                                Player2.frameCounter = 0;
                                break;
                            }
                            // extremeHelpPending is cleared when used here, so state 25 is shown once before
                            // state 26.
                            if (extremeHelpPending) {
                                extremeHelpPending = false;
                                GameCanvas.setState(25);
                                break;
                            }
                            GameCanvas.setState(26);
                            break;
                        }
                        case 4:
                            // Ranking: straight to screen 30 when already logged in, otherwise the
                            // register/login choice.
                            if (loggedIn) {
                                GameCanvas.setState(30);
                                break;
                            }
                            GameCanvas.setState(27);
                            break;
                        case 5:
                            // Exchange screen: the item text starts one font row below baseTick.
                            itemTextY = baseTick + (ImageFont.cellSize + 1);
                            scrollStartFrame = frameCounter2;
                            GameCanvas.setState(17);
                            exchangeTab = 0;
                            break;
                        case 6:
                            GameCanvas.setState(18);
                            scrollStartFrame = frameCounter2;
                            scrollSpeed = 1;
                            break;
                        case 7:
                            GameCanvas.setState(19);
                            break;
                        case 8:
                            // With no hidden hero or second form yet, show the notice; otherwise
                            // open the gallery at category 0.
                            if (GameData.counter <= 0 && GameData.selectedMode <= 0) {
                                if (BattleScreen.getInstance().tapCount == 0) {
                                    BattleScreen.getInstance().tapCount = 1;
                                    Player2.frameCounter = 0;
                                }
                                break;
                            }
                            GameCanvas.setState(20);
                            categoryIndex = 0;
                            listCursor = 0;
                            listTop = 0;
                            break;
                        case 9:
                            // Clearing the save needs two confirms; the second runs resetState and
                            // shows the done notice (tapCount 3). resetState writes nothing, so
                            // the cleared values reach the store at the next saveState.
                            if (BattleScreen.getInstance().tapCount == 0) {
                                BattleScreen.getInstance().tapCount = 1;
                                Player2.frameCounter = 0;
                                break;
                            }
                            this.resetState();
                            BattleScreen.getInstance().tapCount = 3;
                            break;
                        default:
                            break;
                    }
                } else if ((keyBits & 0x10000) != 0) {
                    // Back closes an open purchase prompt or notice first, and leaves for the main
                    // menu only when none is open.
                    if (challengeMode) {
                        challengeMode = false;
                        BattleScreen.getInstance().tapCount = 0;
                    } else if (BattleScreen.getInstance().tapCount != 0) {
                        BattleScreen.getInstance().tapCount = 0;
                    } else {
                        GameCanvas.setState(3);
                    }
                } else if ((keyBits & 0x1414) != 0) {
                    // Cursor keys move levelIndex round the ten entries only with nothing open,
                    // keeping it inside the five-row window.
                    if (BattleScreen.getInstance().tapCount == 0 && !challengeMode) {
                        levelIndex = (levelIndex - 1 + levelNames.length) % levelNames.length;
                        if (levelIndex < firstVisible) {
                            firstVisible = levelIndex;
                        } else if (levelIndex > firstVisible + 5 - 1) {
                            firstVisible = levelIndex - 5 + 1;
                        }
                    }
                } else if ((keyBits & 0x2940) != 0 && BattleScreen.getInstance().tapCount == 0 && !challengeMode) {
                    levelIndex = (levelIndex + 1) % levelNames.length;
                    if (levelIndex < firstVisible) {
                        firstVisible = levelIndex;
                    } else if (levelIndex > firstVisible + 5 - 1) {
                        firstVisible = levelIndex - 5 + 1;
                    }
                }
                bottomArrow.update();
                topArrow.update();
                menuLeftArrow.update();
                menuRightArrow.update();
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 17:
                if ((keyBits & 0xC020) != 0) {
                    switch (exchangeTab) {
                        // Hero exchange: confirm on a hero not owned opens the prompt, and the
                        // next confirm pays 1500 points or reports too few. Owned heroes ignore
                        // confirm.
                        case 0: {
                            Vector heroes = new Vector();
                            for (int n = 0; n < 25; n++) {
                                if ((~0x1d8c9 & 1 << n) != 0) {
                                    heroes.addElement(new Integer(n));
                                }
                            }
                            // defenseLevel is a position in this list, which is rebuilt on each
                            // key.
                            int heroId = ((Integer) heroes.elementAt(defenseLevel)).intValue();
                            if ((GameData.checksumSeed & 1 << heroId) == 0) {
                                if (exchangeConfirm) {
                                    if (BattleScreen.getInstance().tapCount == 1) {
                                        if (GameData.roundIndex < 1500) {
                                            BattleScreen.getInstance().tapCount = 2;
                                            Player2.frameCounter = 0;
                                            break;
                                        }
                                        BattleScreen.getInstance().tapCount = 0;
                                        GameData.checksumSeed |= 1 << heroId;
                                        GameData.roundIndex -= 1500;
                                        exchangeConfirm = false;
                                        new StringBuffer().append("兑换了武将")
                                                .append(GameData.heroNames[heroId]).append("，战功点数-")
                                                .append(1500).toString();
                                        int count = 0;
                                        for (int n = 0; n < GameData.heroTable.length; n++) {
                                            if ((GameData.checksumSeed & 1 << n) != 0) {
                                                count++;
                                            }
                                        }
                                        if (count == GameData.heroTable.length) {
                                            GameCanvas.unlockAchievement(24);
                                        }
                                    }
                                    break;
                                }
                                exchangeConfirm = true;
                                BattleScreen.getInstance().tapCount = 1;
                                Player2.frameCounter = 0;
                            }
                            break;
                        }
                        case 1:
                            // Item purchase: the first confirm on an item not held opens the
                            // prompt, the second pays ownedCounts[itemCursor] and shows the result
                            // (tapCount 3), the third closes it.
                            if (challengeMode) {
                                if (BattleScreen.getInstance().tapCount == 1) {
                                    if (GameData.roundIndex < GameData.ownedCounts[itemCursor]) {
                                        BattleScreen.getInstance().tapCount = 2;
                                        Player2.frameCounter = 0;
                                        break;
                                    }
                                    BattleScreen.getInstance().tapCount = 0;
                                    GameData.rowIndex |= 1 << itemCursor;
                                    GameData.columnIndex |= 1 << itemCursor;
                                    GameData.roundIndex -= GameData.ownedCounts[itemCursor];
                                    new StringBuffer().append("兑换了道具").append(GameData.itemNames[itemCursor])
                                            .append("，战功点数-").append(GameData.ownedCounts[itemCursor]).toString();
                                    BattleScreen.getInstance().tapCount = 3;
                                    Player2.frameCounter = 0;
                                    if (itemCursor == 0) {
                                        // roll 0..99 picks a band out of 100: 10 give nothing, 10
                                        // nextRange(1, 49), 20 nextRange(50, 99), 30 exactly 100,
                                        // 20 nextRange(101, 150), 6 nextRange(151, 300), 3
                                        // nextRange(301, 500) and 1 nextRange(501, 1000). A roll
                                        // outside 0..99 leaves the prize at 0. The prize is added
                                        // to roundIndex and also stored in BattleScreen.prizePoints.
                                        int roll = RandomUtil.nextInt(100);
                                        int prize = 0;
                                        if (roll >= 0 && roll < 10) {
                                            prize = 0;
                                        } else if (roll >= 10 && roll < 20) {
                                            prize = RandomUtil.nextRange(1, 49);
                                        } else if (roll >= 20 && roll < 40) {
                                            prize = RandomUtil.nextRange(50, 99);
                                        } else if (roll >= 40 && roll < 70) {
                                            prize = 100;
                                        } else if (roll >= 70 && roll < 90) {
                                            prize = RandomUtil.nextRange(101, 150);
                                        } else if (roll >= 90 && roll < 96) {
                                            prize = RandomUtil.nextRange(151, 300);
                                        } else if (roll >= 96 && roll < 99) {
                                            prize = RandomUtil.nextRange(301, 500);
                                        } else if (roll >= 99 && roll < 100) {
                                            prize = RandomUtil.nextRange(501, 1000);
                                        }
                                        GameData.roundIndex += prize;
                                        BattleScreen.prizePoints = prize;
                                        if (prize > 0) {
                                            new StringBuffer()
                                                    .append("开彩票中奖，获得战功点数")
                                                    .append(prize).toString();
                                        }
                                    } else if (itemCursor == 1) {
                                        // Item 1 sets a bonus for the next win. Rolls below 50
                                        // give type 0 and the rest type 1, with bands of 30, 12,
                                        // 5, 2, 1 and 30, 15, 5 out of 100 for rising ranges.
                                        // Example: roll 45 gives type 0 and a value from 17 to 20,
                                        // shown as 7% to 10%.
                                        int roll;
                                        if ((roll = RandomUtil.nextInt(100)) >= 0 && roll < 30) {
                                            BattleScreen.bonusType = 0;
                                            BattleScreen.bonusValue = RandomUtil.nextRange(11, 13);
                                        } else if (roll >= 30 && roll < 42) {
                                            BattleScreen.bonusType = 0;
                                            BattleScreen.bonusValue = RandomUtil.nextRange(14, 16);
                                        } else if (roll >= 42 && roll < 47) {
                                            BattleScreen.bonusType = 0;
                                            BattleScreen.bonusValue = RandomUtil.nextRange(17, 20);
                                        } else if (roll >= 47 && roll < 49) {
                                            BattleScreen.bonusType = 0;
                                            BattleScreen.bonusValue = RandomUtil.nextRange(21, 30);
                                        } else if (roll >= 49 && roll < 50) {
                                            BattleScreen.bonusType = 0;
                                            BattleScreen.bonusValue = RandomUtil.nextRange(31, 50);
                                        } else if (roll >= 50 && roll < 80) {
                                            BattleScreen.bonusType = 1;
                                            BattleScreen.bonusValue = RandomUtil.nextRange(11, 13);
                                        } else if (roll >= 80 && roll < 95) {
                                            BattleScreen.bonusType = 1;
                                            BattleScreen.bonusValue = RandomUtil.nextRange(14, 16);
                                        } else if (roll >= 95 && roll < 100) {
                                            BattleScreen.bonusType = 1;
                                            BattleScreen.bonusValue = RandomUtil.nextRange(17, 30);
                                        }
                                    }
                                    // Achievement 26 needs all 20 item bits of rowIndex; buying
                                    // item 2 or 3 also grants 31 or 35.
                                    int count = 0;
                                    for (int n = 0; n < 20; n++) {
                                        if ((GameData.rowIndex & 1 << n) != 0) {
                                            count++;
                                        }
                                    }
                                    if (count >= 20) {
                                        GameCanvas.unlockAchievement(26);
                                    }
                                    if (itemCursor == 2) {
                                        GameCanvas.unlockAchievement(31);
                                    }
                                    if (itemCursor == 3) {
                                        GameCanvas.unlockAchievement(35);
                                    }
                                    break;
                                }
                                // A third confirm while the result shows closes the prompt.
                                if (BattleScreen.getInstance().tapCount == 3) {
                                    challengeMode = false;
                                    BattleScreen.getInstance().tapCount = 0;
                                }
                                break;
                            }
                            if ((GameData.columnIndex & 1 << itemCursor) == 0) {
                                challengeMode = true;
                                BattleScreen.getInstance().tapCount = 1;
                                Player2.frameCounter = 0;
                            }
                            break;
                        default:
                            break;
                    }
                } else if ((keyBits & 0x10000) != 0) {
                    // Back closes the prompt of the current tab first, then returns to the mode
                    // list.
                    switch (exchangeTab) {
                        case 0:
                            if (exchangeConfirm) {
                                exchangeConfirm = false;
                                BattleScreen.getInstance().tapCount = 0;
                                break;
                            }
                            GameCanvas.setState(16);
                            break;
                        case 1:
                            if (challengeMode) {
                                challengeMode = false;
                                BattleScreen.getInstance().tapCount = 0;
                                break;
                            }
                            GameCanvas.setState(16);
                            break;
                        case 2:
                            GameCanvas.setState(16);
                            break;
                        default:
                            break;
                    }
                } else if ((keyBits & 0x404) != 0) {
                    switch (exchangeTab) {
                        case 0: {
                            Vector heroes = new Vector();
                            for (int n = 0; n < 25; n++) {
                                if ((~0x1d8c9 & 1 << n) != 0) {
                                    heroes.addElement(new Integer(n));
                                }
                            }
                            // While exchangeConfirm is set the cursor stays put, but the window
                            // check still runs. Three rows are shown, heroFirstVisible to
                            // heroFirstVisible + 2; for example, defenseLevel 5 with heroFirstVisible
                            // 1 moves the window to 3.
                            if (!exchangeConfirm) {
                                defenseLevel = (byte) ((defenseLevel - 1 + heroes.size()) % heroes.size());
                            }
                            if (defenseLevel < heroFirstVisible) {
                                heroFirstVisible = defenseLevel;
                                break;
                            }
                            if (defenseLevel > heroFirstVisible + 3 - 1) {
                                heroFirstVisible = (byte) (defenseLevel - 3 + 1);
                            }
                            break;
                        }
                        case 1:
                            itemTextY = baseTick + (ImageFont.cellSize + 1);
                            scrollStartFrame = frameCounter2;
                            // There are 20 items in a three-row window starting at itemFirstVisible.
                            // itemTextY and scrollStartFrame restart on every press, whether or not
                            // the cursor moved.
                            if (!challengeMode) {
                                itemCursor = (byte) ((itemCursor - 1 + 20) % 20);
                            }
                            if (itemCursor < itemFirstVisible) {
                                itemFirstVisible = itemCursor;
                                break;
                            }
                            if (itemCursor > itemFirstVisible + 3 - 1) {
                                itemFirstVisible = (byte) (itemCursor - 3 + 1);
                            }
                            break;
                        case 2:
                            scrollSpeed = 1;
                            break;
                        default:
                            break;
                    }
                } else if ((keyBits & 0x900) != 0) {
                    switch (exchangeTab) {
                        case 0: {
                            Vector heroes = new Vector();
                            for (int n = 0; n < 25; n++) {
                                if ((~0x1d8c9 & 1 << n) != 0) {
                                    heroes.addElement(new Integer(n));
                                }
                            }
                            if (!exchangeConfirm) {
                                defenseLevel = (byte) ((defenseLevel + 1) % heroes.size());
                            }
                            if (defenseLevel < heroFirstVisible) {
                                heroFirstVisible = defenseLevel;
                                break;
                            }
                            if (defenseLevel > heroFirstVisible + 3 - 1) {
                                heroFirstVisible = (byte) (defenseLevel - 3 + 1);
                            }
                            break;
                        }
                        case 1:
                            itemTextY = baseTick + (ImageFont.cellSize + 1);
                            scrollStartFrame = frameCounter2;
                            if (!challengeMode) {
                                itemCursor = (byte) ((itemCursor + 1) % 20);
                            }
                            if (itemCursor < itemFirstVisible) {
                                itemFirstVisible = itemCursor;
                                break;
                            }
                            if (itemCursor > itemFirstVisible + 3 - 1) {
                                itemFirstVisible = (byte) (itemCursor - 3 + 1);
                            }
                            break;
                        case 2:
                            scrollSpeed = 2;
                            break;
                        default:
                            break;
                    }
                } else if ((keyBits & 0x1010) != 0) {
                    itemTextY = baseTick + (ImageFont.cellSize + 1);
                    scrollStartFrame = frameCounter2;
                    // Tab switching is blocked while either prompt is open; the modulus 2 keeps
                    // the tab at 0 or 1.
                    if (!exchangeConfirm && !challengeMode) {
                        exchangeTab = (byte) ((exchangeTab - 1 + 2) % 2);
                    }
                    if (exchangeTab == 2) {
                        scrollStartFrame = frameCounter2;
                        scrollSpeed = 1;
                    }
                } else if ((keyBits & 0x2040) != 0) {
                    itemTextY = baseTick + (ImageFont.cellSize + 1);
                    scrollStartFrame = frameCounter2;
                    if (!exchangeConfirm && !challengeMode) {
                        exchangeTab = (byte) ((exchangeTab + 1) % 2);
                    }
                }
                leftArrow.update();
                rightArrow.update();
                bottomArrow.update();
                topArrow.update();
                // selectionFrame advances on even frames only, half the rate of the other sprites on
                // this screen.
                if (frameCounter2 % 2 == 0) {
                    selectionFrame.update();
                }
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 18:
                // Statistics: only back and the up and down keys act; fire is ignored.
                if ((keyBits & 0x4020) == 0) {
                    if ((keyBits & 0x10000) != 0) {
                        GameCanvas.setState(16);
                    } else if ((keyBits & 0x404) != 0) {
                        // There are 12 statistics in a five-row window kept by statFirstVisible.
                        statCursor = (byte) ((statCursor - 1 + 12) % 12);
                        if (statCursor < statFirstVisible) {
                            statFirstVisible = statCursor;
                        } else if (statCursor > statFirstVisible + 5 - 1) {
                            statFirstVisible = (byte) (statCursor - 5 + 1);
                        }
                    } else if ((keyBits & 0x900) != 0) {
                        statCursor = (byte) ((statCursor + 1) % 12);
                        if (statCursor < statFirstVisible) {
                            statFirstVisible = statCursor;
                        } else if (statCursor > statFirstVisible + 5 - 1) {
                            statFirstVisible = (byte) (statCursor - 5 + 1);
                        }
                    }
                }
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                }
                bottomArrow.update();
                topArrow.update();
                return;
            case 19:
                // Up and down (0x404, 0x900) move two entries, one grid row; left and right
                // (0x1010, 0x2040) move one. achievementScroll shifts so the selection stays among
                // the four shown cells. Example: from 0, two downs give 2 and then 4, and 4 moves
                // the window to 2.
                if ((keyBits & 0x404) != 0) {
                    achievementIndex = (byte) ((achievementIndex - 2 + GameData.achievementTable.length) % GameData.achievementTable.length);
                    if (achievementIndex < achievementScroll) {
                        achievementScroll = (byte) ((achievementScroll - 2 + GameData.achievementTable.length) % GameData.achievementTable.length);
                    } else if (achievementIndex > achievementScroll + 4 - 2) {
                        achievementScroll = (byte) ((achievementScroll - 4 + GameData.achievementTable.length) % GameData.achievementTable.length);
                    }
                } else if ((keyBits & 0x900) != 0) {
                    achievementIndex = (byte) ((achievementIndex + 2) % GameData.achievementTable.length);
                    if (achievementIndex < achievementScroll) {
                        achievementScroll = (byte) ((achievementScroll + 4) % GameData.achievementTable.length);
                    } else if (achievementIndex >= achievementScroll + 4) {
                        achievementScroll += 2;
                    }
                } else if ((keyBits & 0x1010) != 0) {
                    achievementIndex = (byte) ((achievementIndex - 1 + GameData.achievementTable.length) % GameData.achievementTable.length);
                    if (achievementIndex < achievementScroll) {
                        achievementScroll = (byte) ((achievementScroll - 2) % GameData.achievementTable.length);
                    } else if (achievementIndex > achievementScroll + 4 - 1) {
                        achievementScroll = (byte) (achievementIndex - 4 + 1);
                    }
                } else if ((keyBits & 0x2040) != 0) {
                    achievementIndex = (byte) ((achievementIndex + 1) % GameData.achievementTable.length);
                    if (achievementIndex < achievementScroll) {
                        achievementScroll = achievementIndex;
                    } else if (achievementIndex > achievementScroll + 4 - 1) {
                        achievementScroll = (byte) (achievementIndex - 4 + 2);
                    }
                } else if ((keyBits & 0x10000) != 0) {
                    GameCanvas.setState(16);
                }
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                }
                bottomArrow.update();
                topArrow.update();
                return;
            case 20:
                // Hidden-hero gallery: browsing only; confirm keys do nothing.
                frameSprite.update();
                leftArrow.update();
                rightArrow.update();
                selectionFrame.update();
                if ((keyBits & 0xC020) == 0) {
                    if ((keyBits & 0x10000) != 0) {
                        GameCanvas.setState(16);
                    } else if ((keyBits & 0x2040) != 0) {
                        categoryIndex = (byte) ((categoryIndex + 1) % cardLayouts.length);
                        listCursor = 0;
                        listTop = 0;
                        scrollSpeed = 1;
                        scrollStartFrame = frameCounter2;
                    } else if ((keyBits & 0x1010) != 0) {
                        categoryIndex = (byte) ((categoryIndex - 1 + cardLayouts.length) % cardLayouts.length);
                        listCursor = 0;
                        listTop = 0;
                        scrollSpeed = 1;
                        scrollStartFrame = frameCounter2;
                    } else if ((keyBits & 0x404) != 0) {
                        // Category 3 also lists the hiddenHeroTable entries after its layout cards, so
                        // its length is the sum of both.
                        int length = cardLayouts[categoryIndex].length;
                        if (categoryIndex == 3) {
                            length += GameData.hiddenHeroTable.length;
                        }
                        listCursor = (byte) ((listCursor - 1 + length) % length);
                        scrollSpeed = 1;
                        scrollStartFrame = frameCounter2;
                    } else if ((keyBits & 0x900) != 0) {
                        int length = cardLayouts[categoryIndex].length;
                        if (categoryIndex == 3) {
                            length += GameData.hiddenHeroTable.length;
                        }
                        listCursor = (byte) ((listCursor + 1) % length);
                        scrollSpeed = 1;
                        scrollStartFrame = frameCounter2;
                    }
                }
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 21:
                // Confirm goes on to role selection 10, back to the mode list.
                if ((keyBits & 0xC020) != 0) {
                    GameCanvas.setState(10);
                } else if ((keyBits & 0x10000) != 0) {
                    GameCanvas.setState(16);
                } else if ((keyBits & 0x1414) != 0) {
                    // difficultyCursor toggles between 0 and 1, and any other value is left as it is.
                    if (BattleScreen.getInstance().difficultyCursor == 0) {
                        BattleScreen.getInstance().difficultyCursor = 1;
                    } else if (BattleScreen.getInstance().difficultyCursor == 1) {
                        BattleScreen.getInstance().difficultyCursor = 0;
                    }
                } else if ((keyBits & 0x2940) != 0) {
                    if (BattleScreen.getInstance().difficultyCursor == 0) {
                        BattleScreen.getInstance().difficultyCursor = 1;
                    } else if (BattleScreen.getInstance().difficultyCursor == 1) {
                        BattleScreen.getInstance().difficultyCursor = 0;
                    }
                }
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 22:
                // Screen 22 only returns to the mode list on back.
                if ((keyBits & 0x4020) == 0 && (keyBits & 0x10000) != 0) {
                    GameCanvas.setState(16);
                }
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 23:
                leftArrow.update();
                rightArrow.update();
                bottomArrow.update();
                topArrow.update();
                if ((keyBits & 0xC020) != 0) {
                    Vector owned = new Vector();
                    Vector locked = new Vector();
                    for (int n = 0; n < cardLayouts[categoryIndex].length; n++) {
                        byte card = cardLayouts[categoryIndex][n];
                        if ((GameData.checksumSeed & 1 << card) != 0) {
                            owned.addElement(new Integer(card));
                        } else {
                            locked.addElement(new Integer(card));
                        }
                    }
                    for (int n = 0; n < locked.size(); n++) {
                        owned.addElement(locked.elementAt(n));
                    }
                    int heroId = ((Integer) owned.elementAt(listCursor)).intValue();
                    // After two confirms, an owned hero enters state 9 for (GameData.battleFlags[heroId] +
                    // 1) * 100 points. A locked one goes through the 1500-point exchange instead.
                    if ((GameData.checksumSeed & 1 << heroId) != 0) {
                        if (BattleScreen.getInstance().tapCount == 0) {
                            BattleScreen.getInstance().tapCount = 1;
                            Player2.frameCounter = 0;
                        } else if (BattleScreen.getInstance().tapCount == 1) {
                            if (GameData.roundIndex < (GameData.battleFlags[heroId] + 1) * 100) {
                                BattleScreen.getInstance().tapCount = 2;
                                Player2.frameCounter = 0;
                            } else {
                                GameData.roundIndex -= (GameData.battleFlags[heroId] + 1) * 100;
                                BattleScreen.getInstance().tapCount = 0;
                                if ((GameData.checksumSeed & 1 << heroId) != 0) {
                                    BattleScreen.getInstance().active = false;
                                    BattleScreen.getInstance().chosenHero = (byte) heroId;
                                    GameMidlet.canvas.enterState(9);
                                }
                            }
                        }
                    } else if (BattleScreen.getInstance().tapCount == 0) {
                        Player2.frameCounter = 0;
                        BattleScreen.getInstance().tapCount = 1;
                    } else if (BattleScreen.getInstance().tapCount == 1) {
                        Player2.frameCounter = 0;
                        if (GameData.roundIndex < 1500) {
                            BattleScreen.getInstance().tapCount = 2;
                        } else {
                            listCursor = 0;
                            listTop = 0;
                            BattleScreen.getInstance().tapCount = 3;
                            GameData.checksumSeed |= 1 << heroId;
                            GameData.roundIndex -= 1500;
                            exchangeConfirm = false;
                            new StringBuffer().append("兑换了武将").append(GameData.heroNames[heroId])
                                    .append("，战功点数-").append(1500).toString();
                            int count = 0;
                            for (int n = 0; n < GameData.heroTable.length; n++) {
                                if ((GameData.checksumSeed & 1 << n) != 0) {
                                    count++;
                                }
                            }
                            if (count == GameData.heroTable.length) {
                                GameCanvas.unlockAchievement(24);
                            }
                        }
                    }
                } else if ((keyBits & 0x10000) != 0) {
                    if (BattleScreen.getInstance().tapCount != 0) {
                        BattleScreen.getInstance().tapCount = 0;
                    } else {
                        GameCanvas.setState(previousScreenId);
                    }
                } else if ((keyBits & 0x2040) != 0) {
                    if (BattleScreen.getInstance().tapCount != 0) {
                        return;
                    }
                    categoryIndex = (byte) ((categoryIndex + 1) % cardLayouts.length);
                    listCursor = 0;
                    listTop = 0;
                    scrollSpeed = 1;
                    scrollStartFrame = frameCounter2;
                } else if ((keyBits & 0x1010) != 0) {
                    if (BattleScreen.getInstance().tapCount != 0) {
                        return;
                    }
                    categoryIndex = (byte) ((categoryIndex - 1 + cardLayouts.length) % cardLayouts.length);
                    listCursor = 0;
                    listTop = 0;
                    scrollSpeed = 1;
                    scrollStartFrame = frameCounter2;
                } else if ((keyBits & 0x404) != 0) {
                    if (BattleScreen.getInstance().tapCount != 0) {
                        return;
                    }
                    Vector owned = new Vector();
                    Vector locked = new Vector();
                    for (int n = 0; n < cardLayouts[categoryIndex].length; n++) {
                        byte card = cardLayouts[categoryIndex][n];
                        if ((GameData.checksumSeed & 1 << card) != 0) {
                            owned.addElement(new Integer(card));
                        } else {
                            locked.addElement(new Integer(card));
                        }
                    }
                    for (int n = 0; n < locked.size(); n++) {
                        owned.addElement(locked.elementAt(n));
                    }
                    listCursor = (listCursor - 1 + owned.size()) % owned.size();
                    if (listCursor < listTop) {
                        listTop--;
                    } else if (listCursor >= listTop + 1) {
                        listTop = listCursor - 1 + 1;
                    }
                    scrollSpeed = 1;
                    scrollStartFrame = frameCounter2;
                } else if ((keyBits & 0x900) != 0) {
                    if (BattleScreen.getInstance().tapCount != 0) {
                        return;
                    }
                    Vector owned = new Vector();
                    Vector locked = new Vector();
                    for (int n = 0; n < cardLayouts[categoryIndex].length; n++) {
                        byte card = cardLayouts[categoryIndex][n];
                        if ((GameData.checksumSeed & 1 << card) != 0) {
                            owned.addElement(new Integer(card));
                        } else {
                            locked.addElement(new Integer(card));
                        }
                    }
                    for (int n = 0; n < locked.size(); n++) {
                        owned.addElement(locked.elementAt(n));
                    }
                    listCursor = (listCursor + 1) % owned.size();
                    if (listCursor < listTop) {
                        listTop = listCursor;
                    } else if (listCursor >= listTop + 1) {
                        listTop = listCursor - 1 + 1;
                    }
                    scrollSpeed = 1;
                    scrollStartFrame = frameCounter2;
                }
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 24:
                if ((keyBits & 0xC020) != 0) {
                    // Nine pages, 0 to 8. After the last, setState(16) makes previousScreenId 16,
                    // so back from the hero list returns to the mode list.
                    if (helpPage < 8) {
                        helpPage++;
                        Player2.frameCounter = 0;
                    } else {
                        GameCanvas.setState(16);
                        GameCanvas.setState(23);
                        categoryIndex = 0;
                        listCursor = 0;
                        listTop = 0;
                        scrollSpeed = 1;
                        scrollStartFrame = frameCounter2;
                    }
                }
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 25:
                if ((keyBits & 0xC020) != 0) {
                    // Eight pages, 0 to 7, then the extreme-mode gate.
                    if (helpPage < 7) {
                        helpPage++;
                    } else {
                        GameCanvas.setState(26);
                    }
                }
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 26:
                if ((keyBits & 0xC020) != 0) {
                    // Each stage costs (GameData.level + 1) * 50 points, so at GameData.level 4 it
                    // costs 250. When the balance is short, only tapCount changes, to 2, and the
                    // screen stays.
                    if (GameData.roundIndex < (GameData.level + 1) * 50) {
                        BattleScreen.getInstance().tapCount = 2;
                        return;
                    }
                    GameData.roundIndex -= (GameData.level + 1) * 50;
                    new StringBuffer().append("极限模式进到第").append(GameData.level + 1)
                            .append("关，战功点数-").append((GameData.level + 1) * 50).toString();
                    BattleScreen.getInstance().tapCount = 0;
                    // The system picks the hero and the role; from the checkpoint 5 on, the
                    // opponents play at 高级.
                    BattleScreen.chosenHero = (byte) RandomUtil.nextInt(GameData.heroTable.length);
                    BattleScreen.chosenRole = (byte) RandomUtil.nextInt(4);
                    BattleScreen.difficultyCursor = GameData.level < 5 ? 0 : 1;
                    GameMidlet.canvas.enterState(9);
                    return;
                }
                if ((keyBits & 0x10000) != 0) {
                    BattleScreen.getInstance().tapCount = 0;
                    GameCanvas.setState(16);
                    return;
                }
                break;
            case 27:
                if ((keyBits & 0xC020) != 0) {
                    // busy stays set while the form is shown, so hideNotify does not pause; the
                    // back command or the end of the request clears it.
                    busy = true;
                    if (exitOption == 0) {
                        GameMidlet.canvas.showRegisterForm();
                    } else {
                        GameMidlet.canvas.showLoginForm();
                    }
                } else if ((keyBits & 0x1414) != 0 || (keyBits & 0x2940) != 0) {
                    // The arrows move between 注册 and 登陆.
                    exitOption = (byte) ((exitOption + 1) % registerLabel.length);
                } else if ((keyBits & 0x404) == 0 && (keyBits & 0x900) == 0 && (keyBits & 0x10000) != 0) {
                    // Back goes to the upload offer in mode 1, otherwise to the mode list.
                    if (gameMode == 1) {
                        GameCanvas.setState(31);
                    } else {
                        GameCanvas.setState(16);
                    }
                }
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 28:
                // Once cardState is 6, this screen hands each frame to fetchFromServer(0) and ignores
                // keys. States 29, 32 and 33 do the same with steps 1, 2 and 3.
                if (cardState == 6) {
                    this.fetchFromServer(0);
                    return;
                }
                // After a result, back goes forward after success (the upload in mode 1, else the
                // ranking) and returns to the choice screen after failure.
                if ((keyBits & 0x10000) != 0) {
                    if (cardState == 0) {
                        if (gameMode == 1) {
                            GameCanvas.setState(32);
                        } else {
                            GameCanvas.setState(30);
                        }
                    } else {
                        GameCanvas.setState(27);
                    }
                }
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 29:
                // Login pending: fetchFromServer(1) blocks this pass and sets cardSub.
                if (cardSub == 3) {
                    this.fetchFromServer(1);
                    return;
                }
                if ((keyBits & 0x10000) != 0) {
                    if (cardSub == 0) {
                        if (gameMode == 1) {
                            GameCanvas.setState(32);
                        } else {
                            GameCanvas.setState(30);
                        }
                    } else {
                        GameCanvas.setState(27);
                    }
                }
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 30:
                // With two choices, both directions flip rankPage. Choice 0 goes on only while
                // progressCount is below slotCounts[0].
                if ((keyBits & 0x1414) != 0) {
                    rankPage = (byte) ((rankPage + 1) % 2);
                } else if ((keyBits & 0x2940) != 0) {
                    rankPage = (byte) ((rankPage + 1) % 2);
                } else if ((keyBits & 0x8000) != 0) {
                    if (rankPage == 0 && progressCount < GameData.slotCounts[0]) {
                        GameCanvas.setState(32);
                    } else if (rankPage == 1) {
                        GameCanvas.setState(33);
                    }
                } else if ((keyBits & 0x10000) != 0) {
                    GameCanvas.setState(16);
                }
                leftArrow.update();
                rightArrow.update();
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 31:
                // Upload offer: yes uploads when logged in or asks to log in first; no goes to
                // difficulty selection.
                if ((keyBits & 0x8000) != 0) {
                    if (loggedIn) {
                        GameCanvas.setState(32);
                    } else {
                        GameCanvas.setState(27);
                    }
                } else if ((keyBits & 0x10000) != 0) {
                    GameCanvas.setState(21);
                }
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 32:
                // setState(32) puts cardTier at 0, so the first update runs the upload. Afterwards
                // back leads to difficulty selection in mode 1, otherwise to the ranking.
                if (cardTier == 0) {
                    this.fetchFromServer(2);
                    return;
                }
                if ((keyBits & 0x10000) != 0 && cardTier != 0) {
                    if (gameMode == 1) {
                        GameCanvas.setState(21);
                    } else {
                        GameCanvas.setState(30);
                    }
                }
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 33:
                // Ranking refresh, run once on entry; back returns to the ranking pages.
                if (cardTier == 0) {
                    this.fetchFromServer(3);
                    return;
                }
                if ((keyBits & 0x10000) != 0 && cardTier != 0) {
                    GameCanvas.setState(30);
                }
                break;
            case 34:
                // Yes opens the link and stays here; no quits through GameMidlet.quit.
                if ((keyBits & 0x8000) != 0) {
                    GameMidlet.openUrl("http://games.example/go/page");
                    GameCanvas.clearKeys();
                    return;
                }
                if ((keyBits & 0x10000) != 0) {
                    GameCanvas.shutdown();
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Paints synchronously: repaint queues the whole canvas and serviceRepaints blocks until paint
     * has run.
     */
    public final void refresh() {
        repaint();
        serviceRepaints();
    }

    /**
     * Sleeps the calling thread; an interrupt is printed and ends the wait early.
     */
    public static void pause(int ms) {

        try {
            Thread.sleep(ms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解锁成就
     */
    public static void unlockAchievement(int id) {
        if (id >= GameData.achievementTable.length) RandomUtil.debug(">>>成就Id超出最大成就数。");
        // Each achievement is one bit of GameData.achievementBits, ids 0 to 37. The bit is set before
        // the reward and the nested unlock calls, so each id pays out once and the recursion into
        // 20, 21 and 25 stops when those bits are already set.
        if ((GameData.achievementBits & (1L << id)) == 0L) {
            GameData.achievementBits |= (1L << id);
            if (GameData.achievementQueue == null) GameData.achievementQueue = new Vector();

            // The banner count restarts only when the queue was empty, so a banner already on
            // screen keeps its timing and the new one waits its turn.
            if (GameData.achievementQueue.size() == 0) GameData.bannerTicks = 0;
            GameData.achievementQueue.addElement(new Integer(id));

            // Example: a 50-point reward taking roundIndex from 4980 to 5030 also unlocks 20.
            GameData.roundIndex += GameData.achievementRewards[id];
            if (GameData.roundIndex > 5000) unlockAchievement(20);
            if (GameData.roundIndex > 100000) unlockAchievement(21);

            int unlocked = 0;
            for (int i = 0; i < GameData.achievementTable.length; i++) {
                if ((GameData.achievementBits & (1L << i)) != 0L) {
                    unlocked++;
                }
            }
            // 26 or more unlocked achievements unlock 25.
            if (unlocked >= 26) unlockAchievement(25);

            new StringBuffer()
                    .append("成就")
                    .append(GameData.achievementTable[id][0])
                    .append("达成，战功点数+")
                    .append(GameData.achievementRewards[id])
                    .toString();
        }
    }

    /**
     * add colored rectangle to texture
     */
    private static void fillTile(int col, int row) {
        // Fills tile (col, row) of the 16-pixel grid in bannerPixels with yellow at a random alpha
        // from 10 to 240. Edge tiles are cut to fit: the third row is 42 - 32 = 10 pixels high,
        // and a width that is not a multiple of 16 narrows the last column.
        int colW = ((col + 1) * 16 <= bannerWidth) ? 16 : (bannerWidth - col * 16);
        int rowH = ((row + 1) * 16 <= 42) ? 16 : (42 - row * 16);

        // yellow with random alpha
        int color = 0xffff00 | (RandomUtil.nextRange(10, 240) << 24);
        int px = col * 16;
        int py = row * 16;
        for (int x = 0; x < colW; x++) {
            for (int y = 0; y < rowH; y++) {
                bannerPixels[(py + y) * bannerWidth + px + x] = color;
            }
        }
    }

    /**
     * initialize texture pixels
     */
    private static void initTexture() {
        // Covers the whole banner: ceil(bannerWidth / 16) columns by three rows, 15 columns at the
        // default width 240. An exception is printed and stops the fill.
        try {
            int cols = bannerWidth / 16 + (bannerWidth % 16 == 0 ? 0 : 1);
            for (int col = 0; col < cols; col++) {
                for (int row = 0; row < 3; row++) {
                    fillTile(col, row);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills width × height at (x, y) with an ARGB gradient from color1 to color2, vertical when
     * mode is 1 and horizontal otherwise. Channels step in fixed point with four fraction bits,
     * and one step is added before the first row or column. Example: alpha 0x44 to 0xFF over 120
     * columns steps by 2992 / 120 = 24, 1.5 a column, ending at 0xF8. height must not be 0, since
     * the per-row steps divide by it in both modes, and width must not be 0 for horizontal
     * gradients.
     */
    private static void drawGradient(Graphics g, int x, int y, int width, int height, int color1, int color2, int mode) {
        int a1 = (color1 >> 24) & 0xff, r1 = (color1 >> 16) & 0xff, g1 = (color1 >> 8) & 0xff, b1 = color1 & 0xff;
        int a2 = (color2 >> 24) & 0xff, r2 = (color2 >> 16) & 0xff, g2 = (color2 >> 8) & 0xff, b2 = color2 & 0xff;
        int a = a1 << 4, r = r1 << 4, gr = g1 << 4, b = b1 << 4;

        // The clip confines drawing to the requested box, since bands are always drawn 32 rows
        // high.
        g.setClip(x, y, width, height);

        int da = ((a2 - a1) << 4) / height;
        int dr = ((r2 - r1) << 4) / height;
        int dgr = ((g2 - g1) << 4) / height;
        int db = ((b2 - b1) << 4) / height;
        // Drawing goes in bands of 32 rows, so gradientBuffer must hold at least gradientWidth*32 ints. Each
        // band is gradientWidth wide and the clip cuts it to width.
        for (int i = y; i < y + height; i += 32) {
            // mode 1: 垂直渐变
            if (mode == 1) {
                // Vertical mode carries the channel values across bands, so the gradient continues
                // from one band of 32 rows to the next.
                for (int k = 0; k < 32; k++) {
                    a += da;
                    r += dr;
                    gr += dgr;
                    b += db;
                    int totalColor = (((a >> 4) & 0xFF) << 24) | (((r >> 4) & 0xFF) << 16) | (((gr >> 4) & 0xFF) << 8) | (b >> 4) & 0xFF;
                    for (int m = 0; m < gradientWidth; m++) {
                        gradientBuffer[m + k * gradientWidth] = totalColor;
                    }
                }
            } else {
                for (int k = 0; k < 32; k++) {
                    if (k == 0) {
                        // For a horizontal gradient only the first row is computed, from color1 in
                        // every band. The other 31 are copies of it.
                        a = a1 << 4; r = r1 << 4; gr = g1 << 4; b = b1 << 4;
                        for (int m = 0; m < gradientWidth; m++) {
                            a += ((a2 - a1) << 4) / width;
                            r += ((r2 - r1) << 4) / width;
                            gr += ((g2 - g1) << 4) / width;
                            b += ((b2 - b1) << 4) / width;//水平渐变
                            gradientBuffer[m + k * gradientWidth] = (((a >> 4) & 0xFF) << 24) | (((r >> 4) & 0xFF) << 16) | (((gr >> 4) & 0xFF) << 8) | (b >> 4) & 0xFF;
                        }
                    } else {
                        System.arraycopy(gradientBuffer, 0, gradientBuffer, k * gradientWidth, gradientWidth);//快速复制
                    }
                }
            }

            // Only width columns are drawn: a row gradientWidth wide starting at x > 0 runs off the
            // screen, which the clip hides on a phone but MicroEmulator rejects with an exception.
            g.drawRGB(gradientBuffer, 0, gradientWidth, x, i, width, 32, true);
        }
        // The clip goes back to the full screen, not to the caller's clip.
        g.setClip(0, 0, screenWidth, screenHeight);
    }


    /**
     * 在画布底部绘制导航标签
     */
    private static void drawFooter(Graphics g, String name, String money) {
        // The left label is anchored BOTTOM | LEFT (36) and the right one BOTTOM | RIGHT (40),
        // both white with a black outline; an empty string leaves that corner blank.
        font.drawOutlinedString(g, name, 1, screenHeight - 1, 36, 16777215, 0);
        font.drawOutlinedString(g, money, screenWidth - 1, screenHeight - 1, 40, 16777215, 0);
    }

    /**
     * 绘制图像
     */
    public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
        // A null image is reported on the console and skipped, so one absent resource does not
        // abort the frame.
        if (img == null) System.out.println("img NULL");
        else g.drawImage(img, x, y, anchor);
    }

    /**
     * 绘制加载进度条
     */
    private static void drawLoading(Graphics g) {
        // Progress is loadIndex × 100 / loadQueue.size(), and the bar is 100 pixels wide, so its
        // width equals the percentage: 3 of 12 entries give 25. It needs a non-empty loadQueue,
        // which applyEntries checks before showing screen 8. images[60] is loaded here on first
        // use.
        g.setColor(0);
        if (images[60] == null) getImage(60);
        drawImage(g, images[60], 10, 10, 0);
        g.setColor(0xFF0000);
        g.fillRect(barX, barY, loadIndex * 100 / loadQueue.size(), 6);
        g.setColor(-1);
        g.drawRect(barX, barY, 100, 6);

        g.setColor(0xffffff);
        font.drawString(g, "载入中..." + (loadIndex * 100 / loadQueue.size()) + "%", screenWidth / 2, screenHeight - 30, Graphics.HCENTER | Graphics.TOP);
    }


    /**
     * 绘制滚动文字面板
     * a container for text and animated background
     */
    private static void drawScrollingText(Graphics g, String[] lines, int offsetX) {
        // Draws lines in the bottom panel: a 68-pixel window from screenHeight - 96, centred at
        // (screenWidth + offsetX) / 2, so offsetX 50 on 240 centres at x 145. Auto-scroll uses the
        // shared scrollOffset: after 30 frames, text taller than the window moves scrollSpeed
        // pixels every second frame and comes back from the bottom. Each call moves that offset,
        // so one call per frame keeps the speed.
        int top = screenHeight - 96;
        int width = screenWidth;
        int height = screenHeight - top - 28;
        bottomPanel.sprite.drawFrame(0, 0, 0, screenHeight - 102, 0);
        g.setColor(-1);
        g.setClip(0, top, width, height);
        for (int i = 0; i < lines.length; i++) {
            font.drawString(g, lines[i], (screenWidth + offsetX) >> 1, top + scrollOffset + (ImageFont.cellSize + 1) * i, Graphics.TOP | Graphics.HCENTER);
        }
        if (frameCounter2 - scrollStartFrame > 30 && lines.length * (ImageFont.cellSize + 1) > height) {
            if (frameCounter2 % 2 == 0) scrollOffset -= scrollSpeed;
            if (scrollOffset + lines.length * (ImageFont.cellSize + 1) < 0) scrollOffset = height;
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * reset scrolling
     */
    public static void resetScroll() {
        // Called on every key from update: restarts the 30-frame delay, puts text back at its top,
        // and sets the speed to 1.
        scrollStartFrame = frameCounter2;
        scrollOffset = 0;
        scrollSpeed = 1;
    }


    /**
     * Shows the lines in the dialog box from the first one. With wait set, fire pages through
     * them and closes the box (update, nextDialog); without it the box only shows the first.
     */
    public static void showDialog(String[] lines, boolean wait) {
        // Clears any earlier dialog first. dialogLines becomes the caller's own array, so
        // parseDialogTag rewrites its entries in place and clearDialog later nulls every element
        // of it.
        clearDialog();
        dialogLines = lines;
        parseDialogTag();
        // lines must hold at least one entry.
        dialogWrapped = TextUtils.wrapText(dialogLines[0], screenWidth - 20);
        dialogActive = wait;
    }

    /**
     * 显示下一段对话
     */
    private static void nextDialog() {
        try {
            if (dialogLines == null || dialogLines.length <= 0) {
                RandomUtil.debug("#WARN: GameCanvas.nextDialog() - No content in dialogLines");
                return;
            }

            // Rebuilds the wrap when only the entry was set, without its lines.
            if (dialogWrapped == null && dialogIndex == 0) {
                dialogWrapped = TextUtils.wrapText(dialogLines[dialogIndex], screenWidth - 20);
            }
            // dialogTopLine is the first shown wrapped line. A page is two lines, so it first steps
            // through the wrapped lines of the current entry.
            if (dialogTopLine + 2 < dialogWrapped.length) {
                dialogTopLine += 2;
                return;
            }
            // Empty entries are skipped, so a run of blank strings never shows as an empty page.
            while ((dialogIndex + 1) < dialogLines.length && "".equals(dialogLines[dialogIndex + 1])) {
                dialogIndex++;
            }
            if ((dialogIndex + 1) < dialogLines.length) {

                //show next text
                dialogIndex++;
                parseDialogTag();

                //rewrap text
                dialogWrapped = TextUtils.wrapText(dialogLines[dialogIndex], screenWidth - 20);
                dialogTopLine = 0;
            } else {
                //end dialog
                dialogActive = false;
                //clean objects
                clearDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 去掉对话开头的 <标签> 与说话人名字
     */
    private static void parseDialogTag() {
        // Strips the leading markup of the current entry in place: text up to and including the
        // first '>' when a '<' comes before it, then everything up to the first full-width colon,
        // or the first ASCII colon when there is none. Example: "<R,x>A：hello" becomes "hello". An
        // empty entry is left alone.
        if ("".equals(dialogLines[dialogIndex])) return;
        int startTag = dialogLines[dialogIndex].indexOf("<");
        int endTag = dialogLines[dialogIndex].indexOf(">");
        if (startTag > -1 && endTag > -1 && startTag < endTag) {
            String tag = dialogLines[dialogIndex].substring(startTag + 1, endTag).trim();
            int comma = tag.indexOf(",");
            dialogLines[dialogIndex] = dialogLines[dialogIndex].substring(endTag + 1);
            boolean onRight;
            if (comma > 0) {
                onRight = "R".equals(tag.substring(0, comma).trim().toUpperCase());
                tag = tag.substring(comma + 1).trim();
            } else {
                onRight = "R".equals(tag.toUpperCase());
            }

            for (int i = 0; i < ImagePaths.imagePaths.length; i++) {
                String path = new StringBuffer().append("/").append(tag).append(".png").toString();
                if (path.toUpperCase().equals(ImagePaths.imagePaths[i].toUpperCase())) {
                    break;
                }
            }
        }
        int colon = dialogLines[dialogIndex].indexOf("：");
        if (colon < 0) colon = dialogLines[dialogIndex].indexOf(":");
        if (colon > -1) {
            dialogLines[dialogIndex] = dialogLines[dialogIndex].substring(colon + 1);
        }
    }


    /**
     * 清理对话信息
     */
    private static void clearDialog() {
        // Nulls each element of both arrays, so an array passed to showDialog is emptied too, then
        // resets both indices.
        try {
            if (dialogLines != null) {
                for (int i = 0; i < dialogLines.length; i++) {
                    dialogLines[i] = null;
                }
                dialogLines = null;
            }

            if (dialogWrapped != null) {
                for (int i = 0; i < dialogWrapped.length; i++) {
                    dialogWrapped[i] = null;
                }
                dialogWrapped = null;
            }
            dialogIndex = 0;
            // dialogTopLine is the line offset used by nextDialog, so it is reset together with the
            // dialog.
            dialogTopLine = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands quitting to the MIDlet.
     */
    private static void shutdown() {
        GameMidlet.quit();
    }


    /**
     * Called when the canvas leaves the screen. Unless busy, it pauses: stops sound, stamps
     * BattleScreen.pauseStart for the time shifts in run and update, and moves a running battle to
     * the pause menu with its cursor at the top.
     */
    public final void hideNotify() {
        if (!busy) {
            running = false;
            SoundPlayer.stop();
            BattleScreen.pauseStart = System.currentTimeMillis();
            if (screenId == 9) {
                setState(14);
                cursor2 = 0;
            }
        }
    }

    /**
     * Resuming waits for a key in run, so nothing happens when the canvas returns.
     */
    public final void showNotify() {
    }

    /**
     * Runs on the event thread and only ORs the bit in; the game thread moves it on in updateKeys.
     * The pound key also empties RandomUtil.inputText.
     */
    public final void keyPressed(int keyCode) {
        keysPressedNow |= keyToBit(keyCode);
        if (keyCode == KEY_POUND) RandomUtil.inputText = "";
    }

    /**
     * Recorded like presses; the release takes effect two updateKeys later.
     */
    public final void keyReleased(int keyCode) {
        keysReleasedNow |= keyToBit(keyCode);
    }

    /**
     * Drops held, pending and fresh keys, so nothing pressed before the call can act after it.
     * setState calls it on every screen change.
     */
    public static void clearKeys() {
        keyBits = 0;
        pendingPresses = 0;
        keysPressedNow = 0;
        pendingReleases = 0;
        keysReleasedNow = 0;
    }

    /**
     * Moves key bits one stage per pass: pending presses are added to keyBits and pending releases
     * removed, then this pass's fresh bits become pending. A key pressed after one updateKeys
     * appears in keyBits at the second one after it and stays until released or cleared.
     */
    private static void updateKeys() {
        keyBits |= pendingPresses;
        keyBits &= ~pendingReleases;

        pendingPresses = keysPressedNow;
        pendingReleases = keysReleasedNow;

        keysPressedNow = 0;
        keysReleasedNow = 0;
    }

    /**
     * Maps key codes to bits, folding negative codes so -5 and 5 match. Codes 1 to 7 give bits 10
     * to 16 (0x400 to 0x10000); '0' to '9' and the letters m, r, t, y, f, g, h, v, b, n give bits
     * 0 to 9; '*' or 'u' give 0x40000 and '#' or 'j' 0x80000; anything else 0. So 0x4020 is code 5
     * or '5', 0x1414 codes 1 and 3 or '2' and '4', and 0x2940 codes 2 and 4 or '6' and '8'.
     */
    private static int keyToBit(int keyCode) {
        if (keyCode < 0) {
            keyCode = -keyCode;
        }
        switch (keyCode) {
            case 1:
                return 1024;
            case 2:
                return 2048;
            case 3:
                return 4096;
            case 4:
                return 8192;
            case 5:
                return 16384;
            case 6:
                return 32768;
            case 7:
                return 65536;
            case '#':
            case 'j':
                return 524288;
            case '*':
            case 'u':
                return 262144;
            case '0':
            case 'm':
                return 1;
            case '1':
            case 'r':
                return 2;
            case '2':
            case 't':
                return 4;
            case '3':
            case 'y':
                return 8;
            case '4':
            case 'f':
                return 16;
            case '5':
            case 'g':
                return 32;
            case '6':
            case 'h':
                return 64;
            case '7':
            case 'v':
                return 128;
            case '8':
            case 'b':
                return 256;
            case '9':
            case 'n':
                return 512;
            default:
                return 0;
        }
    }


    /**
     * 切换游戏画面
     */
    public static void setState(int id) {
        // The previous screen id is kept in previousScreenId.
        previousScreenId = screenId;
        // The setup below depends on the new id: looped music for 2, 3, 9 and 16, cursor resets
        // for 17, 18, 19, 21, 27 and 30, the page marker for 24 and 25, and the in-progress status
        // for 28, 29, 32 and 33 so update starts their request. Nothing is loaded here; enterState
        // does that.
        screenId = id;
        clearKeys();

        switch (id) {
            case 2:
                SoundPlayer.playLooped(3, -1);
                return;

            case 3:
                // Images 2, 57 and 62 are the splash layers of screen 2; dropping them here frees
                // them once the menu shows.
                images[2] = null;
                images[57] = null;
                images[62] = null;
                SoundPlayer.playLooped(3, -1);
                return;

            case 5:
                // The help text starts with its first line at y 25, the top of its clip.
                delay = 25;
                break;

            case 9:
                SoundPlayer.playLooped(2, -1);
                return;

            case 10:
                // Role selection always starts at role 0.
                BattleScreen.chosenRole = 0;
                return;

            case 12:
                return;

            case 16:
                SoundPlayer.playLooped(0, -1);
                return;

            case 17:
                exchangeTab = 0;
                defenseLevel = 0;
                heroFirstVisible = 0;
                itemCursor = 0;
                itemFirstVisible = 0;
                return;

            case 18:
                statFirstVisible = 0;
                statCursor = 0;
                return;

            case 19:
                achievementIndex = 0;
                achievementScroll = 0;
                return;

            case 21:
                BattleScreen.getInstance();
                BattleScreen.difficultyCursor = 0;
                return;

            case 24:
            case 25:
                helpPage = 0;
                BattleScreen.getInstance();
                // A fresh page-marker animation built from buttons[0], so buttons[0] must be
                // loaded when these states open.
                BattleScreen.animations[6] = new Animation(buttons[0], 0, 0);
                BattleScreen.animations[6].setFrame(0);
                return;

            case 27:
                exitOption = 0;
                return;

            case 28:
                // Only a registration that passed commandAction's checks (0) becomes pending (6);
                // a rejected one keeps its code and shows at once.
                if (GameMidlet.canvas.cardState == 0) {
                    GameMidlet.canvas.cardState = 6;
                    return;
                }
                break;

            case 29:
                if (GameMidlet.canvas.cardSub == 0) {
                    GameMidlet.canvas.cardSub = 3;
                    return;
                }
                break;

            case 30:
                rankPage = 0;
                return;

            case 32:
            case 33:
                // Status 0 makes the next update run the request.
                GameMidlet.canvas.cardTier = 0;
                return;

            default:
                break;
        }

    }


    /**
     * Shows the login form with the shared fields, keeping what was typed last time. The canvas is
     * the listener, so commandAction handles both commands; its deleteAll detaches the fields,
     * since an Item may sit in only one Form at a time.
     */
    private void showLoginForm() {
        Item[] items = {accountField, loginPasswordField2};

        accountForm = new Form("登陆", items);
        accountForm.addCommand(loginCommand);

        accountForm.addCommand(backCommand);
        accountForm.setCommandListener(GameMidlet.canvas);
        GameMidlet.display.setCurrent(accountForm);
    }


    /**
     * Shows the register form with its three fields emptied first.
     */
    private void showRegisterForm() {
        newAccountField.setString("");
        loginPasswordField.setString("");
        confirmPasswordField.setString("");
        Item[] items = {newAccountField, loginPasswordField, confirmPasswordField};
        accountForm = new Form("注册", items);
        accountForm.addCommand(registerCommand);
        accountForm.addCommand(backCommand);
        accountForm.setCommandListener(GameMidlet.canvas);
        GameMidlet.display.setCurrent(accountForm);
    }

    /**
     * Validates in order and stops at the first failure: account length 2 to 10 (cardState 1),
     * password length 1 to 6 (3), the two passwords equal (2), then only a-z and 0-9 after
     * lowercasing (3). Success stores the account and the password as typed. Either way
     * setState(28) follows, which turns status 0 into 6 so update sends the request. Example:
     * account "ab" with "Ab12" twice passes; "a_1" as password gives 3.
     */
    public final void commandAction(Command cmd, Displayable displayable) {

        if (cmd == registerCommand) {
            if (newAccountField == null || newAccountField.getString().length() < 2 || newAccountField.getString().length() > 10) {
                cardState = 1;
            } else if (loginPasswordField == null || loginPasswordField.getString().length() < 1 || loginPasswordField.getString().length() > 6) {
                cardState = 3;
            } else if (!loginPasswordField.getString().equals(confirmPasswordField.getString())) {
                cardState = 2;
            } else {
                String pwd = loginPasswordField.getString();
                pwd = pwd.toLowerCase();
                boolean valid = true;
                for (int i = 0; i < pwd.length(); i++) {
                    char c = pwd.charAt(i);
                    if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {

                    } else {
                        cardState = 3;
                        valid = false;
                        break;
                    }
                }
                if (valid) {
                    cardState = 0;
                    accountName = newAccountField.getString();
                    password = loginPasswordField.getString();
                }
            }
            accountForm.deleteAll();
            setState(28);
            GameMidlet.display.setCurrent(this);
        } else if (cmd == loginCommand) {
            // Login only checks the account length; the password is sent as typed.
            if (accountField == null || accountField.getString().length() < 2 || accountField.getString().length() > 10) {
                cardSub = 1;
            } else {
                cardSub = 0;
                accountName = accountField.getString();
                password = loginPasswordField2.getString();
            }
            accountForm.deleteAll();
            setState(29);
            GameMidlet.display.setCurrent(this);
        } else if (cmd == backCommand) {
            // Back returns to the canvas on the same screen and ends busy.
            accountForm.deleteAll();
            GameMidlet.display.setCurrent(this);
            busy = false;
        }
    }

	/**
	 * Full state switch with resources, in this order: stop music, release the current state's
	 * entries and sprites, read the new state's entries from res.rd, load them while screen 8
	 * shows progress, call setState, then make the sprites the new state needs. Because loading
	 * calls setState(8), previousScreenId ends as 8 whenever anything was loaded.
	 */
	public final void enterState(int type) {
		SoundPlayer.stopMusic();
		releaseEntries(loadQueue);
		loadQueue.removeAllElements();
		// loadQueue now holds the new state's entries, which the next enterState releases.
		loadQueue = loadEntries(type);
		applyEntries(loadQueue);
		setState(type);

		switch (type) {
			case 2:
			case 3:
				// States 2 and 3 create the menu and list sprites here, after setState, and give
				// each its action.
				frameSprite = new Animation(5);
				leftArrow = new Animation(14);
				rightArrow = new Animation(14);
				focusSprite = new Animation(2);
				selectionFrame = new Animation(11);
				bottomArrow = new Animation(14);
				topArrow = new Animation(14);
				menuLeftArrow = new Animation(3);
				menuRightArrow = new Animation(3);

				leftArrow.setAction(5);
				rightArrow.setAction(6);
				selectionFrame.setAction(0);
				focusSprite.setAction(0);
				bottomArrow.setAction(10);
				topArrow.setAction(9);
				menuLeftArrow.setAction(0);
				menuRightArrow.setAction(1);
				break;

			case 9:
				bottomArrow = new Animation(14);
				topArrow = new Animation(14);
				bottomArrow.setAction(10);
				topArrow.setAction(9);

				// The battle begins with the hero chosen on the previous screens.
				BattleScreen.getInstance().startLevel(BattleScreen.getInstance().chosenHero);
				break;
		}
	}


	private static Vector loadEntries(int stateId) {
		DataInputStream input = null;
		Vector entries = new Vector();
		int[] ids;
		int[] counts;
		int readIndex = -1;
		try {
			input = new DataInputStream("".getClass().getResourceAsStream("/bin/res.rd"));
			ids = new int[input.read()];
			counts = new int[ids.length];

			for (int i = 0; i < ids.length; i++) {
				ids[i] = input.read();
				if (stateId == ids[i]) {
					readIndex = i;
				}
			}
			if (readIndex < 0) {
				System.out.println("##ERR: Id out of range!");
				return entries;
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
				int blockLength;
				int entryType;
				if ((blockLength = input.read()) > 0) {
					entryType = input.read();
					for (int j = 1; j < blockLength; j++) {
						entries.addElement(
								new Entry(entryType, input.read())
						);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("##ERR: spriteId out of range!");
		} catch (Throwable t) {
			return entries;
		} finally {
			try {
				if (input != null) input.close();
			} catch (Exception ex) {
			}
		}
		return entries;
	}

	private void applyEntries(Vector storage) {
		if (storage != null && storage.size() > 0) {
			loadIndex = 0;
			setState(8);
			refresh();

			for (loadIndex = 0; loadIndex < storage.size(); loadIndex++) {
				Entry entry;
				if ((entry = (Entry) storage.elementAt(loadIndex)).type == 0) {
					if (buttons[entry.id] == null) {
						buttons[entry.id] = new Menu(entry.id, entry.sheetId);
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
			loadIndex = (short) storage.size();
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
				leftArrow = null;
				rightArrow = null;
				focusSprite = null;
				bottomArrow = null;
				topArrow = null;
				menuLeftArrow = null;
				menuRightArrow = null;
				break;

			case 9:
				leftArrow = null;
				rightArrow = null;
				menuPanel = null;
				gameScreen = null;
				overlayScreen = null;
				bottomArrow = null;
				topArrow = null;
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
				rs.closeRecordStore();
			}
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}

	public final boolean saveState() {
		boolean ok = false;
		RecordStore rs = null;
		DataOutputStream output = null;
		ByteArrayOutputStream bas = null;
		byte[] record = null;
		try {
			// the time played since startTime is added once: startTime moves on to now
			long now = System.currentTimeMillis();
			lastTime += now - startTime;
			startTime = now;
			bas = new ByteArrayOutputStream();
			output = new DataOutputStream(bas);

			output.writeInt(GameData.checksumSeed);
			output.writeInt(GameData.selectedMode);
			output.writeInt(GameData.counter);
			output.writeInt(GameData.roundIndex);
			output.writeInt(GameData.rowIndex);
			output.writeInt(GameData.columnIndex);
			output.writeLong(GameData.achievementBits);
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
			output.writeBoolean(challengeHelpPending);
			output.writeBoolean(extremeHelpPending);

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
					int column;
					output.write(GameData.generalTable[i][column = GameData.generalTable[i].length - 2]);
					output.write(GameData.generalTable[i][column + 1]);
				}
			}
			// the personal top five and the wins by role, after the fields older saves hold
			for (int i = 0; i < 5; i++) {
				output.writeInt(GameData.slotCounts[i]);
			}
			for (int i = 0; i < 4; i++) {
				output.writeInt(GameData.roleWins[i]);
			}

			output.flush();
			bas.flush();
			record = bas.toByteArray();

			output.close();
			bas.close();

			if ((rs = RecordStore.openRecordStore("rms", true)).getNumRecords() > 0) {
				rs.setRecord(1, record, 0, record.length);
			} else {
				rs.addRecord(record, 0, record.length);
			}
			return ok = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.closeRecordStore();
			} catch (Exception ex) {
			}
		}
		return ok;
	}

	private boolean loadState() {
		DataInputStream data = null;
		ByteArrayInputStream bais = null;
		RecordStore rs = null;
		try {
			if ((rs = RecordStore.openRecordStore("rms", true)).getNumRecords() <= 0) {
				return false;
			}
			bais = new ByteArrayInputStream(rs.getRecord(1));

			data = new DataInputStream(bais);

			GameData.checksumSeed = data.readInt();
			GameData.selectedMode = data.readInt();
			GameData.counter = data.readInt();
			GameData.roundIndex = data.readInt();
			GameData.rowIndex = data.readInt();
			GameData.columnIndex = data.readInt();
			GameData.achievementBits = data.readLong();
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
			challengeHelpPending = data.readBoolean();
			extremeHelpPending = data.readBoolean();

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
					int column;
					GameData.generalTable[i][column = GameData.generalTable[i].length - 2] = (byte) data.read();
					GameData.generalTable[i][column + 1] = (byte) data.read();
				}
			}
			for (int i = 0; i < 5; i++) {
				GameData.slotCounts[i] = data.readInt();
			}
			for (int i = 0; i < 4; i++) {
				GameData.roleWins[i] = data.readInt();
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.closeRecordStore();
			} catch (Exception ex) {
			}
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
		GameData.achievementBits = 0;
		GameData.rounds = 0;
		GameData.kills = 0;
		GameData.turnCount = 0;
		GameData.bestScore = 0;
		GameData.gold = 0;
		GameData.points = 0;
		GameData.level = 0;
		GameData.slotCounts = new int[5];
		GameData.roleWins = new int[4];
		lastTime = 0;
		timeLimit = 359999000L;
		challengeWins = 0;
		GameData.difficulty = 0;
		BattleScreen.hardMode = false;
		challengeHelpPending = true;
		extremeHelpPending = true;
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
			url = serverUrl + "reg?uid=" + accountName + "&pwd=" + password;
		} else if (type == 1) {
			url = serverUrl + "reg?uid=" + accountName + "&pwd=" + password;
		} else if (type == 2) {
			url = serverUrl + "uls?uid=" + accountName + "&pwd=" + password
					+ "&scr=" + GameData.slotCounts[0];
		} else if (type == 3) {
			url = serverUrl + "ftl?uid=" + accountName;
		}

		// an XML reply is retried once; a second one counts as a failure
		boolean success = httpGet(url);
		if (xmlReply) {
			success = httpGet(url);
		}
		if (xmlReply) {
			success = false;
		}

		switch (type) {
			case 0:
				if (success) {
					loggedIn = true;
					cardState = 0;
				} else {
					cardState = 5;
				}
				break;

			case 1:
				if (success) {
					loggedIn = true;
					cardSub = 0;
				} else {
					cardSub = 2;
				}
				break;

			case 2:
				if (success) {
					cardTier = 1;
					progressCount = GameData.slotCounts[0];
				} else {
					cardTier = 2;
				}
				break;

			case 3:
				if (success) {
					cardTier = 1;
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
								GameData.labels[i - 1] = parts[0];
								GameData.cachedNames[i - 1] = parts[1];
							}
						}
						if ((parts = RandomUtil.split(errorLines[errorLines.length - 1], " ")).length >= 3) {
							GameData.labels[GameData.labels.length - 1] = parts[0];
							GameData.cachedNames[GameData.cachedNames.length - 1] = parts[1];
							GameData.notes[GameData.notes.length - 1] = parts[2];
						}
					}
				} else {
					cardTier = 2;
				}
				break;
		}

		busy = false;
	}

	private boolean httpGet(String url) {
		StringBuffer rawReply = null;
		StringBuffer reply = null;
		HttpConnection hc = null;
		DataInputStream dis = null;
		try {
			int query = url.indexOf('?');
			System.out.println(query < 0 ? url : url.substring(0, query));
			refresh();
			reply = new StringBuffer();
			int schemeEnd = url.indexOf("//");
			String host = url.substring(schemeEnd + 2, url
					.indexOf("/", schemeEnd + 2));
			hc = (HttpConnection) Connector.open(url,
					Connector.READ, true);
			hc.setRequestProperty("X-Online-Host", host);
			if (hc.getResponseCode() == HttpConnection.HTTP_OK) {
				dis = new DataInputStream(hc.openDataInputStream());
				int read;
				long len;
				if ((len = hc.getLength()) != -1) {
					for (int i = 0; i < len; i++) {
						if ((read = dis.read()) != -1) {
							reply.append((char) read);
						}
					}
				} else {
					while ((read = dis.read()) != -1) {
						reply.append((char) read);
					}
				}
				rawReply = reply;
				System.out.println("reply = " + rawReply);
				if ((reply = new StringBuffer(
						new String(rawReply.toString().getBytes(), "UTF-8"))).toString()
						.trim().indexOf("?xml") == -1) {
					errorLines = RandomUtil.split(reply.toString(), "\n");
					xmlReply = false;
				} else {
					xmlReply = true;
				}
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
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (dis != null) dis.close();
				if (hc != null) hc.close();
			} catch (Exception e) {
			}
		}
	}
}
