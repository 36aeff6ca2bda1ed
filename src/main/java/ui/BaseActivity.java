package ui;

/** The activity type the fragments hand out through g(). */
public class BaseActivity extends CompatActivity {
}
