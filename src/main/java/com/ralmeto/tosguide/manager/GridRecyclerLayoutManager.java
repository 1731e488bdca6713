/*
 * GridLayoutManager whose layout pass logs and swallows an IndexOutOfBoundsException instead of
 * letting it crash the app; the constructors only pass their arguments through.
 */
package com.ralmeto.tosguide.manager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmeto.tosguide.utils.LogUtils;

public class GridRecyclerLayoutManager extends GridLayoutManager
{
    public GridRecyclerLayoutManager(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public GridRecyclerLayoutManager(final Context context, final int spanCount) {
        super(context, spanCount);
    }

    public GridRecyclerLayoutManager(final Context context, final int spanCount, final int orientation, final boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(final RecyclerView.Recycler recycler, final RecyclerView.State state) {
        // Only IndexOutOfBoundsException is caught; any other exception from the layout pass still
        // propagates, and after a caught one the pass simply ends with a log entry.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException ex) {
            LogUtils.d(this, "GridRecyclerLayoutManager ex:%1$s", ex);
        }
    }

}
