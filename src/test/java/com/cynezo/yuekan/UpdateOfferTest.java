package com.cynezo.yuekan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static com.cynezo.yuekan.YueKanStartTest.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.cynezo.yuekan.common.util.SpUtil;
import com.cynezo.yuekan.home.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

import standin.server.StandInServer;

/** HomeActivity offers the server's newer version until the user cancels that version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateOfferTest {

    private static Dialog offer() throws InterruptedException {
        ShadowDialog.reset();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        try {
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
        } catch (AssertionError none) {
            return null;
        }
        return ShadowDialog.getLatestDialog();
    }

    /** FileProvider keeps its roots (this test's cache directory) in a static map: later tests need their own. */
    @After
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void offeredOncePerVersion() throws Exception {
        StandInServer.start();
        SpUtil.put(YueKan.getConfig(), "sex", 1);

        // update: the package comes from the server and goes to the installer through the FileProvider
        Dialog dialog = offer();
        assertEquals("发现新版本v1.0.106", ((TextView) dialog.findViewById(R.id.versionName)).getText().toString());
        dialog.findViewById(R.id.update).performClick();
        waitFor(() -> dialog.findViewById(R.id.install).isShown());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.mirotro.yuekan.fileprovider", install.getData().toString().substring(0, 41));
        dialog.dismiss();

        // cancel remembers the version: the next start offers nothing
        offer().findViewById(R.id.cancel).performClick();
        assertNull(offer());
    }
}
