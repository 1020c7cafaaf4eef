/*
 * Shows the shelf tab. The works list is refilled from ShelfManager whenever the shelf-changed
 * message arrives over EventBus, and one adapter draws it as rows or as a three-column grid.
 * initData registers for events, shows the current shelf, starts a pull refresh backed by a server
 * sync, and offers to continue the first read record. Edit mode, entered from the manage popup,
 * shows checkboxes, collects work ids in checked and removes them through ShelfManager after
 * confirmation. The grid flag is read from "shelfShow" in the config prefs each time the view type
 * is needed.
 */
package com.cynezo.yuekan.home;

import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynezo.yuekan.NoneViewHolder;
import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.api.Api;
import com.cynezo.yuekan.bean.Work;
import com.cynezo.yuekan.common.BaseRecyclerViewFragment;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.pull2refresh.layout.BaseHeaderView;
import com.cynezo.yuekan.common.util.ImageLoader;
import com.cynezo.yuekan.common.util.SpUtil;
import com.cynezo.yuekan.common.view.popupwindow.ReadProgressPopup;
import com.cynezo.yuekan.read.ReadActivity;
import com.cynezo.yuekan.shelf.ReadHistoryActivity;
import com.cynezo.yuekan.shelf.ShelfManager;
import com.cynezo.yuekan.shelf.view.DeleteConfirmDialog;
import com.cynezo.yuekan.shelf.view.EditPopup;
import com.cynezo.yuekan.shelf.view.ManagePopup;
import com.cynezo.yuekan.shelf.view.PushUpdateDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The shelf tab: ShelfManager's books as a list or a grid ("shelfShow" 1 in prefs "app"). A book
 * opens the reader at its saved place. A pull sends the shelf to the server and adds the server's
 * books; the manage menu switches the mode, edits (checks books to delete), opens the reading
 * history or the update pushes.
 */
public class BookShelfFragment extends BaseRecyclerViewFragment {

    /**
     * works mirrors ShelfManager.getAll as of the last showWorks; checked holds the ids ticked in
     * edit mode.
     */
    private final List<Work> works = new ArrayList<>();
    private final Set<Integer> checked = new HashSet<>();
    private final ShelfAdapter adapter = new ShelfAdapter();
    /**
     * editing decides what the title button does and whether tapping a book toggles its check or
     * opens the reader.
     */
    private boolean editing;
    /**
     * Created on the first startEdit and reused afterwards. It stays null until then, which
     * onDestroy allows for.
     */
    private EditPopup editPopup;

    @Override
    protected void initView() {
        super.initView();
        // Hidden at once, because showWorks fills the list synchronously in initData.
        loadingLayout.setVisibility(View.GONE);
        titleBar.setMiddleText("书架");
        titleBar.setRightText("管理");
        titleBar.setRightTextViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While editing, the same button reads 完成 and leaves edit mode instead of opening
                // the menu.
                if (editing) {
                    endEdit();
                } else {
                    new ManagePopup(getActivity(), manageListener).showDimmed(titleBar);
                }
            }
        });
        refreshLayout.setHasFooter(false);
        refreshHeader.setOnRefreshListener(new BaseHeaderView.RefreshListener() {
            @Override
            public void onRefresh(BaseHeaderView header) {
                syncShelf();
            }
        });
        setupLayoutManager();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        showWorks();
        // A refresh begins as soon as the tab opens, after the local shelf is already on screen.
        refreshLayout.startRefresh();
        // The empty check keeps get(0) from failing when there are no records.
        if (!ShelfManager.getRecords().isEmpty()) {
            // continue reading: the last book read
            ReadProgressPopup.showReadProgressDialog(context, ShelfManager.getRecords().get(0));
        }
    }

    /** Sends this device's shelf to the server, then adds the server's books (posting 10014). */
    private void syncShelf() {
        Api.sync(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                // Ends the pull animation in both outcomes. On success, ShelfManager.refresh
                // receives the shelfTime saved under prefs "app".
                refreshLayout.stopRefresh();
                ShelfManager.refresh(context, SpUtil.getInt("app", "shelfTime"));
            }

            @Override
            public void onFailure(String msg) {
                refreshLayout.stopRefresh();
                YueKan.toast(YueKan.FAIL, "网络不给力，请稍后再试");
            }
        });
    }

    private void showWorks() {
        works.clear();
        works.addAll(ShelfManager.getAll());
        // Drops the checks of books that have left the shelf, so the delete count and the ids
        // passed to remove stay current.
        checked.retainAll(ShelfManager.getIds());
        adapter.notifyDataSetChanged();
    }

    private boolean isGridMode() {
        // Any stored value other than 1 means list mode.
        return SpUtil.getInt(YueKan.getConfig(), "shelfShow") == 1;
    }

    private void setupLayoutManager() {
        if (isGridMode()) {
            // Three columns per row, so 7 books fill rows of 3, 3 and 1.
            GridLayoutManager grid = new GridLayoutManager(context, 3);
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // the empty shelf's row takes the whole width
                    return works.isEmpty() ? 3 : 1;
                }
            });
            recyclerView.setLayoutManager(grid);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Message msg) {
        // Only shelf changes are handled; every other Message on the bus is ignored.
        if (msg.what == ShelfManager.SHELF_CHANGED) {
            showWorks();
            if (editing) {
                // Keeps the popup's totals in step when the shelf changes during editing.
                editPopup.update(works.size(), checked.size());
            }
        }
    }

    private ManagePopup.ActionListener manageListener = new ManagePopup.ActionListener() {
        @Override
        public void onItemSelected(TextView itemView, int itemId) {
            switch (itemId) {
                case 0:
                    // Flips the saved flag and builds a matching layout manager. Setting the
                    // adapter again rebinds every item, and the view type switches between 1 and
                    // 2, so the holders inflate the matching layout.
                    SpUtil.put(YueKan.getConfig(), "shelfShow", isGridMode() ? 0 : 1);
                    setupLayoutManager();
                    recyclerView.setAdapter(adapter);
                    break;
                case 1:
                    startEdit();
                    break;
                case 2:
                    startActivity(new Intent(context, ReadHistoryActivity.class));
                    break;
                case 3:
                    PushUpdateDialog.show(context);
                    break;
            }
        }
    };

    private void startEdit() {
        editing = true;
        // Each edit session starts with nothing checked.
        checked.clear();
        titleBar.setRightText("完成");
        // Pull-to-refresh is off while editing, so a sync cannot start in the middle of a
        // selection.
        refreshLayout.setHasHeader(false);
        // The delete listener reads the fields when it is clicked, so one popup serves every
        // session.
        if (editPopup == null) {
            editPopup = new EditPopup(context, new EditPopup.DeleteListener() {
                @Override
                public void onDelete() {
                    DeleteConfirmDialog.show(context, checked.size(), null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletion runs before endEdit, because endEdit clears checked.
                            deleteChecked();
                            endEdit();
                        }
                    });
                }
            });
        }
        editPopup.showWithCount(rootLayout, works.size());
        adapter.notifyDataSetChanged();
    }

    /** Takes the checked books off the shelf. */
    private void deleteChecked() {
        // A copy keeps the list handed to ShelfManager apart from checked, which showWorks trims
        // and endEdit clears right after.
        ShelfManager.remove(context, new ArrayList<>(checked));
        showWorks();
    }

    private void endEdit() {
        editing = false;
        checked.clear();
        titleBar.setRightText("管理");
        refreshLayout.setHasHeader(true);
        // endEdit is reached only from edit mode, through the title button while editing or the
        // delete confirmation, so startEdit has already created editPopup.
        editPopup.dismiss();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (editPopup != null) {
            editPopup.dismiss();
        }
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(this);
    }

    private class ShelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // View type 0 is the empty-shelf placeholder, 1 is a list row and 2 is a grid cell, as
            // chosen by getItemViewType.
            if (viewType == 0) {
                return new NoneViewHolder(context, parent);
            }
            int layout = viewType == 2 ? R.layout.item_book_shelf_grid : R.layout.item_book_shelf_list;
            return new WorkHolder(LayoutInflater.from(context).inflate(layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof NoneViewHolder) {
                ((NoneViewHolder) holder).description.setText("书架还是空的，去书城挑几本书吧~");
                return;
            }
            final Work work = works.get(position);
            WorkHolder workHolder = (WorkHolder) holder;
            ImageLoader.load(context, work.cover, R.drawable.default_work_cover, workHolder.cover);
            workHolder.title.setText(work.title);
            // The inflated layout may lack a progress view, in which case the field is null and
            // this step is skipped.
            if (workHolder.progress != null) {
                // readChapterOrder counts from zero: order 4 shows 读到第5章. A book with no last read
                // time shows 未读.
                workHolder.progress.setText(work.lastReadTime > 0
                        ? String.format(Locale.getDefault(), "读到第%d章", work.readChapterOrder + 1) : "未读");
            }
            workHolder.checkBox.setVisibility(editing ? View.VISIBLE : View.GONE);
            workHolder.checkBox.setChecked(checked.contains(work.id));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editing) {
                        // remove returns false when the id was not checked, so one tap toggles it:
                        // an unchecked id is added and a checked one is dropped.
                        if (!checked.remove(work.id)) {
                            checked.add(work.id);
                        }
                        editPopup.update(works.size(), checked.size());
                        // Redraws all items so every checkbox shows its current state.
                        notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent(context, ReadActivity.class);
                        intent.putExtra("type", ReadActivity.TYPE_SHELF);
                        intent.putExtra("work", work);
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // An empty shelf still shows one item, the placeholder, which is why the grid's span
            // lookup gives it all 3 columns.
            return works.isEmpty() ? 1 : works.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Grid mode is read again on every call, so a change to the flag needs
            // setupLayoutManager and a rebind to keep the layout manager and the cell layout in
            // step.
            return works.isEmpty() ? 0 : isGridMode() ? 2 : 1;
        }
    }

    private static class WorkHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;
        TextView progress;
        CheckBox checkBox;

        WorkHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.cover);
            title = itemView.findViewById(R.id.title);
            progress = itemView.findViewById(R.id.progress);
            // findViewById returns null for any id the inflated layout lacks.
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }
}
