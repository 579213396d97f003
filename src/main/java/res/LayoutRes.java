package res;

import superhearing.app.R;

/**
 * The app's R.layout ids under the names that the code uses.
 */
public final class LayoutRes {
    public static final int file_item = R.layout.file_item;
    public static final int activity_main = R.layout.activity_main;
}
