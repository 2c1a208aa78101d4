package nl.tortavik.knipklok_1;

import android.app.Activity;

/**
 * Common parent of every screen. The screens draw their own top bar, so a plain Activity is
 * enough.
 */
public class BaseActivity extends Activity {
}
