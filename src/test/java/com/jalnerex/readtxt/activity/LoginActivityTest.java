/*
 * Covers phone sign-in on LoginActivity against the server that StandInServer.start brings up.
 * askCode ties the parts together: it types the number, asks for a code and reads the digits back
 * from the server's console output, so each login uses exactly the code that was issued. The first
 * test follows the login through to the user tab and the preferences. The other two check the
 * refusals: a malformed number gets no code, and a wrong code leaves the screen open and the login
 * flag false.
 */
package com.jalnerex.readtxt.activity;

import static com.jalnerex.readtxt.activity.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.jalnerex.readtxt.MyApplication;
import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.tabfragment.UserInfoTabFragment;
import com.jalnerex.readtxt.user.UserInfo;
import com.jalnerex.readtxt.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer;

/** Signing in from the user tab: an SMS code from the server, then the login; QQ and WeChat answer cancelled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class LoginActivityTest {

	@Test
	public void phoneLoginShowsTheUserOnTheUserTab() throws Exception {
		MainActivity main = UserJobs.start(0, null);
		UserInfoTabFragment tab = UserJobs.userTab(main);
		tab.getView().findViewById(R.id.userinfo_go_login).performClick();
		LoginActivity login = UserJobs.next(main, LoginActivity.class);

		login.findViewById(R.id.login_qq).performClick();
		login.findViewById(R.id.login_wechat).performClick();
		// Neither third-party button closes the screen, so the phone route still has it to work
		// on.
		assertFalse(login.isFinishing());

		String code = askCode(login, "13700137000");
		((EditText) login.findViewById(R.id.authCode)).setText(code);
		login.findViewById(R.id.login).performClick();
		waitFor(login::isFinishing);

		UserInfo user = MyApplication.getUserInfo();
		// With no nickname set in this test, the tab shows the phone number as the name; the ID
		// line is the fixed prefix plus the userid.
		assertEquals("13700137000", ((TextView) tab.getView().findViewById(R.id.userinfo_username)).getText());
		assertEquals("用户ID:" + user.userid, ((TextView) tab.getView().findViewById(R.id.userinfo_userid)).getText());
		assertEquals(user.userid, SharedPreferencesUtil.getInt(SharedPreferencesUtil.getSharedPreferences("app"), "lastId"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void badPhoneNumberGetsNoCode() throws Exception {
		StandInServer.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phoneNum)).setText("1370013700");
		login.findViewById(R.id.getAuthCode).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		assertTrue(login.findViewById(R.id.getAuthCode).isEnabled());
	}

	@Test
	public void wrongCodeDoesNotLogIn() throws Exception {
		StandInServer.start();
		// The flag is static and can outlive earlier tests in the same run, so it is cleared first
		// for the last assertion to mean anything.
		Const.LOGINSTATUS = false;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String code = askCode(login, "13600136000");
		((EditText) login.findViewById(R.id.authCode)).setText(code.equals("0000") ? "0001" : "0000");
		login.findViewById(R.id.login).performClick();
		waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(Const.LOGINSTATUS);
	}

	/** Asks for a code for the phone as the user does and reads it, as sent, from the server's log. */
	private static String askCode(LoginActivity login, String phone) throws Exception {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Captures standard output, where the server prints each code it sends.
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			((EditText) login.findViewById(R.id.phoneNum)).setText(phone);
			login.findViewById(R.id.getAuthCode).performClick();
			assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
			waitFor(() -> log.toString("UTF-8").contains("code for " + phone));
		} finally {
			// Restored in finally, so a timeout does not leave later output captured.
			System.setOut(out);
		}
		// A phone of plain digits matches itself in the pattern; a line such as code for
		// 13700137000: 1234 yields group 1 as 1234.
		Matcher code = Pattern.compile("code for " + phone + ": (\\d+)").matcher(log.toString("UTF-8"));
		assertTrue(code.find());
		return code.group(1);
	}
}
