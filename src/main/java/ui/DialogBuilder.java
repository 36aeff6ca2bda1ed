/*
 * Holds either the temperature-unit choice or the parameters of a list dialog in the same pair of
 * fields. Which one depends on the constructor used.
 */
package ui;

import android.app.AlertDialog;
import android.content.Context;

import eu.perpro.android.utmp_basic.MainActivity;
import eu.perpro.android.utmp_basic.R;

/**
 * Two forms. The unit setting: value 2 for °C, 1 for °F; target is the MainActivity whose
 * preferences keep it under R.string.saved_unit (0 for °C, 1 for °F). A dialog: target holds its
 * DialogParams and create() builds it.
 */
public final class DialogBuilder {
    public int value;
    public Object target;

    /** The unit setting, as MainActivity's preferences last kept it. */
    public DialogBuilder() {
        MainActivity activity = MainActivity.instance;
        target = activity;
        // Anything but a saved 1, including no saved value, gives 2 (°C).
        value = activity.getPreferences(Context.MODE_PRIVATE).getInt(activity.getString(R.string.saved_unit), 0) == 1 ? 1 : 2;
    }

    public DialogBuilder(Context context) {
        target = new DialogParams(context);
    }

    public AlertDialog create() {
        // Works only for the Context form; in the unit form target is the activity, and this cast
        // throws ClassCastException.
        DialogParams params = (DialogParams) target;
        AlertDialog.Builder builder = new AlertDialog.Builder(params.context).setTitle(params.title);
        if (params.singleChoice) {
            // A checkedItem of -1 shows no item checked.
            builder.setSingleChoiceItems(params.items, params.checkedItem, params.listener);
        } else {
            builder.setItems(params.items, params.listener);
        }
        return builder.create();
    }
}
