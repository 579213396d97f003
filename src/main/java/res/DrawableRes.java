package res;

import superhearing.app.R;

/**
 * The app's R.drawable ids under the names that the code uses.
 */
public final class DrawableRes {
    public static final int button_dark = R.drawable.button_dark;
    public static final int button_light = R.drawable.button_light;
}
