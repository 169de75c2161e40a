package vn.zenberel.extra.imgloader;

import android.app.Activity;

/**
 * Base of the screens that show images with the image loader; each keeps its own loader.
 */
public abstract class BaseActivity extends Activity {
}
