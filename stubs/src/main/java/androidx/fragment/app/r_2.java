package androidx.fragment.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for androidx's Fragment, under the short name the app's code uses. The framework's
 * Fragment does the work; its lifecycle and menu callbacks are handed on to the short-named hooks.
 */
public class r_2 extends Fragment {
    /** The arguments. */
    public Bundle f;
    /** The view that o() made. */
    public View F;
    /** Whether the fragment has an options menu. */
    public boolean B;
    /** The host. */
    public u_2 s;
    /** Added to its activity. */
    public boolean k;
    /** Hidden. */
    public boolean y;
    /** Set by the hooks, as androidx's super calls would. */
    public boolean D;

    /** The host activity, as whatever activity type the caller holds. */
    @SuppressWarnings("unchecked")
    public final <T extends Activity> T g() {
        return (T) getActivity();
    }

    public final Context i() {
        return getContext();
    }

    public final Activity C() {
        return getActivity();
    }

    public final i0_2 k() {
        return new i0_2(getFragmentManager());
    }

    public final void F(Bundle args) {
        setArguments(args);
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
        s = new u_2(getActivity());
        k = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        f = getArguments();
        m(savedInstanceState);
        setHasOptionsMenu(B);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        F = o(inflater, container);
        return F;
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
