/*
 * Robolectric tests for single pieces: text fitting in AutoResizeTextView, the measure screen's
 * padding, ContentInputConnection handing committed content to its listener, and TaskExecutor's
 * lazy creation under concurrent callers.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipDescription;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import app.input.ContentInfo;
import app.input.ContentInputConnection;
import app.task.TaskExecutor;
import app.usb.AutoResizeTextView;
import app.usb.MeasureFragment;

import common.TaggedValue;

import eu.perpro.android.utmp_basic.MainActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    /**
     * Lays out a view of exactly 200 by 80 px with a 60 px maximum and returns the size it chose.
     */
    private float fitted(String text) {
        AutoResizeTextView view = new AutoResizeTextView(RuntimeEnvironment.getApplication());
        view.setMaxTextSize(60);
        view.setText(text);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 80);
        return view.getTextSize();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void autoResizeShrinksLongTextWithinItsBounds() {
        // Two ROM strings must shrink below the maximum but stay above 10 px.
        float small = fitted("28FF4A1B62160312 28FF4A1B62160312");
        assertTrue(small < 58 && small > 10);
        // Four ROM strings cannot fit even at a small size, so the size stops at exactly 10.
        assertEquals(10, fitted("28FF4A1B62160312 28FF4A1B62160312 28FF4A1B62160312 28FF4A1B62160312"), 0);
        // The search leaves at most 2 px below the best fit.
        assertTrue(fitted("1") >= 58);

        // A wrap-content height is searched with the height being measured, not an earlier one.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoResizeTextView wrapped = new AutoResizeTextView(activity);
        wrapped.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        wrapped.setMaxTextSize(40);
        wrapped.setText("21.50 °C");
        activity.setContentView(wrapped, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Runs the posted layout work, so measuring happens before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wrapped.getTextSize() > 20);
    }

    @Test
    public void measureScreenPaddingIsAFortiethOfItsShorterSide() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MeasureFragment screen = (MeasureFragment) activity.getFragmentManager().findFragmentByTag("main");
        // The shorter side, 800, divided by 40 gives the expected 20 px on each side.
        screen.mView.layout(0, 0, 800, 1200);
        assertEquals(20, screen.rootLayout.getPaddingTop());
        assertEquals(20, screen.rootLayout.getPaddingLeft());
    }

    @Test
    public void committedContentReachesTheListenerFirst() {
        boolean[] passedOn = {false};
        // The target connection records whether the commit was passed on to it.
        InputConnectionWrapper target = new InputConnectionWrapper(null, false) {
            @Override
            public boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
                passedOn[0] = true;
                return true;
            }
        };
        Uri image = Uri.parse("content://images/1.png");
        InputContentInfo info = new InputContentInfo(image, new ClipDescription("image", new String[] {"image/png"}));
        TaggedValue[] got = new TaggedValue[1];

        // The listener returns true, so the commit counts as handled and the target is never
        // called.
        assertTrue(new ContentInputConnection(target, (content, flags, opts) -> {
            got[0] = content;
            return true;
        }).commitContent(info, 0, null));
        // The listener's value wraps the InputContentInfo and gives back the same content URI.
        assertEquals(image, ((ContentInfo) got[0].value).getContentUri());
        assertFalse(passedOn[0]);

        // The listener returns false for null info. got[0] becoming null shows the listener ran,
        // and the target then handles the commit and returns true.
        assertTrue(new ContentInputConnection(target, (content, flags, opts) -> {
            got[0] = content;
            return false;
        }).commitContent(null, 0, null));
        assertNull(got[0]);
        assertTrue(passedOn[0]);
    }

    @Test
    public void taskExecutorIsMadeOnceForConcurrentCallers() throws Exception {
        // Reset so the test sees creation, not an earlier instance.
        TaskExecutor.instance = null;
        // Releases both callers together, so their getInstance calls race.
        CountDownLatch go = new CountDownLatch(1);
        ExecutorService callers = Executors.newFixedThreadPool(2);
        Future<TaskExecutor> first = callers.submit(() -> {
            go.await();
            return TaskExecutor.getInstance();
        });
        Future<TaskExecutor> second = callers.submit(() -> {
            go.await();
            return TaskExecutor.getInstance();
        });
        go.countDown();
        // Both callers must get the very same executor.
        assertSame(first.get(), second.get());
        callers.shutdown();
    }
}
