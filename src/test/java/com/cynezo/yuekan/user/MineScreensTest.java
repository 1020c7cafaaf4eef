/*
 * Checks the screens the mine tab and the settings screen open, with a running local server,
 * clicks enabled and a user from an earlier login set before each test. open clicks an item, idles
 * the main looper, checks the class of the next started activity and builds that activity from the
 * recorded intent. find walks the view tree depth-first for the first view of a type, which list
 * and url use to reach a screen's RecyclerView or WebView without an id. The profile test writes
 * the nickname and gender back, so other tests keep the same user.
 */
package com.cynezo.yuekan.user;

import static com.cynezo.yuekan.YueKanStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.cynezo.yuekan.YueKanStartTest.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynezo.yuekan.BoyiWebActivity;
import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKanStartTest;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.api.ApiClient;
import com.cynezo.yuekan.common.pull2refresh.layout.PullRefreshLayout;
import com.cynezo.yuekan.home.HomeActivity;
import com.cynezo.yuekan.shelf.ReadHistoryActivity;
import com.cynezo.yuekan.user.message.MessageActivity;
import com.cynezo.yuekan.user.setting.AutoBuyManagerActivity;
import com.cynezo.yuekan.user.setting.FeedbackActivity;
import com.cynezo.yuekan.user.setting.PushUpdateManagerActivity;
import com.cynezo.yuekan.user.setting.SettingActivity;
import com.cynezo.yuekan.user.setting.UserHelpActivity;
import com.cynezo.yuekan.work.WorkDetailActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import standin.server.StandInServer;

/** What the mine tab and the settings open: messages, the user's comments, profile edit, history, invite, help. */
@RunWith(RobolectricTestRunner.class)
public class MineScreensTest {

    /**
     * Every test here needs a logged-in user, whose uid 1002 shows up in the web page addresses
     * checked below.
     */
    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        YueKanStartTest.clicksOpen();
        YueKanStartTest.loggedInEarlier();
    }

    /** The mine tab of a new HomeActivity. */
    private static View mine() {
        // Each call builds a fresh HomeActivity, so two calls give two separate tabs.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.radioMine).performClick();
        ViewPager pager = home.findViewById(R.id.viewPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView();
    }

    /** Clicks item and starts the screen it opens, which must be screen. */
    private static <T extends Activity> T open(View item, Class<T> screen) {
        item.performClick();
        // Idling runs anything the click posted to the main looper, so a start made there is
        // recorded before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A click that opened another screen fails here; one that started nothing leaves next null
        // and throws on getComponent.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        // Pre-order: the view itself if it matches, else the first match among its children in
        // order, else null; for a view that is not a ViewGroup the loop does not run.
        if (type.isInstance(view)) return (T) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static RecyclerView list(Activity screen) {
        // On a screen with several lists this returns the one earliest in tree order.
        return find(screen.getWindow().getDecorView(), RecyclerView.class);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String url(Activity screen) {
        // The address Robolectric's WebView shadow recorded as last loaded into the screen's first
        // WebView.
        return shadowOf(find(screen.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    @Test
    public void messagesClearTheNewMessageDot() throws Exception {
        View mine = mine();
        View dot = mine.findViewById(R.id.messageTag);
        // The new-message dot shows once the tab's unread check answers.
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        RecyclerView list = list(open(mine.findViewById(R.id.message), MessageActivity.class));
        // The server holds two messages for this user.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("包月上线", text(YueKanStartTest.row(list, 0), R.id.title));
        // Opening the message list alone hides the dot on the tab it came from.
        assertEquals(View.GONE, dot.getVisibility());

        // the server counts them read: a pull keeps the dot off
        PullRefreshLayout refresh = mine.findViewById(R.id.refreshLayout);
        refresh.startRefresh();
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void userCommentsOpenTheirBooks() throws Exception {
        RecyclerView list = list(open(mine().findViewById(R.id.commentItem), UserCommentListActivity.class));
        // The wait ends when the adapter reports view type 1 at position 0, which the test takes
        // as the comments having arrived.
        waitFor(() -> list.getAdapter().getItemViewType(0) == 1);
        // the user's first comment, on 雾港夜行 (1)
        View oldest = YueKanStartTest.row(list, list.getAdapter().getItemCount() - 1);
        assertEquals("《雾港夜行》", text(oldest, R.id.title));
        assertEquals("账本最后一页是明天？细思极恐。", text(oldest, R.id.content));
        // Tapping a comment opens that book's page, with the book's id as the wid extra.
        oldest.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WorkDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("wid", 0));
    }

    /** Types text into the dialog that item opens. */
    private static void edit(Activity screen, int item, String text) {
        // The dialog's custom view is taken to be the EditText itself; after the positive button,
        // idling the looper runs whatever it posted before the next edit starts.
        screen.findViewById(item).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileIsSavedOnTheServer() throws Exception {
        View mine = mine();
        UserInfoModifyActivity modify = open(mine.findViewById(R.id.infoLayout), UserInfoModifyActivity.class);
        edit(modify, R.id.nicknameItem, "晨读人");
        edit(modify, R.id.signatureItem, "早起读书");
        modify.findViewById(R.id.sexItem).performClick();
        ListView sexes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.bottomSheetList);
        // The sex choice comes as a popup list; position 1, the second entry, is what the server
        // later reports as gender 2.
        sexes.performItemClick(null, 1, 1);
        modify.findViewById(R.id.birthdayItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The birthday dialog fragment is found by its tag; its first child is the DatePicker, and
        // the second child of its second child is the button pressed to confirm. Months are
        // zero-based, so updateDate(1990, 4, 20) is saved as 1990-05-20.
        ViewGroup picker = (ViewGroup) ((DialogFragment) modify.getSupportFragmentManager()
                .findFragmentByTag("birthday")).getView();
        ((DatePicker) picker.getChildAt(0)).updateDate(1990, 4, 20);
        ((ViewGroup) picker.getChildAt(1)).getChildAt(1).performClick();
        // the avatar picked from the gallery
        modify.findViewById(R.id.headItem).performClick();
        // The gallery reply is faked: a 300x300 PNG is registered for a content Uri, and the Uri
        // is fed back to the activity as the result of the start it made.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(modify.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(modify).receiveResult(shadowOf(modify).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(picked));

        modify.findViewById(R.id.titleBarRightText).performClick();
        // Saving finishes the screen; the mine tab built earlier then shows the new nickname.
        waitFor(modify::isFinishing);
        waitFor(() -> "晨读人".equals(text(mine, R.id.name)));
        // The saved profile is read back through the API, so the check compares what the server
        // stored, not what the screen shows.
        JSONObject info = server(cb -> Api.getUserInfo(cb));
        assertEquals("晨读人|2|1990-05-20|早起读书", info.getString("nickname") + "|" + info.getInt("gender")
                + "|" + info.getString("birthday") + "|" + info.getString("signature"));
        assertTrue(info.getString("head"), info.getString("head").contains("/yuekan/head/1002.jpg"));

        // the user as the other tests know it
        String params = ApiClient.encode(new JSONObject().put("nickname", "夜读人").put("gender", 1));
        // blockingFirst waits for the reset post, so it is done before the test ends.
        ApiClient.getInstance().post("/user/modify_info", ApiClient.buildParams("/user/modify_info", params)).blockingFirst();
    }

    @Test
    public void mineOpensHistoryInviteAndHelp() throws Exception {
        View mine = mine();
        open(mine.findViewById(R.id.readHistoryItem), ReadHistoryActivity.class);
        Activity invite = open(mine.findViewById(R.id.inviteFriendItem), BoyiWebActivity.class);
        // The invite page's query carries uid 1002 and a token.
        assertTrue(url(invite), url(invite).startsWith("http://share.example/sc/invite/index?uid=1002&token="));
        Activity help = open(mine.findViewById(R.id.helpItem), UserHelpActivity.class);
        assertTrue(url(help), url(help).startsWith("http://sc.reader.example/sc/system/help?uid=1002&token="));
        // the help page's bottom bar leads to feedback
        ArrayList<View> bar = new ArrayList<>();
        // The feedback entry has no id the test uses, so it is found by its shown text and the
        // first match is clicked.
        help.getWindow().getDecorView().findViewsWithText(bar, "意见反馈", View.FIND_VIEWS_WITH_TEXT);
        open(bar.get(0), FeedbackActivity.class);
    }

    @Test
    public void settingsOpenTheirScreens() throws Exception {
        // The settings screen's decor view is kept so each item can still be found after other
        // screens are opened from it.
        View setting = open(mine().findViewById(R.id.settingItem), SettingActivity.class).getWindow().getDecorView();
        open(setting.findViewById(R.id.pushManageItem), PushUpdateManagerActivity.class);
        open(setting.findViewById(R.id.autoBuyManageItem), AutoBuyManagerActivity.class);
        open(setting.findViewById(R.id.modifyInfoItem), UserInfoModifyActivity.class);
        Activity invite = open(setting.findViewById(R.id.recommendItem), BoyiWebActivity.class);
        // Recommend in settings opens the same web screen class as invite on the mine tab, but the
        // page address starts differently.
        assertTrue(url(invite), url(invite).startsWith("http://sc.reader.example/sc/invite/index?uid=1002&token="));
    }
}
