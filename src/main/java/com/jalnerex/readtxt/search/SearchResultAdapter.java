/*
 * List adapter for search results. Each row shows a book's cover, introduction, author, category
 * and title, with the first match of the current keyword coloured in the title. Tapping a row
 * opens an intro screen for that book. The list is held by reference, so the caller's changes show
 * after notifyDataSetChanged.
 */
package com.jalnerex.readtxt.search;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerex.readtxt.MyApplication;
import com.jalnerex.readtxt.R;
import com.jalnerex.readtxt.activity.IntroActivity;
import com.jalnerex.readtxt.helper.ResourseBook;
import com.jalnerex.readtxt.initconst.Const;
import com.jalnerex.readtxt.initconst.NetConst;
import com.jalnerex.readtxt.util.GlideUtil;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    private List<ResourseBook> resourseBooks;
    private Context context;
    /**
     * Empty means no highlighting; update replaces it.
     */
    private String keyWord = "";

    public SearchResultAdapter(Context context, List<ResourseBook> resourseBooks) {
        this.context = context;
        this.resourseBooks = resourseBooks;

    }

    @Override
    public int getCount() {
        return resourseBooks.size();
    }

    @Override
    public Object getItem(int position) {
        return resourseBooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Click handler bound to one book; getView attaches a new one on each call, so a recycled row
     * opens the book it now shows.
     */
    private class OnItemClick implements View.OnClickListener {

        private ResourseBook resourseBook;

        OnItemClick(ResourseBook book) {
            this.resourseBook = book;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("read", 2);
            intent.setClass(context, IntroActivity.class);
            // Passes the book itself as an extra, so ResourseBook must be Parcelable or
            // Serializable for this putExtra call to compile.
            intent.putExtra("resourse", resourseBook);
            context.startActivity(intent);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when given; child views are looked up again on every call since no
        // holder is kept.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_result, null, false);
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.cover);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView desc = (TextView) convertView.findViewById(R.id.desc);
        TextView author = (TextView) convertView.findViewById(R.id.author);
        TextView classify = (TextView) convertView.findViewById(R.id.classify);
        ResourseBook resourseBook = resourseBooks.get(position);

        // Cover URL is server address plus cover path plus the book's image name, with the default
        // cover drawable passed to GlideUtil.
        GlideUtil.load(context, NetConst.serverIp + NetConst.coverURL + resourseBook.getImg(), R.drawable.default_work_cover, cover);
        desc.setText(resourseBook.getIntroduction());
        author.setText(resourseBook.getAuthor());
        // booktype is 1-based: type 1 reads BOOKTYPES[0], so it must lie between 1 and
        // BOOKTYPES.length.
        classify.setText(Const.BOOKTYPES[resourseBook.getBooktype()-1]);
        // Category visibility follows whether the book name is empty, not the category text.
        classify.setVisibility(TextUtils.isEmpty(resourseBook.getName()) ? View.GONE : View.VISIBLE);
        convertView.setOnClickListener(new OnItemClick(resourseBook));

        // Only the first match is coloured: for name "abcab" and keyword "ab", indexOf gives 0, so
        // characters 0 up to 2 turn orange.
        if (!TextUtils.isEmpty(keyWord) && resourseBook.getName().contains(keyWord)) {
            int index = resourseBook.getName().indexOf(keyWord);
            SpannableString spannableString = new SpannableString(resourseBook.getName());
            ForegroundColorSpan color = new ForegroundColorSpan(MyApplication.getApplication().getResources().getColor(R.color.ORANGE_MAIN));
            spannableString.setSpan(color, index, index + keyWord.length(), Spannable
                    .SPAN_INCLUSIVE_EXCLUSIVE);
            title.setText(spannableString);
        } else {
            title.setText(resourseBook.getName());
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return resourseBooks.size() == 0 ? 0 : 1;
    }

    /**
     * Redraws the visible rows with the new keyword's highlight; the book list itself is
     * untouched.
     */
    public void update(String keyWord) {
        this.keyWord = keyWord;
        notifyDataSetChanged();
    }
}
