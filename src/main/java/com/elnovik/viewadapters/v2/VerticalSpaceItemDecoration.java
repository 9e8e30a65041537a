/*
 * Asks the supervisor about each item's adapter position and sets only the bottom offset when it
 * agrees, so the gap can vary by position.
 */
package com.elnovik.viewadapters.v2;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a gap of the given height below each item the supervisor allows.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final SpaceItemDecorationSupervisor supervisor;

    public VerticalSpaceItemDecoration(int space, SpaceItemDecorationSupervisor supervisor) {
        this.space = space;
        this.supervisor = supervisor;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The position is RecyclerView.NO_POSITION (-1) for a view whose item has been removed, so
        // the supervisor must accept -1.
        if (supervisor.isSpaceAllowed(parent.getChildAdapterPosition(view))) {
            outRect.bottom = space;
        }
    }

    public interface SpaceItemDecorationSupervisor {
        boolean isSpaceAllowed(int adapterPosition);
    }
}
