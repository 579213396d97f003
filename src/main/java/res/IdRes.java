/*
 * Aliases for the app's generated R.id view ids, copied into static final ints so code in other
 * packages can refer to them through res.IdRes. Some name views inside each recording row and
 * others the main screen's list and equalizer controls, and the tests find views with them as
 * well.
 */
package res;

import superhearing.app.R;

/**
 * The app's R.id ids under the names that the code uses.
 */
public final class IdRes {
    public static final int title_text = R.id.title_text;
    public static final int name_edit = R.id.name_edit;
    public static final int select_check = R.id.select_check;
    public static final int time_text = R.id.time_text;
    public static final int play_button = R.id.play_button;
    public static final int delete_button = R.id.delete_button;
    public static final int normal_panel = R.id.normal_panel;
    public static final int edit_panel = R.id.edit_panel;
    public static final int save_button = R.id.save_button;
    public static final int cancel_button = R.id.cancel_button;
    public static final int seek_bar = R.id.seek_bar;
    public static final int file_list = R.id.file_list;
    public static final int equalizer_check = R.id.equalizer_check;
    public static final int equalizer_panel = R.id.equalizer_panel;
    public static final int reset_button = R.id.reset_button;
}
