package com.cynezo.yuekan.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.common.util.SpUtil;
import com.cynezo.yuekan.shelf.ShelfManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;
import standin.server.StandInServer;

/** The shelf's edit mode, from its manage menu: check books, "n/total", delete through the confirm dialog. */
@RunWith(RobolectricTestRunner.class)
public class ShelfEditTest {

    /** Clicks and lets the main looper run (ButterKnife re-enables its clicks through it). */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView list = find(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    /** Clicks row position of the list as the list binds it. */
    private static void clickRow(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        click(row.itemView);
    }

    @Test
    public void editModeChecksAndDeletesBooks() throws Exception {
        StandInServer.start();
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        SpUtil.put("shelf", "works", "[{\"wid\":1,\"title\":\"甲\"},{\"wid\":2,\"title\":\"乙\"},{\"wid\":3,\"title\":\"丙\"}]");
        ShelfManager.trimCache(RuntimeEnvironment.getApplication());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = home.findViewById(R.id.viewPager);
        View shelf = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        int total = ShelfManager.getAll().size();

        click(shelf.findViewById(R.id.titleBarRightText));
        click(latestPopup().getContentView().findViewById(R.id.editShelf));
        TextView delete = latestPopup().getContentView().findViewById(R.id.delete);
        assertEquals("删除(0/" + total + ")", delete.getText().toString());
        assertFalse(delete.isEnabled());

        RecyclerView list = find(shelf);
        clickRow(list, 0);
        clickRow(list, 1);
        assertEquals("删除(2/" + total + ")", delete.getText().toString());

        click(delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您确定要删除这2本书籍吗？", ((TextView) confirm.findViewById(R.id.subTitle)).getText().toString());
        click(confirm.findViewById(R.id.confirm));
        assertEquals(total - 2, ShelfManager.getAll().size());
        assertFalse(ShelfManager.contains(1) && ShelfManager.contains(2));
        assertTrue(ShelfManager.contains(3));
        assertEquals("管理", ((TextView) shelf.findViewById(R.id.titleBarRightText)).getText().toString());
    }
}
