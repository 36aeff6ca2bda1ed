/*
 * Layout-change callback whose kind picks the behaviour: kind 0 resizes a MeasureFragment's root
 * padding, and any other kind posts a keyline refresh for a CarouselLayoutManager.
 */
package app.usb;

import android.view.View;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
  public final int kind;
  public final Object target;

  public LayoutChangeListener(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    switch (kind) {
      case 0:
        final MeasureFragment owner = (MeasureFragment) target;

        // Padding is a fortieth of the shorter side, e.g. 1080x1920 px gives 27 px on each side;
        // it is reapplied on every layout change.
        final int padding = Math.min(view.getWidth(), view.getHeight()) / 40;

        if (owner.rootLayout != null) {
          owner.rootLayout.setPadding(padding, padding, padding, padding);
        }
        break;

      default:
        CarouselLayoutManager manager = (CarouselLayoutManager) target;

        // Unchanged bounds skip the post, so identical re-layouts don't queue another refresh.
        if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom)
          return;
        view.post(new androidx.activity.KeylineRefresh(10, manager));
        break;
    }
  }
}
