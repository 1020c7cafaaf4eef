/*
 * Drives the mine tab, the settings screen and the feedback screen under Robolectric against the
 * local server that StandInServer.start brings up before each test. Each test logs in through
 * LoginAndAccountTest.login or works offline, builds real activities, and uses waitFor to let
 * server replies reach the views before asserting. Helpers pull the mine fragment's view out of
 * HomeActivity's pager and read toast text from its custom tip view, so assertions compare what
 * the user sees. Server-side fields of user 1002 changed in a test are written back, so later
 * tests meet the same user.
 */
package com.cynezo.yuekan.user;

import static com.cynezo.yuekan.user.LoginAndAccountTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.cynezo.yuekan.YueKanStartTest.waitFor;
import static com.cynezo.yuekan.YueKanStartTest.changeServerUser;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKanStartTest;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.bean.AppUser;
import com.cynezo.yuekan.common.pull2refresh.layout.PullRefreshLayout;
import com.cynezo.yuekan.common.util.SpUtil;
import com.cynezo.yuekan.home.HomeActivity;
import com.cynezo.yuekan.user.setting.FeedbackActivity;
import com.cynezo.yuekan.user.sign.SignAndWelfareActivity;
import com.cynezo.yuekan.user.setting.SettingActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import standin.server.StandInServer;

/** The mine tab across log out and log in, feedback sent to the server, and settings' clear cache. */
@RunWith(RobolectricTestRunner.class)
public class MineAndSettingTest {

    /**
     * Runs before every test, so each test reaches a running server and can click through the
     * app's listeners without depending on test order.
     */
    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        YueKanStartTest.clicksOpen();
    }

    /**
     * The app's toasts carry their message in a custom view under R.id.tip; with no toast shown
     * yet this returns an empty string, so callers compare without a null check.
     */
    private static String toastText() {
        return ShadowToast.getLatestToast() == null ? ""
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tip)).getText().toString();
    }

    /**
     * Returns the root view of the fragment at position 3 of the home pager's adapter; callers
     * click radioMine first so that tab is shown.
     */
    private static View mine(HomeActivity home) {
        ViewPager pager = home.findViewById(R.id.viewPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView();
    }

    /**
     * The nickname in the mine header; tests poll it to learn that the user info request has come
     * back and been bound.
     */
    private static String name(HomeActivity home) {
        return ((TextView) mine(home).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void logOutThenLogInAgain() throws Exception {
        // login(true) returns the login screen, and waiting for it to finish means the account
        // (user 1002, by the later checks) is stored before HomeActivity reads it.
        waitFor(login(true)::isFinishing);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.radioMine).performClick();
        waitFor(() -> "夜读人".equals(name(home)));
        // the user's info asked for as the tab opened comes before the user logs out
        YueKanStartTest.settle();

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.logOut).performClick();
        // The AppUser is captured once; every later check relies on logout and login changing this
        // same object's fields, not on a replacement object.
        AppUser user = YueKan.getAppUser();
        // Logging out swaps in a visitor account asynchronously, so the wait needs both an id
        // other than 1002 and a logged-in state.
        waitFor(() -> user.userId != 1002 && user.isLogin());
        // the in-memory user is the visitor stored last
        assertEquals(SpUtil.getInt("app", "lastId"), user.userId);
        // The token in memory must equal the one saved in the preferences file named by the user's
        // prefName.
        assertEquals(SpUtil.getString(SpUtil.getPreferences(user.prefName), "token"), user.token);
        assertTrue(user.isVisitor);
        assertTrue(SpUtil.getPreferences("user1002").getBoolean("isVisitor", false));
        // The header switches to visitor mode: the bind prompt shows and the uid row is gone.
        assertEquals(View.VISIBLE, mine(home).findViewById(R.id.visitorBind).getVisibility());
        assertEquals(View.GONE, mine(home).findViewById(R.id.uid).getVisibility());

        // Logging in again brings user 1002 back on the same AppUser object, and the header leaves
        // visitor mode once the nickname returns.
        waitFor(login(true)::isFinishing);
        assertEquals(1002, user.userId);
        waitFor(() -> "夜读人".equals(name(home)));
        assertEquals(View.GONE, mine(home).findViewById(R.id.visitorBind).getVisibility());
    }

    /** The level and VIP badges of the mine tab's header, as shown. */
    private static String badges(HomeActivity home) {
        TextView level = mine(home).findViewById(R.id.level);
        TextView vip = mine(home).findViewById(R.id.vip);
        return (level.isShown() ? level.getText() : "") + " " + (vip.isShown() ? vip.getText() : "");
    }

    @Test
    public void mineHeaderAndSignIn() throws Exception {
        waitFor(login(true)::isFinishing);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.radioMine).performClick();
        waitFor(() -> "夜读人".equals(name(home)));
        // The uid row prefixes the id with a full-width colon.
        assertEquals("ID：1002", ((TextView) mine(home).findViewById(R.id.uid)).getText().toString());
        YueKanStartTest.settle(); // the user's info asked for as the tab opened has come
        // Before any server change, user 1002 shows level 1 and VIP 0; badges joins the two shown
        // texts with a space.
        assertEquals("Lv1 VIP0", badges(home));

        // the server makes the user a month VIP with another level and avatar: a pull shows them
        String head = "http://127.0.0.1:18080/yuekan/head/1002.jpg";
        // changeServerUser's return value is kept in held, which the loop below writes back, so
        // each entry is that field's earlier server value; monthEnd is now in seconds plus 86400,
        // one day ahead, so the month VIP is still running.
        Object[] held = {changeServerUser(1002, "level", 4), changeServerUser(1002, "vip", 2),
                changeServerUser(1002, "monthEnd", (int) (System.currentTimeMillis() / 1000) + 86400),
                changeServerUser(1002, "head", head)};
        PullRefreshLayout refresh = mine(home).findViewById(R.id.refreshLayout);
        // startRefresh triggers the same reload as a user's pull; when isRefreshing turns false
        // the refreshed info is on screen.
        refresh.startRefresh();
        waitFor(() -> !refresh.isRefreshing());
        String[] fields = {"level", "vip", "monthEnd", "head"};
        // The server fields are restored right after the pull and before any assertion, so a
        // failing check cannot leave the changed user behind for other tests.
        for (int i = 0; i < fields.length; i++) changeServerUser(1002, fields[i], held[i]);
        assertEquals("Lv4 VIP2", badges(home));
        ImageView avatar = mine(home).findViewById(R.id.head);
        // The tag Glide keeps on the view holds its request; its private model field is read by
        // reflection to get the address the avatar was loaded from.
        Field model = avatar.getTag().getClass().getDeclaredField("model"); // the image Glide was asked for
        model.setAccessible(true);
        assertEquals(head, model.get(avatar.getTag()));
        // The VIP tag is checked by the drawable resource it was created from, which marks the
        // open-VIP state.
        assertEquals(R.drawable.user_vip_open, shadowOf(((ImageView) mine(home).findViewById(R.id.vipTag)).getDrawable()).getCreatedFromResId());

        View signItem = mine(home).findViewById(R.id.signItem);
        signItem.performClick();
        // Robolectric records the start without running it, so the sign screen is built from the
        // captured intent.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SignAndWelfareActivity.class.getName(), next.getComponent().getClassName());
        SignAndWelfareActivity sign = Robolectric.buildActivity(SignAndWelfareActivity.class, next).setup().get();
        sign.findViewById(R.id.signButton).performClick();
        TextView button = signItem.findViewById(R.id.boyiItemButton);
        // Signing in on the welfare screen updates the sign item of the mine tab that is still
        // open, which is why the test polls that button's text.
        waitFor(() -> "已签到".equals(button.getText().toString()));
        assertFalse(sign.findViewById(R.id.signButton).isEnabled());
        // The streak text is built from the in-memory user's signDays, so it matches whatever
        // count the server returned.
        assertEquals("已连续签到" + YueKan.getAppUser().signDays + "天",
                ((TextView) signItem.findViewById(R.id.boyiItemSubTitle)).getText().toString());
    }

    /**
     * Opens the feedback screen, types content and presses send, returning toast text, whether the
     * screen is finishing, and all text printed to System.out, joined by "|". System.out is
     * swapped for a buffer only around the send and restored in finally, so a failed wait never
     * leaves output redirected. The latest toast is captured first so the wait ends on a new
     * toast, not one left by an earlier step.
     */
    private static String feedback(String content) throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // only the back image goes back, not the whole title bar
        activity.findViewById(R.id.titleBar).performClick();
        assertFalse(activity.isFinishing());
        ((EditText) activity.findViewById(R.id.editText)).setText(content);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        Toast before = ShadowToast.getLatestToast();
        try {
            activity.findViewById(R.id.titleBarRightText).performClick();
            waitFor(() -> ShadowToast.getLatestToast() != before);
        } finally {
            System.setOut(out);
        }
        return toastText() + "|" + activity.isFinishing() + "|" + log;
    }

    @Test
    public void feedbackWithoutContentIsRefused() throws Exception {
        waitFor(login(true)::isFinishing);
        // Whitespace-only content counts as empty: the prompt toast shows, the screen stays open,
        // and no feedback line reaches the server's printed log.
        String result = feedback("   ");
        assertTrue(result, result.startsWith("请输入反馈内容|false|"));
        assertFalse(result, result.contains("[stand-in feedback]"));
    }

    @Test
    public void feedbackIsSentToServer() throws Exception {
        waitFor(login(true)::isFinishing);
        // Accepted feedback closes the screen, and the server prints a line with the sender's id
        // 1002 and the content.
        String result = feedback("目录页加载慢");
        assertTrue(result, result.startsWith("反馈成功|true|"));
        assertTrue(result, result.contains("[stand-in feedback] 1002 : 目录页加载慢"));
    }

    @Test
    public void clearCacheShowsAndFreesSize() throws Exception {
        // Built but not set up, the probe supplies a context for the cache paths without running
        // the screen.
        SettingActivity probe = Robolectric.buildActivity(SettingActivity.class).get();
        // The file goes under the external cache directory when there is one, else the internal
        // one, where the test expects the settings screen to count it.
        File dir = probe.getExternalCacheDir() != null ? probe.getExternalCacheDir() : probe.getCacheDir();
        File file = new File(new File(dir, "img"), "cover.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 1536 bytes is 1.5 KiB, which the tip shows with two decimals as "1.50 K".
            out.write(new byte[1536]);
        }
        // The screen is set up after the file is written, so the size it shows on creation
        // includes the file.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView tip = activity.findViewById(R.id.clearMemoryItem).findViewById(R.id.boyiItemTip);
        assertEquals("1.50 K", tip.getText().toString());

        activity.findViewById(R.id.clearMemoryItem).performClick();
        // Clearing runs asynchronously; once the tip reads zero, the file itself must be gone.
        waitFor(() -> "0 byte".equals(tip.getText().toString()));
        assertFalse(file.exists());
    }
}
