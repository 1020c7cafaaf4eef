/*
 * Holds one adapter row. Its root is the slide layout, whose inner LinearLayout holds, in order,
 * an optional left menu, the content view and an optional right menu, all built by create from an
 * ItemConfig or a HeaderItem. The adapter sizes these parts through the package-private getters.
 * Callers fill the row through chained setters that find child views by id via a per-holder cache.
 */
package com.cynezo.yuekan.common.view.recycleradapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynezo.yuekan.R;

public class ItemView extends RecyclerView.ViewHolder {

    private View rootView;
    private View contentView;
    private View leftMenuView;
    private View rightMenuView;
    /**
     * Maps view ids to views found under rootView; it lives as long as the holder, which
     * RecyclerView reuses for different positions.
     */
    private SparseArray<View> viewCache;

    private ItemView(View rootView, View contentView, View leftMenuView, View rightMenuView) {
        super(rootView);
        this.rootView = rootView;
        this.contentView = contentView;
        this.leftMenuView = leftMenuView;
        this.rightMenuView = rightMenuView;
        this.viewCache = new SparseArray<>();
    }

    /**
     * Headers and footers are built as rows without menus, with zero menu ids and ratios.
     */
    static ItemView create(@NonNull Context context, @NonNull ViewGroup parent, @NonNull HeaderItem item) {
        return create(context, parent, new ItemConfig(item.layoutResId, 0, 0F, 0, 0F));
    }

    static ItemView create(@NonNull Context context, @NonNull ViewGroup parent, @NonNull ItemConfig itemConfig) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.view_recycler_adapter_slide_layout, parent, false);

        LinearLayout linearLayout = rootView.findViewById(R.id.linearLayout);

        View left = null;
        View content;
        View right = null;

        // A menu layout id of 0 means no menu; its view stays null and its getter returns null.
        if (itemConfig.leftLayoutResId != 0) {
            left = inflater.inflate(itemConfig.leftLayoutResId, linearLayout, false);
            linearLayout.addView(left);
        }
        content = inflater.inflate(itemConfig.layoutResId, linearLayout, false);
        linearLayout.addView(content);
        if (itemConfig.rightLayoutResId != 0) {
            right = inflater.inflate(itemConfig.rightLayoutResId, linearLayout, false);
            linearLayout.addView(right);
        }

        return new ItemView(rootView, content, left, right);
    }

    /**
     * The first lookup of an id searches rootView and caches the result. The return is an
     * unchecked cast, so asking for the wrong view type fails with a ClassCastException where the
     * caller assigns it.
     */
    public <T extends View> T getView(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = rootView.findViewById(id);
            viewCache.put(id, view);
        }
        return (T) view;
    }

    View getContentView() {
        return contentView;
    }

    View getLeftMenuView() {
        return leftMenuView;
    }

    View getRightMenuView() {
        return rightMenuView;
    }

    public ItemView setText(int id, String text) {
        TextView textView = getView(id);
        // Ids not found in the row are skipped, so the same chain of setters can run on rows that
        // lack some views.
        if (textView != null) {
            textView.setText(text);
        }
        return this;
    }

    public ItemView setImageResource(int id, int drawable) {
        ImageView imageView = getView(id);
        if (imageView != null) {
            imageView.setImageResource(drawable);
        }
        return this;
    }

    public ItemView setOnClickListener(int id, View.OnClickListener listener) {
        View view = getView(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    public ItemView setOnLongClickListener(int id, View.OnLongClickListener listener) {
        View view = getView(id);
        if (view != null) {
            view.setOnLongClickListener(listener);
        }
        return this;
    }

    /**
     * Whole-row listeners attach to the content view only, so taps on the menu views don't reach
     * them.
     */
    public ItemView setOnClickListener(View.OnClickListener listener) {
        contentView.setOnClickListener(listener);
        return this;
    }

    public ItemView setOnLongClickListener(View.OnLongClickListener listener) {
        contentView.setOnLongClickListener(listener);
        return this;
    }

    /**
     * Requires a SlideLayout with id slideLayout in the row. It closes whichever slide the adapter
     * recorded as open, which may belong to another row.
     */
    public ItemView closeSlide() {
        SlideLayout slideLayout = getView(R.id.slideLayout);
        slideLayout.getAdapter().closeOpenedSlide();
        return this;
    }
}
