/*
 * Holds the game's fixed tables and shared counters as fields: shop items, 38 achievements with
 * rewards, heroes and their skills, card names, the 108-card deck and tutorial steps. Most tables
 * refer to each other only by array position. heroTable's last two columns index skillTable and
 * skillNames, and weaponRanges and cardEffectTable follow cardNames positions. Parallel arrays
 * such as itemNames, itemDescriptions and ownedCounts must keep the same length and order. Static
 * initializers run top to bottom, so a field sized or computed from another must stay below it.
 */
import java.util.Vector;

/**
 * Static tables are shared across the program; the non-static tables (enemyRelationTable,
 * cardEffectTable, skillTable and the like) are built anew for each GameData object, so a change to
 * one object's copy is not seen through another.
 */
public class GameData implements KeyHandler{
    public static int checksumSeed = 0x1d8c9;
    public static int selectedMode = 0;
    public static int counter = 0;
    public static int roundIndex = 0;
    public static int[] slotCounts = new int[5];
    /**
     * These three start as explicit nulls and have no length until some code assigns them.
     */
    public static String[] cachedNames = null;
    public static String[] labels = null;
    public static String[] notes = null;
    public static int rowIndex, columnIndex;

    /**
     * The literal gives 20 zeros, one per itemNames entry. final fixes only the array reference,
     * so the counts themselves can still change.
     */
    public static final int[] ownedCounts = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    /**
     * Twenty names, matched by position with itemDescriptions and ownedCounts; entry 16 (火眼金丹)
     * pairs with itemDescriptions[16]. Inserting or removing a name without doing the same in both
     * other arrays shifts every later pairing.
     */
    public static final String[] itemNames = {"彩票","抽奖券","挑战书","邀请函","主公令牌","忠臣令牌","内奸令牌","反贼令牌","主公法宝","忠臣法宝","内奸法宝","反贼法宝","主公秘石","忠臣秘石","内奸秘石","反贼秘石","火眼金丹","备份桃牌","体力牌","涅磐符"};
    public static final String[] itemDescriptions = {"每局游戏结束后限购一张，能否中奖全凭运气。","100%中奖！每局游戏结束后限购一张，购买后直接兑奖并使用。","拥有此挑战书，就可进入挑战模式开始挑战，挑战成功后可开启众多隐藏武将。","持有邀请函，可进入极限模式密会5大神秘武将。","购买后自动使用，下一次使用主公胜利时，获得战功点数多50%，仅一次有效。","购买后自动使用，下一次使用忠臣胜利时，获得战功点数多50%，仅一次有效。","购买后自动使用，下一次使用内奸胜利时，获得战功点数多50%，仅一次有效。","购买后自动使用，下一次使用反贼胜利时，获得战功点数多50%，仅一次有效。","购买后永久有效，使用主公胜利时获得双倍战功点数。","购买后永久有效，使用忠臣胜利时获得双倍战功点数。","购买后永久有效，使用内奸胜利时获得双倍战功点数。","购买后永久有效，使用反贼胜利时获得双倍战功点数。","购买后永久有效，使用主公胜利如有额外奖励，则额外奖励加倍。","购买后永久有效，使用忠臣胜利如有额外奖励，则额外奖励加倍。","购买后永久有效，使用内奸胜利如有额外奖励，则额外奖励加倍。","购买后永久有效，使用反贼胜利如有额外奖励，则额外奖励加倍。","购买后自动使用，下一局游戏可识破所有人的身份，仅一次有效。","购买后自动使用，下一局游戏若你濒死且包括你在内无人出桃，备份桃牌自动使用，当是你自己打出了一张桃，仅一次有效。","购买后自动使用，下一局游戏你所选的武将体力上限+1，仅一次有效。","购买后自动使用，仅在挑战模式和极限模式生效，下一局若失败可在连胜次数不变的条件下自动重新开始此局，仅一次有效。"};

    public static long achievementBits = 0L;
    /**
     * Declared without an initializer, so it stays null until other code assigns a Vector; any
     * call on it before then throws NullPointerException.
     */
    public static Vector achievementQueue;
    public static int bannerTicks = 0;

    /**
     * Each row is a name followed by the condition text for it. Position is the only key, and it
     * is shared with achievementRewards.
     */
    public static final String[][] achievementTable = {
        {"免费教学", "完成教学关卡"},
        {"初出茅庐", "进行一局游戏"},
        {"小有所成", "游戏时间达到1小时"},
        {"势不可挡", "游戏时间达到10小时"},
        {"平反大将", "亲手杀死过反贼"},
        {"火眼金睛", "亲手杀死过内奸"},
        {"乱臣贼子", "亲手杀死过忠臣"},
        {"趁虚而入", "亲手杀死过主公"},
        {"打酱油的", "还没开始自己的回合就死了"},
        {"秒杀达人", "单局最短胜利时间在3分钟内"},
        {"天道威仪", "身为主公，在忠臣死后，手刃其他角色，取得胜利"},
        {"至圣至明", "身为主公，亲手杀死所有反贼和内奸，忠臣未死"},
        {"我是反贼", "身为反贼，在1局游戏中杀了忠臣或者内奸"},
        {"绝处逢生", "身为反贼，在忠臣存活的状况下获得胜利"},
        {"赤胆忠心", "身为忠臣，在1局游戏中杀死反贼或者内奸"},
        {"忠肝义胆", "身为忠臣，在自身存活且主公满血状态下获取胜利"},
        {"唯我独尊", "身为内奸，取得1次胜利"},
        {"老谋深算", "身为内奸，手刃所有人"},
        {"小露锋芒", "胜利100局"},
        {"盛气凌人", "进行1000局游戏"},
        {"战功大师", "战功达到了5000点"},
        {"功成名就", "战功达到了100000点"},
        {"以一敌百", "累积杀100人"},
        {"千人斩", "累积杀1000人"},
        {"大将军", "25个武将全部开启"},
        {"成就大师", "成就完成度达到70%"},
        {"知足常乐", "道具兑换度达到100%"},
        {"君临天下", "作为主公胜利100次"},
        {"草头天子", "作为反贼胜利100次"},
        {"忠心耿耿", "作为忠臣胜利100次"},
        {"运筹帷幄", "作为内奸胜利100次"},
        {"来挑战吧", "挑战模式开启"},
        {"龙争虎斗", "挑战模式第一次挑战成功"},
        {"武的化身", "挑战模式挑战成功累计达到10次"},
        {"横扫千军", "所有武将都挑战成功过一次"},
        {"超越极限", "极限模式开启"},
        {"万夫莫敌", "极限模式第一个隐藏人物开启"},
        {"天下无双", "极限模式最后一个隐藏人物开启"}
    };
    /**
     * 38 rewards, one per achievementTable row by position: row 0 (免费教学) gives 100 and row 37
     * (天下无双) gives 9999. A row added to either array needs a matching entry in the other, or every
     * later pairing shifts.
     */
    public static final int[] achievementRewards = {100,100,200,500,200,200,200,200,188,888,300,500,300,500,300,500,300,500,1800,3500,300,2000,1888,8888,999,800,800,3000,3000,3800,3800,600,1000,2600,5000,777,3333,9999};

    public static int rounds = 0;
    public static int kills = 0;
    public static int turnCount = 0;
    public static int bestScore = 0;
    public static int gold = 0;
    public static int points = 0;
    /**
     * Wins by role, indexed like BattleScreen.chosenRole (achievements 27 to 30).
     */
    public static int[] roleWins = new int[4];
    public static int level = 0;
    public static byte difficulty = 0;

    /**
     * In every row of this table and of friendRelationTable, the second values add up to 100; row 0
     * here is 60 + 20 + 20, and a single-entry row carries the whole 100.
     */
    public byte[][][] enemyRelationTable = {
        {{3,60,10},{2,20, 0},{1,20,-10}},
        {{3,60, 0},{2,40, 0}},
        {{1,70, 0},{3,30, 0}},
        {{0,65, 0},{1,35, 0}}
    };

    /**
     * Uses the same layout as enemyRelationTable. In neither table does a row list its own index
     * among its first values; row 0 here names 1, 2 and 3, and row 1 names only 0. Row 0 of both
     * tables holds the same three indexes in opposite order, so index 1 gets 10 here and -10
     * there, while index 3 gets the reverse.
     */
    public byte[][][] friendRelationTable = {
        {{1,60,10},{2,20, 0},{3,20,-10}},
        {{0,100,0}},
        {{0,60, 0},{3,40, 0}},
        {{2,60, 0},{1,40, 0}}
    };

    /**
     * 28 rows, one per cardNames entry. An empty row is a zero-length array, so a loop over it
     * runs no steps.
     */
    public byte[][][] cardEffectTable = {
        {{1,1}},
        {},
        {},
        {{1,1}},
        {{1,1},{4,0}},
        {{1,1},{4,0}},
        {},
        {},
        {},
        {},
        {},
        {{1,2},{1,0}},
        {},
        {{1,1}},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {}
    };

    /**
     * Thirteen rows, each opening with a one-value array followed by two-value pairs; the last
     * row, {{26}}, has no pairs. The opening values are not in ascending order (26 comes last). 40
     * lies past skillNames' last index 39 but inside skillTable's 50 rows.
     */
    public byte[][][] specialSkillTable = {
        {{0},{2,2},{1,1}},
        {{1},{1,1}},
        {{2},{3,0},{1,1}},
        {{4},{2,0},{1,1}},
        {{22},{3,2}},
        {{24},{3,0},{1,1},{4,0}},
        {{28},{1,1}},
        {{29},{3,0},{1,1}},
        {{33},{2,1},{1,3}},
        {{36},{2,0},{1,4}},
        {{38},{3,0},{1,5},{1,5}},
        {{40},{3,0},{1,1},{4,0}},
        {{26}}
    };

    /**
     * Eight rows of pairs. The first value of each row's first pair never drops (1, 2, 4, 4, 12,
     * 20, 30, 35), and its second value goes 0, 0, 0, 1, 1, 1, 1, 2.
     */
    public byte[][][] stageTable = {
        {{1,0}},{{2,0},{3,0}},{{4,0},{2,0}},{{4,1},{2,0}},{{12,1}},{{20,1},{2,0}},{{30,1},{3,0},{1,1}},{{35,2},{3,0}}
    };

    /**
     * Fourteen rows, each starting with a pair whose first value is 6. That pair's second value
     * runs from 0 up to 9 without decreasing, so some rows share it; rows 0 and 1 both have 0, and
     * rows 12 and 13 both have 9.
     */
    public byte[][][] encounterTable = {
        {{6,0},{1,1},{2,0}},
        {{6,0},{1,1},{2,0},{1,1},{2,0}},
        {{6,1},{1,1},{9,2}},
        {{6,2},{1,1},{1,1}},
        {{6,2},{1,1},{1,1},{1,1}},
        {{6,3},{3,1}},
        {{6,4},{2,0}},
        {{6,5},{3,1}},
        {{6,6},{8,0}},
        {{6,7},{3,0}},
        {{6,8},{2,1}},
        {{6,8}},
        {{6,9},{2,2},{1,1}},
        {{6,9},{2,2}}
    };

    /**
     * Sixteen rows of three. The first value 4 occurs twice ({4,8,0} and {4,9,1}), so the first
     * value alone does not pick a single row. Every row whose second value is 6 has -1 as its
     * third value.
     */
    public byte[][] skillCardTable = {
        {0,6,-1},{2,5,0},{20,4,1},{22,6,-1},{24,4,4},{29,3,13},{30,6,-1},{33,6,-1},{35,5,2},{36,6,-1},{4,8,0},{4,9,1},{38,6,-1},{14,7,-1},{15,6,-1},{40,1,5}
    };

    /**
     * 42 rows of three. Rows 15 to 27 and row 39 are all -1, and rows 29 to 38 and row 41 have 4
     * as their first value.
     */
    public static byte[][] tileTable = {
        {0,1,0},{-1,-1,0},{-1,-1,0},
        {0,0,1},{0,-1,2},{0,-1,2},
        {1,1,1},{1,0,1},{2,-1,3},
        {-1,-1,3},{2,-1,3},{0,0,2},
        {0,-1,2},{-1,-1,0},{-1,-1,0},
        {-1,-1,-1},{-1,-1,-1},{-1,-1,-1},
        {-1,-1,-1},{-1,-1,-1},{-1,-1,-1},
        {-1,-1,-1},{-1,-1,-1},{-1,-1,-1},
        {-1,-1,-1},{-1,-1,-1},{-1,-1,-1},
        {-1,-1,-1},
        {3,2,0},{4,0,0},{4,0,0},
        {4,1,0},{4,-1,0},{4,-1,0},
        {4,-1,0},{4,-1,0},{4,0,0},
        {4,-1,0},{4,-1,0},{-1,-1,-1},
        {1,0,0},{4,-1,0}
    };

    /**
     * The prompts name cardNames entries 0, 1, 2 and 12, so only the first three prompt indexes
     * equal their cardNames index.
     */
    public String[] promptTexts = {
        "是否打出一张杀？","是否打出一张闪？","是否打出一张桃？","是否打出一张无懈可击？"
    };

    /**
     * First values run 15 to 23, the cardNames positions from 诸葛连弩 to 麒麟弓. The second value never
     * decreases down the rows, from 1 in row 0 to 5 in row 8.
     */
    public static byte[][] weaponRanges = {
        {15,1},{16,2},{17,2},{18,2},{19,3},{20,3},{21,3},{22,4},{23,5}
    };

    /**
     * One row per heroNames entry. The third value forms runs: 1 for rows 0 to 6, 0 for 7 to 13, 2
     * for 14 to 21 and 3 for 22 to 24. The last two values are skill indexes, with -1 where a hero
     * has only one. Each of 0 to 39 appears exactly once; for example, row 14 (孙权) has 22 and 23,
     * which are skillNames 制衡 and 救援.
     */
    public static byte[][] heroTable = {
        {0,4,1,0,1},{0,4,1,2,-1},{0,4,1,3,-1},{0,4,1,4,-1},
        {0,4,1,5,6},{0,3,1,7,8},{1,3,1,9,10},{0,4,0,11,12},
        {0,3,0,13,14},{0,3,0,15,16},{0,4,0,17,-1},{0,4,0,18,-1},
        {0,4,0,19,-1},{1,3,0,20,21},{0,4,2,22,23},{0,4,2,24,-1},
        {0,4,2,25,-1},{0,4,2,26,-1},{0,3,2,27,28},{1,3,2,29,30},
        {0,3,2,31,32},{1,3,2,33,34},{0,3,3,35,36},{0,4,3,37,-1},
        {1,3,3,38,39}
    };

    /**
     * 25 names, the same length as heroTable, generalTable, battleFlags and battleStates; a hero
     * added here needs a row in both tables.
     */
    public static String[] heroNames = {"刘备","关羽","张飞","赵云","马超","诸葛亮","黄月英","曹操","郭嘉","司马懿","夏侯惇","张辽","许褚","甄姬","孙权","甘宁","吕蒙","黄盖","周瑜","大乔","陆逊","孙尚香","华佗","吕布","貂蝉"};
    /**
     * Five names, matching the five rows of hiddenHeroTable in order.
     */
    public static String[] hiddenHeroNames = {"妲己","八戒","雅典娜","盘古","怪蜀黍"};

    /**
     * 25 rows in heroNames order; the first and third values equal those of heroTable row by
     * row.
     */
    public static byte[][] generalTable = {
        {0,4,1,-1,-1},{0,4,1,-1,-1},{0,4,1,-1,-1},{0,4,1,-1,-1},{0,4,1,-1,-1},{0,4,1,-1,-1},
        {1,4,1,-1,-1},{0,4,0,-1,-1},{0,4,0,-1,-1},{0,4,0,-1,-1},{0,4,0,-1,-1},{0,4,0,-1,-1},
        {0,4,0,-1,-1},{1,4,0,-1,-1},{0,4,2,-1,-1},{0,4,2,-1,-1},{0,4,2,-1,-1},{0,4,2,-1,-1},
        {0,4,2,-1,-1},{1,4,2,-1,-1},{0,4,2,-1,-1},{1,4,2,-1,-1},{0,4,3,-1,-1},{0,4,3,-1,-1},
        {1,4,3,-1,-1}
    };

    /**
     * Same five-column layout as heroTable, with 3 as the third value in every row. The skill
     * columns continue heroTable's numbering at 40 to 49, so they index skillTable but have no
     * entry in skillNames.
     */
    public static final byte[][] hiddenHeroTable = {
        {1,4,3,40,41},{0,4,3,42,43},{1,4,3,44,45},{0,4,3,46,47},{0,4,3,48,49}
    };

    /**
     * Each pair takes a skill value from hiddenHeroTable's columns (41, 43, 45 to 49) and one
     * below 40 that belongs to a heroTable row; 41 is paired with 29 (国色).
     */
    public static final byte[][] skillAliases = {
        {41,29},{43,14},{45,36},{46,2},{47,20},{48,37},{49,3}
    };

    /**
     * Sized from heroTable.length, so one flag per heroTable row (25), all starting at 0. This
     * line must stay below heroTable: static initializers run in text order, and above it
     * heroTable would still be null here.
     */
    public static byte[] battleFlags = new byte[GameData.heroTable.length];
    /**
     * Also 25 entries. The five hiddenHeroTable rows have no slot here or in battleFlags, since
     * both arrays are sized from heroTable alone.
     */
    public static byte[] battleStates = new byte[GameData.heroTable.length];

    public static byte flag = 0;

    /**
     * 50 rows indexed by the skill values of heroTable (0 to 39) and hiddenHeroTable (40 to 49).
     * The third value is -1 in exactly rows 40 to 49 and 0 or 1 everywhere else.
     */
    public byte[][] skillTable = {
        {2,3,1},{2,3,0},{2,3,1},{0,3,0},{2,3,1},{0,-1,0},{1,3,0},{1,0,1},
        {0,-1,0},{0,3,0},{0,-1,0},{0,-1,0},{2,-1,0},{0,1,0},{0,-1,1},{1,-1,0},
        {1,1,1},{1,-1,0},{1,2,0},{1,2,0},{2,-1,1},{1,0,0},{2,3,1},{0,-1,0},
        {2,3,1},{0,4,0},{2,3,0},{0,2,0},{2,3,0},{2,3,1},{2,-1,1},{0,-1,0},
        {0,3,0},{2,3,1},{0,3,0},{2,-1,1},{2,3,1},{0,3,0},{2,3,1},{0,5,0},
        {2,-1,-1},{2,-1,-1},{0,-1,-1},{0,-1,-1},{0,-1,-1},{2,-1,-1},{2,-1,-1},{2,-1,-1},
        {0,-1,-1},{0,-1,-1}
    };

    /**
     * Six groups of uneven size (2, 2, 2, 3, 14, 14), so code must read each group's own length.
     * Together they hold 37 distinct values from 0 to 39, no value sits in two groups, and 1, 12
     * and 23 appear in none.
     */
    public static byte[][] deckGroups = {
        {7,21},{8,32},{17,15},{18,19,27},
        {2,3,5,6,11,13,14,20,24,37,33,34,35,36},
        {0,4,9,10,16,22,25,28,29,30,31,26,38,39}
    };

    /**
     * 40 names, one per skill index 0 to 39 from heroTable's last two columns, so
     * skillNames[heroTable[i][3]] names a hero's first skill.
     */
    public static String[] skillNames = {
        "仁德","激将","武圣","咆哮","龙胆","马术","铁骑","观星",
        "空城","集智","奇才","奸雄","护驾","天妒","遗计","反馈",
        "鬼才","刚烈","突袭","裸衣","倾国","洛神","制衡","救援",
        "奇袭","克己","苦肉","英姿","反间","国色","流离","谦逊",
        "连营","结姻","枭姬","急救","青囊","无双","离间","闭月"
    };

    /**
     * 28 names. weaponRanges' first values, the last value of each deckCards row, lessonHands row
     * 0 and the non-empty rows of cardEffectTable (0, 3, 4, 5, 11 and 13) all use these positions,
     * so reordering the names shifts all of them.
     */
    public String[] cardNames = {
        "杀","闪","桃","决斗","过河拆桥","顺手牵羊","万箭齐发","南蛮人侵",
        "桃园结义","无中生有","五谷丰登","借刀杀人","无懈可击","乐不思蜀","闪电","诸葛连弩",
        "雌雄双股剑","寒冰剑","青钢剑","青龙偃月刀","丈八蛇矛","贯石斧","方天画戟","麒麟弓",
        "八卦阵","仁王盾","+1马","-1马"
    };

    /**
     * Evaluated once, when GameData is first initialized, from GameCanvas.screenHeight and
     * Player2.panelPositions as they are at that moment; later changes to either do not reach these
     * rows. With screenHeight 320, GameCanvas.screenHeight - 100 gives 220, (screenHeight - 100) /
     * 2 gives 110, and the matching "- 10" column gives 100.
     */
    public static int[][] lessonSteps = {
        {GameCanvas.screenHeight - 100,-100,-100,-1,0,GameCanvas.screenHeight - 14,0,0},
        {GameCanvas.screenHeight - 100,-100,-100,-1,0,GameCanvas.screenHeight - 14,0,0},
        {GameCanvas.screenHeight - 100,-100,-100,-1,0,GameCanvas.screenHeight - 14,0,0},
        {-100,-100,-100,-1,0,GameCanvas.screenHeight - 14,0,0},
        {GameCanvas.screenHeight - 100,-100,-100,-1,0,GameCanvas.screenHeight - 14,0,0},
        {GameCanvas.screenHeight - 100,-100,-100,-1,0,GameCanvas.screenHeight - 14,0,0},
        {GameCanvas.screenHeight - 100,0,0,-1,0,GameCanvas.screenHeight - 14,90,108},
        {(GameCanvas.screenHeight - 100) / 2,Player2.panelPositions[0][0],Player2.panelPositions[0][1],-1,0,(GameCanvas.screenHeight - 100) / 2 - 10,40,40},
        {(GameCanvas.screenHeight - 100) / 2,Player2.panelPositions[0][0] + 40,Player2.panelPositions[0][1],-1,0,(GameCanvas.screenHeight - 100) / 2 - 10,40,40},
        {(GameCanvas.screenHeight - 100) / 2,Player2.panelPositions[0][0] + 20,Player2.panelPositions[0][1] + 20,-1,0,(GameCanvas.screenHeight - 100) / 2 - 10,20,20},
        {(GameCanvas.screenHeight - 100) / 2,Player2.panelPositions[0][0] + 100,Player2.panelPositions[0][1] - 10,-1,0,(GameCanvas.screenHeight - 100) / 2 - 10,102,50},
        {(GameCanvas.screenHeight - 100) / 2,Player2.panelPositions[0][0] + 80,Player2.panelPositions[0][1] - 20,-1,0,(GameCanvas.screenHeight - 100) / 2 - 10,20,60},
        {-100,-100,-100,-1,0,(GameCanvas.screenHeight - 100) / 2 - 10,0,0},
        {GameCanvas.screenHeight - 100,Player2.panelPositions[3][0],Player2.panelPositions[3][1],-1,0,GameCanvas.screenHeight - 14,60,80},
        {GameCanvas.screenHeight - 100,0,GameCanvas.screenHeight - 20,-1,0,GameCanvas.screenHeight - 14,20,20},
        {GameCanvas.screenHeight - 100,-100,-100,-1,0,GameCanvas.screenHeight - 14,0,0},
        {GameCanvas.screenHeight - 100,-100,-100,-1,0,GameCanvas.screenHeight - 14,0,0},
        {GameCanvas.screenHeight - 100,-100,-100,-1,0,GameCanvas.screenHeight - 14,0,0},
        {GameCanvas.screenHeight - 100,-100,-100,-1,0,GameCanvas.screenHeight - 14,0,0},
        {GameCanvas.screenHeight - 100,-100,-100,-1,0,GameCanvas.screenHeight - 14,0,0},
        {GameCanvas.screenHeight - 100,-100,-100,-1,0,GameCanvas.screenHeight - 14,0,0},
        {(GameCanvas.screenHeight - 100) / 2,-100,-100,0,-1,0,0,0},
        {GameCanvas.screenHeight - 100,Player2.panelPositions[3][0],Player2.panelPositions[3][1],-1,0,GameCanvas.screenHeight - 14,40,40},
        {20,-100,-100,1,-1,0,0,0},
        {GameCanvas.screenHeight - 100,-100,-100,-1,0,GameCanvas.screenHeight - 14,0,0},
        {GameCanvas.screenHeight - 100,-100,-100,-1,0,GameCanvas.screenHeight - 14,0,0},
        {GameCanvas.screenHeight - 100,-100,-100,-1,0,GameCanvas.screenHeight - 14,0,0},
        {(GameCanvas.screenHeight - 100) / 2,-100,-100,0,-1,0,0,0},
        {GameCanvas.screenHeight - 100,-100,-100,-1,0,GameCanvas.screenHeight - 14,0,0},
        {(GameCanvas.screenHeight - 100) / 2,-100,-100,0,-1,0,0,0},
        {GameCanvas.screenHeight - 100,-100,-100,-1,0,GameCanvas.screenHeight - 14,0,0},
        {(GameCanvas.screenHeight - 100) / 2,-100,-100,0,-1,0,0,0},
        {GameCanvas.screenHeight - 100,-100,-100,-1,0,GameCanvas.screenHeight - 14,0,0},
        {GameCanvas.screenHeight - 100,-100,-100,-1,0,GameCanvas.screenHeight - 14,0,0},
        {GameCanvas.screenHeight - 100,-100,-100,-1,0,GameCanvas.screenHeight - 14,0,0},
        {(GameCanvas.screenHeight - 100) / 2,-100,-100,0,-1,0,0,0},
        {GameCanvas.screenHeight - 100,Player2.panelPositions[2][0],Player2.panelPositions[2][1],-1,0,GameCanvas.screenHeight - 14,40,40},
        {GameCanvas.screenHeight - 120,-100,-100,1,-1,0,0,0},
        {GameCanvas.screenHeight - 100,-100,-100,-1,0,GameCanvas.screenHeight - 14,0,0},
        {GameCanvas.screenHeight - 100,-100,-100,-1,0,GameCanvas.screenHeight - 14,0,0},
        {20,-100,-100,4,-1,0,0,0},
        {(GameCanvas.screenHeight - 100) / 2,Player2.panelPositions[3][0] + 70,Player2.panelPositions[3][1],-1,0,(GameCanvas.screenHeight - 100) / 2 - 10,30,10},
        {(GameCanvas.screenHeight - 100) / 2,-100,-100,0,1,293,0,0},
        {GameCanvas.screenHeight - 100,-100,-100,-1,0,GameCanvas.screenHeight - 14,0,0},
        {20,-100,-100,3,-1,0,0,0},
        {GameCanvas.screenHeight - 100,-100,-100,-1,0,GameCanvas.screenHeight - 14,0,0},
        {20,-100,-100,1,-1,0,0,0},
        {GameCanvas.screenHeight - 100,-100,-100,-1,0,GameCanvas.screenHeight - 14,0,0},
        {20,-100,-100,4,-1,0,0,0},
        {GameCanvas.screenHeight - 100,-100,-100,-1,0,GameCanvas.screenHeight - 14,0,0},
        {(GameCanvas.screenHeight - 100) / 2,-100,-100,0,-1,0,0,0},
        {GameCanvas.screenHeight - 100,-100,-100,-1,0,GameCanvas.screenHeight - 14,0,0},
        {GameCanvas.screenHeight - 100,-100,-100,-1,0,GameCanvas.screenHeight - 14,0,0}
    };

    /**
     * Rows differ in length (6, 2, 2, 4). Row 0 holds values within cardNames' range 0 to 27 (18
     * is 青钢剑, 0 is 杀). Rows 1 to 3 hold only negative values, so they cannot be used directly as
     * cardNames indexes.
     */
    public byte[][] lessonHands = {
        {18,4,24,27,0,21},
        {-12,-12},
        {-12,-12},
        {-1,-1,-1,-1}
    };

    /**
     * 108 rows: eight runs of 13 with the second value going 1 to 13, then four extra rows. The
     * last value is a cardNames index, and the third value always follows from it: 0 for indexes
     * 0 to 2, 1 for 3 to 14, 2 for 15 to 27. Keep the two in step when editing a row.
     */
    public static byte[][] deckCards = {
        {0,1,1,3},{0,2,2,16},{0,3,1,5},{0,4,1,5},{0,5,2,26},{0,6,2,18},{0,7,0,0},{0,8,0,0},{0,9,0,0},{0,10,0,0},{0,11,1,5},{0,12,1,4},{0,13,1,7},
        {1,1,1,6},{1,2,0,1},{1,3,1,10},{1,4,1,10},{1,5,2,27},{1,6,1,13},{1,7,1,9},{1,8,1,9},{1,9,1,9},{1,10,0,0},{1,11,1,9},{1,12,0,2},{1,13,0,1},
        {2,1,1,3},{2,2,0,0},{2,3,0,0},{2,4,0,0},{2,5,0,0},{2,6,0,0},{2,7,0,0},{2,8,0,0},{2,9,0,0},{2,10,0,0},{2,11,0,0},{2,12,1,12},{2,13,1,12},
        {3,1,1,3},{3,2,0,1},{3,3,1,5},{3,4,1,5},{3,5,2,21},{3,6,0,0},{3,7,0,0},{3,8,0,0},{3,9,0,0},{3,10,0,0},{3,11,0,1},{3,12,2,22},{3,13,2,27},
        {0,1,1,14},{0,2,2,24},{0,3,1,4},{0,4,1,4},{0,5,2,19},{0,6,1,13},{0,7,1,7},{0,8,0,0},{0,9,0,0},{0,10,0,0},{0,11,1,12},{0,12,2,20},{0,13,2,27},
        {1,1,1,8},{1,2,0,1},{1,3,0,2},{1,4,0,2},{1,5,2,23},{1,6,0,2},{1,7,0,2},{1,8,0,2},{1,9,0,2},{1,10,0,0},{1,11,0,0},{1,12,1,4},{1,13,2,26},
        {2,1,2,15},{2,2,2,24},{2,3,1,4},{2,4,1,4},{2,5,2,26},{2,6,1,13},{2,7,1,7},{2,8,0,0},{2,9,0,0},{2,10,0,0},{2,11,0,0},{2,12,1,11},{2,13,1,11},
        {3,1,2,15},{3,2,0,1},{3,3,0,1},{3,4,0,1},{3,5,0,1},{3,6,0,1},{3,7,0,1},{3,8,0,1},{3,9,0,1},{3,10,0,1},{3,11,0,1},{3,12,0,2},{3,13,0,0},
        {0,2,2,17},{1,12,1,14},{2,2,2,25},{3,12,1,12}
    };
}
