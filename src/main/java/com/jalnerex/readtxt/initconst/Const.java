package com.jalnerex.readtxt.initconst;

/**
 * Constants shared across the reader: table names of the shelf database and where books are kept, the screen
 * size, the ad intervals, the store's categories, the recharge options and the analytics event ids.
 */
public class Const {

	public static final String LOCALBOOK = "LOCALBOOK";
	public static final String LIBRARY = "LIBRARY";
	public static final String RESOURSEBOOK = "RESOURSEBOOK";
	public static final String MARKHELPER = "MARKHELPER";
	public static final String DOWNLOADBOOK = "DOWNLOADBOOK";

	/** Folders under the app's files dir, set by MainActivity.initFolder. */
	public static String BASEPATH;
	public static String BOOKPATH;
	public static String IMGPATH;
	public static String DOWNLOADPATH;
	public static final String TXT = ".txt";

	/** Drawable screen size in px (height below the status bar), set by MainActivity. */
	public static int ScreenHight = 800;
	public static int ScreenWidth = 480;

	/** Ad refresh intervals in seconds (interstitial/native, banner); the server may change them at start. */
	public static int updateInADInterval = 60;
	public static int updateBannerADInterval = 30;

	public static boolean LOGINSTATUS = false;

	/** Store categories: a book's booktype n is BOOKTYPES[n - 1]. */
	public static final String[] BOOKTYPES = { "玄幻奇幻", "都市言情", "武侠仙侠", "历史军事" };

	/** Recharge options: money[i] yuan buys gold[i] coins. */
	public static final int[] money = { 6, 12, 30, 50, 98, 198 };
	public static final int[] gold = { 600, 1200, 3000, 5000, 9800, 19800 };

	// analytics event ids
	public static final String SJ = "sj";
	public static final String SJGL = "sjgl";
	public static final String DRSJ = "drsj";
	public static final String SZ = "sz";
	public static final String GY = "gy";
	public static final String SZ_1 = "sz_1";
	public static final String SZ_2 = "sz_2";
	public static final String SZ_3 = "sz_3";
	public static final String SZ_4 = "sz_4";
	public static final String SZ_5 = "sz_5";
	public static final String YD_4 = "yd_4";
	public static final String YD_5 = "yd_5";
	public static final String YD_6 = "yd_6";
	public static final String YD_7 = "yd_7";
	public static final String YD_9 = "yd_9";
	public static final String YD_10 = "yd_10";
	public static final String YD_11 = "yd_11";
	public static final String YD_12 = "yd_12";
	public static final String YD_13 = "yd_13";
	public static final String SJXQ_1 = "sjxq_1";
	public static final String SJXQ_2 = "sjxq_2";

}
