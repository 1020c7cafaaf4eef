/*
 * Adapter for one list that shows fixed headers, then data rows, then fixed footers, each with its
 * own layout configs, and fills rows through listener callbacks. Callers chain addItem, addHeader,
 * addFooter, setSpacing and the listeners, then call attachRecyclerView last. That call measures
 * widths from the screen and the layout manager, installs the adapter and a scroll listener, and
 * adds spacing decoration. The scroll listener closes any open slide menu and requests more data
 * at the bottom; addData appends rows and clears the loading flag.
 */
package com.cynezo.yuekan.common.view.recycleradapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cynezo.yuekan.R;

import java.util.ArrayList;
import java.util.List;

public class RecyclerAdapter<T> extends RecyclerView.Adapter {

    // view types: normal items from 1, headers from 101, footers from 201
    private final static int headerTypeBase = 101;
    /**
     * Footer types start 100 above header types, so header indexes must stay below 100. Provider
     * types for data rows must lie between 1 and 100 and map to normalItems index type - 1.
     */
    private final static int footerTypeBase = headerTypeBase + 100;

    private RecyclerView recyclerView;
    private List<T> data;
    private List<HeaderItem> headerItems;
    private List<ItemConfig> normalItems;
    private List<HeaderItem> footerItems;
    private ItemBindListener itemBindListener;
    private ItemClickListener headerBindListener;
    private FooterBindListener footerBindListener;
    private ItemTypeProvider itemTypeProvider;
    private LoadMoreListener loadMoreListener;
    /**
     * Set by loadMore and cleared only by addData, so repeated idle events at the bottom don't
     * request another page before data arrives.
     */
    private boolean loading;
    /**
     * Width for the content of data rows; itemWidth is used for headers and footers.
     */
    private int normalItemWidth;
    private int itemWidth;
    private int spacing;
    /**
     * Holder of the last footer most recently bound; it is passed to the load-more listener and is
     * null until a last footer is bound.
     */
    private ItemView lastFooterView;
    private SlideLayout touchedSlide;
    private SlideLayout openedSlide;

    public RecyclerAdapter(List<T> data) {
        this.data = data;
    }

    /**
     * Needs recyclerView and its layout manager set. GridLayoutManager extends
     * LinearLayoutManager, so grids pass the first branch and then overwrite it. For example, on a
     * 1080 px screen with no padding or margin, 3 spans and spacing 10, normalItemWidth is (1080 -
     * 60) / 3 = 340 and itemWidth is 1060. Each column loses 2 * spacing because SpacingDecoration
     * puts spacing on both sides of each grid cell.
     */
    public void calculateWidths() {
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        int paddingHorizontal = recyclerView.getPaddingLeft() + recyclerView.getPaddingRight();
        int marginHorizontal = 0;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginHorizontal = ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin + ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin;
        }

        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        itemWidth = ScreenSize.getScreenWidth(recyclerView.getContext()) - marginHorizontal - paddingHorizontal;
        if (layoutManager instanceof LinearLayoutManager) {
            normalItemWidth = itemWidth;
        }
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Headers and footers take every span of the grid; data rows take one.
                    return isHeaderType(getItemViewType(position)) || isFooterType(getItemViewType(position)) ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
                }
            });
            normalItemWidth = (ScreenSize.getScreenWidth(recyclerView.getContext()) - marginHorizontal - paddingHorizontal - ((GridLayoutManager) layoutManager).getSpanCount() * spacing * 2) / ((GridLayoutManager) layoutManager).getSpanCount();
            itemWidth = itemWidth - spacing * 2;
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
            normalItemWidth = (itemWidth - spanCount * spacing * 2) / spanCount;
            itemWidth = itemWidth - spacing * 2;
        }
    }

    SlideLayout getTouchedSlide() {
        return touchedSlide;
    }

    void setTouchedSlide(SlideLayout slideLayout) {
        touchedSlide = slideLayout;
    }

    void setOpenedSlide(SlideLayout slideLayout) {
        openedSlide = slideLayout;
    }

    /**
     * The reference is cleared only when a still-open slide is closed.
     */
    void closeOpenedSlide() {
        if (openedSlide != null && openedSlide.isOpen()) {
            openedSlide.close();
            openedSlide = null;
        }
    }

    public void bindItem(ItemView holder, int position) {
        final View contentView = holder.getContentView();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();

        if (isHeaderType(getItemViewType(position))) {
            // A positive heightRatio sets the height as a fraction of screen height, for example
            // 0.3 × 1920 = 576 px; 0 keeps the layout's own height.
            if (headerItems.get(position).heightRatio > 0) {
                float height = ScreenSize.getScreenHeight(contentView.getContext());
                layoutParams.height = (int) (headerItems.get(position).heightRatio * height);
            }
            layoutParams.width = itemWidth;
            contentView.setLayoutParams(layoutParams);
            if (headerBindListener != null) {
                // The header listener receives a 1-based header index.
                headerBindListener.onBind(holder, position + 1);
            }
        } else if (isFooterType(getItemViewType(position))) {
            // The footer index is position minus headers minus data rows; with 2 headers and 10
            // rows, position 12 is footer 0 and is reported to the listener as 1.
            if (footerItems.get(position - getHeaderCount() - data.size()).heightRatio > 0) {
                float height = ScreenSize.getScreenHeight(contentView.getContext());
                layoutParams.height = (int) (footerItems.get(position - getHeaderCount() - data.size()).heightRatio * height);
            }
            layoutParams.width = itemWidth;
            contentView.setLayoutParams(layoutParams);
            if (footerBindListener != null) {
                footerBindListener.onBind(holder, position - getHeaderCount() - data.size() + 1);
            }
            // Only the holder bound at the final adapter position is kept for loadMore.
            if (position == getHeaderCount() + data.size() + getFooterCount() - 1) {
                lastFooterView = holder;
            }
        } else {
            layoutParams.width = normalItemWidth;
            contentView.setLayoutParams(layoutParams);
            bindSlideMenus(holder, position);
            if (itemBindListener != null) {
                // The data index excludes the headers, so it indexes straight into data.
                itemBindListener.onBind(holder, data.get(position - getHeaderCount()), position - getHeaderCount());
            }
        }
    }

    @NonNull
    public ItemView createItem(@NonNull ViewGroup parent, int viewType) {
        // Reverses the type encoding of getItemViewType to pick the config to inflate.
        return isHeaderType(viewType)
                ? ItemView.create(parent.getContext(), parent, headerItems.get(viewType - headerTypeBase))
                : isFooterType(viewType)
                ? ItemView.create(parent.getContext(), parent, footerItems.get(viewType - footerTypeBase))
                : ItemView.create(parent.getContext(), parent, normalItems.get(viewType - 1));
    }

    /**
     * Menu widths are a fraction of screen width, for example 0.25 × 1080 = 270 px. The same width
     * goes to the SlideLayout so it knows how far the row can slide.
     */
    private void bindSlideMenus(ItemView itemView, int position) {
        ItemConfig itemConfig = normalItems.get(getItemViewType(position) - 1);

        View right = itemView.getRightMenuView();
        if (right != null) {
            LinearLayout.LayoutParams rightLayoutParams = (LinearLayout.LayoutParams) right.getLayoutParams();
            rightLayoutParams.width = (int) (ScreenSize.getScreenWidth(itemView.itemView.getContext()) * itemConfig.rightWidthRatio);
            right.setLayoutParams(rightLayoutParams);
            ((SlideLayout) itemView.getView(R.id.slideLayout)).setRightMenuWidth(rightLayoutParams.width);
        }

        View left = itemView.getLeftMenuView();
        if (left != null) {
            LinearLayout.LayoutParams leftLayoutParams = (LinearLayout.LayoutParams) left.getLayoutParams();
            float width = ScreenSize.getScreenWidth(itemView.itemView.getContext());
            leftLayoutParams.width = (int) (width * itemConfig.leftWidthRatio);
            left.setLayoutParams(leftLayoutParams);
            // start scrolled past the left menu so the content is shown first
            ((SlideLayout) itemView.getView(R.id.slideLayout)).scrollTo(leftLayoutParams.width, 0);
            ((SlideLayout) itemView.getView(R.id.slideLayout)).setLeftMenuWidth(leftLayoutParams.width);
        }
    }

    private boolean isHeaderType(int type) {
        return type >= headerTypeBase && type < footerTypeBase;
    }

    private boolean isFooterType(int type) {
        return type >= footerTypeBase;
    }

    public int getHeaderCount() {
        return headerItems == null ? 0 : headerItems.size();
    }

    private int getFooterCount() {
        return footerItems == null ? 0 : footerItems.size();
    }

    @Override
    public int getItemCount() {
        return data.size() + getHeaderCount() + getFooterCount();
    }

    /**
     * With 2 headers and 10 rows: positions 0 and 1 give 101 and 102, positions 2 to 11 give 1 or
     * a provider type, and position 12 gives 201.
     */
    @Override
    public int getItemViewType(int position) {
        int headerCount = getHeaderCount();
        int realDataIndex = position - headerCount;
        int type = 1;
        if (headerCount > 0 && position < headerCount) {
            type = headerTypeBase + position;
        } else if (getFooterCount() > 0 && position >= (headerCount + data.size())) {
            type = footerTypeBase + position - headerCount - data.size();
        } else if (itemTypeProvider != null && normalItems.size() != 1) {
            type = itemTypeProvider.getItemType(data.get(realDataIndex), realDataIndex);
        }
        return type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemView) holder, position);
    }

    /**
     * In a staggered grid, headers and footers are set to span the full width; rows with other
     * layout params are left unchanged.
     */
    public void setFullSpanForItem(ItemView holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            int position = holder.getLayoutPosition();
            params.setFullSpan(isHeaderType(getItemViewType(position)) || isFooterType(getItemViewType(position)));
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        setFullSpanForItem((ItemView) holder);
    }

    /**
     * The listener gets the last footer holder and this adapter, and it must eventually call
     * addData to clear the loading flag.
     */
    private void loadMore() {
        if (loadMoreListener != null && !loading) {
            loading = true;
            loadMoreListener.onLoadMore(lastFooterView, RecyclerAdapter.this);
        }
    }

    /**
     * oldCount is the adapter position of the first new row; with 2 headers and 10 rows, adding 5
     * inserts positions 12 to 16. When there are no footers, the previous last row at oldCount - 1
     * is also rebound.
     */
    public void addData(List<T> adds) {
        int oldCount = data.size() + getHeaderCount();
        data.addAll(adds);
        if (getFooterCount() == 0) {
            notifyItemChanged(oldCount - 1);
        }
        notifyItemRangeInserted(oldCount, adds.size());
        loading = false;
    }

    public RecyclerAdapter addItem(int layoutResId) {
        addItem(layoutResId, 0, 0, 0, 0);
        return this;
    }

    public RecyclerAdapter addItem(int layoutResId, int leftLayoutResId, float leftWidthRatio, int rightLayoutResId, float rightWidthRatio) {
        if (normalItems == null) {
            normalItems = new ArrayList<>();
        }
        normalItems.add(new ItemConfig(layoutResId, leftLayoutResId, leftWidthRatio, rightLayoutResId, rightWidthRatio));
        return this;
    }

    public RecyclerAdapter addHeader(int layoutResId) {
        addHeader(layoutResId, 0);
        return this;
    }

    public RecyclerAdapter addHeader(int layoutResId, float heightRatio) {
        if (headerItems == null) {
            headerItems = new ArrayList<>();
        }
        headerItems.add(new HeaderItem(layoutResId, heightRatio));
        return this;
    }

    public RecyclerAdapter addFooter(int layoutResId) {
        addFooter(layoutResId, 0);
        return this;
    }

    public RecyclerAdapter addFooter(int layoutResId, float heightRatio) {
        if (footerItems == null) {
            footerItems = new ArrayList<>();
        }
        footerItems.add(new HeaderItem(layoutResId, heightRatio));
        return this;
    }


    public RecyclerAdapter setSpacing(int spacingPx) {
        spacing = spacingPx;
        return this;
    }

    public RecyclerAdapter setItemBindListener(@NonNull ItemBindListener listener) {
        itemBindListener = listener;
        return this;
    }

    public RecyclerAdapter setHeaderBindListener(@NonNull ItemClickListener listener) {
        headerBindListener = listener;
        return this;
    }

    public RecyclerAdapter setFooterBindListener(@NonNull FooterBindListener listener) {
        footerBindListener = listener;
        return this;
    }

    public RecyclerAdapter setItemTypeProvider(@NonNull ItemTypeProvider provider) {
        itemTypeProvider = provider;
        return this;
    }

    public RecyclerAdapter setLoadMoreListener(@NonNull LoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    /**
     * Widths and spacing decoration are computed once here, so items, spacing and the layout
     * manager must be set before this call.
     */
    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        calculateWidths();
        this.recyclerView.setAdapter(this);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any scroll state change forgets the touched slide and closes the open one, so a
                // menu doesn't stay open while the list moves.
                RecyclerAdapter.this.setTouchedSlide(null);
                RecyclerAdapter.this.closeOpenedSlide();
                // At rest and unable to scroll further down means the bottom was reached.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                    RecyclerAdapter.this.loadMore();
                }
            }
        });
        if (spacing > 0) {
            this.recyclerView.addItemDecoration(new SpacingDecoration(spacing));
        }
    }
}
