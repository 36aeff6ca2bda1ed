package androidx.fragment.app;

import android.app.Activity;

/** Stand-in for androidx's fragment host: the activity a fragment lives in. */
public final class u_2 {
    public final Activity activity;
    /** The host's menu side, as the app reaches it: C.i().b() invalidates the options menu. */
    public final u_2 C = this;

    public u_2(Activity activity) {
        this.activity = activity;
    }

    public u_2 i() {
        return this;
    }

    public void b() {
        activity.invalidateOptionsMenu();
    }
}
