package com.cynezo.yuekan.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.bean.AppUser;
import com.cynezo.yuekan.user.login.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** Phone login: the server issues the SMS code, checks it, and the app keeps the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static final String PHONE = "13800000002";
    private final List<Integer> events = new ArrayList<>();
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phoneNum)).setText(PHONE);
        activity.findViewById(R.id.getAuthCode).performClick();
        waitFor(() -> !activity.findViewById(R.id.getAuthCode).isEnabled());
    }

    @Subscribe
    public void onEvent(Message message) {
        events.add(message.what);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The code the stand-in server issued (and logged) for a login (type 1). */
    private static String issuedCode() throws Exception {
        Method lastCode = Class.forName("standin.server.YueKanApi").getDeclaredMethod("lastCode", String.class, int.class);
        lastCode.setAccessible(true);
        return (String) lastCode.invoke(null, PHONE, 1);
    }

    private void login(String code) {
        ((EditText) activity.findViewById(R.id.authCode)).setText(code);
        activity.findViewById(R.id.login).performClick();
    }

    @Test
    public void loginWithSmsCode() throws Exception {
        EventBus.getDefault().register(this);
        login(issuedCode());
        waitFor(() -> activity.isFinishing());
        EventBus.getDefault().unregister(this);

        AppUser user = YueKan.getAppUser();
        assertTrue(user.isLogin());
        assertFalse(user.isVisitor);
        assertEquals(1002, user.userId);
        assertEquals("夜读人", user.nickname);
        assertEquals(AppUser.INFO_LOADED, (int) events.get(0));
        assertTrue(events.contains(10000));
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        String code = issuedCode();
        login(code.equals("000000") ? "111111" : "000000");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(activity.isFinishing());
        assertFalse(YueKan.getAppUser().isLogin());
    }
}
