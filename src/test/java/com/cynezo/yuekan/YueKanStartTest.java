package com.cynezo.yuekan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.common.util.SpUtil;
import com.cynezo.yuekan.home.HomeActivity;
import com.cynezo.yuekan.shelf.ShelfManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.server.StandInServer;

/** YueKan's start as its users start it: LoadActivity, SplashActivity, then HomeActivity's tabs. */
@RunWith(RobolectricTestRunner.class)
public class YueKanStartTest {

    /** Runs the main looper until the condition holds (server replies arrive on it). */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Every visible text under view. */
    private static String texts(View view) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('|');
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private static String tab(HomeActivity home, int position) {
        Fragment page = home.getSupportFragmentManager().getFragments().get(position);
        return texts(page.getView());
    }

    @Test
    public void loadSplashThenHomeWithItsTabs() throws Exception {
        StandInServer.start();
        // A visitor who used the app before: the login the app stored, one book on the shelf.
        final JSONObject[] login = new JSONObject[1];
        Api.login(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                login[0] = JsonUtil.getJSONObject(json, "ResultData");
            }

            @Override
            public void onFailure(String msg) {
            }
        });
        waitFor(() -> login[0] != null);
        int uid = JsonUtil.getInt(login[0], "uid");
        SpUtil.put("app", "lastId", uid);
        SpUtil.put("user" + uid, "token", JsonUtil.getString(login[0], "token"));
        SpUtil.put("user" + uid, "tokenTime", JsonUtil.getInt(login[0], "token_time"));
        YueKan.getAppUser().reload();
        Work work = new Work();
        work.id = 1;
        work.title = "雾港夜行";
        ShelfManager.add(RuntimeEnvironment.getApplication(), work);

        // LoadActivity asks for its permissions; the user allows them and the "no ad" leads on.
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(load).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        load.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        Intent next = shadowOf(load).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(load.isFinishing());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, home.getSupportFragmentManager().getFragments().size());
        // shelf: the user's book
        waitFor(() -> tab(home, 0).contains("雾港夜行"));

        // mine: the user's info from the server
        home.findViewById(R.id.radioMine).performClick();
        waitFor(() -> tab(home, 3).contains("游客" + uid));
    }
}
