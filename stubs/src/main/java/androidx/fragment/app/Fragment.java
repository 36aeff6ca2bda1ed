package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for androidx's Fragment. The framework's Fragment does the work and hands its lifecycle
 * and menu callbacks on to the hooks that the app's fragments override; those keep their short
 * names, as the framework's callbacks hold the full ones.
 */
public class Fragment extends android.app.Fragment {
    public Bundle mArguments;
    /** The view that o() made. */
    public View mView;
    public boolean mHasMenu;
    public FragmentHostCallback mHost;
    public boolean mAdded;
    public boolean mHidden;
    /** Set by the hooks, as androidx's super calls would. */
    public boolean mCalled;

    /** The host activity, as whatever activity type the caller holds. */
    @SuppressWarnings("unchecked")
    public final <T extends Activity> T g() {
        return (T) getActivity();
    }

    public final Activity requireActivity() {
        // Returns getActivity() as it is, null when not attached; androidx throws
        // IllegalStateException then.
        return getActivity();
    }

    public final FragmentManager getParentFragmentManager() {
        // Each call wraps the framework's manager anew; androidx returns the fragment's one
        // manager and throws when it has none.
        return new FragmentManager(getFragmentManager());
    }

    public void m(Bundle savedInstanceState) {
    }

    public View o(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void z() {
    }

    public void x() {
    }

    public void v() {
    }

    public void t() {
    }

    public void y() {
    }

    public void n(Menu menu, MenuInflater inflater) {
    }

    public void u(Menu menu) {
    }

    public boolean s(MenuItem item) {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mHost = new FragmentHostCallback(getActivity());
        mAdded = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mArguments = getArguments();
        m(savedInstanceState);
        setHasOptionsMenu(mHasMenu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = o(inflater, container);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        z();
    }

    @Override
    public void onStart() {
        super.onStart();
        x();
    }

    @Override
    public void onResume() {
        super.onResume();
        v();
    }

    @Override
    public void onPause() {
        t();
        super.onPause();
    }

    @Override
    public void onStop() {
        y();
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        n(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        u(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return s(item);
    }
}
