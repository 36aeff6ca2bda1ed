package ui;

import android.app.Activity;

/** The app's activity base: an activity that hosts the app's fragments. */
public class CompatActivity extends Activity {
}
