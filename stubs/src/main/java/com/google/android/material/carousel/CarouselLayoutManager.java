package com.google.android.material.carousel;

import android.view.View;

/** Stand-in for Material's CarouselLayoutManager: it lays out the carousel view it was made for. */
public class CarouselLayoutManager {
    /**
     * Unlike Material's class, which is a RecyclerView layout manager, this one only holds a view.
     */
    public final View view;

    public CarouselLayoutManager(View view) {
        this.view = view;
    }

    /** The carousel's bounds changed: its items are laid out again. */
    public void refreshKeylineState() {
        view.requestLayout();
    }
}
