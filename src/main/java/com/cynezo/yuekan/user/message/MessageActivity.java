/*
 * Lists the user's messages through BaseRecyclerViewActivity's paging. setPaging ties PATH to the
 * adapter, loadPage asks for a page, and addPage receives each page's array and returns how many
 * messages are now held. Page 1 starts the list over and clears the AppUser's new message flag,
 * posting INFO_LOADED so other pages redraw; later pages are appended. With no messages, the
 * adapter shows a single NoneViewHolder row instead.
 */
package com.cynezo.yuekan.user.message;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynezo.yuekan.NoneViewHolder;
import com.cynezo.yuekan.R;
import com.cynezo.yuekan.YueKan;
import com.cynezo.yuekan.bean.AppUser;
import com.cynezo.yuekan.common.BaseRecyclerViewActivity;
import com.cynezo.yuekan.common.util.DateFormatUtil;
import com.cynezo.yuekan.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息：发给用户的消息，新的在前，每页 20 条，下拉刷新、上拉加载。看过后“我的”页的新消息红点消失。
 */
public class MessageActivity extends BaseRecyclerViewActivity {

    private static final String PATH = "/user/messages";

    /**
     * Shared by addPage, which fills it, and the adapter, which draws from it.
     */
    private List<JSONObject> messages = new ArrayList<>();

    @Override
    protected void initView() {
        super.initView();
        titleBar.setLeftImageResource(R.drawable.boyi_back_icon_gray);
        titleBar.setLeftImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setMiddleText("消息");
        setPaging(PATH, new MessageAdapter());
    }

    @Override
    protected void initData() {
        loadPage();
    }

    @Override
    protected int addPage(JSONArray lists) {
        // A first page replaces the list, so a pull to refresh does not repeat messages already
        // shown.
        if (page == 1) {
            messages.clear();
            // The server counts the messages as read once they are listed.
            AppUser user = YueKan.getAppUser();
            // The save and the event happen only when the flag was set, so opening the page again
            // posts nothing.
            if (user.hasNewMessage) {
                user.hasNewMessage = false;
                user.save();
                Message msg = Message.obtain();
                msg.what = AppUser.INFO_LOADED;
                EventBus.getDefault().post(msg);
            }
        }
        // A null array adds nothing, and the count already held is still returned.
        for (int i = 0; lists != null && i < lists.length(); i++) {
            messages.add(JsonUtil.getJSONObject(lists, i));
        }
        return messages.size();
    }

    private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new NoneViewHolder(context, parent);
            }
            return new MessageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_user_message, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof NoneViewHolder) {
                ((NoneViewHolder) holder).description.setText("暂时没有消息");
                return;
            }
            JSONObject message = messages.get(position);
            MessageViewHolder messageHolder = (MessageViewHolder) holder;
            messageHolder.title.setText(JsonUtil.getString(message, "title"));
            messageHolder.date.setText(DateFormatUtil.format(JsonUtil.getInt(message, "create_time")));
            messageHolder.content.setText(JsonUtil.getString(message, "content"));
        }

        @Override
        public int getItemCount() {
            // With no messages the count is 1 for the empty row. For example, 0 messages give one
            // item of type 0, and 3 messages give three items of type 1.
            return messages.size() == 0 ? 1 : messages.size();
        }

        @Override
        public int getItemViewType(int position) {
            // All positions share one type, chosen by whether the list is empty.
            return messages.size() == 0 ? 0 : 1;
        }
    }

    private static class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView date;
        TextView content;

        MessageViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            date = (TextView) itemView.findViewById(R.id.date);
            content = (TextView) itemView.findViewById(R.id.content);
        }
    }
}
