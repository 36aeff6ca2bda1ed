package androidx.activity;

import com.google.android.material.carousel.CarouselLayoutManager;

/** Stand-in for androidx's merged Runnable: kind 10 refreshes a carousel after its bounds changed. */
public final class KeylineRefresh implements Runnable {
    public final int kind;
    public final Object target;

    public KeylineRefresh(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 10) {
            ((CarouselLayoutManager) target).refreshKeylineState();
        }
    }
}
