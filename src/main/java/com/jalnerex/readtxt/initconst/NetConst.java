package com.jalnerex.readtxt.initconst;

import com.jalnerex.readtxt.MyApplication;
import com.jalnerex.readtxt.R;

/**
 * The server's address and paths. Every URL the app fetches is serverIp + one of these paths; serverIp is the
 * string resource server_url, read once from the running Application.
 */
public class NetConst {

	public static final String serverIp = MyApplication.getApplication().getString(R.string.server_url);

	/** GET: the store's book list (JSON array). */
	public static final String booklistURL = "/readtxt/booklist";
	/** POST param=base64(JSON): signs a user in (or refreshes a stored login). */
	public static final String loginURL = "/readtxt/login";
	/** POST appkey, phone, code: checks an SMS code the server issued. */
	public static final String verifyCodeURL = "/sms/verify";
	/** POST param=base64(JSON): saves the user's profile. */
	public static final String modifyUserInfoURL = "/readtxt/user/modify";
	/** POST multipart "file": uploads the user's icon. */
	public static final String modifyUserInfoIcon = "/readtxt/user/icon";
	/** GET: hot search words (JSON array of strings). */
	public static final String getHotWord = "/readtxt/hotword";
	/** GET ?param=base64(JSON): searches the store. */
	public static final String searchURL = "/readtxt/search";
	/** GET: book covers, by file name. */
	public static final String coverURL = "/cover/";
	/** GET ?type=1|2: ad refresh interval in seconds. */
	public static final String adIntervalURL = "/moadsdk/updateadinterval";
	/** GET: the resource files (update info, book list XML). */
	public static final String updataInfoURL = "/reader%2Fupdatainfo.xml";
	public static final String bookXmlURL = "/reader%2Fbook.xml";
	/** GET ?bookId=: one book's info for the web library. */
	public static final String bookInfoURL = "/bookManage/getBookInfo";
	/** GET: the carrier-billing gateway. */
	public static final String payURL = "/sp/thirdApi";
}
