package eu.alvatia.citylife.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a thin divider (1dp on each side) around every grid cell.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private final int inset;

    public GridDividerDecoration(Context context) {
        inset = Utils.convertDpToPixel(1, context);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every side gets the inset, so neighbouring cells sit 2dp apart and the outer edge has
        // 1dp.
        outRect.set(inset, inset, inset, inset);
    }
}
