package res;

import superhearing.app.R;

/**
 * The app's R.string ids under the names that the code uses.
 */
public final class StringRes {
    public static final int play = R.string.play;
    public static final int stop = R.string.stop;
    public static final int delete = R.string.delete;
}
