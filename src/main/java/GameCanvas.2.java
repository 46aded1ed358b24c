import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main canvas. It paints the screen chosen by screenId. As the Runnable it also runs the frame
 * loop that reads keys and calls handleInput and refresh. Almost all state is static and shared
 * with GameLogic and GameData.
 */
public final class GameCanvas extends Canvas implements Runnable, ImagePaths, InputListener, KeyHandler, CommandListener {
    /**
     * Default screen size. Every coordinate below is computed from these two fields.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static GameMidlet midlet;
    public static Thread gameThread;
    /**
     * false means paused. paint draws only the resume prompt, and run() waits for a key.
     */
    public static boolean running = true;
    public static Menu[] buttons = null;
    public static Image[] images = null;
    public static int cursor = 0;
    /**
     * Selects the branch of paint() that draws the frame.
     */
    public static int screenId = 0;
    public static byte gameMode = 0;
    public byte inputMode = 0;
    public static byte cardType;
    public static int cursor2;
    public static String[] menuItems;
    public static int cursorIndex;
    public static Animation menuPanel;
    public static String[] levelNames;
    public static byte[] actionCodes;
    public static int firstVisible;
    public static int levelIndex;
    /**
     * Vertical offset of the card description on screen 12. After the text scrolls out it restarts
     * at the window height.
     */
    public static int scrollMax;
    public static boolean exchangeConfirm;
    public static boolean challengeMode;
    public static byte attackLevel;
    public static byte defenseLevel;
    public static byte exchangeOffset;
    public static byte itemCursor;
    public static byte healthLevel;
    public static final int baseTick;
    /**
     * y of the first item description line on the item exchange page. The auto-scroll in paint
     * moves it.
     */
    public static int frameCounter;
    public static byte pageIndex;
    public static byte skillB;
    public static long startTime;
    public static long lastTime;
    public static long timeLimit;
    public static int challengeWins;
    public static byte achievementIndex;
    public static byte achievementScroll;
    public static final int lineHeight;
    public static Animation bottomPanel;
    public static Animation frameSprite;
    public static Animation bigFont;
    public static Animation hintPanel;
    public static Animation buttonPanel;
    public static Animation focusSprite;
    public static Animation barSprite;
    public static Animation downArrow;
    public static Animation arrowSprite;
    public static Animation badgeSprite;
    public static int categoryIndex;
    public static int colIndex;
    public static int cellIndex;
    /**
     * y of the first help line. paint clamps it to the scrollable range.
     */
    public static short delay;
    /**
     * Tick counter, advanced once per run() pass and reset to 0 at Integer.MAX_VALUE.
     */
    public static int frameCounter2;
    public static byte menuCursor;
    public static String[] mainMenuLabels;
    public static byte[] mainMenuCodes;
    public static boolean exitRequested;
    public static byte scrollSpeed;
    public static int animStart;
    public static ImageFont font;
    public static byte[][] cardLayouts;
    public static final int bannerWidth;
    public static int[] bannerPixels;
    public boolean optionPending = false;
    public static byte helpPage;
    public static byte choiceIndex;
    public String pendingText = "";
    public int progressCount = 0;
    public static byte exitOption;
    public byte cardState = 0;
    public byte cardSub = 0;
    public byte cardTier = 0;
    public String[] registerLabel = {"注册"};
    public String[] helpLines;
    public Image logoImage = null;
    public Image[] logoFrames;
    public Image footerImage = null;
    public Image lastImage;
    public Image bfImage = null;
    public static boolean introPending;
    public static boolean introRunning;
    public static int frameIndex;
    public static boolean menuActive;
    public int[] tempValues;
    public int[][] valueTable;
    public boolean initialized;
    /**
     * A nonzero value after updateKeys() resumes a paused game.
     */
    public static int keyBits;
    public String[] errorLines;

    /**
     * Paints one frame for the current screenId. Every exception is caught here, printed, and its
     * text kept in TextUtils.errorMessage. A failing screen therefore leaves a partly drawn frame
     * instead of throwing out of paint.
     */
    public final void paint(final Graphics graphics) {
        try {
            // running == false is the paused state. The screen goes black, with two red rules one
            // font cell above and below the middle and the resume prompt between them. Nothing
            // else is drawn.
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
            // The clip goes back to the full screen on every frame, because several screens narrow
            // it for scrolling text.
            graphics.setClip(0, 0, screenWidth, screenHeight);
            gfx.setColor(0);
            gfx.fillRect(0, 0, screenWidth, screenHeight);
            gfx.setFont(TextUtils.systemFont);

            // Menu.drawFrame calls take no Graphics argument. The context must therefore be passed
            // to Menu before any screen draws through buttons[].
            Menu.setGraphics(gfx);
            // Anchor values are the MIDP Graphics constants: 17 = HCENTER|TOP, 3 =
            // HCENTER|VCENTER, 33 = HCENTER|BOTTOM, 36 = LEFT|BOTTOM, 40 = RIGHT|BOTTOM, 20 =
            // LEFT|TOP. An anchor of 0 counts as TOP|LEFT for images.
            switch (screenId) {
                case 0:
                    // The start screen uses one state, in this order: introPending, then
                    // menuActive, then introRunning, then bfImage, then the wait text.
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
                        drawImage(gfx, footerImage, screenWidth >> 1, screenHeight, 33);
                    } else if (introRunning) {
                        drawLogoFrame(gfx);
                    } else if (bfImage != null) {
                        drawImage(gfx, bfImage, screenWidth >> 1, screenHeight >> 1, 3);
                    } else {
                        gfx.setColor(0);
                        gfx.fillRect(0, 0, screenWidth, screenHeight);
                        gfx.setColor(-1);
                        gfx.drawString("请稍等...", screenWidth / 2, screenHeight / 2, 17);
                    }
                    break;

                case 1: { // 开启音乐确认
                    final String[] confirmTxt = TextUtils.wrapText("是否打开音乐？", screenWidth - 10);
                    gfx.setColor(0);
                    gfx.fillRect(0, 0, screenWidth, screenHeight);
                    gfx.setColor(16777215);
                    for (int i = 0; i < confirmTxt.length; i++) {
                        // Lines are stacked around the middle at y = screenHeight/2 -
                        // (lineHeight/2)*n + lineHeight*i, and lineHeight/2 is truncated first.
                        // Example: lineHeight 18, two lines, height 320 gives y = 142 and 160.
                        TextUtils.drawText(gfx, confirmTxt[i], screenWidth / 2, screenHeight / 2 - lineHeight / 2 * confirmTxt.length + lineHeight * i, 16776960, 0);
                    }
                    drawFooter(gfx, "是", "否");
                    break;
                }

                case 2: { // Welcome/Splash screen
                    // The splash layers appear one at a time as frameCounter2 passes 2, 4 and 6.
                    if (frameCounter2 > 2) {
                        drawImage(gfx, images[57], 0, 0, 0);
                    }
                    if (frameCounter2 > 4) {
                        drawImage(gfx, images[62], screenWidth, screenHeight, 40);
                    }
                    if (frameCounter2 > 6) {
                        drawImage(gfx, images[2], 0, screenHeight, 36);
                    }
                    // From frame 17 on the screen flashes white. flash % 4 < 2 holds for flash 1,
                    // 4, 5, 8, 9 and so on, which is two frames out of every four after the first.
                    final int flash = frameCounter2 - 16;
                    if (flash > 0 && flash % 4 < 2) {
                        gfx.setColor(16777215);
                        gfx.fillRect(0, 0, screenWidth, screenHeight);
                    }
                    break;
                }

                case 3: { // 主菜单
                    drawImage(gfx, images[5], screenWidth / 2, screenHeight, 33);
                    final int rowY = screenHeight - 47;
                    // Only the entry under menuCursor is drawn. It is red when its code is 6 and
                    // white otherwise, with the two sprites at x 25 and screenWidth - 25 on either
                    // side.
                    if (mainMenuCodes[menuCursor] == 6) {
                        font.drawOutlinedString(gfx, mainMenuLabels[menuCursor], screenWidth >> 1, rowY, 3, 16711680, 0);
                    } else {
                        font.drawOutlinedString(gfx, mainMenuLabels[menuCursor], screenWidth >> 1, rowY, 3, 16777215, 0);
                    }
                    arrowSprite.drawFrame(gfx, 0, 25, rowY);
                    badgeSprite.drawFrame(gfx, 1, screenWidth - 25, rowY);
                    break;
                }

                case 4: // 音乐设置
                    gfx.setColor(475226);
                    gfx.fillRect(0, 0, screenWidth, screenHeight);
                    drawImage(gfx, images[4], screenWidth >> 1, 0, 17);
                    gfx.setColor(16711680);
                    buttons[14].drawFrame(7, 0, screenWidth >> 1, screenHeight >> 1, 0);
                    // The on/off label follows exitRequested.
                    font.drawOutlinedString(gfx, "音乐：" + (exitRequested ? "开" : "关"), screenWidth >> 1, screenHeight >> 1, 3, 16777215, 0);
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
                    // delay is the y of the first help line. It is clamped between 25, which puts
                    // the first line at the top of the window, and 25 - (lines - 4) * (cellSize +
                    // 1), which brings the last line into a four-line window. Example: 10 lines
                    // with cellSize 12 give a range of -53 to 25.
                    if (delay > 25) {
                        delay = 25;
                    } else if (delay < 25 - (helpLines.length - 4) * (font.cellSize + 1)) {
                        delay = (short)(25 - (helpLines.length - 4) * (font.cellSize + 1));
                    }

                    // The clip keeps 25 pixels free at the top and bottom for the title and
                    // arrows. Lines outside that band are cut off.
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
                    // The block is centered vertically at 19 pixels per line. Example: 5 lines on
                    // a 320-pixel screen give startY = (320 - 95) >> 1 = 112.
                    final int startY = (screenHeight - (phoneTxt.length + emailTxt.length) * 19) >> 1;

                    for (int j = 0; j < phoneTxt.length; j++) {
                        font.drawString(gfx, phoneTxt[j], screenWidth >> 1, startY + j * (font.cellSize + 1), 17);
                    }
                    for (int j = 0; j < emailTxt.length; j++) {
                        // These lines use the system font and lineHeight spacing, and start below
                        // the font-drawn block.
                        gfx.drawString(emailTxt[j], screenWidth >> 1, startY + phoneTxt.length * (font.cellSize + 1) + j * lineHeight, 17);
                    }
                    buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    break;
                }

                case 7: // 退出确认
                    gfx.setColor(16777215);
                    font.drawString(gfx, "是否退出游戏?", screenWidth / 2, screenHeight / 2, 33);
                    drawFooter(gfx, "是", "否");
                    break;

                case 8: // 加载中
                    drawLoading(gfx);
                    break;

                case 9:
                    GameLogic.getInstance().drawScreen(gfx);
                    break;

                case 10:
                    drawImage(gfx, images[4], screenWidth >> 1, 0, 17);
                    frameSprite.frame.drawFrame(0, 0, screenWidth >> 1, 0, 0);
                    // The focus box moves 32 pixels for each GameLogic.levelKind, starting at x
                    // 62. The description text id is 5 + levelKind.
                    focusSprite.setPosition(62 + GameLogic.levelKind * 32, 27);
                    focusSprite.draw(gfx);
                    drawScrollingText(gfx, TextUtils.wrapWithFont(font, TextUtils.getText(5 + GameLogic.levelKind, 0), screenWidth - 20), 0);
                    buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                    buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    break;

                case 11: {
                    drawImage(gfx, images[4], screenWidth >> 1, 0, 17);
                    frameSprite.frame.drawFrame(1 + categoryIndex, 0, screenWidth >> 1, 0, 0);
                    final Vector cachedNumbers = new Vector();
                    final Vector cachedStrings = new Vector();
                    // Builds the display order for this category. Ids with their checksumSeed bit
                    // set come first, each followed by id + 30 when its selectedMode bit is set.
                    // In category 3, ids 25-29 follow for each set bit of GameData.counter. Ids
                    // with a clear checksumSeed bit are appended last.
                    for (int i = 0; i < cardLayouts[categoryIndex].length; i++) {
                        final byte layoutId = cardLayouts[categoryIndex][i];
                        if ((GameData.checksumSeed & (1 << layoutId)) != 0) {
                            cachedNumbers.addElement(new Integer(layoutId));
                        } else {
                            cachedStrings.addElement(new Integer(layoutId));
                        }
                        if ((GameData.selectedMode & (1 << layoutId)) != 0) {
                            cachedNumbers.addElement(new Integer(layoutId + 30));
                        }
                    }
                    if (categoryIndex == 3) {
                        for (int i = 0; i < 5; i++) {
                            if ((GameData.counter & (1 << i)) != 0) {
                                cachedNumbers.addElement(new Integer(i + 25));
                            }
                        }
                    }
                    for (int i = 0; i < cachedStrings.size(); i++) {
                        cachedNumbers.addElement(cachedStrings.elementAt(i));
                    }
                    bigFont.setPosition(15, 56);
                    bigFont.draw(gfx);
                    hintPanel.setPosition(screenWidth - 15, 56);
                    hintPanel.draw(gfx);
                    // colIndex and cellIndex index this order, so they must stay below its size.
                    // Ids below 25 read battleTable[id], 25-29 read eventTable[id - 25], and 30
                    // and up read generalTable[id - 30]. Columns 3 and 4 of a row are description
                    // ids.
                    final int itemId = (Integer) cachedNumbers.elementAt(colIndex);
                    byte descA = 0;
                    byte descB = 0;
                    if (itemId < 25) {
                        descA = GameData.battleTable[itemId][3];
                        descB = GameData.battleTable[itemId][4];
                    } else if (itemId < 30) {
                        descA = GameData.eventTable[itemId - 25][3];
                        descB = GameData.eventTable[itemId - 25][4];
                    } else {
                        descA = GameData.generalTable[itemId - 30][3];
                        descB = GameData.generalTable[itemId - 30][4];
                    }
                    String abilityText = "";
                    // A negative description id means there is no text. The text id is 9 + id, and
                    // the second text joins the first after a newline.
                    if (descA >= 0) {
                        abilityText = TextUtils.getText(9 + descA, 0);
                    }
                    if (descB >= 0) {
                        abilityText = abilityText + "\n" + TextUtils.getText(9 + descB, 0);
                    }
                    drawScrollingText(gfx, TextUtils.wrapWithFont(font, abilityText, screenWidth - 60), 50);
                    byte cachedCardIds2 = 0;
                    int rowY = screenHeight - 80;
                    int atkValue = 0;
                    for (int col = 0; col < 1; col++) {
                        final int cardId;
                        // A locked entry shows images[95]. Ids 25 and up also get images[61] drawn
                        // 20 pixels to the right. The picture index is 65 + id, or 65 + id - 30
                        // for ids of 30 and up.
                        if ((cardId = (Integer) cachedNumbers.elementAt(cellIndex + col)) < 25) {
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
                        if (colIndex == cellIndex + col) {
                            buttonPanel.setPosition(15 + col * 46, rowY);
                        }
                    }
                    barSprite.setPosition(33, rowY + 37);
                    downArrow.setPosition(33, rowY);
                    barSprite.draw(gfx);
                    downArrow.draw(gfx);
                    // A battle id with a clear checksumSeed bit gets corner frame 8 on the bottom
                    // left instead of frame 3.
                    if (itemId < 25 && (GameData.checksumSeed & 1 << itemId) == 0) {
                        buttons[14].drawFrame(8, 0, 0, screenHeight, 0);
                        buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    } else {
                        buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                        buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    }
                    // tapCount selects the popup: 1 asks to confirm the cost, 2 reports too few
                    // points, 3 reports success, and 0 shows none.
                    if (gameMode == 2 && (GameData.checksumSeed & 1 << itemId) != 0) {
                        final int heroId = (Integer) cachedNumbers.elementAt(colIndex);
                        if (GameLogic.getInstance().tapCount != 0) {
                            bottomPanel.frame.drawFrame(0, 0, 0, screenHeight - 102, 0);
                            String[] msg = new String[0];
                            if (GameLogic.getInstance().tapCount == 1) {
                                StringBuffer buffer = new StringBuffer().append("需消耗战功点数");
                                GameLogic.getInstance();
                                // The upgrade cost is (GameLogic.heroLevels[heroId] + 1) * 100, so
                                // level 2 costs 300.
                                msg = TextUtils.wrapText(buffer.append((GameLogic.heroLevels[heroId] + 1) * 100).toString(), screenWidth - 20);
                                buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                                buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                            } else if (GameLogic.getInstance().tapCount == 2) {
                                msg = TextUtils.wrapText("您的战功点数不足", screenWidth - 20);
                                buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                            } else if (GameLogic.getInstance().tapCount == 3) {
                                msg = TextUtils.wrapText("兑换成功", screenWidth - 20);
                                buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                            }
                            gfx.setColor(65532);
                            for (int i = 0; i < msg.length; ++i) {
                                // Lines are centered on screenHeight - 67. An odd count anchors
                                // each line with VCENTER, so three lines at cellSize 12 sit at
                                // -13, 0 and +13. An even count anchors with TOP from
                                // -(n/2)(cellSize + 1), so two lines start 13 above the center and
                                // at the center.
                                if (msg.length % 2 == 0) {
                                    font.drawString(gfx, msg[i], screenWidth >> 1, screenHeight - 108 + 41 + (font.cellSize + 1) * (i - msg.length / 2), 17);
                                } else {
                                    font.drawString(gfx, msg[i], screenWidth >> 1, screenHeight - 108 + 41 + (font.cellSize + 1) * (i - msg.length / 2), 3);
                                }
                            }
                        }
                    } else if (GameLogic.getInstance().tapCount != 0) {
                        bottomPanel.frame.drawFrame(0, 0, 0, screenHeight - 102, 0);
                        String[] msg = new String[0];
                        if (GameLogic.getInstance().tapCount == 1) {
                            msg = TextUtils.wrapText(new StringBuffer().append("该武将尚未开启，需消耗战功1500开启武将").append(GameData.heroNames[itemId]).toString(), screenWidth - 20);
                            buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                            buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                        } else if (GameLogic.getInstance().tapCount == 2) {
                            msg = TextUtils.wrapText("您的战功点数不足", screenWidth - 20);
                            buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                        } else if (GameLogic.getInstance().tapCount == 3) {
                            msg = TextUtils.wrapText("兑换成功", screenWidth - 20);
                            buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                        }
                        gfx.setColor(65532);
                        for (int i = 0; i < msg.length; ++i) {
                            if (msg.length % 2 == 0) {
                                // This copy steps by cellSize alone, without the extra pixel used
                                // in the gameMode 2 branch.
                                font.drawString(gfx, msg[i], screenWidth >> 1, screenHeight - 108 + 41 + font.cellSize * (i - msg.length / 2), 17);
                            } else {
                                font.drawString(gfx, msg[i], screenWidth >> 1, screenHeight - 108 + 41 + font.cellSize * (i - msg.length / 2), 3);
                            }
                        }
                    }
                    break;
                }

                case 12: {
                    gfx.setColor(5251337);
                    gfx.fillRect(0, 0, screenWidth, screenHeight);
                    final int[] bounds = new int[4];
                    // computeBounds fills left, top, right, bottom, so width and height are
                    // differences of those values. The card is drawn 5 pixels from the left edge
                    // and centered vertically.
                    buttons[6].computeBounds(bounds, 0, cardType, screenWidth / 2, screenHeight / 2, 0);
                    final int cardWidth = bounds[2] - bounds[0];
                    final int cardHeight = bounds[3] - bounds[1];
                    buttons[6].drawFrame(0, cardType, 5, screenHeight / 2 - cardHeight / 2, 0);
                    barSprite.setPosition(5 + cardWidth / 2, screenHeight / 2 + cardHeight / 2 + 3);
                    downArrow.setPosition(5 + cardWidth / 2, screenHeight / 2 - cardHeight / 2 - 3);
                    barSprite.draw(gfx);
                    downArrow.draw(gfx);
                    gfx.setColor(16777215);
                    // cardType 0-2 is titled basic card, 3-14 trick card, and 15 and up equipment
                    // card. The description text id is 59 + cardType.
                    if (cardType < 3) {
                        font.drawString(gfx, "基本牌", screenWidth / 2, 3, 17);
                    } else if (cardType < 15) {
                        font.drawString(gfx, "锦囊牌", screenWidth / 2, 3, 17);
                    } else {
                        font.drawString(gfx, "装备牌", screenWidth / 2, 3, 17);
                    }
                    final String[] descLines = TextUtils.wrapWithFontAndSeparator(font, TextUtils.getText(59 + cardType, 0), "^", screenWidth - (8 + cardWidth));
                    final int textX = 8 + cardWidth;
                    final int textY = 6 + (font.cellSize + 1);
                    final int textWidth = screenWidth - (8 + cardWidth);
                    final int textHeight = screenHeight - (6 + (font.cellSize + 1)) - 25;
                    gfx.setColor(-1);
                    gfx.setClip(textX, textY, textWidth, textHeight);
                    for (int i = 0; i < descLines.length; ++i) {
                        // + binds tighter than >>, so x = (screenWidth + textX) / 2, the middle of
                        // the column right of the card. Example: a 240-pixel screen and a 60-pixel
                        // card give textX 68 and x 154.
                        font.drawString(gfx, descLines[i], screenWidth + textX >> 1, textY + scrollMax + (font.cellSize + 1) * i, 17);
                    }
                    // Auto-scroll starts only after 30 frames since animStart, and only when the
                    // text is taller than the window. It then moves scrollSpeed pixels every
                    // second frame. Once the last line has passed above the window top, scrollMax
                    // restarts at textHeight, so the text comes back in from the bottom.
                    if (frameCounter2 - animStart > 30 && descLines.length * (font.cellSize + 1) > textHeight) {
                        if (frameCounter2 % 2 == 0) {
                            scrollMax -= scrollSpeed;
                        }
                        if (scrollMax + descLines.length * (font.cellSize + 1) < 0) {
                            scrollMax = textHeight;
                        }
                    }
                    gfx.setClip(0, 0, screenWidth, screenHeight);
                    buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    break;
                }
                case 14: {
                    GameLogic.getInstance().drawScreen(gfx);
                    // Pause menu drawn over the game screen. Rows are 32 pixels apart starting at
                    // y 30, and the row at cursor2 uses images[0].
                    for (int j = 0; j < menuItems.length; ++j) {
                        if (j == cursor2) {
                            drawImage(gfx, images[0], 60, 30 + j * 32, 3);
                        } else {
                            buttons[14].drawFrame(7, 0, 60, 30 + j * 32, 0);
                        }
                        font.drawOutlinedString(gfx, menuItems[j], 60, 30 + j * 32, 3, -1, 0);
                    }
                    // optionPending adds the give-up confirmation popup.
                    if (optionPending) {
                        bottomPanel.frame.drawFrame(0, 0, 0, screenHeight - 102, 0);
                        final String[] confirmLines = TextUtils.wrapWithFont(font, "确定放弃游戏吗？", screenWidth - 40);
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
                case 16: {
                    gfx.setColor(475226);
                    gfx.fillRect(0, 0, screenWidth, screenHeight);
                    drawImage(gfx, images[4], screenWidth >> 1, 0, 17);
                    int iconWidth = 0;
                    for (int row = 0; row < 5; row++) {
                        final int index;
                        // Ten entries in a ring, five of them visible. The +10 keeps the index
                        // non-negative for firstVisible down to -10. Example: firstVisible 8 shows
                        // 8, 9, 0, 1, 2.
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
                    barSprite.setPosition(screenWidth >> 1, 183);
                    downArrow.setPosition(screenWidth >> 1, 40 - 17);
                    barSprite.draw(gfx);
                    downArrow.draw(gfx);
                    bottomPanel.frame.drawFrame(0, 0, 0, screenHeight - 102, 0);
                    // The hint text id is 207 + the action code. Locked actions use 203-206
                    // instead: action 1 until GameLogic.tutorialPassed, actions 2 and 3 while bit
                    // 2 or bit 3 of GameData.columnIndex is clear, and action 8 while both hidden
                    // flags are 0.
                    int msgId = 207 + actionCodes[levelIndex];
                    switch (actionCodes[levelIndex]) {
                        case 1:
                            if (!GameLogic.tutorialPassed) {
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
                            if (GameLogic.hiddenHeroFlags == 0 && GameLogic.hiddenCardFlags == 0) {
                                msgId = 206;
                            }
                            break;
                    }
                    String[] msg3 = TextUtils.wrapText(TextUtils.getText(msgId, 0), screenWidth - 20);
                    gfx.setColor(-1);
                    final byte action = actionCodes[levelIndex];
                    // challengeMode turns the hint into a purchase prompt. The price is
                    // GameData.ownedCounts[2] for action 2, and ownedCounts[3] for action 3 when
                    // inputMode is 2.
                    if (challengeMode) {
                        gfx.setColor(65532);
                        if (action == 2) {
                            msg3 = TextUtils.wrapText(new StringBuffer().append("开启挑战模式需拥有挑战书，购买挑战书需消耗战功点数").append(GameData.ownedCounts[2]).append("，是否直接购买？").toString(), screenWidth - 20);
                        } else if (action == 3) {
                            if (inputMode == 1) {
                                msg3 = TextUtils.wrapText("您的武将尚未全部开启，是否转到战功界面兑换武将？", screenWidth - 20);
                            } else if (inputMode == 2) {
                                msg3 = TextUtils.wrapText(new StringBuffer().append("开启极限模式需拥有邀请函，购买挑战书需消耗战功点数").append(GameData.ownedCounts[3]).append("，是否直接购买？").toString(), screenWidth - 20);
                            }
                        }
                    } else if (action == 3 && GameLogic.getInstance().tapCount != 0) {
                        gfx.setColor(65532);
                        if (GameLogic.getInstance().tapCount == 1) {
                            // The continue cost is (streak + 1) * 50, so streak 3 costs 200.
                            msg3 = TextUtils.wrapText(new StringBuffer().append("需要消耗战功点数").append((GameData.streak + 1) * 50).toString(), screenWidth - 20);
                        }
                    } else if (action == 8 && GameLogic.getInstance().tapCount == 1) {
                        gfx.setColor(65532);
                        msg3 = TextUtils.wrapText("您尚未获得隐藏武将。挑战模式和极限模式中可开启隐藏武将。", screenWidth - 20);
                    } else if (action == 9) {
                        if (GameLogic.getInstance().tapCount == 1) {
                            gfx.setColor(65532);
                            msg3 = TextUtils.wrapText("确定要清空存档吗？", screenWidth - 20);
                        } else if (GameLogic.getInstance().tapCount == 3) {
                            gfx.setColor(65532);
                            msg3 = TextUtils.wrapText("存档清空完毕", screenWidth - 20);
                        }
                    } else if (action == 1 && GameLogic.getInstance().tapCount == 1) {
                        gfx.setColor(65532);
                        msg3 = TextUtils.wrapText("请先通过教学关卡", screenWidth - 20);
                    }
                    // For notice popups only the bottom-right label is drawn: tapCount 1 for
                    // actions 1 and 8, tapCount 3 for action 9, and tapCount 2 for too few points.
                    // Every other case draws both labels.
                    if (action == 8) {
                        if (GameLogic.getInstance().tapCount == 1) {
                            buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                        } else {
                            buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                            buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                        }
                    } else if (action == 1) {
                        if (GameLogic.getInstance().tapCount == 1) {
                            buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                        } else {
                            buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                            buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                        }
                    } else if (action == 9) {
                        if (GameLogic.getInstance().tapCount == 3) {
                            buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                        } else {
                            buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                            buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                        }
                    } else if (GameLogic.getInstance().tapCount == 2) {
                        msg3 = TextUtils.wrapText("您的战功点数不足", screenWidth - 20);
                        buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    } else {
                        buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                        buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    }
                    drawScrollingText(gfx, msg3, 0);
                    break;
                }
                case 17: { // 武将界面
                    gfx.setColor(475226);
                    gfx.fillRect(0, 0, screenWidth, screenHeight);
                    drawImage(gfx, images[4], screenWidth >> 1, 0, 17);
                    final int width = images[65].getWidth();
                    final int height = images[65].getHeight();
                    final int boxWidth = screenWidth - 10;
                    bigFont.setPosition(40, 3 + (font.cellSize + 1) / 2);
                    hintPanel.setPosition(screenWidth - 40, 3 + (font.cellSize + 1) / 2);
                    bigFont.draw(gfx);
                    hintPanel.draw(gfx);
                    switch (attackLevel) {
                        case 0: { // 武将兑换
                            font.drawOutlinedString(gfx, "武将兑换", screenWidth / 2, 3, 17, 0, 16777215);
                            final Vector v = new Vector();
                            int row = 0;
                            for (int j = 0; j < 25; ++j) {
                                // Keeps ids 0-24 whose bit is clear in the constant mask. The
                                // result is the exchange ring.
                                if ((~0x1d8c9 & 1 << j) != 0) {
                                    v.addElement(new Integer(j));
                                }
                            }
                            for (row = 0; row < 3; ++row) {
                                // Three visible rows over a ring of v. Adding v.size() keeps the
                                // index non-negative for exchangeOffset down to -size.
                                // defenseLevel is a position in v, not a hero id.
                                final int index = (row + exchangeOffset + v.size()) % v.size();
                                final int heroId = (Integer) v.elementAt(index);
                                if (index == defenseLevel) {
                                    gfx.setColor(5139498);
                                    buttonPanel.setPosition(1, 40 + row * height - 3);
                                } else {
                                    gfx.setColor(7101226);
                                }
                                // Each row is a 26-pixel bar centered in the height of images[65],
                                // and its text is centered in the bar.
                                gfx.fillRect(10, 40 + row * height + (height - 26) / 2, boxWidth, 26);
                                gfx.setColor(16777215);
                                gfx.drawRect(10, 40 + row * height + (height - 26) / 2, boxWidth, 25);
                                drawImage(gfx, images[65 + heroId], 4, 40 + row * height, 0);
                                gfx.setColor(16776960);
                                font.drawString(gfx, "需战功点数1500", 10 + width, 40 + row * height + (height - 26) / 2 + (26 - font.cellSize) / 2, 20);
                            }
                            barSprite.setPosition(screenWidth >> 1, 40 + height * 3 - 2);
                            downArrow.setPosition(screenWidth >> 1, 40);
                            barSprite.draw(gfx);
                            downArrow.draw(gfx);
                            buttonPanel.draw(gfx);
                            bottomPanel.frame.drawFrame(0, 0, 0, screenHeight - 102, 0);
                            gfx.setColor(16776960);
                            // A set checksumSeed bit means owned. The panel then says bought;
                            // otherwise it shows the point total GameData.roundIndex.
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
                            if (exchangeConfirm) {
                                bottomPanel.frame.drawFrame(0, 0, 0, screenHeight - 102, 0);
                                String[] msg12 = new String[0];
                                if (GameLogic.getInstance().tapCount == 1) {
                                    msg12 = TextUtils.wrapText("是否兑换？", screenWidth - 20);
                                    buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                                    buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                                } else if (GameLogic.getInstance().tapCount == 2) {
                                    msg12 = TextUtils.wrapText("您的战功点数不足", screenWidth - 20);
                                    buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                                }
                                gfx.setColor(65532);
                                for (int l = 0; l < msg12.length; ++l) {
                                    font.drawString(gfx, msg12[l], screenWidth >> 1, screenHeight - 102 + 10 + (font.cellSize + 1) * l, 17);
                                }
                            }
                            break;
                        }
                        case 1: { // 道具兑换
                            font.drawOutlinedString(gfx, "道具兑换", screenWidth / 2, 3, 17, 0, 16777215);
                            for (int j = 0; j < 3; ++j) {
                                // Twenty items in a ring, three of them visible. itemCursor is the
                                // selected item, and its bit in GameData.columnIndex marks it as
                                // bought.
                                final int index = (j + healthLevel + 20) % 20;
                                if (index == itemCursor) {
                                    gfx.setColor(5139498);
                                    buttonPanel.setPosition(5, 40 + j * height + 2);
                                } else {
                                    gfx.setColor(7101226);
                                }
                                gfx.fillRect(0, 40 + j * height + (height - 26) / 2, screenWidth, 26);
                                gfx.setColor(16777215);
                                gfx.drawRect(0, 40 + j * height + (height - 26) / 2, screenWidth - 1, 25);
                                gfx.setColor(16776960);
                                font.drawString(gfx, new StringBuffer().append(GameData.itemNames[index]).append(GameData.ownedCounts[index]).toString(), screenWidth / 2, 40 + j * height + (height - 26) / 2 + (26 - font.cellSize) / 2, 17);
                            }
                            barSprite.setPosition(screenWidth >> 1, 40 + height * 3 - 2);
                            downArrow.setPosition(screenWidth >> 1, 40);
                            barSprite.draw(gfx);
                            downArrow.draw(gfx);
                            bottomPanel.frame.drawFrame(0, 0, 0, screenHeight - 102, 0);
                            gfx.setColor(16776960);
                            if ((GameData.columnIndex & 1 << itemCursor) != 0x0) {
                                font.drawString(gfx, "已购买", screenWidth / 2, screenHeight - 102 + 4, 17);
                            } else {
                                font.drawString(gfx, new StringBuffer().append("战功点数：").append(GameData.roundIndex).toString(), screenWidth / 2, baseTick, 17);
                            }
                            final int clipTop = baseTick + (font.cellSize + 1);
                            final int clipWidth = screenWidth;
                            gfx.setClip(0, clipTop, clipWidth, 50);
                            final String[] descLines = TextUtils.wrapWithFont(font, GameData.itemDescriptions[itemCursor], screenWidth - 20);
                            for (int m = 0; m < descLines.length; ++m) {
                                // The window is 50 pixels high and starts one font row below
                                // baseTick. Scrolling begins 30 frames after animStart, and only
                                // for text taller than 50. The text restarts at clipTop + 50, just
                                // below the window.
                                font.drawString(gfx, descLines[m], screenWidth >> 1, frameCounter + m * (font.cellSize + 1), 17);
                            }
                            if (frameCounter2 - animStart > 30 && descLines.length * (font.cellSize + 1) > 50) {
                                frameCounter -= scrollSpeed;
                                if (frameCounter + descLines.length * (font.cellSize + 1) < baseTick) {
                                    frameCounter = clipTop + 50;
                                }
                            }
                            gfx.setClip(0, 0, screenWidth, screenHeight);
                            if ((GameData.columnIndex & 1 << itemCursor) != 0x0) {
                                buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                            } else {
                                buttons[14].drawFrame(8, 0, 0, screenHeight, 0);
                                buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                            }
                            if (challengeMode) {
                                bottomPanel.frame.drawFrame(0, 0, 0, screenHeight - 102, 0);
                                String[] msg13 = new String[0];
                                if (GameLogic.getInstance().tapCount == 1) {
                                    msg13 = TextUtils.wrapText("是否兑换？", screenWidth - 20);
                                    buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                                    buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                                } else if (GameLogic.getInstance().tapCount == 2) {
                                    msg13 = TextUtils.wrapText("您的战功点数不足", screenWidth - 20);
                                    buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                                } else if (GameLogic.getInstance().tapCount == 3) {
                                    String resultText = "购买成功！";
                                    if (itemCursor == 0) {
                                        resultText = new StringBuffer().append(resultText).append("^中奖战功点数：").append(GameLogic.prizePoints).toString();
                                    } else if (itemCursor == 1) {
                                        if (GameLogic.bonusType == 0) {
                                            // The percent shown is bonusValue - 10, so a
                                            // bonusValue of 25 shows 15%.
                                            resultText = new StringBuffer().append(resultText).append("下次胜利时，获得战功点数增加").append(GameLogic.bonusValue - 10).append("%").toString();
                                        } else if (GameLogic.bonusType == 1) {
                                            resultText = new StringBuffer().append(resultText).append("下次胜利时，获得额外奖励增加").append(GameLogic.bonusValue - 10).append("%").toString();
                                        }
                                    }
                                    msg13 = TextUtils.wrapWithSeparator(resultText, "^", screenWidth - 20);
                                    buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                                }
                                gfx.setColor(65532);
                                for (int i1 = 0; i1 < msg13.length; ++i1) {
                                    font.drawString(gfx, msg13[i1], screenWidth >> 1, screenHeight - 102 + 10 + (font.cellSize + 1) * i1, 17);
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
                    final int barAreaWidth = screenWidth;
                    final int panelY = screenHeight - 102;
                    final int barWidth = screenWidth - 40;
                    final String[] statNames = {"游戏时间", "战功点数", "总胜利次数", "总游戏次数", "单局最短胜利时间", "单局最高战功点数", "挑战模式成功次数", "武将开启度", "成就完成度", "道具兑换度", "极限模式最高完成度", "隐藏武将开启度"};
                    gfx.setColor(16776960);
                    for (int i2 = 0; i2 < 5; ++i2) {
                        final int statIndex;
                        // Twelve stats in a ring of five rows. The +12 keeps the index
                        // non-negative.
                        if ((statIndex = (i2 + skillB + 12) % 12) == pageIndex) {
                            gfx.setColor(5139498);
                        } else {
                            gfx.setColor(7101226);
                        }
                        gfx.fillRect(screenWidth / 2 - barAreaWidth / 2, 25 + i2 * 30 + 12, barAreaWidth, 25);
                        if (statIndex == pageIndex) {
                            gfx.setColor(65442);
                        } else {
                            gfx.setColor(16768512);
                        }
                        font.drawString(gfx, statNames[statIndex], screenWidth / 2, 25 + i2 * 30 + 25, 3);
                    }
                    barSprite.setPosition(screenWidth >> 1, 182);
                    downArrow.setPosition(screenWidth >> 1, 25 + 12);
                    barSprite.draw(gfx);
                    downArrow.draw(gfx);
                    bottomPanel.frame.drawFrame(0, 0, 0, panelY, 0);
                    gfx.setColor(65442);
                    switch (pageIndex) {
                        case 0:
                            // Play time is the time since startTime plus the stored lastTime.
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
                            font.drawString(gfx, new StringBuffer().append(TextUtils.formatTime(timeLimit)).append("").toString(), screenWidth / 2, panelY + 40, 3);
                            break;
                        case 5:
                            font.drawString(gfx, new StringBuffer().append(GameData.bestScore[0]).append("").toString(), screenWidth / 2, panelY + 40, 3);
                            break;
                        case 6:
                            font.drawString(gfx, new StringBuffer().append(challengeWins).append("").toString(), screenWidth / 2, panelY + 40, 3);
                            break;
                        case 7:
                            // Hero completion counts the set bits 0-24 of checksumSeed out of 25.
                            // The percent uses integer division: 7 heroes show 28% and fill 56
                            // pixels of a 200-pixel bar.
                            int heroCount = 0;
                            for (int j = 0; j < 25; ++j) {
                                if ((GameData.checksumSeed & 1 << j) != 0x0) {
                                    ++heroCount;
                                }
                            }
                            if (heroCount < 25) {
                                gfx.setColor(-1);
                                // screenWidth - barWidth >> 1 means (screenWidth - barWidth) / 2.
                                // Since barWidth is screenWidth - 40, that is 20 pixels at any
                                // width.
                                gfx.fillRect(screenWidth - barWidth >> 1, panelY + 40, barWidth, 6);
                                gfx.setColor(16711680);
                            } else {
                                gfx.setColor(-1);
                                gfx.fillRect(screenWidth - barWidth >> 1, panelY + 40, barWidth, 6);
                                // A full bar switches color on every frame.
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
                            font.drawOutlinedString(gfx, new StringBuffer().append(heroCount * 100 / 25).append("%").toString(), screenWidth >> 1, panelY + 40 - (font.cellSize + 1), 3, 0, 16776960);
                            break;
                        case 8:
                            int achievementCount = 0;
                            // Achievements are bits 0-37 of the long GameData.startTime. Shifting
                            // the long keeps bits 32-37 in range. Example: 19 bits set show 50%.
                            for (int j = 0; j < 38; ++j) {
                                if ((GameData.startTime >> j & 1L) != 0x0L) {
                                    ++achievementCount;
                                }
                            }
                            if (achievementCount < 38) {
                                gfx.setColor(-1);
                                gfx.fillRect(screenWidth - barWidth >> 1, panelY + 40, barWidth, 6);
                                gfx.setColor(16711680);
                                gfx.fillRect(screenWidth - barWidth >> 1, panelY + 40, barWidth * achievementCount / 38, 6);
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
                            font.drawOutlinedString(gfx, new StringBuffer().append(achievementCount * 100 / 38).append("%").toString(), screenWidth >> 1, panelY + 40 - (font.cellSize + 1), 3, 0, 16776960);
                            break;
                        case 9:
                            int itemCount = 0;
                            // Item completion counts the set bits 0-19 of GameData.rowIndex out of
                            // 20.
                            for (int j = 0; j < 20; ++j) {
                                if ((GameData.rowIndex & 1 << j) != 0x0) {
                                    ++itemCount;
                                }
                            }
                            if (itemCount < 20) {
                                gfx.setColor(-1);
                                gfx.fillRect(screenWidth - barWidth >> 1, panelY + 40, barWidth, 6);
                                gfx.setColor(-1);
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
                            // The streak is measured against 50. At 50 or more the bar is full and
                            // flashes, and the percent text is not capped: a streak of 60 shows
                            // 120%.
                            if (GameData.streak < 50) {
                                gfx.setColor(-1);
                                gfx.fillRect(screenWidth - barWidth >> 1, panelY + 40, barWidth, 6);
                                gfx.setColor(-1);
                                gfx.fillRect(screenWidth - barWidth >> 1, panelY + 40, barWidth * GameData.streak / 50, 6);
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
                            font.drawOutlinedString(gfx, new StringBuffer().append(GameData.streak * 100 / 50).append("%").toString(), screenWidth >> 1, panelY + 40 - (font.cellSize + 1), 3, 0, 16776960);
                            break;
                        case 11:
                            int hiddenCount = 0;
                            // Hidden completion counts one selectedMode bit per hero name and one
                            // counter bit per faction name, out of the sum of both table lengths.
                            for (int j = 0; j < GameData.heroNames.length; ++j) {
                                if ((GameData.selectedMode >> j & 0x1) != 0x0) {
                                    ++hiddenCount;
                                }
                            }
                            for (int j = 0; j < GameData.factionNames.length; ++j) {
                                if ((GameData.counter >> j & 0x1) != 0x0) {
                                    ++hiddenCount;
                                }
                            }
                            if (hiddenCount < GameData.heroNames.length + GameData.factionNames.length) {
                                gfx.setColor(-1);
                                gfx.fillRect(screenWidth - barWidth >> 1, panelY + 40, barWidth, 6);
                                gfx.setColor(-1);
                                gfx.fillRect(screenWidth - barWidth >> 1, panelY + 40, barWidth * hiddenCount / (GameData.heroNames.length + GameData.factionNames.length), 6);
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
                            font.drawOutlinedString(gfx, new StringBuffer().append(hiddenCount * 100 / (GameData.heroNames.length + GameData.factionNames.length)).append("%").toString(), screenWidth >> 1, panelY + 40 - (font.cellSize + 1), 3, 0, 16776960);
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
                    buttons[8].computeBounds(bounds, 1, 0, 0, titleBottom, 0);
                    for (int row = 0; row < 4; ++row) {
                        // Four achievements in a 2x2 grid, at x = w/4 + w/2*(row % 2) and y =
                        // titleBottom + 30 + 35*(row / 2). At a width of 240 the columns sit at 60
                        // and 180.
                        final int achievement = (row + achievementScroll + GameData.achievementTable.length) % GameData.achievementTable.length;
                        buttons[5].drawFrame(5, 0, screenWidth / 4 + screenWidth / 2 * (row % 2), titleBottom + 30 + 35 * (row / 2), 0);
                        if (achievement == achievementIndex) {
                            buttons[5].drawFrame(6, 0, screenWidth / 4 + screenWidth / 2 * (row % 2), titleBottom + 30 + 35 * (row / 2), 0);
                        }
                        font.drawOutlinedString(gfx, GameData.achievementTable[achievement][0], screenWidth / 4 + screenWidth / 2 * (row % 2), titleBottom + 30 + 35 * (row / 2), 3, 0, 16777215);
                        // A set bit in GameData.startTime marks the achievement as done and adds a
                        // mark 25 pixels right and 10 pixels up.
                        if ((GameData.startTime & 1 << achievement) != 0x0L) {
                            buttons[5].drawFrame(7, 0, screenWidth / 4 + screenWidth / 2 * (row % 2) + 25, titleBottom + 30 + 35 * (row / 2) - 10, 0);
                        }
                    }
                    barSprite.setPosition(screenWidth >> 1, bounds[3] - 15);
                    downArrow.setPosition(screenWidth >> 1, titleBottom + 15);
                    barSprite.draw(gfx);
                    downArrow.draw(gfx);
                    final int textY = bounds[3] + 25;
                    final String[] lines;
                    // The reward and the description are joined with ^ as a forced line break. If
                    // wrapping gives only one line, just the description is drawn.
                    if ((lines = TextUtils.wrapWithSeparator(new StringBuffer().append("战功点数：").append(GameData.achievementRewards[achievementIndex]).append("^").append(GameData.achievementTable[achievementIndex][1]).toString(), "^", screenWidth - 20)).length <= 1) {
                        font.drawOutlinedString(gfx, GameData.achievementTable[achievementIndex][1], screenWidth / 2, textY - 40 + bounds[3] / 2, 3, 0, 16777215);
                    } else {
                        for (int i3 = 0; i3 < lines.length; ++i3) {
                            font.drawOutlinedString(gfx, lines[i3], screenWidth / 2, textY - 46 + bounds[3] / 2 - font.cellSize / 2 + i3 * font.cellSize, 3, 0, 16777215);
                        }
                    }
                    buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    break;
                }
                case 20: {
                    int descB;
                    int descA = descB = 0;
                    drawImage(gfx, images[4], screenWidth >> 1, 0, 17);
                    frameSprite.frame.drawFrame(1 + categoryIndex, 0, screenWidth >> 1, 0, 0);
                    // Lists every id in the category, owned or not. In category 3, event ids are
                    // appended starting at battleTable.length.
                    final Vector<Integer> cards = new Vector<Integer>();
                    for (int j = 0; j < cardLayouts[categoryIndex].length; ++j) {
                        final byte layoutId = cardLayouts[categoryIndex][j];
                        cards.addElement(new Integer(layoutId));
                    }
                    if (categoryIndex == 3) {
                        for (int k = 0; k < GameData.eventTable.length; ++k) {
                            cards.addElement(new Integer(k + GameData.battleTable.length));
                        }
                    }
                    bigFont.setPosition(15, 56);
                    bigFont.draw(gfx);
                    hintPanel.setPosition(screenWidth - 15, 56);
                    hintPanel.draw(gfx);
                    int intValue = cards.elementAt(colIndex);
                    // Ids below 25 move up by 30, so they are read from generalTable and checked
                    // against selectedMode.
                    if (intValue < 25) {
                        intValue += 30;
                    }
                    if (intValue < 25) {
                        descA = GameData.battleTable[intValue][3];
                        descB = GameData.battleTable[intValue][4];
                    } else if (intValue < 30) {
                        descA = GameData.eventTable[intValue - 25][3];
                        descB = GameData.eventTable[intValue - 25][4];
                    } else {
                        descA = GameData.generalTable[intValue - 30][3];
                        descB = GameData.generalTable[intValue - 30][4];
                    }
                    // An entry with a clear unlock bit shows no description, because both ids
                    // become -1.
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
                    drawScrollingText(gfx, TextUtils.wrapWithFont(font, str, screenWidth - 60), 50);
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
                        if (colIndex == cellIndex + col) {
                            buttonPanel.setPosition(15 + col * 46, rowY);
                        }
                    }
                    barSprite.setPosition(33, rowY + 37);
                    downArrow.setPosition(33, rowY);
                    barSprite.draw(gfx);
                    downArrow.draw(gfx);
                    buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    break;
                }
                case 21: { // Difficulty selection
                    gfx.setColor(475226);
                    gfx.fillRect(0, 0, screenWidth, screenHeight);
                    drawImage(gfx, images[4], screenWidth >> 1, 0, 17);
                    final String[] levels = {"初级", "高级"};
                    // levels.length / 2 * 32 is 32, so the rows sit at screenHeight/2 - 32 and
                    // screenHeight/2. GameLogic.effectFrame picks the highlighted row.
                    int startY = screenHeight / 2 - levels.length / 2 * 32;
                    gfx.setColor(16776960);
                    for (int ii = 0; ii < levels.length; ii++) {
                        GameLogic.getInstance();
                        if (ii == GameLogic.effectFrame) {
                            drawImage(gfx, images[0], (screenWidth >> 1), startY + ii * 32, 3);
                            font.drawOutlinedString(gfx, levels[ii], screenWidth >> 1, startY + ii * 32, 3, 0, 16776960);
                        } else {
                            buttons[14].drawFrame(7, 0, (screenWidth >> 1), screenHeight / 2 - levels.length / 2 * 32 + ii * 32, 0);
                            font.drawOutlinedString(gfx, levels[ii], screenWidth >> 1, startY + ii * 32, 3, -1, 0);
                        }
                    }
                    buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                    buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    break;
                }
                case 23: {
                    drawImage(gfx, images[4], screenWidth >> 1, 0, 17);
                    frameSprite.frame.drawFrame(1 + categoryIndex, 0, screenWidth >> 1, 0, 0);
                    final Vector<Integer> vector = new Vector<Integer>();
                    final Vector<Integer> vector2 = new Vector<Integer>();
                    for (int i = 0; i < cardLayouts[categoryIndex].length; i++) {
                        final byte layoutId = cardLayouts[categoryIndex][i];
                        if ((GameData.checksumSeed & (1 << layoutId)) != 0) {
                            vector.addElement(new Integer(layoutId));
                        } else {
                            vector2.addElement(new Integer(layoutId));
                        }
                    }
                    for (int i = 0; i < vector2.size(); i++) {
                        vector.addElement(vector2.elementAt(i));
                    }
                    bigFont.setPosition(15, 56);
                    bigFont.draw(gfx);
                    hintPanel.setPosition(screenWidth - 15, 56);
                    hintPanel.draw(gfx);
                    // Owned ids, those with a set checksumSeed bit, come first, and the rest
                    // follow in table order.
                    final int intValue = vector.elementAt(colIndex);
                    String str = "";
                    int starCount = GameData.battleTable[intValue][1];
                    for (int j = 0; j < starCount; j++) {
                        gfx.setColor(0xFF0000);
                    }
                    byte descA = GameData.battleTable[intValue][3];
                    byte descB = GameData.battleTable[intValue][4];
                    if (descA >= 0) {
                        str = TextUtils.getText(9 + descA, 0);
                    }
                    if (descB >= 0) {
                        str = str + "\n" + TextUtils.getText(9 + descB, 0);
                    }
                    final String[] lines = TextUtils.wrapWithFont(font, str, screenWidth - 60);
                    if (GameLogic.getInstance().tapCount == 0) {
                        drawScrollingText(gfx, lines, 50);
                    }
                    final int rowY = screenHeight - 80;
                    for (int j = 0; j < 1; j++) {
                        final int cardId = vector.elementAt(cellIndex + j);
                        if ((GameData.checksumSeed & (1 << cardId)) != 0) {
                            gfx.drawImage(images[65 + cardId], 15 + j * 46, rowY, 0);
                        } else {
                            gfx.drawImage(images[95], 15 + j * 46, rowY, 0);
                        }
                        if (colIndex == cellIndex + j) {
                            buttonPanel.setPosition(15 + j * 46, rowY);
                        }
                    }
                    barSprite.setPosition(33, rowY + 37);
                    downArrow.setPosition(33, rowY);
                    barSprite.draw(gfx);
                    downArrow.draw(gfx);
                    if (intValue < 25 && ((GameData.checksumSeed & 1 << intValue)) == 0) {
                        buttons[14].drawFrame(8, 0, 0, screenHeight, 0);
                        buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    } else {
                        buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                        buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    }
                    if ((GameData.checksumSeed & 1 << intValue) != 0) {
                        final int heroId = (int) vector.elementAt(colIndex);
                        // The level is drawn as level/10 using the digit images in images[58],
                        // with '/' as the separator.
                        TextUtils.drawImageNumber(gfx, new StringBuffer().append(GameData.heroLevels[heroId]).append("/10").toString(), screenWidth / 2, screenHeight - 10, images[58], '/', 11, 0, frameCounter2, 1);
                        font.drawOutlinedString(gfx, new StringBuffer().append("挑战成功").append(GameData.challengeWinCounts[heroId]).append("次").toString(), screenWidth >> 1, screenHeight - 105, 33, 16711680, 0);
                        if (GameLogic.getInstance().tapCount != 0) {
                            bottomPanel.frame.drawFrame(0, 0, 0, screenHeight - 102, 0);
                            String[] msg16 = new String[0];
                            if (GameLogic.getInstance().tapCount == 1) {
                                StringBuffer buffer = new StringBuffer().append("需要消耗战功点数");
                                GameLogic.getInstance();
                                msg16 = TextUtils.wrapText(buffer.append((GameLogic.heroLevels[heroId] + 1) * 100).toString(), screenWidth - 20);
                                buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                                buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                            } else if (GameLogic.getInstance().tapCount == 2) {
                                msg16 = TextUtils.wrapText("您的战功点数不足", screenWidth - 20);
                                buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                            } else if (GameLogic.getInstance().tapCount == 3) {
                                msg16 = TextUtils.wrapText("兑换成功", screenWidth - 20);
                                buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                            }
                            drawScrollingText(gfx, msg16, 0);
                            break;
                        }
                    } else if (GameLogic.getInstance().tapCount != 0) {
                        bottomPanel.frame.drawFrame(0, 0, 0, screenHeight - 102, 0);
                        String[] msg18 = new String[0];
                        if (GameLogic.getInstance().tapCount == 1) {
                            msg18 = TextUtils.wrapText(new StringBuffer().append("该武将尚未开启，需消耗战功点数1500就能开启武将").append(GameData.heroNames[intValue]).toString(), screenWidth - 20);
                            buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                            buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                        } else if (GameLogic.getInstance().tapCount == 2) {
                            msg18 = TextUtils.wrapText("您的战功点数不足", screenWidth - 20);
                            buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                        } else if (GameLogic.getInstance().tapCount == 3) {
                            msg18 = TextUtils.wrapText("兑换成功", screenWidth - 20);
                            buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                        }
                        drawScrollingText(gfx, msg18, 0);
                    }
                    break;
                }
                case 24: {
                    // Tutorial pages use text id 242 + helpPage. Animation 6 advances here once
                    // per paint, so its speed follows the repaint rate.
                    final String jiaoxue = TextUtils.getText(242 + helpPage, 0);
                    drawScrollingText(gfx, TextUtils.wrapWithFont(font, jiaoxue, screenWidth - (font.cellSize + 1) * 2), 0);
                    GameLogic.getInstance();
                    GameLogic.animations[6].drawFrame(gfx, 0, screenWidth >> 1, screenHeight - 10);
                    GameLogic.getInstance();
                    GameLogic.animations[6].update();
                    break;
                }
                case 25: {
                    // Mode help pages use text id 251 + helpPage.
                    final String moshi = TextUtils.getText(251 + helpPage, 0);
                    drawScrollingText(gfx, TextUtils.wrapWithFont(font, moshi, screenWidth - (font.cellSize + 1) * 2), 0);
                    GameLogic.getInstance();
                    GameLogic.animations[6].drawFrame(gfx, 0, screenWidth >> 1, screenHeight - 10);
                    GameLogic.getInstance();
                    GameLogic.animations[6].update();
                    break;
                }
                case 26: {
                    drawImage(gfx, images[4], 0, 0, 0);
                    bottomPanel.frame.drawFrame(0, 0, 0, screenHeight / 2 - 42, 0);
                    String[] msg20 = null;
                    if (GameLogic.getInstance().tapCount == 2) {
                        msg20 = TextUtils.wrapText("您的战功点数不足", screenWidth - 20);
                        buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    } else {
                        // tapCount 2 reports too few points. Any other value asks for (streak + 1)
                        // * 50, so streak 4 costs 250. The popup is centered on screenHeight/2 -
                        // 1.
                        msg20 = TextUtils.wrapText(new StringBuffer().append("该模式已经连胜").append(GameData.streak).append("次，若继续挑战需要消耗战功点数").append((GameData.streak + 1) * 50).toString(), screenWidth - 20);
                        buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                        buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    }
                    gfx.setColor(65532);
                    for (int i = 0; i < msg20.length; ++i) {
                        if (msg20.length % 2 == 0) {
                            font.drawString(gfx, msg20[i], screenWidth >> 1, screenHeight / 2 - 42 + 41 + (font.cellSize + 1) * (i - msg20.length / 2), 17);
                        } else {
                            font.drawString(gfx, msg20[i], screenWidth >> 1, screenHeight / 2 - 42 + 41 + (font.cellSize + 1) * (i - msg20.length / 2), 3);
                        }
                    }
                    buttons[14].drawFrame(3, 0, 0, screenHeight, 0);
                    buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    break;
                }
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
                case 28: {
                    gfx.setColor(475226);
                    gfx.fillRect(0, 0, screenWidth, screenHeight);
                    drawImage(gfx, images[4], screenWidth >> 1, 0, 17);
                    String msg21 = "";
                    // cardState 0 is success, with wording that depends on gameMode 1. States 1-4
                    // are registration failures, 5 is a login failure, and 6 means in progress.
                    // The three newlines leave blank lines under the title.
                    switch (cardState) {
                        case 0:
                            if (gameMode == 1) {
                                msg21 = "注册成功\n\n\n恭喜你，注册成功，现已登陆到服务器，请按右软键返回上传战功。";
                            } else {
                                msg21 = "注册成功\n\n\n恭喜你，注册成功，现已登陆到服务器，请按右软键进入排行榜。";
                            }
                            break;
                        case 1:
                            msg21 = "注册失败\n\n\n账号由2-10个字符组成，请返回重新注册。";
                            break;
                        case 2:
                            msg21 = "注册失败\n\n\n两次密码输入内容不一致，请返回重新注册。";
                            break;
                        case 3:
                            msg21 = "注册失败\n\n\n密码由1-6个字符组成，仅允许英文字母和数字，请返回重新注册。";
                            break;
                        case 4:
                            msg21 = "注册失败\n\n\n该账号已被注册，请更换一个账号。";
                            break;
                        case 5:
                            // A reply of two or more lines shows its second line. Anything shorter
                            // gets the generic network message.
                            if (errorLines != null && errorLines.length >= 2) {
                                msg21 = "登陆失败\n\n\n" + errorLines[1];
                            } else {
                                msg21 = "登陆失败\n\n\n网络连接失败，请检查网络。";
                            }
                            break;
                        case 6:
                            msg21 = "注册中\n\n\n注册账号时间较长，请耐心等待...";
                            break;
                    }
                    final String[] tishiContent = TextUtils.wrapWithFont(font, msg21, screenWidth - (font.cellSize + 1) * 2);
                    for (int j = 0; j < tishiContent.length; ++j) {
                        if (j == 0) {
                            font.drawOutlinedString(gfx, tishiContent[j], screenWidth >> 1, 20, 17, 16777215, 0);
                        } else {
                            font.drawOutlinedString(gfx, tishiContent[j], screenWidth >> 1, 20 + j * (font.cellSize + 1), 17, 16407130, 0);
                        }
                    }
                    // No return label is drawn while registration is in progress.
                    if (cardState != 6) {
                        buttons[14].drawFrame(4, 0, screenWidth, screenHeight, 0);
                    }
                    break;
                }
                case 30: {
                    String[] hintLines = null;
                    final int columnWidth = screenWidth / 4;
                    int rowY = 60;
                    drawImage(gfx, images[4], (screenWidth >> 1), 0, 17);
                    bigFont.setPosition(40, 3 + (font.cellSize + 1) / 2);
                    hintPanel.setPosition(screenWidth - 40, 3 + (font.cellSize + 1) / 2);
                    bigFont.draw(gfx);
                    hintPanel.draw(gfx);
                    switch (choiceIndex) {
                        case 0: {
                            font.drawOutlinedString(gfx, "个人排行", screenWidth >> 1, 10, 3, 16711680, 0);
                            font.drawOutlinedString(gfx, "排行", columnWidth >> 1, 30, 17, 16777215, 0);
                            font.drawOutlinedString(gfx, "玩家", (screenWidth >> 1), 30, 17, 16777215, 0);
                            font.drawOutlinedString(gfx, "战功", screenWidth - (columnWidth >> 1), 30, 17, 16777215, 0);
                            // Personal board with one row per bestScore entry, rows cellSize + 11
                            // apart. The name column shows pendingText on every row.
                            for (int j = 0; j < GameData.bestScore.length; ++j) {
                                font.drawOutlinedString(gfx, new StringBuffer().append(j + 1).append("").toString(), columnWidth >> 1, rowY, 3, 16777215, 0);
                                TextUtils.drawText(gfx, pendingText, screenWidth >> 1, rowY + lineHeight / 2, 16777215, 0);
                                font.drawOutlinedString(gfx, new StringBuffer().append(GameData.bestScore[j]).append("").toString(), screenWidth - (columnWidth >> 1), rowY, 3, 16777215, 0);
                                rowY += font.cellSize + 1 + 10;
                            }
                            // The upload hint and the free-upload label appear only while
                            // progressCount is below bestScore[0].
                            if (progressCount < GameData.bestScore[0]) {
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
                            if (GameData.labels != null) {
                                // The last entry of GameData.notes holds the player's rank. When
                                // that rank is 5 or less, the last entry is not drawn as a row. A
                                // parse failure leaves 0, which also drops it. The row whose rank
                                // matches uses red as its last drawText color instead of 0.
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
                                    // A rank that cannot be parsed becomes -1.
                                    try {
                                        rank = Integer.parseInt(GameData.notes[j]);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        rank = -1;
                                    }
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
                                // Without downloaded labels, five placeholder rows with dashes are
                                // shown.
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
                    // Page indicator showing choiceIndex + 1 of 2.
                    TextUtils.drawImageNumber(gfx, new StringBuffer().append(choiceIndex + 1).append("/2").toString(), screenWidth >> 1, screenHeight - 10, images[58], '/', 11, 0, frameCounter2, 1);
                    break;
                }
                case 31: {
                    gfx.setColor(475226);
                    gfx.fillRect(0, 0, screenWidth, screenHeight);
                    drawImage(gfx, images[4], screenWidth >> 1, 0, 17);
                    String uploadText = "上传战功\n\n";
                    uploadText = uploadText + "恭喜您获得了单局最高战功，并获得免费上传战功的机会！\n";
                    uploadText = uploadText + "点击免费上传即可将您的此次战功点数" + GameData.bestScore[0] + "上传！\n\n";
                    uploadText = uploadText + "挑战全国排行榜冠军！";
                    final String[] lines = TextUtils.wrapWithFont(font, uploadText, screenWidth);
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
                case 32: {
                    drawImage(gfx, images[4], screenWidth >> 1, 0, 17);
                    String message = "";
                    String[] lines = null;
                    // cardTier 0 is waiting and has no footer, 1 is success, and 2 is failure. On
                    // failure, the second line of errorLines replaces the network message when it
                    // is present.
                    switch (cardTier) {
                        case 0:
                            message = "上传战功\n\n\n上传战功时间较长，请耐心等待...";
                            break;
                        case 1:
                            message = "上传成功\n\n\n恭喜您，您的战功点数已上传到服务器，请到排行榜的全国排行界面中更新数据，并查看自己在全国的排名！";
                            lines = TextUtils.wrapWithFont(font, message, screenWidth - (font.cellSize + 1) * 2);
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
                    lines = TextUtils.wrapWithFont(font, message, screenWidth - (font.cellSize + 1) * 2);
                    for (int j = 0; j < lines.length; ++j) {
                        if (j == 0) {
                            font.drawOutlinedString(gfx, lines[j], screenWidth >> 1, 20, 17, 16777215, 0);
                        } else {
                            font.drawOutlinedString(gfx, lines[j], screenWidth >> 1, 20 + j * (font.cellSize + 1), 17, 16407130, 0);
                        }
                    }
                    break;
                }
                case 33: {
                    drawImage(gfx, images[4], screenWidth >> 1, 0, 17);
                    String message = "";
                    String[] lines = null;
                    // Same states as the upload screen: 0 is waiting and has no footer, 1 is
                    // success, 2 is failure.
                    switch (cardTier) {
                        case 0:
                            message = "更新数据\n\n\n数据更新时间较长，请耐心等待...";
                            break;
                        case 1:
                            message = "更新成功\n\n\n恭喜您，您的数据更新成功，请返回到全国排行榜继续查看！";
                            lines = TextUtils.wrapWithFont(font, message, screenWidth - (font.cellSize + 1) * 2);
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
                    lines = TextUtils.wrapWithFont(font, message, screenWidth - (font.cellSize + 1) * 2);
                    for (int j = 0; j < lines.length; ++j) {
                        if (j == 0) {
                            font.drawOutlinedString(gfx, lines[j], screenWidth >> 1, 20, 17, 16777215, 0);
                        } else {
                            font.drawOutlinedString(gfx, lines[j], screenWidth >> 1, 20 + j * (font.cellSize + 1), 17, 16407130, 0);
                        }
                    }
                    break;
                }
                case 34: {
                    final String[] lines = TextUtils.splitLines("更多精彩游戏\n尽在游戏频道\nwap.games.example", screenWidth - 10);
                    gfx.drawImage(lastImage, screenWidth >> 1, screenHeight >> 1, 3);
                    gfx.setColor(-1);
                    for (int i = 0; i < lines.length; ++i) {
                        gfx.drawString(lines[i], screenWidth >> 1, (screenHeight >> 1) - (lines.length / 2 - i + 1) * lineHeight, 17);
                    }
                    // The two labels sit in the bottom-left and bottom-right corners.
                    font.drawOutlinedString(gfx, "确定", 1, screenHeight - 1, 36, 4144959, 16777215);
                    font.drawOutlinedString(gfx, "退出", screenWidth - 1, screenHeight - 1, 40, 4144959, 16777215);
                    break;
                }
            }
            // This achievement banner is drawn over every screen, one queued id at a time.
            // GameData.saveVersion counts its paints. Counts 1-5 draw bannerPixels with alpha and
            // call initTexture. Counts 6-20 draw the bands and the text. At 21 the count resets
            // and the entry is removed, so each banner covers 20 painted frames.
            if (GameData.eventQueue != null && GameData.eventQueue.size() > 0) {
                final Integer achievementId = (Integer) GameData.eventQueue.elementAt(0);
                ++GameData.saveVersion;
                if (GameData.saveVersion > 20) {
                    GameData.saveVersion = 0;
                    GameData.eventQueue.removeElementAt(0);
                } else if (GameData.saveVersion < 6) {
                    gfx.setColor(22862);
                    gfx.fillRect(0, 0, bannerWidth, 42);
                    gfx.drawRGB(bannerPixels, 0, bannerWidth, 0, 0, bannerWidth, 42, true);
                    initTexture();
                } else {
                    gfx.setColor(22862);
                    gfx.fillRect(0, 0, bannerWidth, 42);
                    // The two halves swap their color arguments, so each band mirrors about the
                    // middle. Both bands are 2 pixels high, at y 0 and y 40 of the 42-pixel
                    // banner.
                    drawGradient(gfx, 0, 0, bannerWidth / 2, 2, 1157627648, -256, 0);
                    drawGradient(gfx, 0 + bannerWidth / 2, 0, bannerWidth / 2, 2, -256, 1157627648, 0);
                    drawGradient(gfx, 0, 40, bannerWidth / 2, 2, 1157627648, -256, 0);
                    drawGradient(gfx, 0 + bannerWidth / 2, 40, bannerWidth / 2, 2, -256, 1157627648, 0);
                    gfx.setColor(16776960);
                    font.drawOutlinedString(gfx, new StringBuffer().append("成就【").append(GameData.achievementTable[achievementId.intValue()][0]).append("】达成").toString(), screenWidth >> 1, 0 + (42 - font.cellSize) / 2, 17, 0, 16776960);
                }
            }
        } catch (Exception e) {
            // The message is kept in TextUtils.errorMessage so it is still available after the
            // frame.
            e.printStackTrace();
            TextUtils.errorMessage = e.toString();
        }
    }

    /**
     * Frame loop. It loads saved state once, then on each pass advances frameCounter2 and reads
     * keys. It then either waits for a key while paused, or handles input and refreshes, paced to
     * 50 ms.
     */
    public final void run() {
        long time = 0L;
        try {
            time = System.currentTimeMillis();
            // Saved state is loaded before the first frame, and only when a record store exists.
            if (hasRecordStore()) {
                loadState();
            }
            // The loop ends once initialized becomes true. Any exception also ends the thread,
            // after its trace is printed.
            while (!initialized) {
                // frameCounter2 goes back to 0 instead of overflowing, so it never turns negative.
                // The blink tests (frameCounter2 % 2, flash % 4) and the frameCounter2 - animStart
                // > 30 delays all expect a count of zero or more. At one tick per 50 ms the wrap
                // comes after about 3.4 years of running.
                if (frameCounter2 == Integer.MAX_VALUE) frameCounter2 = 0;
                else frameCounter2++;

                this.updateKeys();
                if (!running) {
                    // While paused, any key that leaves keyBits nonzero resumes play. Outside
                    // screen 9, the static startTime moves forward by the time since
                    // GameLogic.frameStart. The statistics screen shows now - startTime +
                    // lastTime, so its play time drops by that amount.
                    if (keyBits != 0) {
                        running = true;
                        if (screenId != 9) {
                            startTime += System.currentTimeMillis() - GameLogic.frameStart;
                        }
                        SoundPlayer.resume();
                        clearKeys();
                    }
                    // refresh still runs while paused, so the pause prompt keeps being painted.
                    // The continue skips handleInput and the 50 ms sleep, so this path repeats
                    // without any delay until a key arrives.
                    refresh();
                    continue;
                }

                // This local startTime hides the static field of the same name. It only times the
                // current pass.
                long startTime = System.currentTimeMillis();
                handleInput();
                refresh();
                long endTime = System.currentTimeMillis();
                // Frame pacing: the loop sleeps for whatever is left of a 50 ms slot, which allows
                // at most about 20 passes per second. A pass that already took 50 ms or more is
                // not delayed. Example: input and refresh take 12 ms, so the loop sleeps 38 ms.
                if (endTime - startTime < 50L) {
                    Thread.sleep(50L - (endTime - startTime));
                }
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }
}
