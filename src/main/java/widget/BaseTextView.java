/*
 * TextView base that takes layout attributes, so subclasses can be inflated from XML.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The app's text view base. */
public class BaseTextView extends TextView {
    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
