/*
 * Covers two screens reached from settings: the about screen's app name and version text, and the
 * auto-buy list, where tapping a book's row turns its auto-buy on and the close-all button turns
 * it off again, as BookStore reports. Neither test starts the server, and each builds its activity
 * directly or from the intent settings recorded.
 */
package com.cynezo.yuekan.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKanStartTest;
import com.cynezo.yuekan.bean.Book;
import com.cynezo.yuekan.user.setting.AboutUsActivity;
import com.cynezo.yuekan.user.setting.AutoBuyManagerActivity;
import com.cynezo.yuekan.user.setting.BookStore;
import com.cynezo.yuekan.user.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings' own screens: about (name and version) and the per-book auto-buy switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        YueKanStartTest.clicksOpen();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.aboutUsItem).performClick();
        // The about screen is built from the intent the settings click recorded, since Robolectric
        // does not run the start.
        Intent next = shadowOf(setting).getNextStartedActivity();
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class, next).setup().get();
        assertEquals("阅看", ((TextView) activity.findViewById(R.id.appName)).getText().toString());
        assertEquals("版本 1.0.105", ((TextView) activity.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void autoBuySwitchPerBook() {
        // Book 1 is saved with a title first, so the auto-buy list has a row for it.
        Book book = BookStore.get(1);
        book.title = "雾港夜行";
        BookStore.save(book);
        AutoBuyManagerActivity activity = Robolectric.buildActivity(AutoBuyManagerActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Measuring and laying the list out by hand creates its row views, so getChildAt(0)
        // returns book 1's row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        CheckBox checkBox = (CheckBox) list.getChildAt(0).findViewById(R.id.checkBox);
        assertFalse(checkBox.isChecked());

        // Clicking the row, not the box itself, toggles both the box and the stored flag.
        list.getChildAt(0).performClick();
        assertTrue(checkBox.isChecked());
        assertTrue(BookStore.isAutoBuy(1));
        activity.findViewById(R.id.closeAll).performClick();
        assertFalse(BookStore.isAutoBuy(1));
    }
}
