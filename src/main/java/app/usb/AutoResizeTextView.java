/*
 * Single-line text view that picks the largest text size, between a minimum and a maximum, at
 * which the current text fits its width and height. onMeasure first fixes the height, measuring a
 * throwaway view when the height spec isn't exact, then calls resizeText. Width changes and text
 * edits also call resizeText. measureAdditionalPadding supplies the extra font height that
 * resizeText subtracts from the room available.
 */
package app.usb;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;

import widget.BaseTextView;

public final class AutoResizeTextView extends BaseTextView {
  public final Paint paint = new Paint();
  public int additionalPadding;
  public int maxTextSize;
  public int minTextSize;

  public AutoResizeTextView(Context ctx) {
    super(ctx, null);
    setSingleLine();
    maxTextSize = (int) getTextSize();
    if (maxTextSize < minTextSize) maxTextSize = minTextSize;
    minTextSize = 10;
    setIncludeFontPadding(false);
  }

  /**
   * Measures a one-line throwaway view at the current size; e.g. size 40 px and measured height 47
   * px store 7. A zero or negative difference leaves the previous value in place.
   */
  private void measureAdditionalPadding() {
    float originalFontSize = getTextSize();
    BaseTextView tempTextView = new BaseTextView(getContext(), null);
    tempTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalFontSize);
    tempTextView.setLines(1);
    tempTextView.measure(0, 0);
    float actualHeight = tempTextView.getMeasuredHeight();
    float fontPadding = actualHeight - originalFontSize;
    if (fontPadding > 0) additionalPadding = (int) fontPadding;
  }

  public final void resizeText(String text, int width) {
    // A non-positive width leaves the size unchanged; startSize only moves on a fit, so text that
    // fits at no size ends at minTextSize.
    if (width <= 0) return;
    int trySize;
    // onMeasure sets the height being computed before it calls this.
    int textHeight = getMeasuredHeight();

    int startSize = this.minTextSize;
    int endSize = this.maxTextSize;
    // Binary search for the largest size that still fits.
    while ((endSize - startSize) > 2) {
      trySize = (startSize + endSize) / 2;
      paint.set(getPaint());
      paint.setTypeface(getTypeface());
      paint.setTextSize(trySize);
      Rect bounds = new Rect();
      paint.getTextBounds(text, 0, text.length(), bounds);
      // A fit needs both strict inequalities. With min 10 and max 40 it tries 25 (fits), 32 (no),
      // 28 (fits), 30 (no), then stops at a gap of 2 and applies 28.
      if ((bounds.width() < (width - getPaddingLeft() - getPaddingRight())) && (bounds.height() < (textHeight - getPaddingTop() - getPaddingBottom() - additionalPadding)))
        startSize = trySize;
      else
        endSize = trySize;
    }
    setTextSize(TypedValue.COMPLEX_UNIT_PX, startSize);
  }

  public float getMaxTextSize() {
    return maxTextSize;
  }

  public float getMinTextSize() {
    return minTextSize;
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    measureAdditionalPadding();

    int specModeH = MeasureSpec.getMode(heightMeasureSpec);

    // A non-exact height becomes an exact one: the text is measured at this width in a throwaway
    // view and the font padding removed, so resizeText sees a fixed height.
    if (specModeH != MeasureSpec.EXACTLY) {
      String newText = getText().toString();

      float originalFontSize = getTextSize();
      BaseTextView tempTextView = new BaseTextView(getContext(), null);
      tempTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalFontSize);
      tempTextView.setText(newText);

      tempTextView.measure(widthMeasureSpec, 0);

      int hPadding = getPaddingTop() + getPaddingBottom();
      int desiredHeight = hPadding + (tempTextView.getMeasuredHeight() - additionalPadding);
      heightMeasureSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);
    }

    int width = MeasureSpec.getSize(widthMeasureSpec);
    int h = MeasureSpec.getSize(heightMeasureSpec);
    String text = getText().toString();
    setMeasuredDimension(width, h);
    resizeText(text, width);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  public final void onSizeChanged(int w, int h, int oldW, int oldH) {
    if (w == oldW)
      return;

    String newText = getText().toString();
    resizeText(newText, w);
  }

  @Override
  public final void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
    // Uses the current width, which is 0 before the first layout, so early text changes return
    // from resizeText without effect.
    resizeText(text.toString(), getWidth());
  }

  public void setMaxTextSize(int size) {
    maxTextSize = size;
  }

  public void setMinTextSize(int size) {
    minTextSize = size;
  }
}
