import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

/*
    屏幕管理器
    渲染与逻辑控制
*/
public final class GameCanvas extends Canvas implements Runnable, ImagePaths, InputListener, KeyHandler, CommandListener {

    public static int screenWidth = 240;

    public static int screenHeight = 320;

    public static boolean running = true;

    public static Menu[] buttons = null;
    public static Image[] images = null;

    public static int cursor = 0;

    public static int screenId = 0;

    public static byte gameMode = 0;

    public byte inputMode = 0;

    public static int cursor2;
    public static int itemCount;

    public static int scrollMax;

    public static byte attackLevel;
    public static byte defenseLevel;
    public static byte exchangeOffset;
    public static byte itemCursor;
    public static byte healthLevel;

    public static byte pageIndex;
    public static byte skillB;
    public static byte achievementIndex;
    public static byte achievementSub;

    public static Vector loadQueue;

    public static Animation bottomPanel;

    public static short delay;
    public static int frameCounter2;

    public static short index;

    public static int barX;

    public static int barY;

    public static byte scrollSpeed;

    public static int animStart;

    public static ImageFont font;

    public static final int bannerWidth;

    public static int[] bannerPixels;

    public static byte helpPage;
    public static byte choiceIndex;
    public String pendingText = "";
    public String password = "";

    public static byte exitOption;
    public byte cardState = 0;
    public byte cardSub = 0;
    public boolean busy = false;
    public static final int cacheSize;
    public static int[] pixelRow;

    public static boolean dialogActive;
    public static String[] dialogLines;
    public static int dialogIndex;

    public static String[] optionLabels;

    public static int keyState;
    public static int keyBits;
    public static int keyOld;
    public static int keyRepeat;
    public static int keysPressedNow;
    public static int keysReleasedNow;

    private Form accountForm;
    private Command registerCommand;
    private Command loginCommand;
    private Command backCommand;
    private TextField accountField;
    private TextField loginPasswordField2;
    private TextField newAccountField;
    private TextField loginPasswordField;
    private TextField confirmPasswordField;

    public final void refresh() {
        repaint();
        // serviceRepaints blocks until the pending paint has run.
        serviceRepaints();
    }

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
        if (id >= 38) RandomUtil.log(">>>成就Id超出最大成就数。");
        // Each achievement is one bit of GameData.startTime, ids 0 to 37. The bit is set before
        // the reward and the nested unlock calls, so each id pays out once and the recursion into
        // 20, 21 and 25 stops when those bits are already set.
        if ((GameData.startTime & (1L << id)) == 0L) {
            GameData.startTime |= (1L << id);
            if (GameData.eventQueue == null) GameData.eventQueue = new Vector();

            if (GameData.eventQueue.size() == 0) GameData.saveVersion = 0;
            GameData.eventQueue.addElement(new Integer(id));

            GameData.roundIndex += GameData.achievementRewards[id];
            if (GameData.roundIndex > 5000) unlockAchievement(20);
            if (GameData.roundIndex > 100000) unlockAchievement(21);

            int unlocked = 0;
            // This count runs after the nested unlocks, so bits 20 and 21 set just above are
            // included in the 26 needed for id 25.
            for (int i = 0; i < 38; i++) {
                if ((GameData.startTime & (1L << i)) != 0L) {
                    unlocked++;
                }
            }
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
        // The banner is bannerWidth by 42 pixels in 16x16 tiles, and edge tiles are cut. For
        // example, row 2 gets 42 - 32 = 10 rows.
        int colW = ((col + 1) * 16 <= bannerWidth) ? 16 : (bannerWidth - col * 16);
        int rowH = ((row + 1) * 16 <= 42) ? 16 : (42 - row * 16);

        // yellow with random alpha
        int color = 0xffff00 | (RandomUtil.random(10, 240) << 24);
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
        try {
            // The column count rounds up. Width 250 gives 15 + 1 = 16 columns. Three rows of 16
            // cover the height of 42.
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

    private static void drawGradient(Graphics g, int x, int y, int width, int height, int color1, int color2, int mode) {
        int a1 = (color1 >> 24) & 0xff, r1 = (color1 >> 16) & 0xff, g1 = (color1 >> 8) & 0xff, b1 = color1 & 0xff;
        int a2 = (color2 >> 24) & 0xff, r2 = (color2 >> 16) & 0xff, g2 = (color2 >> 8) & 0xff, b2 = color2 & 0xff;
        int a = a1 << 4, r = r1 << 4, gr = g1 << 4, b = b1 << 4;

        g.setClip(x, y, width, height);

        // Channels are kept with 4 fractional bits so small steps add up. For example, red 0 to
        // 255 over height 320 gives (255*16)/320 = 12 per row, about 0.75 of a level. Height must
        // be nonzero.
        int da = ((a2 - a1) << 4) / height;
        int dr = ((r2 - r1) << 4) / height;
        int dgr = ((g2 - g1) << 4) / height;
        int db = ((b2 - b1) << 4) / height;
        // Drawing goes in bands of 32 rows, so pixelRow must hold at least cacheSize*32 ints. Each
        // band is cacheSize wide and the clip cuts it to width.
        for (int i = y; i < y + height; i += 32) {
            // mode 1: 垂直渐变
            if (mode == 1) {
                // The step is added before the first row is written, so even the top row is one
                // step past color1.
                for (int k = 0; k < 32; k++) {
                    a += da;
                    r += dr;
                    gr += dgr;
                    b += db;
                    int totalColor = (((a >> 4) & 0xFF) << 24) | (((r >> 4) & 0xFF) << 16) | (((gr >> 4) & 0xFF) << 8) | (b >> 4) & 0xFF;
                    for (int m = 0; m < cacheSize; m++) {
                        pixelRow[m + k * cacheSize] = totalColor;
                    }
                }
            } else {
                for (int k = 0; k < 32; k++) {
                    if (k == 0) {
                        // For a horizontal gradient only the first row is computed. The other 31
                        // are copies of it.
                        for (int m = 0; m < cacheSize; m++) {
                            a += ((a2 - a1) << 4) / width;
                            r += ((r2 - r1) << 4) / width;
                            gr += ((g2 - g1) << 4) / width;
                            b += ((b2 - b1) << 4) / width;//水平渐变
                            pixelRow[m + k * cacheSize] = (((a >> 4) & 0xFF) << 24) | (((r >> 4) & 0xFF) << 16) | (((gr >> 4) & 0xFF) << 8) | (b >> 4) & 0xFF;
                        }
                    } else {
                        System.arraycopy(pixelRow, 0, pixelRow, k * cacheSize, cacheSize);//快速复制
                    }
                }
            }

            g.drawRGB(pixelRow, 0, cacheSize, x, i, cacheSize, 32, true);
        }
        // The clip is reset to the full screen, not to whatever it was before the call.
        g.setClip(0, 0, screenWidth, screenHeight);
    }


    /**
     * 在画布底部绘制导航标签
     */
    private static void drawFooter(Graphics g, String name, String money) {
        // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT. The text is white with a black outline.
        font.drawOutlinedString(g, name, 1, screenHeight - 1, 36, 16777215, 0);
        font.drawOutlinedString(g, money, screenWidth - 1, screenHeight - 1, 40, 16777215, 0);
    }

    /**
     * 绘制图像
     */
    public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
        // A null image is logged and skipped instead of throwing.
        if (img == null) System.out.println("img NULL");
        else g.drawImage(img, x, y, anchor);
    }

    /**
     * 绘制加载进度条
     */
    private static void drawLoading(Graphics g) {
        g.setColor(0);
        if (images[60] == null) getImage(60);
        drawImage(g, images[60], 10, 10, 0);
        g.setColor(0xFF0000);
        // Progress is index*100/size, so the bar is 0 to 100 pixels, matching the outline. For
        // example, index 3 of 12 gives 25. loadQueue must not be empty.
        g.fillRect(barX, barY, index * 100 / loadQueue.size(), 6);
        g.setColor(-1);
        g.drawRect(barX, barY, 100, 6);

        g.setColor(0xffffff);
        font.drawString(g, "载入中..." + (index * 100 / loadQueue.size()) + "%", screenWidth / 2, screenHeight - 30, Graphics.HCENTER | Graphics.TOP);
    }


    /**
     * 绘制滚动文字面板
     * a container for text and animated background
     */
    private static void drawScrollingText(Graphics g, String[] lines, int offsetX) {
        int top = screenHeight - 96;
        int width = screenWidth;
        // The visible area is 96 - 28 = 68 pixels tall.
        int height = screenHeight - top - 28;
        bottomPanel.layer.render(0, 0, 0, screenHeight - 102, 0);
        g.setColor(-1);
        g.setClip(0, top, width, height);
        for (int i = 0; i < lines.length; i++) {
            font.drawString(g, lines[i], (screenWidth + offsetX) >> 1, top + scrollMax + (ImageFont.cellSize + 1) * i, Graphics.TOP | Graphics.HCENTER);
        }
        // Scrolling starts 30 frames after resetScroll and only when the text is taller than the
        // visible area. It moves scrollSpeed pixels every second frame.
        if (frameCounter2 - animStart > 30 && lines.length * (ImageFont.cellSize + 1) > height) {
            if (frameCounter2 % 2 == 0) scrollMax -= scrollSpeed;
            // Once the last line has left the top, the text restarts from the bottom edge.
            if (scrollMax + lines.length * (ImageFont.cellSize + 1) < 0) scrollMax = height;
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * reset scrolling
     */
    public static void resetScroll() {
        animStart = frameCounter2;
        scrollMax = 0;
        scrollSpeed = 1;
    }


    /**
     * 显示下一段对话
     */
    private static void nextDialog() {
        try {
            if (dialogLines == null || dialogLines.length <= 0) {
                RandomUtil.log("#WARN: GameCanvas.nextDialog() - No content in outText");
                return;
            }

            if (optionLabels == null && dialogIndex == 0) {
                optionLabels = RandomUtil.wrapText(dialogLines[dialogIndex], screenWidth - 20);
            }
            // keyState is the first shown wrapped line. A page is two lines, so it first steps
            // through the wrapped lines of the current entry.
            if (keyState + 2 < optionLabels.length) {
                keyState += 2;
                return;
            }
            // Empty entries are skipped.
            while ((dialogIndex + 1) < dialogLines.length && "".equals(dialogLines[dialogIndex + 1])) {
                dialogIndex++;
            }
            if ((dialogIndex + 1) < dialogLines.length) {

                //show next text
                dialogIndex++;
                parseDialogTag();

                //rewrap text
                optionLabels = RandomUtil.wrapText(dialogLines[dialogIndex], screenWidth - 20);
                keyState = 0;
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
        // A leading "<side,name>" tag is removed. "R" before the comma, or a lone "R", in any
        // case, sets onRight.
        if ("".equals(dialogLines[dialogIndex])) return;
        int startTag = dialogLines[dialogIndex].indexOf("<");
        int endTag = dialogLines[dialogIndex].indexOf(">");
        if (startTag > -1 && endTag > -1 && startTag < endTag) {
            String tag = dialogLines[dialogIndex].substring(startTag + 1, endTag).trim();
            int posHalftagDot = tag.indexOf(",");
            dialogLines[dialogIndex] = dialogLines[dialogIndex].substring(endTag + 1);
            boolean onRight;
            if (posHalftagDot > 0) {
                onRight = "R".equals(tag.substring(0, posHalftagDot).trim().toUpperCase());
                tag = tag.substring(posHalftagDot + 1).trim();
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
        // The speaker name up to the first colon is removed, with the full-width colon tried
        // first. For example, "<R,x>Bob：Hi" becomes "Hi".
        int posDot = dialogLines[dialogIndex].indexOf("：");
        if (posDot < 0) posDot = dialogLines[dialogIndex].indexOf(":");
        if (posDot > -1) {
            String name = dialogLines[dialogIndex].substring(0, posDot);
            dialogLines[dialogIndex] = dialogLines[dialogIndex].substring(posDot + 1);
        }
    }


    /**
     * 清理对话信息
     */
    private static void clearDialog() {
        try {
            if (dialogLines != null) {
                for (int i = 0; i < dialogLines.length; i++) {
                    dialogLines[i] = null;
                }
                dialogLines = null;
            }

            if (optionLabels != null) {
                for (int i = 0; i < optionLabels.length; i++) {
                    optionLabels[i] = null;
                }
                optionLabels = null;
            }
            dialogIndex = 0;
            // keyState is the line offset used by nextDialog, so it is reset together with the
            // dialog.
            keyState = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void shutdown() {
        GameMidlet.quit();
    }


    public final void hideNotify() {
        // While busy is set, losing visibility does not stop the loop or the sound. The Back
        // command clears it.
        if (!busy) {
            running = false;
            SoundPlayer.stop();
            BattleScreen.frameStart = System.currentTimeMillis();
            if (screenId == 9) {
                setState(14);
                cursor2 = 0;
            }
        }
    }

    public final void showNotify() {
    }

    public final void keyPressed(int keyCode) {
        // Presses are only collected here. keyBits changes when updateKeys runs.
        keysPressedNow |= keyToBit(keyCode);
        // '#' also empties RandomUtil.inputText, besides setting its key bit.
        if (keyCode == 0x0023) RandomUtil.inputText = "";
    }

    public final void keyReleased(int keyCode) {
        keysReleasedNow |= keyToBit(keyCode);
    }

    public static void clearKeys() {
        keyBits = 0;
        keyOld = 0;
        keysPressedNow = 0;
        keyRepeat = 0;
        keysReleasedNow = 0;
    }

    private static void updateKeys() {
        // Presses and releases are applied one update late. Keys pressed during the previous
        // interval enter keyBits now and keys released then leave it now. A key pressed and
        // released within the same interval is added and removed in one step, so it never shows in
        // keyBits.
        keyBits |= keyOld;
        keyBits &= ~keyRepeat;

        keyOld = keysPressedNow;
        keyRepeat = keysReleasedNow;

        keysPressedNow = 0;
        keysReleasedNow = 0;
    }

    private static int keyToBit(int keyCode) {
        // Negative key codes are folded to positive, so -1 and 1 give the same bit.
        if (keyCode < 0) {
            keyCode = -keyCode;
        }
        // Codes 1 to 7 map to bits 10 to 16. A digit and its letter share one bit, '*'/'u' is bit
        // 18 and '#'/'j' is bit 19. Any other code gives 0 and is ignored.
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
        // The previous screen id is kept in cursor.
        cursor = screenId;
        screenId = id;
        // Keys are cleared so a key held on the old screen does not act on the new one.
        clearKeys();

        switch (id) {
            case 2:
                SoundPlayer.playLooped(3, -1);
                return;

            case 3:
                // These images are nulled when entering screen 3, so anything drawing them must
                // check for null.
                images[2] = null;
                images[57] = null;
                images[62] = null;
                SoundPlayer.playLooped(3, -1);
                return;

            case 5:
                delay = 25;
                break;

            case 9:
                SoundPlayer.playLooped(2, -1);
                return;

            case 10:
                BattleScreen.levelKind = 0;
                return;

            case 12:
                return;

            case 16:
                SoundPlayer.playLooped(0, -1);
                return;

            case 17:
                attackLevel = 0;
                defenseLevel = 0;
                exchangeOffset = 0;
                itemCursor = 0;
                healthLevel = 0;
                return;

            case 18:
                skillB = 0;
                pageIndex = 0;
                return;

            case 19:
                achievementIndex = 0;
                achievementSub = 0;
                return;

            case 21:
                BattleScreen.getInstance();
                BattleScreen.effectFrame = 0;
                return;

            case 24:
            case 25:
                helpPage = 0;
                BattleScreen.getInstance();
                BattleScreen.sprites[6] = new Animation(buttons[0], 0, 0);
                BattleScreen.getInstance();
                BattleScreen.sprites[6].setFrame(0);
                return;

            case 27:
                exitOption = 0;
                return;

            case 28:
                // A nonzero cardState is the error code set by commandAction and is kept for the
                // next screen. Only the success value 0 is turned into 6.
                if (GameMidlet.canvas.cardState == 0) {
                    GameMidlet.canvas.cardState = 6;
                    return;
                }
                break;

            case 29:
                // As with cardState, an error in cardSub is kept and only 0 becomes 3.
                if (GameMidlet.canvas.cardSub == 0) {
                    GameMidlet.canvas.cardSub = 3;
                    return;
                }
                break;

            case 30:
                choiceIndex = 0;
                return;

            case 32:
            case 33:
                GameMidlet.canvas.extraCooldown = 0;
                return;

            default:
                break;
        }

    }


    private void showLoginForm() {
        Item[] items = {accountField, loginPasswordField2};

        accountForm = new Form("登陆", items);
        accountForm.addCommand(loginCommand);

        accountForm.addCommand(backCommand);
        accountForm.setCommandListener(GameMidlet.canvas);
        GameMidlet.display.setCurrent(accountForm);
    }


    private void showRegisterForm() {
        // The register form always opens with empty fields. The login form keeps earlier entries.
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

    public final void commandAction(Command cmd, Displayable displayable) {

        if (cmd == registerCommand) {
            // Registration rules: account 2 to 10 chars (else 1), password 1 to 6 chars (else 3),
            // confirmation equal (else 2), password letters and digits only (else 3). 0 means
            // accepted.
            if (newAccountField == null || newAccountField.getString().length() < 2 || newAccountField.getString().length() > 10) {
                cardState = 1;
            } else if (loginPasswordField == null || loginPasswordField.getString().length() < 1 || loginPasswordField.getString().length() > 6) {
                cardState = 3;
            } else if (!loginPasswordField.getString().equals(confirmPasswordField.getString())) {
                cardState = 2;
            } else {
                String pwd = loginPasswordField.getString();
                // The password is lowercased only for the check, so upper-case letters pass. The
                // stored password keeps its case.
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
                    pendingText = newAccountField.getString();
                    password = loginPasswordField.getString();
                }
            }
            // The fields are reused by later forms, and a MIDP Item can belong to only one Form,
            // so they are detached here.
            accountForm.deleteAll();
            setState(28);
            GameMidlet.display.setCurrent(this);
        } else if (cmd == loginCommand) {
            // Login checks only the account length. The password is taken as entered, even empty.
            if (accountField == null || accountField.getString().length() < 2 || accountField.getString().length() > 10) {
                cardSub = 1;
            } else {
                cardSub = 0;
                pendingText = accountField.getString();
                password = loginPasswordField2.getString();
            }
            accountForm.deleteAll();
            setState(29);
            GameMidlet.display.setCurrent(this);
        } else if (cmd == backCommand) {
            accountForm.deleteAll();
            GameMidlet.display.setCurrent(this);
            busy = false;
        }
    }
}
