import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class GameCanvas extends Canvas implements Runnable, ImagePaths, InputListener, KeyHandler, CommandListener {
   public boolean initialized = false;
   /**
    * Vertical offsets added to 100 for the logo frames. For example, rowGaps[0] = 16 draws a frame
    * centred at y = 116.
    */
   public int[] rowGaps = new int[] {16, 14, 5, 1, -3, -2, 2};
   /**
    * Sentinels compared against slots with code 5 to choose logo51, logoFrames[5] or logo52. An
    * offset of bonusValues[3] (0) draws nothing.
    */
   public int[] bonusValues = new int[] {18, 15, -2, 0};
   /**
    * Built when each instance is created, after the static block, so frameDelay is already 40
    * here. rowGaps and bonusValues must stay declared above this field or these rows would read
    * null arrays. Each row holds three slots, a (frame code, offset) pair at 2*i and 2*i+1, then
    * the delay in milliseconds at index 6. A code of -1 hides that slot.
    */
   public int cellValues[][] = {
      {2, rowGaps[6], 0, rowGaps[6], 1, rowGaps[6], 500},
      {2, rowGaps[2], 0, rowGaps[2], 1, rowGaps[2], frameDelay},
      {2, rowGaps[1], 0, rowGaps[1], 1, rowGaps[1], frameDelay},
      {2, rowGaps[0], 0, rowGaps[0], 1, rowGaps[0], frameDelay, 2},
      {-1, bonusValues[0], -1, bonusValues[0], -1, bonusValues[0], frameDelay},
      {-1, bonusValues[0], 5, bonusValues[0], -1, bonusValues[0], frameDelay},
      {-1, bonusValues[0], 5, bonusValues[1], -1, bonusValues[0], frameDelay},
      {-1, bonusValues[0], 5, bonusValues[2], -1, bonusValues[0], frameDelay},
      {-1, bonusValues[0], 5, bonusValues[3], -1, bonusValues[0], frameDelay},
      {-1, bonusValues[0], 5, bonusValues[0], -1, bonusValues[0], frameDelay},
      {-1, bonusValues[0], 5, bonusValues[1], 5, bonusValues[0], frameDelay, 1},
      {-1, bonusValues[0], 5, bonusValues[2], 5, bonusValues[1], frameDelay},
      {5, bonusValues[0], 5, bonusValues[3], 5, bonusValues[2], frameDelay},
      {5, bonusValues[1], 5, bonusValues[0], 5, bonusValues[3], frameDelay},
      {5, bonusValues[2], 5, bonusValues[1], 5, bonusValues[0], frameDelay},
      {5, bonusValues[3], 5, bonusValues[2], 5, bonusValues[1], frameDelay},
      {5, bonusValues[0], 5, bonusValues[3], 5, bonusValues[2], frameDelay},
      {5, bonusValues[1], 5, bonusValues[0], 5, bonusValues[3], frameDelay},
      {5, bonusValues[2], 2, rowGaps[0], 5, bonusValues[0], frameDelay},
      {5, bonusValues[3], 2, rowGaps[1], 5, bonusValues[1], frameDelay},
      {5, bonusValues[0], 2, rowGaps[2], 5, bonusValues[2], frameDelay},
      {5, bonusValues[1], 2, rowGaps[3], 5, bonusValues[3], frameDelay},
      {5, bonusValues[2], 2, rowGaps[4], 5, bonusValues[0], frameDelay},
      {5, bonusValues[3], 2, rowGaps[5], 5, bonusValues[1], frameDelay},
      {3, rowGaps[0], 2, rowGaps[6], 5, bonusValues[2], frameDelay},
      {3, rowGaps[1], 2, rowGaps[6], 5, bonusValues[3], frameDelay},
      {3, rowGaps[2], 2, rowGaps[6], 5, bonusValues[0], frameDelay},
      {3, rowGaps[3], 2, rowGaps[6], 5, bonusValues[1], frameDelay},
      {3, rowGaps[4], 2, rowGaps[6], 5, bonusValues[2], frameDelay},
      {3, rowGaps[5], 2, rowGaps[6], 5, bonusValues[3], frameDelay},
      {4, rowGaps[0], 2, rowGaps[6], 3, rowGaps[6], frameDelay},
      {4, rowGaps[1], 2, rowGaps[6], 3, rowGaps[6], frameDelay},
      {4, rowGaps[2], 2, rowGaps[6], 3, rowGaps[6], frameDelay},
      {4, rowGaps[6], 2, rowGaps[6], 3, rowGaps[6], 1000}
   };
   public static byte cardType = 1;
   private Form accountForm;
   private Command registerCommand = new Command("注册", 4, 1);
   private Command loginCommand = new Command("登陆", 4, 1);
   private Command backCommand = new Command("返回", 2, 1);
   private TextField accountField = new TextField("账号：", "", 10, 0);
   /**
    * 65536 is TextField.PASSWORD, which masks input. Passwords are capped at 6 characters.
    */
   private TextField loginPasswordField2 = new TextField("密码：", "", 6, 65536);
   private TextField newAccountField = new TextField("账号(账号由2-10个字符组成)：", "", 10, 0);
   private TextField loginPasswordField = new TextField("登陆密码：", "", 6, 65536);
   private TextField confirmPasswordField = new TextField("确认密码：", "", 6, 65536);
   public static byte[][] cardLayouts = new byte[][] {
      {7, 8, 9, 10, 11, 12, 13},
      {0, 1, 2, 3, 4, 5, 6},
      {14, 15, 16, 17, 18, 19, 20, 21},
      {22, 23, 24}
   };
   public static String[] levelNames = null;
   public static byte[] actionCodes = null;
   public static int firstVisible = 0;
   public static int levelIndex = 0;
   public static int scrollZ = 0;
   public static int scrollMax = 0;
   public static boolean challengeMode = false;
   public static byte attackLevel = 0;
   public static byte defenseLevel = 0;
   public static int screenWidth = 240;
   public static int screenHeight = 320;
   public static int[] cardOffsets = new int[] {26, 68, 103, 120, 149, 173, 199};
   public static byte cardTier = 0;
   public static final int baseTick;
   public static GameMidlet midlet;
   public static int frameCounter;
   public static Thread gameThread;
   public static boolean running = true;
   public static Menu[] buttons = null;
   public static Image[] images = null;
   public static int cursor = 0;
   public static int screenId = 0;
   public static byte gameMode = 0;
   public byte inputMode = 0;
   public static byte exchangeOffset;
   public static byte itemCursor;
   public static byte healthLevel;
   public static byte pageIndex;
   public static byte skillB;
   public static long startTime;
   public static long lastTime;
   /**
    * 359999000 ms is 99 h 59 min 59 s.
    */
   public static long timeLimit = 359999000L;
   public static int challengeWins;
   public static byte achievementIndex;
   public static byte achievementFlag;
   public boolean optionPending = false;
   public static int cursor2;
   public boolean soundOn = true;
   /**
    * Read during class initialisation, so RandomUtil.font must be usable before this class loads.
    */
   public static final int lineHeight = RandomUtil.font.getHeight();
   public static Vector loadQueue = new Vector();
   public boolean musicOn = true;
   public static String[] menuItems = null;
   public static byte choiceIndex;
   public static int itemCount;
   public static int cursorIndex;
   public static byte exitOption;
   public String pendingText = "";
   public String password = "";
   public int progressCount = 0;
   public boolean loggedIn = false;
   public static boolean exchangeConfirm;
   public static Animation menuPanel;
   public static Animation gameScreen;
   public static Animation overlayScreen;
   public static Animation bottomPanel;
   public static Animation frameSprite;
   public static Animation bigFont;
   public static Animation hintPanel;
   public static Animation buttonPanel;
   public static Animation focusSprite;
   public static Animation barSprite;
   public static Animation downArrow;
   public byte cardState = 0;
   public byte cardSub = 0;
   public byte cardStep = 0;
   public static Animation arrowSprite;
   public static Animation badgeSprite;
   public boolean hasBonus = false;
   public static int categoryIndex;
   public static int colIndex;
   public static int cellIndex;
   public static short delay = 0;
   public static int frameCounter2 = 0;
   public static short index = 0;
   public String[] registerLabel = new String[] {"注册"};
   /**
    * Uses the default 240x320 size because it is computed at class load, not from the real screen:
    * (240 - 100) / 2 = 70 and 320 - 40 = 280.
    */
   public static int barX = (screenWidth - 100) / 2;
   public static int barY = screenHeight - 40;
   public static byte menuCursor;
   public static String[] mainMenuLabels;
   public static byte[] mainMenuCodes;
   public boolean busy = false;
   public static boolean exitRequested;
   public static byte scrollSpeed;
   public static int animStart;
   public static ImageFont font;
   public String[] helpLines;
   public Image bgImage = null;
   public Image logoImage = null;
   public Image[] logoFrames;
   public Image logo51Image = null;
   public Image logo52Image = null;
   public Image footerImage = null;
   public Image lastImage;
   public Image bfImage = null;
   public static boolean introPending;
   public static boolean introRunning;
   public static int frameIndex;
   public static int frameDelay;
   public long lastFrameTime = 0L;
   public static boolean menuActive;
   public int buttonX[] = new int[] {67, 120, 172};
   public static final int cacheSize;
   public static int[] pixelRow;
   public static boolean dialogActive;
   public String[] errorLines = null;
   public static String[] dialogLines;
   public static int dialogIndex;
   public static String[] optionLabels;
   public static int keyState;
   public static int keyBits;
   public static int keyOld;
   public static int keyRepeat;
   public static int keysPressedNow;
   public static int keysReleasedNow;
   public static final int bannerWidth;
   public static int[] bannerPixels;

   public GameCanvas(GameMidlet gameMidlet) {
      int[] gapSteps = {16, 12, 2, -8, -12};
      // Must run before getWidth/getHeight so the size reflects the full-screen canvas.
      this.setFullScreenMode(true);
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
      // 97 entries, matching the bound checked in getImage.
      images = new Image[97];
      buttons = new Menu[17];
      screenId = 0;
      
      font = new ImageFont(16);
      
      // Loaded before the thread starts so the intro finds its images.
      loadLogoImages();

      String help = RandomUtil.getString(87, 0);
      this.helpLines = RandomUtil.splitLines(font, help, "^", screenWidth - 0);
      bottomPanel = new Animation(8);
      startTime = System.currentTimeMillis();
      mainMenuLabels = new String[]{"开始游戏", "卡牌图鉴", "更多游戏", "游戏设置", "游戏帮助", "关于我们", "退出游戏"};
      mainMenuCodes = new byte[]{0, 1, 6, 2, 3, 4, 5};
      menuItems = new String[]{"返回游戏", "游戏设置", "游戏帮助", "卡牌图鉴", "返回主菜单"};
      byte[] codes = {0, 1, 2, 3, 4};
      actionCodes = new byte[]{0, 1, 2, 3, 5, 6, 7, 8, 9};
      levelNames = new String[]{"教学关卡", "自由模式", "挑战模式", "极限模式", "战功", "统计", "成就", "隐藏武将", "清空存档"};
      midlet = gameMidlet;
      if(gameThread == null) {
         gameThread = new Thread(this);
      }

      gameThread.start();
   }
   private void loadLogoImages(){
   	try {
   		logoImage = Image.createImage("/logo/gameLogo.png");// logo
   		footerImage = Image.createImage("/logo/soundAsk.png");
   		bgImage =  Image.createImage("/logo/bg.png");
   		logoFrames =  new Image[6];// logo frames
   		// Loads logo0.png to logo5.png. Codes 0-5 in cellValues index this array.
   		for(int i = 0; i < 6; ++i) {
   			this.logoFrames[i] = Image.createImage("/logo/logo" + i + ".png");
   		}
   		logo51Image = Image.createImage("/logo/logo51.png");
   		logo52Image = Image.createImage("/logo/logo52.png");
   		lastImage = Image.createImage("/logo/last.png");
   		bfImage = Image.createImage("/logo/bf.png");
   	} catch(Exception e){
   		System.out.println("there is a error when init");
   	}
   }
   private void releaseLogoImages(){
        // 释放logo相关的Image对象
		logoImage = null;
		footerImage = null;
		bgImage = null;
		logoFrames = null;
		logo51Image = null;
		logo52Image = null;
		bfImage = null;
		System.gc();
   }
   private void drawLogoFrame(Graphics g) {
       // 清空屏幕
       g.setClip(0, 0, screenWidth, screenHeight);
       g.setColor(0x000000);
       g.fillRect(0, 0, screenWidth, screenHeight);

       // 绘制背景
       g.drawImage(bgImage, (screenWidth>>1), 0,  Graphics.HCENTER |Graphics.TOP);
       // Slots sit around the centre, spaced by the width of logoFrames[3], 5 px to the left and 4
       // px to the right.
       buttonX[1] = screenWidth >> 1;
       buttonX[0] = buttonX[1] - logoFrames[3].getWidth() - 5;
       buttonX[2] = buttonX[1] + logoFrames[3].getWidth() + 4;

       // 循环处理logo的不同部分
       for(int i = 0; i < 3; i++) {
           if(cellValues[frameIndex][i * 2] != -1) { // 当前logo有效
               int logoX = buttonX[i]; // 默认x位置
               // Codes 3 and 4 draw a frame in the left or right slot, whichever slot i holds the
               // code.
               if(cellValues[frameIndex][i * 2] == 3) {
                   logoX = buttonX[0];
               } else if(cellValues[frameIndex][i * 2] == 4) {
                   logoX = buttonX[2];
               }
               if(cellValues[frameIndex][i * 2] == 5) {
                   // Code 5 shifts slots 1 and 2 by 1 px to the left, for the two logo images
                   // only.
                   int[] x = {0, -1, -1};// 各位置图片的x偏移
                   if(cellValues[frameIndex][i * 2 + 1] == bonusValues[0]) {
                       g.drawImage(logo51Image, logoX + x[i], 73, Graphics.TOP | Graphics.HCENTER);
                   } else if(cellValues[frameIndex][i * 2 + 1] == bonusValues[1]) {
                       g.drawImage(logoFrames[cellValues[frameIndex][i * 2]], logoX, 100, Graphics.VCENTER | Graphics.HCENTER);
                   } else if(cellValues[frameIndex][i * 2 + 1] == bonusValues[2]) {
                       g.drawImage(logo52Image, logoX + x[i], 72, Graphics.TOP | Graphics.HCENTER);
                   }
               } else {
                   g.drawImage(logoFrames[cellValues[frameIndex][i * 2]], logoX, cellValues[frameIndex][i * 2 + 1] + 100, Graphics.VCENTER | Graphics.HCENTER);
               }
           }
       }
   }


   private void runIntro() {
       try {
           if(introPending) {
               refresh();
               Thread.sleep(2000);
               introPending = false;
           }

           // 等待按键选择
           while(menuActive) {
               updateKeys();
               // Bit 0x8000 sets exitRequested to true and 0x10000 sets it to false. Either key
               // ends the wait and starts the frame sequence.
               if((keyBits & 0x8000) != 0) {
               	exitRequested =true;
                   introRunning = true;
                   menuActive = false;
               } else if((keyBits & 0x10000) != 0) {
            	   exitRequested =false;
                   introRunning = true;
                   menuActive = false;
               }
               refresh();
               Thread.sleep(50);
           }

           // refresh runs before frameIndex is incremented, so each draw uses an index below
           // cellValues.length.
           while(introRunning) {
               // 绘制当前帧
               refresh();
               // 延时指定的时间            
               Thread.sleep(cellValues[frameIndex][6]);
               frameIndex++;  // 移动到下一帧
               // Keeps at least frameDelay ms between successive advances. The first frame skips
               // this check because lastFrameTime is still 0.
               if(lastFrameTime != 0) {
                   long deltaTime = System.currentTimeMillis() - lastFrameTime;
                   if(deltaTime < frameDelay) {
                       Thread.sleep(frameDelay - deltaTime);
                   }
               }
               lastFrameTime = System.currentTimeMillis();
               // 检查是否完成整个动画序列
               if(frameIndex >= cellValues.length) {
                   introRunning = false;                    
               }
           }
           if(bfImage!=null){
           	refresh();
           	Thread.sleep(2000);
           }
       } catch(Exception ignored) {
       } finally {
       	// Runs even after an exception or interrupt, so logo images are always dropped and state 2
       	// is always entered.
       	releaseLogoImages();
       	this.enterState(2);
       	frameCounter2 = 0;
       }

   }
   static {
      String[] categoryNames = {"魏国武将", "蜀国武将", "吴国武将", "武将群雄", "无双本源", "锦囊妙计", "至宝装备"};
      String[] categoryTitles = {"魏国武将一览", "蜀国武将一览", "吴国武将一览", "群雄武将一览", "基本牌一览", "锦囊牌一览", "装备牌一览"};
      // Static fields initialise in source order, so this uses the default 320 height: 320 - 102 +
      // 4 = 222.
      baseTick = screenHeight - 102 + 4;
      introPending = true;
      introRunning = true;
      frameIndex = 0;
      frameDelay = 40;
      menuActive = true;
      // The defaults of 240 apply here too. pixelRow holds 240 * 32 = 7680 ints and bannerPixels
      // holds 240 * 42 = 10080, whatever the real screen width is.
      cacheSize = screenWidth;
      pixelRow = new int[cacheSize * 32];
      dialogActive = false;
      dialogLines = null;
      dialogIndex = 0;
      optionLabels = null;
      keyState = 0;
      int[] defaultSize = new int[]{240, 240};
      int[] sentinel = new int[]{-1};
      
      bannerWidth = screenWidth;
      bannerPixels = new int[bannerWidth * 42];
   }
   
   public static Image getImage(int imageIndex) {
      // Loads lazily and caches the result. Out-of-range indexes return null. A failed load leaves
      // the slot null, so it is retried on the next call. images must be allocated by the
      // constructor first.
      return imageIndex >= 0 && imageIndex < 97?(images[imageIndex] == null?(images[imageIndex] = loadImageFile(ImagePaths.imagePaths[imageIndex])):images[imageIndex]):null;
   }

   private static Image loadImageFile(String path) {
      Object image = null;

      try {
         // The path is appended directly, so each entry in imagePaths needs its own leading "/".
         image = Image.createImage("/image" + path);
      } catch (IOException ioException) {
         ioException.printStackTrace();
      } catch (Throwable throwable) {
         ;
      }

      return (Image)image;
   }
}
