package androidx.fragment.app;

import android.app.Activity;

/** Stand-in for androidx's fragment host: the activity a fragment lives in. */
public final class FragmentHostCallback {
    public final Activity activity;
    /** The host's menu side, as the app reaches it through C.i(). */
    public final FragmentHostCallback C = this;

    public FragmentHostCallback(Activity activity) {
        this.activity = activity;
    }

    public FragmentHostCallback i() {
        return this;
    }

    public void invalidateMenu() {
        activity.invalidateOptionsMenu();
    }
}
