/*
 * Mutable fields that callers fill before DialogBuilder.create. With singleChoice false, the
 * dialog shows a plain item list and checkedItem goes unused.
 */
package ui;

import android.content.Context;
import android.content.DialogInterface;

/** What a dialog shows: title and items, the checked one, and who hears a choice. */
public final class DialogParams {
    public final Context context;
    public CharSequence title;
    public CharSequence[] items;
    public DialogInterface.OnClickListener listener;
    public int checkedItem = -1;
    public boolean singleChoice;

    public DialogParams(Context context) {
        this.context = context;
    }
}
