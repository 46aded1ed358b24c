import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

/**
 * One canvas serves every screen. update() dispatches on screenId, and most of the screen state
 * lives in static fields shared between screens.
 */
public final class GameCanvas extends Canvas implements Runnable, ImagePaths, InputListener, KeyHandler, CommandListener {

    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static GameMidlet midlet;
    public static Thread gameThread;
    public static Menu[] buttons = null;
    public static Image[] images = null;
    /**
     * The state that back returns to on option screens, through setState(cursor).
     */
    public static int cursor = 0;
    public static int screenId = 0;
    public static byte gameMode = 0;
    public byte inputMode = 0;
    public static byte cardType;
    public static int cursor2;
    public static String[] menuItems;
    public static int itemCount;
    public static int cursorIndex;
    public static Animation menuPanel;
    public static Animation gameScreen;
    public static Animation overlayScreen;
    public static int[] cardOffsets;
    public static String[] levelNames;
    public static byte[] actionCodes;
    public static int firstVisible;
    public static int levelIndex;
    public static boolean exchangeConfirm;
    public static boolean challengeMode;
    public static byte attackLevel;
    public static byte defenseLevel;
    public static byte exchangeOffset;
    public static byte itemCursor;
    public static byte healthLevel;
    public static final int baseTick;
    public static int frameCounter;
    public static byte pageIndex;
    public static byte skillB;
    public static long lastTime;
    public static int challengeWins;
    public static byte achievementIndex;
    public static byte achievementScroll;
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
    public static short delay;
    public static int frameCounter2;
    public static short index;
    public static byte menuCursor;
    public static String[] mainMenuLabels;
    public static byte[] mainMenuCodes;
    public static boolean exitRequested;
    public static byte scrollSpeed;
    public static int animStart;
    public static byte[][] cardLayouts;
    public boolean optionPending = false;
    public boolean soundOn = true;
    public static byte helpPage;
    public boolean musicOn = true;
    public static byte choiceIndex;
    public String pendingText = "";
    public String password = "";
    public int progressCount = 0;
    public boolean loggedIn = false;
    public static byte exitOption;
    public byte cardState = 0;
    public byte cardSub = 0;
    public byte cardTier = 0;
    public boolean busy = false;
    public static boolean introRunning;
    public static int frameIndex;
    public static int frameDelay;
    public int[] buttonX = {67, 120, 172};
    public int[] valueList;
    public int[][] valueGrid;
    public static boolean promptActive;
    /**
     * Bit set of pending keys. Each screen tests it against masks such as 0x10000 and 0xC020.
     */
    public static int keyBits;

    /**
     * Processes the keys pressed in this frame for the current screen.
     */
    private void update() {
        // Any key restarts the scroll. An open prompt then takes the 0x4020 bits before the screen
        // sees them.
        if (keyBits != 0) {
            GameCanvas.resetScroll();
        }
        // The prompt is closed and clearKeys is called before the switch below reads keyBits.
        if (promptActive && (keyBits & 0x4020) != 0) {
            GameCanvas.closePrompt();
            GameCanvas.clearKeys();
        }
        switch (screenId) {
            case 0:
                this.runIntro();
                return;
            case 1:
                // Both choices go on to state 2. exitRequested keeps the answer, and state 4
                // toggles it as the sound setting.
                if ((keyBits & 0x8000) != 0) {
                    exitRequested = true;
                    this.enterState(2);
                    frameCounter2 = 0;
                    return;
                }
                if ((keyBits & 0x10000) != 0) {
                    exitRequested = false;
                    this.enterState(2);
                    frameCounter2 = 0;
                    return;
                }
                break;
            case 2: {
                int n;
                // The screen moves on to the main menu once frameCounter2 reaches 22, counting
                // from the 0 set on entry. Keys pressed meanwhile are only swallowed.
                if ((n = frameCounter2 - 16) >= 6) {
                    GameCanvas.setState(3);
                }
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            }
            case 3:
                if ((keyBits & 0x4020) != 0) {
                    // mainMenuCodes maps each visible row to an action, so the row order does not
                    // fix the action numbers.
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
                    // The cursor wraps both ways: up from row 0 of 7 goes to row 6.
                    menuCursor = (byte) ((menuCursor - 1 + mainMenuLabels.length) % mainMenuLabels.length);
                } else if ((keyBits & 0x2940) != 0) {
                    menuCursor = (byte) ((menuCursor + 1) % mainMenuLabels.length);
                }
                arrowSprite.update();
                badgeSprite.update();
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 4:
                if ((keyBits & 0xC020) != 0) {
                    // On this screen exitRequested is the sound flag: true resumes SoundPlayer and
                    // false stops it.
                    exitRequested = !exitRequested;
                    if (exitRequested) {
                        SoundPlayer.resume();
                    } else {
                        SoundPlayer.stop();
                    }
                } else if ((keyBits & 0x10000) != 0) {
                    GameCanvas.setState(cursor);
                }
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 5:
                if ((keyBits & 0x10000) != 0) {
                    GameCanvas.setState(cursor);
                    return;
                }
                if ((keyBits & 0x404) != 0) {
                    // delay moves in steps of 3, with no bound applied here.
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
                    GameCanvas.setState(cursor);
                    return;
                }
                break;
            case 7:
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
                // Battle input goes to BattleScreen with the raw bits, and this method does not
                // call clearKeys for it.
                BattleScreen.getInstance().handleInput(keyBits);
                return;
            case 10:
                if ((keyBits & 0xC020) != 0) {
                    GameCanvas.setState(11);
                    categoryIndex = 0;
                    colIndex = 0;
                    cellIndex = 0;
                    frameSprite.setFrame(1 + categoryIndex);
                } else if ((keyBits & 0x10000) != 0) {
                    GameCanvas.setState(21);
                } else if ((keyBits & 0x1414) != 0) {
                    // levelKind cycles through 0 to 3. The same value picks the cardMask constant
                    // used when state 14 restarts.
                    BattleScreen.getInstance().levelKind = (byte) ((BattleScreen.getInstance().levelKind - 1 + 4) % 4);
                } else if ((keyBits & 0x2940) != 0) {
                    BattleScreen.getInstance().levelKind = (byte) ((BattleScreen.getInstance().levelKind + 1) % 4);
                }
                focusSprite.update();
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 11:
                frameSprite.update();
                bigFont.update();
                hintPanel.update();
                buttonPanel.update();
                if ((keyBits & 0xC020) != 0) {
                    Vector owned = new Vector(10, 1);
                    Vector locked = new Vector(10, 1);
                    // The list is rebuilt on every key because colIndex is a position in it, not a
                    // card id. Order: owned cards in layout order, each followed by its card + 30
                    // entry when its saveSlotMask bit is set; then, in category 3 only, ids 25 to
                    // 29 for the set bits of GameData.counter; then all locked cards. Example:
                    // layout {3, 7, 9} with checksumSeed bit 7 and saveSlotMask bit 3 set gives
                    // [33, 7, 3, 9].
                    for (int n = 0; n < cardLayouts[categoryIndex].length; n++) {
                        byte card = cardLayouts[categoryIndex][n];
                        if ((GameData.checksumSeed & 1 << card) != 0) {
                            owned.addElement(new Integer(card));
                        } else {
                            locked.addElement(new Integer(card));
                        }
                        if ((GameData.saveSlotMask & 1 << card) != 0) {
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
                    // Only ids below 25 that are still locked go through the 1500-point exchange.
                    // Ids from 25 up, and owned ones, fall through to the mode checks below. Java
                    // takes an int shift count modulo 32, so for an id of 32 or more, 1 << heroId
                    // tests bit heroId - 32.
                    if ((heroId = ((Integer) owned.elementAt(colIndex)).intValue()) < 25 && (GameData.checksumSeed & 1 << heroId) == 0) {
                        // The first confirm only sets tapCount to 1, and the second one spends.
                        // After the second, tapCount 2 means the balance was below 1500 and 3
                        // means the exchange went through.
                        if (BattleScreen.getInstance().tapCount == 0) {
                            BattleScreen.getInstance().tapCount = 1;
                        } else if (BattleScreen.getInstance().tapCount == 1) {
                            if (GameData.roundIndex < 1500) {
                                BattleScreen.getInstance().tapCount = 2;
                            } else {
                                // Buying moves the card out of the locked tail into the owned
                                // part, so the list order changes. Both indexes go back to 0
                                // rather than pointing at whatever card now sits at the old
                                // position.
                                colIndex = 0;
                                cellIndex = 0;
                                BattleScreen.getInstance().tapCount = 3;
                                GameData.checksumSeed |= 1 << heroId;
                                GameData.roundIndex -= 1500;
                                exchangeConfirm = false;
                                new StringBuffer().append("兑换了武将").append(GameData.heroNames[heroId])
                                        .append("，战功点数-").append(1500).toString();
                                // Achievement 24 needs every one of the first battleTable.length
                                // bits of checksumSeed set. With a length of 20, that means bits 0
                                // to 19.
                                int count = 0;
                                for (int n = 0; n < GameData.battleTable.length; n++) {
                                    if ((GameData.checksumSeed & 1 << n) != 0) {
                                        count++;
                                    }
                                }
                                if (count == GameData.battleTable.length) {
                                    GameCanvas.unlockAchievement(24);
                                }
                            }
                        }
                    } else if (gameMode == 2) {
                        if (BattleScreen.getInstance().tapCount == 0) {
                            BattleScreen.getInstance().tapCount = 1;
                        } else if (BattleScreen.getInstance().tapCount == 1) {
                            // The fee here is (unlockCosts[heroId] + 1) * 100 points, so a cost
                            // entry of 2 charges 300. When the balance is short, tapCount becomes
                            // 2 and nothing is taken.
                            if (GameData.roundIndex < (BattleScreen.getInstance().unlockCosts[heroId] + 1) * 100) {
                                BattleScreen.getInstance().tapCount = 2;
                            } else {
                                GameData.roundIndex -= (BattleScreen.getInstance().unlockCosts[heroId] + 1) * 100;
                                BattleScreen.getInstance().tapCount = 0;
                                if ((GameData.checksumSeed & 1 << heroId) != 0) {
                                    BattleScreen.getInstance().active = false;
                                    BattleScreen.getInstance().commandIndex = (byte) heroId;
                                    GameMidlet.canvas.enterState(9);
                                }
                            }
                        }
                    } else if (BattleScreen.getInstance().tapCount != 3) {
                        BattleScreen.getInstance().active = false;
                        BattleScreen.getInstance().commandIndex = (byte) heroId;
                        GameMidlet.canvas.enterState(9);
                    }
                } else if ((keyBits & 0x10000) != 0) {
                    // Back first dismisses an open prompt. Only a second back leaves, to the state
                    // held in cursor.
                    if (BattleScreen.getInstance().tapCount != 0) {
                        BattleScreen.getInstance().tapCount = 0;
                    } else {
                        GameCanvas.setState(cursor);
                    }
                } else if ((keyBits & 0x2040) != 0) {
                    if (BattleScreen.getInstance().tapCount == 0) {
                        // Changing category resets both indexes because the list is rebuilt for
                        // the new category. It is blocked while a prompt is open.
                        categoryIndex = (byte) ((categoryIndex + 1) % 4);
                        colIndex = 0;
                        cellIndex = 0;
                        scrollSpeed = 1;
                        animStart = frameCounter2;
                    }
                } else if ((keyBits & 0x1010) != 0) {
                    if (BattleScreen.getInstance().tapCount == 0) {
                        categoryIndex = (byte) ((categoryIndex - 1 + 4) % 4);
                        colIndex = 0;
                        cellIndex = 0;
                        scrollSpeed = 1;
                        animStart = frameCounter2;
                    }
                } else if ((keyBits & 0x404) != 0) {
                    if (BattleScreen.getInstance().tapCount == 0) {
                        Vector owned = new Vector();
                        Vector locked = new Vector();
                        for (int n = 0; n < cardLayouts[categoryIndex].length; n++) {
                            byte card = cardLayouts[categoryIndex][n];
                            if ((GameData.checksumSeed & 1 << card) != 0) {
                                owned.addElement(new Integer(card));
                            } else {
                                locked.addElement(new Integer(card));
                            }
                            if ((GameData.saveSlotMask & 1 << card) != 0) {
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
                        // Adding the size before the modulo keeps the index non-negative, because
                        // Java's % keeps the sign of the left operand: from 0 in a 4-entry list it
                        // goes to 3. owned.size() must be above zero, or the int modulo throws
                        // ArithmeticException.
                        colIndex = (colIndex - 1 + owned.size()) % owned.size();
                        // The visible window is one entry tall, so these branches keep cellIndex
                        // equal to colIndex, including the wrap from 0 to the last entry.
                        if (colIndex < cellIndex) {
                            cellIndex--;
                        } else if (colIndex >= cellIndex + 1) {
                            cellIndex = colIndex - 1 + 1;
                        }
                        scrollSpeed = 1;
                        animStart = frameCounter2;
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
                        if ((GameData.saveSlotMask & 1 << card) != 0) {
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
                    colIndex = (colIndex + 1) % owned.size();
                    if (colIndex < cellIndex) {
                        cellIndex = colIndex;
                    } else if (colIndex >= cellIndex + 1) {
                        cellIndex = colIndex - 1 + 1;
                    }
                    scrollSpeed = 1;
                    animStart = frameCounter2;
                }
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 12:
                if ((keyBits & 0xC020) == 0) {
                    if ((keyBits & 0x10000) != 0) {
                        GameCanvas.setState(cursor);
                    } else if ((keyBits & 0x1414) != 0) {
                        int count = buttons[6].getCount(0);
                        // The count from buttons[6].getCount(0) must be non-zero, or the modulo
                        // throws.
                        cardType = (byte) ((cardType - 1 + count) % count);
                    } else if ((keyBits & 0x2940) != 0) {
                        int count = buttons[6].getCount(0);
                        cardType = (byte) ((cardType + 1) % count);
                    }
                }
                downArrow.update();
                barSprite.update();
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 13:
                if ((keyBits & 0x10000) != 0) {
                    GameCanvas.setState(12);
                } else if ((keyBits & 0x1010) != 0) {
                    // cardType 0 to 3 reads cardLayouts, and higher values read
                    // extraLayouts[cardType - 4].
                    if (cardType <= 3) {
                        colIndex = (colIndex - 1 + cardLayouts[cardType].length) % cardLayouts[cardType].length;
                        if (colIndex < cellIndex) {
                            cellIndex--;
                        } else if (colIndex >= cellIndex + 1) {
                            cellIndex = colIndex - 1 + 1;
                        }
                    } else {
                        colIndex = (colIndex - 1 + extraLayouts[cardType - 4].length) % extraLayouts[cardType - 4].length;
                        if (colIndex < cellIndex) {
                            cellIndex--;
                        } else if (colIndex >= cellIndex + 1) {
                            cellIndex = colIndex - 1 + 1;
                        }
                    }
                    animStart = frameCounter2;
                    scrollSpeed = 1;
                } else if ((keyBits & 0x2040) != 0) {
                    if (cardType <= 3) {
                        colIndex = (colIndex + 1) % cardLayouts[cardType].length;
                        if (colIndex < cellIndex) {
                            cellIndex = colIndex;
                        } else if (colIndex >= cellIndex + 1) {
                            cellIndex = colIndex - 1 + 1;
                        }
                    } else {
                        colIndex = (colIndex + 1) % extraLayouts[cardType - 4].length;
                        if (colIndex < cellIndex) {
                            cellIndex = colIndex;
                        } else if (colIndex >= cellIndex + 1) {
                            cellIndex = colIndex - 1 + 1;
                        }
                    }
                    animStart = frameCounter2;
                    scrollSpeed = 1;
                }
                // Up and down only set scrollSpeed here; the cursor does not move.
                if ((keyBits & 0x900) != 0) {
                    scrollSpeed = 2;
                } else if ((keyBits & 0x404) != 0) {
                    scrollSpeed = 1;
                }
                bigFont.update();
                hintPanel.update();
                buttonPanel.update();
                focusSprite.update();
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 14:
                if ((keyBits & 0xC020) != 0) {
                    switch (cursor2) {
                        case 0:
                            GameCanvas.setState(9);
                            // Time spent in the pause menu is added to lastFrameTime, so the
                            // battle clock leaves out the pause: a menu open for 3000 ms adds
                            // 3000.
                            BattleScreen.lastFrameTime += System.currentTimeMillis() - BattleScreen.frameStart;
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
                            // Restart takes two confirms. The first only sets optionPending and
                            // zeroes Player2.frameCounter. While it is pending, the cursor is
                            // frozen and back cancels it.
                            if (!optionPending) {
                                Player2.frameCounter = 0;
                                optionPending = true;
                                break;
                            }
                            // Mode 2 clears the battleFlags entry for the current commandIndex.
                            // Mode 3 drops extremeLevel to the highest of the steps 0, 5, 12, 20
                            // and 30 that is not above it, so 17 becomes 12 and 34 becomes 30.
                            if (gameMode == 2) {
                                GameData.battleFlags[BattleScreen.commandIndex] = 0;
                            } else if (gameMode == 3) {
                                if (GameData.extremeLevel < 5) {
                                    GameData.extremeLevel = 0;
                                } else if (GameData.extremeLevel < 12) {
                                    GameData.extremeLevel = 5;
                                } else if (GameData.extremeLevel < 20) {
                                    GameData.extremeLevel = 12;
                                } else if (GameData.extremeLevel < 30) {
                                    GameData.extremeLevel = 20;
                                } else {
                                    GameData.extremeLevel = 30;
                                }
                            }
                            BattleScreen.getInstance().reset();
                            this.enterState(3);
                            optionPending = false;
                            // For each n from 0 to 19: bits 8 to 15 (0xff00) are never touched,
                            // and bit 19 is kept in mode 1. Every other bit is cleared from
                            // cardMask where the constant for the current levelKind has it set. A
                            // levelKind outside 0 to 3 clears nothing.
                            int n = 0;
                            while (true) {
                                BattleScreen.getInstance();
                                if (n >= 20) {
                                    break;
                                }
                                BattleScreen.getInstance();
                                if ((0xff00 & 1 << n) == 0) {
                                    BattleScreen.getInstance();
                                    if (n != 19 || gameMode != 1) {
                                        switch (BattleScreen.getInstance().levelKind) {
                                            case 0:
                                                if ((987411 >> n & 1) != 0) {
                                                    BattleScreen.getInstance().cardMask &= ~(1 << n);
                                                }
                                                break;
                                            case 1:
                                                if ((991779 >> n & 1) != 0) {
                                                    BattleScreen.getInstance().cardMask &= ~(1 << n);
                                                }
                                                break;
                                            case 2:
                                                if ((1000515 >> n & 1) != 0) {
                                                    BattleScreen.getInstance().cardMask &= ~(1 << n);
                                                }
                                                break;
                                            case 3:
                                                if ((1017987 >> n & 1) != 0) {
                                                    BattleScreen.getInstance().cardMask &= ~(1 << n);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                                n++;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                } else if ((keyBits & 0x1414) != 0) {
                    if (!optionPending) {
                        cursor2 = (byte) ((cursor2 - 1 + menuItems.length) % menuItems.length);
                    }
                } else if ((keyBits & 0x2940) != 0) {
                    if (!optionPending) {
                        cursor2 = (byte) ((cursor2 + 1) % menuItems.length);
                    }
                } else if ((keyBits & 0x10000) != 0) {
                    if (optionPending) {
                        optionPending = false;
                    } else {
                        GameCanvas.setState(9);
                        BattleScreen.lastFrameTime += System.currentTimeMillis() - BattleScreen.frameStart;
                    }
                }
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                }
                // falls through to case 15
            case 15:
                // This case is also reached from case 14 after its clearKeys call. The key tests
                // here then read keyBits as clearKeys left it, and the panel updates below run for
                // both screens.
                if ((keyBits & 0x4020) == 0) {
                    if ((keyBits & 0x10000) != 0) {
                        GameCanvas.setState(14);
                    } else if ((keyBits & 0x404) != 0) {
                        // Changing player resets cursorIndex to 0 without the null skip that left
                        // and right apply.
                        itemCount = (byte) ((itemCount - 1 + BattleScreen.getInstance().players.length) % BattleScreen.getInstance().players.length);
                        cursorIndex = 0;
                        scrollSpeed = 1;
                        animStart = frameCounter2;
                    } else if ((keyBits & 0x900) != 0) {
                        itemCount = (byte) ((itemCount + 1) % BattleScreen.getInstance().players.length);
                        cursorIndex = 0;
                        scrollSpeed = 1;
                        animStart = frameCounter2;
                    } else if ((keyBits & 0x1010) != 0) {
                        // The seven entries are status icons 0 and 1, pending cards 0 and 1,
                        // equipment 0 and 1, and then equipment 2, or equipment 3 when 2 is null.
                        // cardOffsets.length must not exceed 7, and at least one entry must be
                        // non-null, or the skip loop below never ends.
                        Vector vector = new Vector();
                        vector.addElement(BattleScreen.players[itemCount].statusIcons[0]);
                        vector.addElement(BattleScreen.players[itemCount].statusIcons[1]);
                        vector.addElement(BattleScreen.players[itemCount].pendingCards[0]);
                        vector.addElement(BattleScreen.players[itemCount].pendingCards[1]);
                        vector.addElement(BattleScreen.players[itemCount].equipments[0]);
                        vector.addElement(BattleScreen.players[itemCount].equipments[1]);
                        if (BattleScreen.players[itemCount].equipments[2] != null) {
                            vector.addElement(BattleScreen.players[itemCount].equipments[2]);
                        } else if (BattleScreen.players[itemCount].equipments[3] != null) {
                            vector.addElement(BattleScreen.players[itemCount].equipments[3]);
                        } else {
                            vector.addElement(null);
                        }
                        // The cursor steps past null entries, so it only lands on a filled slot.
                        cursorIndex = (byte) ((cursorIndex - 1 + cardOffsets.length) % cardOffsets.length);
                        while (vector.elementAt(cursorIndex) == null) {
                            cursorIndex = (byte) ((cursorIndex - 1 + cardOffsets.length) % cardOffsets.length);
                        }
                        scrollSpeed = 1;
                        animStart = frameCounter2;
                    } else if ((keyBits & 0x2040) != 0) {
                        Vector vector = new Vector();
                        vector.addElement(BattleScreen.players[itemCount].statusIcons[0]);
                        vector.addElement(BattleScreen.players[itemCount].statusIcons[1]);
                        vector.addElement(BattleScreen.players[itemCount].pendingCards[0]);
                        vector.addElement(BattleScreen.players[itemCount].pendingCards[1]);
                        vector.addElement(BattleScreen.players[itemCount].equipments[0]);
                        vector.addElement(BattleScreen.players[itemCount].equipments[1]);
                        if (BattleScreen.players[itemCount].equipments[2] != null) {
                            vector.addElement(BattleScreen.players[itemCount].equipments[2]);
                        } else if (BattleScreen.players[itemCount].equipments[3] != null) {
                            vector.addElement(BattleScreen.players[itemCount].equipments[3]);
                        } else {
                            vector.addElement(null);
                        }
                        cursorIndex = (byte) ((cursorIndex + 1) % cardOffsets.length);
                        while (vector.elementAt(cursorIndex) == null) {
                            cursorIndex = (byte) ((cursorIndex + 1) % cardOffsets.length);
                        }
                        scrollSpeed = 1;
                        animStart = frameCounter2;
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
            case 16:
                if ((keyBits & 0xC020) != 0) {
                    // gameMode is set from actionCodes before the branch runs, so it changes even
                    // for entries that only open a prompt.
                    gameMode = actionCodes[levelIndex];
                    switch (actionCodes[levelIndex]) {
                        case 0: {
                            BattleScreen.getInstance().active = true;
                            GameMidlet.canvas.enterState(9);
                            break;
                        }
                        case 1:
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
                            // challengeMode marks an open purchase prompt for item 2. Once a short
                            // balance has set tapCount to 2, further confirms do nothing until
                            // back clears it.
                            if (challengeMode) {
                                if (BattleScreen.getInstance().tapCount != 2) {
                                    if (GameData.roundIndex < GameData.ownedCounts[2]) {
                                        BattleScreen.getInstance().tapCount = 2;
                                        Player2.frameCounter = 0;
                                        break;
                                    }
                                    BattleScreen.getInstance().tapCount = 0;
                                    // Item 2 is bit 4 (1 << 2) in both rowIndex and columnIndex.
                                    // The columnIndex bit is the one the check below reads, so the
                                    // item can be bought only once.
                                    GameData.rowIndex |= 4;
                                    GameData.columnIndex |= 4;
                                    GameData.roundIndex -= GameData.ownedCounts[2];
                                    new StringBuffer().append("兑换了道具").append(GameData.itemNames[2])
                                            .append("，战功点数-").append(GameData.ownedCounts[2]).toString();
                                    challengeMode = false;
                                    int count = 0;
                                    // Achievement 26 needs all of bits 0 to 19 of rowIndex set.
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
                            if ((GameData.columnIndex & 4) == 0) {
                                challengeMode = true;
                                Player2.frameCounter = 0;
                                break;
                            }
                            // soundOn is cleared when used here, so the state 24 pages appear once
                            // per canvas instance, and later entries go straight to state 23.
                            if (soundOn) {
                                soundOn = false;
                                GameCanvas.setState(24);
                                break;
                            }
                            GameCanvas.setState(23);
                            categoryIndex = 0;
                            colIndex = 0;
                            cellIndex = 0;
                            scrollSpeed = 1;
                            animStart = frameCounter2;
                            frameSprite.setFrame(1 + categoryIndex);
                            break;
                        case 3: {
                            if (challengeMode) {
                                // inputMode records which prompt is open. With 1, confirm goes to
                                // state 17 with levelIndex 5. With 2, it buys item 3 (bit 8). With
                                // 0, confirm does nothing.
                                if (BattleScreen.getInstance().tapCount != 2 && inputMode != 0) {
                                    if (inputMode == 1) {
                                        challengeMode = false;
                                        BattleScreen.getInstance().tapCount = 0;
                                        inputMode = 0;
                                        GameCanvas.setState(16);
                                        GameCanvas.setState(17);
                                        levelIndex = 5;
                                        if (levelIndex < firstVisible) {
                                            firstVisible = levelIndex;
                                            break;
                                        }
                                        // The same five-row window rule as the level list: index 5
                                        // with firstVisible 0 moves the window to 1.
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
                                    }
                                }
                                break;
                            }
                            // Mode 3 needs every hero bit set, one for each entry in heroNames. If
                            // any is missing, the prompt with inputMode 1 opens instead.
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
                            // musicOn is cleared when used here, so state 25 is shown once before
                            // state 26.
                            if (musicOn) {
                                musicOn = false;
                                GameCanvas.setState(25);
                                break;
                            }
                            GameCanvas.setState(26);
                            break;
                        }
                        case 4:
                            if (loggedIn) {
                                GameCanvas.setState(30);
                                break;
                            }
                            GameCanvas.setState(27);
                            break;
                        case 5:
                            frameCounter = baseTick + (ImageFont.cellSize + 1);
                            animStart = frameCounter2;
                            GameCanvas.setState(17);
                            attackLevel = 0;
                            break;
                        case 6:
                            GameCanvas.setState(18);
                            animStart = frameCounter2;
                            scrollSpeed = 1;
                            break;
                        case 7:
                            GameCanvas.setState(19);
                            break;
                        case 8:
                            // The prompt opens only when both values are zero or below. If either
                            // is above zero, state 20 opens.
                            if (BattleScreen.spareCount <= 0 && GameData.saveSlotMask <= 0) {
                                if (BattleScreen.getInstance().tapCount == 0) {
                                    BattleScreen.getInstance().tapCount = 1;
                                    Player2.frameCounter = 0;
                                }
                                break;
                            }
                            GameCanvas.setState(20);
                            break;
                        case 9:
                            // The first confirm arms the prompt. The second calls resetState and
                            // leaves tapCount at 3.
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
                    if (challengeMode) {
                        challengeMode = false;
                        BattleScreen.getInstance().tapCount = 0;
                    } else if (BattleScreen.getInstance().tapCount != 0) {
                        BattleScreen.getInstance().tapCount = 0;
                    } else {
                        GameCanvas.setState(3);
                    }
                } else if ((keyBits & 0x1414) != 0) {
                    // List movement is locked while any prompt or purchase is open.
                    if (BattleScreen.getInstance().tapCount == 0 && !challengeMode) {
                        // Five rows are visible, firstVisible to firstVisible + 4, and the window
                        // moves only when the cursor leaves it. Example: cursor 7 with
                        // firstVisible 2 moves the window to 3. Wrapping to 0 moves it to 0.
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
                barSprite.update();
                downArrow.update();
                arrowSprite.update();
                badgeSprite.update();
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 17:
                if ((keyBits & 0xC020) != 0) {
                    switch (attackLevel) {
                        case 0: {
                            Vector heroes = new Vector();
                            for (int n = 0; n < 25; n++) {
                                // Candidates are ids 0 to 24 whose bit is clear in 0x1d8c9. Cursor
                                // movement below builds the list with the same filter, so
                                // defenseLevel indexes this list.
                                if ((~0x1d8c9 & 1 << n) != 0) {
                                    heroes.addElement(new Integer(n));
                                }
                            }
                            int heroId = ((Integer) heroes.elementAt(defenseLevel)).intValue();
                            // Confirm does nothing on a hero that is already owned. The first
                            // confirm sets exchangeConfirm and tapCount 1. The second spends 1500
                            // points, or sets tapCount 2 when the balance is short.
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
                                        for (int n = 0; n < GameData.battleTable.length; n++) {
                                            if ((GameData.checksumSeed & 1 << n) != 0) {
                                                count++;
                                            }
                                        }
                                        if (count == GameData.battleTable.length) {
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
                            // In the item flow, tapCount 1 waits for the buying confirm, and 3
                            // shows the result until the next confirm closes it. After a short
                            // balance, 2 keeps the prompt open until back.
                            if (challengeMode) {
                                if (BattleScreen.getInstance().tapCount == 1) {
                                    if (GameData.roundIndex < GameData.ownedCounts[itemCursor]) {
                                        BattleScreen.getInstance().tapCount = 2;
                                        Player2.frameCounter = 0;
                                        break;
                                    }
                                    BattleScreen.getInstance().tapCount = 0;
                                    // The item's bit is set in both rowIndex and columnIndex. The
                                    // columnIndex bit blocks another purchase, and the rowIndex
                                    // bit counts toward achievement 26.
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
                                        // to roundIndex and also stored in BattleScreen.lives.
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
                                        BattleScreen.lives = prize;
                                        if (prize > 0) {
                                            new StringBuffer()
                                                    .append("开彩票中奖，获得战功点数")
                                                    .append(prize).toString();
                                        }
                                    } else if (itemCursor == 1) {
                                        int roll;
                                        // Rolls below 50 set bonusType 0, and 50 and above set 1.
                                        // Within each half the lower value ranges are more likely:
                                        // 30, 12, 5, 2 and 1 out of 100 for type 0, and 30, 15 and
                                        // 5 for type 1. A roll outside 0..99 leaves both fields
                                        // unchanged.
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
                                    int count = 0;
                                    for (int n = 0; n < 20; n++) {
                                        if ((GameData.rowIndex & 1 << n) != 0) {
                                            count++;
                                        }
                                    }
                                    if (count >= 20) {
                                        GameCanvas.unlockAchievement(26);
                                    }
                                    // Items 2 and 3 also unlock achievements of their own, 31 and
                                    // 35.
                                    if (itemCursor == 2) {
                                        GameCanvas.unlockAchievement(31);
                                    }
                                    if (itemCursor == 3) {
                                        GameCanvas.unlockAchievement(35);
                                    }
                                    break;
                                }
                                if (BattleScreen.getInstance().tapCount == 3) {
                                    challengeMode = false;
                                    BattleScreen.getInstance().tapCount = 0;
                                }
                                break;
                            }
                            // A purchase can open only while the item's columnIndex bit is clear.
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
                    switch (attackLevel) {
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
                    switch (attackLevel) {
                        case 0: {
                            Vector heroes = new Vector();
                            for (int n = 0; n < 25; n++) {
                                if ((~0x1d8c9 & 1 << n) != 0) {
                                    heroes.addElement(new Integer(n));
                                }
                            }
                            // While exchangeConfirm is set the cursor stays put, but the window
                            // check still runs. Three rows are shown, exchangeOffset to
                            // exchangeOffset + 2; for example, defenseLevel 5 with exchangeOffset
                            // 1 moves the window to 3.
                            if (!exchangeConfirm) {
                                defenseLevel = (byte) ((defenseLevel - 1 + heroes.size()) % heroes.size());
                            }
                            if (defenseLevel < exchangeOffset) {
                                exchangeOffset = defenseLevel;
                                break;
                            }
                            if (defenseLevel > exchangeOffset + 3 - 1) {
                                exchangeOffset = (byte) (defenseLevel - 3 + 1);
                            }
                            break;
                        }
                        case 1:
                            frameCounter = baseTick + (ImageFont.cellSize + 1);
                            animStart = frameCounter2;
                            // There are 20 items in a three-row window starting at healthLevel.
                            // frameCounter and animStart restart on every press, whether or not
                            // the cursor moved.
                            if (!challengeMode) {
                                itemCursor = (byte) ((itemCursor - 1 + 20) % 20);
                            }
                            if (itemCursor < healthLevel) {
                                healthLevel = itemCursor;
                                break;
                            }
                            if (itemCursor > healthLevel + 3 - 1) {
                                healthLevel = (byte) (itemCursor - 3 + 1);
                            }
                            break;
                        case 2:
                            scrollSpeed = 1;
                            break;
                        default:
                            break;
                    }
                } else if ((keyBits & 0x900) != 0) {
                    switch (attackLevel) {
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
                            if (defenseLevel < exchangeOffset) {
                                exchangeOffset = defenseLevel;
                                break;
                            }
                            if (defenseLevel > exchangeOffset + 3 - 1) {
                                exchangeOffset = (byte) (defenseLevel - 3 + 1);
                            }
                            break;
                        }
                        case 1:
                            frameCounter = baseTick + (ImageFont.cellSize + 1);
                            animStart = frameCounter2;
                            if (!challengeMode) {
                                itemCursor = (byte) ((itemCursor + 1) % 20);
                            }
                            if (itemCursor < healthLevel) {
                                healthLevel = itemCursor;
                                break;
                            }
                            if (itemCursor > healthLevel + 3 - 1) {
                                healthLevel = (byte) (itemCursor - 3 + 1);
                            }
                            break;
                        case 2:
                            scrollSpeed = 2;
                            break;
                        default:
                            break;
                    }
                } else if ((keyBits & 0x1010) != 0) {
                    frameCounter = baseTick + (ImageFont.cellSize + 1);
                    animStart = frameCounter2;
                    // Tabs wrap modulo 2, so these keys reach only 0 and 1. Switching is locked
                    // while a prompt is open.
                    if (!exchangeConfirm && !challengeMode) {
                        attackLevel = (byte) ((attackLevel - 1 + 2) % 2);
                    }
                    if (attackLevel == 2) {
                        animStart = frameCounter2;
                        scrollSpeed = 1;
                    }
                } else if ((keyBits & 0x2040) != 0) {
                    frameCounter = baseTick + (ImageFont.cellSize + 1);
                    animStart = frameCounter2;
                    if (!exchangeConfirm && !challengeMode) {
                        attackLevel = (byte) ((attackLevel + 1) % 2);
                    }
                }
                bigFont.update();
                hintPanel.update();
                barSprite.update();
                downArrow.update();
                // buttonPanel advances on even frames only, half the rate of the other sprites on
                // this screen.
                if (frameCounter2 % 2 == 0) {
                    buttonPanel.update();
                }
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 18:
                if ((keyBits & 0x4020) == 0) {
                    if ((keyBits & 0x10000) != 0) {
                        GameCanvas.setState(16);
                    } else if ((keyBits & 0x404) != 0) {
                        // There are 12 pages in a five-row window kept by skillB.
                        pageIndex = (byte) ((pageIndex - 1 + 12) % 12);
                        if (pageIndex < skillB) {
                            skillB = pageIndex;
                        } else if (pageIndex > skillB + 5 - 1) {
                            skillB = (byte) (pageIndex - 5 + 1);
                        }
                    } else if ((keyBits & 0x900) != 0) {
                        pageIndex = (byte) ((pageIndex + 1) % 12);
                        if (pageIndex < skillB) {
                            skillB = pageIndex;
                        } else if (pageIndex > skillB + 5 - 1) {
                            skillB = (byte) (pageIndex - 5 + 1);
                        }
                    }
                }
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                }
                barSprite.update();
                downArrow.update();
                return;
            case 19:
                if ((keyBits & 0x404) != 0) {
                    // The table is laid out two per row: up and down step by 2, left and right by
                    // 1, and achievementScroll is the first index of a four-cell, two-row window.
                    // With an even length, the two-step wrap keeps the column: index 1 of 10 goes
                    // to 9.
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
                barSprite.update();
                downArrow.update();
                return;
            case 20:
                frameSprite.update();
                bigFont.update();
                hintPanel.update();
                buttonPanel.update();
                if ((keyBits & 0xC020) == 0) {
                    if ((keyBits & 0x10000) != 0) {
                        GameCanvas.setState(16);
                    } else if ((keyBits & 0x2040) != 0) {
                        categoryIndex = (byte) ((categoryIndex + 1) % 4);
                        colIndex = 0;
                        cellIndex = 0;
                        scrollSpeed = 1;
                        animStart = frameCounter2;
                    } else if ((keyBits & 0x1010) != 0) {
                        categoryIndex = (byte) ((categoryIndex - 1 + 4) % 4);
                        colIndex = 0;
                        cellIndex = 0;
                        scrollSpeed = 1;
                        animStart = frameCounter2;
                    } else if ((keyBits & 0x404) != 0) {
                        // Category 3 also lists the eventTable entries after its layout cards, so
                        // its length is the sum of both.
                        int length = cardLayouts[categoryIndex].length;
                        if (categoryIndex == 3) {
                            length += GameData.eventTable.length;
                        }
                        colIndex = (byte) ((colIndex - 1 + length) % length);
                        scrollSpeed = 1;
                        animStart = frameCounter2;
                    } else if ((keyBits & 0x900) != 0) {
                        int length = cardLayouts[categoryIndex].length;
                        if (categoryIndex == 3) {
                            length += GameData.eventTable.length;
                        }
                        colIndex = (byte) ((colIndex + 1) % length);
                        scrollSpeed = 1;
                        animStart = frameCounter2;
                    }
                }
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 21:
                if ((keyBits & 0xC020) != 0) {
                    GameCanvas.setState(10);
                } else if ((keyBits & 0x10000) != 0) {
                    GameCanvas.setState(16);
                } else if ((keyBits & 0x1414) != 0) {
                    // effectFrame toggles between 0 and 1, and any other value is left as it is.
                    if (BattleScreen.getInstance().effectFrame == 0) {
                        BattleScreen.getInstance().effectFrame = 1;
                    } else if (BattleScreen.getInstance().effectFrame == 1) {
                        BattleScreen.getInstance().effectFrame = 0;
                    }
                } else if ((keyBits & 0x2940) != 0) {
                    if (BattleScreen.getInstance().effectFrame == 0) {
                        BattleScreen.getInstance().effectFrame = 1;
                    } else if (BattleScreen.getInstance().effectFrame == 1) {
                        BattleScreen.getInstance().effectFrame = 0;
                    }
                }
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 22:
                if ((keyBits & 0x4020) == 0 && (keyBits & 0x10000) != 0) {
                    GameCanvas.setState(16);
                }
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 23:
                bigFont.update();
                hintPanel.update();
                barSprite.update();
                downArrow.update();
                if ((keyBits & 0xC020) != 0) {
                    Vector owned = new Vector();
                    Vector locked = new Vector();
                    // Unlike state 11, this list holds only layout cards, owned first and locked
                    // after, with no +30 or event entries.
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
                    int heroId = ((Integer) owned.elementAt(colIndex)).intValue();
                    // After two confirms, an owned hero enters state 9 for (unlockCosts[heroId] +
                    // 1) * 100 points. A locked one goes through the 1500-point exchange instead.
                    if ((GameData.checksumSeed & 1 << heroId) != 0) {
                        if (BattleScreen.getInstance().tapCount == 0) {
                            BattleScreen.getInstance().tapCount = 1;
                            Player2.frameCounter = 0;
                        } else if (BattleScreen.getInstance().tapCount == 1) {
                            if (GameData.roundIndex < (BattleScreen.getInstance().unlockCosts[heroId] + 1) * 100) {
                                BattleScreen.getInstance().tapCount = 2;
                                Player2.frameCounter = 0;
                            } else {
                                GameData.roundIndex -= (BattleScreen.getInstance().unlockCosts[heroId] + 1) * 100;
                                BattleScreen.getInstance().tapCount = 0;
                                if ((GameData.checksumSeed & 1 << heroId) != 0) {
                                    BattleScreen.getInstance().active = false;
                                    BattleScreen.getInstance().commandIndex = (byte) heroId;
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
                            colIndex = 0;
                            cellIndex = 0;
                            BattleScreen.getInstance().tapCount = 3;
                            GameData.checksumSeed |= 1 << heroId;
                            GameData.roundIndex -= 1500;
                            exchangeConfirm = false;
                            new StringBuffer().append("兑换了武将").append(GameData.heroNames[heroId])
                                    .append("，战功点数-").append(1500).toString();
                            int count = 0;
                            for (int n = 0; n < GameData.battleTable.length; n++) {
                                if ((GameData.checksumSeed & 1 << n) != 0) {
                                    count++;
                                }
                            }
                            if (count == GameData.battleTable.length) {
                                GameCanvas.unlockAchievement(24);
                            }
                        }
                    }
                } else if ((keyBits & 0x10000) != 0) {
                    if (BattleScreen.getInstance().tapCount != 0) {
                        BattleScreen.getInstance().tapCount = 0;
                    } else {
                        GameCanvas.setState(cursor);
                    }
                } else if ((keyBits & 0x2040) != 0) {
                    // While a prompt is open these keys return at once, before clearKeys is
                    // called.
                    if (BattleScreen.getInstance().tapCount != 0) {
                        return;
                    }
                    categoryIndex = (byte) ((categoryIndex + 1) % 4);
                    colIndex = 0;
                    cellIndex = 0;
                    scrollSpeed = 1;
                    animStart = frameCounter2;
                } else if ((keyBits & 0x1010) != 0) {
                    if (BattleScreen.getInstance().tapCount != 0) {
                        return;
                    }
                    categoryIndex = (byte) ((categoryIndex - 1 + 4) % 4);
                    colIndex = 0;
                    cellIndex = 0;
                    scrollSpeed = 1;
                    animStart = frameCounter2;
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
                    colIndex = (colIndex - 1 + owned.size()) % owned.size();
                    if (colIndex < cellIndex) {
                        cellIndex--;
                    } else if (colIndex >= cellIndex + 1) {
                        cellIndex = colIndex - 1 + 1;
                    }
                    scrollSpeed = 1;
                    animStart = frameCounter2;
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
                    colIndex = (colIndex + 1) % owned.size();
                    if (colIndex < cellIndex) {
                        cellIndex = colIndex;
                    } else if (colIndex >= cellIndex + 1) {
                        cellIndex = colIndex - 1 + 1;
                    }
                    scrollSpeed = 1;
                    animStart = frameCounter2;
                }
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 24:
                if ((keyBits & 0xC020) != 0) {
                    // Confirm pages through helpPage up to 8 and then opens state 23 with the list
                    // reset. helpPage is not reset here.
                    if (helpPage < 8) {
                        helpPage++;
                        Player2.frameCounter = 0;
                    } else {
                        GameCanvas.setState(16);
                        GameCanvas.setState(23);
                        categoryIndex = 0;
                        colIndex = 0;
                        cellIndex = 0;
                        scrollSpeed = 1;
                        animStart = frameCounter2;
                    }
                }
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 25:
                if ((keyBits & 0xC020) != 0) {
                    // Confirm pages through helpPage up to 7 and then opens state 26.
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
                    // Each stage costs (extremeLevel + 1) * 50 points, so at extremeLevel 4 it
                    // costs 250. When the balance is short, only tapCount changes, to 2, and the
                    // screen stays.
                    if (GameData.roundIndex < (GameData.extremeLevel + 1) * 50) {
                        BattleScreen.getInstance().tapCount = 2;
                        return;
                    }
                    GameData.roundIndex -= (GameData.extremeLevel + 1) * 50;
                    new StringBuffer().append("极限模式进到第").append(GameData.extremeLevel + 1)
                            .append("关，战功点数-").append((GameData.extremeLevel + 1) * 50).toString();
                    BattleScreen.getInstance().tapCount = 0;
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
                    // busy is set before the form opens. exitOption 0 opens the register form and
                    // any other value opens the login form.
                    busy = true;
                    if (exitOption == 0) {
                        GameMidlet.canvas.showRegisterForm();
                    } else {
                        GameMidlet.canvas.showLoginForm();
                    }
                } else if ((keyBits & 0x404) == 0 && (keyBits & 0x900) == 0 && (keyBits & 0x10000) != 0) {
                    // 0x10000 acts only when neither 0x404 nor 0x900 is set in the same frame.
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
                // Once cardState is 6, this screen hands each frame to processStep(0) and ignores
                // keys. States 29, 32 and 33 do the same with steps 1, 2 and 3.
                if (cardState == 6) {
                    this.processStep(0);
                    return;
                }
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
                if (cardSub == 3) {
                    this.processStep(1);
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
                // With two choices, both directions flip choiceIndex. Choice 0 goes on only while
                // progressCount is below slotCounts[0].
                if ((keyBits & 0x1414) != 0) {
                    choiceIndex = (byte) ((choiceIndex + 1) % 2);
                } else if ((keyBits & 0x2940) != 0) {
                    choiceIndex = (byte) ((choiceIndex + 1) % 2);
                } else if ((keyBits & 0x8000) != 0) {
                    if (choiceIndex == 0 && progressCount < GameData.slotCounts[0]) {
                        GameCanvas.setState(32);
                    } else if (choiceIndex == 1) {
                        GameCanvas.setState(33);
                    }
                } else if ((keyBits & 0x10000) != 0) {
                    GameCanvas.setState(16);
                }
                bigFont.update();
                hintPanel.update();
                if (keyBits != 0) {
                    GameCanvas.clearKeys();
                    return;
                }
                break;
            case 31:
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
                if (cardTier == 0) {
                    this.processStep(2);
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
                if (cardTier == 0) {
                    this.processStep(3);
                    return;
                }
                if ((keyBits & 0x10000) != 0 && cardTier != 0) {
                    GameCanvas.setState(30);
                }
                break;
            case 34:
                if ((keyBits & 0x8000) != 0) {
                    GameMidlet.openUrl("http://games.example/go/page");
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
}
