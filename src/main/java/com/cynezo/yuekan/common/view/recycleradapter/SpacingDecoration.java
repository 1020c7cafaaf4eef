/*
 * Gives list items offsets of spacing pixels. In linear lists, each item except the last gets a
 * gap after it along the orientation. In grids, every cell gets spacing on all four sides, so
 * neighbouring cells end up 2 × spacing apart. Other layout managers get no offsets.
 */
package com.cynezo.yuekan.common.view.recycleradapter;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            if (((LinearLayoutManager)layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                // The last item gets no trailing gap, so the list doesn't end with extra space.
                if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                    outRect.set(0, 0, spacing, 0);
                }
            } else {
                if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                    outRect.set(0, 0, 0, spacing);
                }
            }
        }

        // Grid items also passed the linear branch above, since GridLayoutManager extends
        // LinearLayoutManager; this overwrites that offset with all four sides.
        if (layoutManager instanceof GridLayoutManager) {
            outRect.set(spacing, spacing, spacing, spacing);
        }
    }
}
