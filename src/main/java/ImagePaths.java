/**
 * Maps an image index to an absolute resource path. Each path starts with '/', the form
 * Class.getResourceAsStream takes for a name from the classpath root. The trailing comments give
 * each entry's index, 0 to 96. Inserting or removing an entry shifts every later index and leaves
 * those comments wrong, so new paths are safest appended at the end. As an interface field,
 * imagePaths is implicitly public, static and final. Only the array reference is final: its
 * elements can still be reassigned at run time.
 */
public interface ImagePaths {
	public static final String[] imagePaths = {
		"/anniu.png", //0
		"/baifen.png", //1
		"/caocao.png", //2
		"/dikuang2.png", //3
		"/ditu.png", //4
		"/fengmian.png", //5
		"/jineng001.png", //6
		"/jineng002.png", //7
		"/jineng003.png", //8
		"/jineng004.png", //9
		"/jineng005.png", //10
		"/jineng006.png", //11
		"/jineng007.png", //12
		"/jineng008.png", //13
		"/jineng009.png", //14
		"/jineng010.png", //15
		"/jineng011.png", //16
		"/jineng012.png", //17
		"/jineng013.png", //18
		"/jineng014.png", //19
		"/jineng015.png", //20
		"/jineng016.png", //21
		"/jineng017.png", //22
		"/jineng018.png", //23
		"/jineng019.png", //24
		"/jineng020.png", //25
		"/jineng021.png", //26
		"/jineng022.png", //27
		"/jineng023.png", //28
		"/jineng024.png", //29
		"/jineng025.png", //30
		"/jineng026.png", //31
		"/jineng027.png", //32
		"/jineng028.png", //33
		"/jineng029.png", //34
		"/jineng030.png", //35
		"/jineng031.png", //36
		"/jineng032.png", //37
		"/jineng033.png", //38
		"/jineng034.png", //39
		"/jineng035.png", //40
		"/jineng036.png", //41
		"/jineng037.png", //42
		"/jineng038.png", //43
		"/jineng039.png", //44
		"/jineng040.png", //45
		"/jineng041.png", //46
		"/jineng042.png", //47
		"/jineng043.png", //48
		"/jineng044.png", //49
		"/jineng045.png", //50
		"/jineng046.png", //51
		"/jineng047.png", //52
		"/jineng048.png", //53
		"/jineng049.png", //54
		"/jineng050.png", //55
		"/jineng051.png", //56
		"/liubei.png", //57
		"/number0.png", //58
		"/number1.png", //59
		"/sgslogo.png", //60
		"/shen.png", //61
		"/sunquan.png", //62
		"/taotao.png", //63
		"/touming.png", //64
		"/tx001.png", //65
		"/tx002.png", //66
		"/tx003.png", //67
		"/tx004.png", //68
		"/tx005.png", //69
		"/tx006.png", //70
		"/tx007.png", //71
		"/tx008.png", //72
		"/tx009.png", //73
		"/tx010.png", //74
		"/tx011.png", //75
		"/tx012.png", //76
		"/tx013.png", //77
		"/tx014.png", //78
		"/tx015.png", //79
		"/tx016.png", //80
		"/tx017.png", //81
		"/tx018.png", //82
		"/tx019.png", //83
		"/tx020.png", //84
		"/tx021.png", //85
		"/tx022.png", //86
		"/tx023.png", //87
		"/tx024.png", //88
		"/tx025.png", //89
		"/tx026.png", //90
		"/tx027.png", //91
		"/tx028.png", //92
		"/tx029.png", //93
		"/tx030.png", //94
		"/tx999.png", //95
		"/yin.png", //96
	};
}
