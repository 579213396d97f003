/*
 * Runs MainActivity under Robolectric against three empty recordings whose lengths exist only in
 * the media shadows, then drives rows by clicking their views and moving the paused main-looper
 * clock. startScreen runs before each test: it writes the files with fixed modification times,
 * registers their lengths, starts the activity and drains the looper. The view, text and click
 * helpers look inside the row bound at an adapter position, so each check reads that row as it is
 * bound now. The h2000dp qualifier gives the list room to lay out every row at once.
 */
package app.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import res.IdRes;

import superhearing.app.activities.MainActivity;

/**
 * The recordings screen as the program starts it: MainActivity with its list of recordings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RecordingsScreenTest {

    Application app;
    File dir;
    MainActivity activity;
    RecyclerView list;
    PlaylistAdapter adapter;

    /**
     * Three recordings, newest first: c.aac (65 s), b.aac (length unreadable), a.aac (10.5 s).
     */
    @Before
    public void startScreen() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dir = app.getExternalFilesDir(null);
        // Modification times 1000, 2000 and 3000 ms put c.aac first after the newest-first sort;
        // b.aac gets length 0 so no media info is registered for it.
        recording("a.aac", 1000, 10500);
        recording("b.aac", 2000, 0);
        recording("c.aac", 3000, 65000);

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(IdRes.file_list);
        // The test sits in the adapter's package so it can read its mediaPlayer and equalizer
        // fields directly.
        adapter = (PlaylistAdapter) list.getAdapter();
        idle();
    }

    void recording(String name, long modified, int lengthMs) throws Exception {
        File file = new File(dir, name);
        file.createNewFile();
        file.setLastModified(modified);
        if (lengthMs > 0) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file)),
                    new ShadowMediaPlayer.MediaInfo(lengthMs, 0));
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.parse(file.getAbsolutePath())),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(lengthMs));
        }
    }

    void idle() {
        // Runs every task due now without moving the clock; advance moves the clock forward and
        // runs what falls due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    <T extends View> T view(int position, int id) {
        // Works only for positions that have a bound row; otherwise the holder is null.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    String text(int position, int id) {
        return ((TextView) view(position, id)).getText().toString();
    }

    void click(int position, int id) {
        view(position, id).performClick();
        // Lets work posted by the click run before the assertions read the row.
        idle();
    }

    @Test
    public void listsRecordingsNewestFirstWithTheirLengths() {
        assertEquals(3, list.getChildCount());
        assertEquals("c.aac", text(0, IdRes.title_text));
        // 65000 ms shows as 01:05.
        assertEquals("01:05", text(0, IdRes.time_text));
        assertEquals("b.aac", text(1, IdRes.title_text));
        // b.aac has no registered length, so its time view is hidden.
        assertEquals(View.GONE, view(1, IdRes.time_text).getVisibility());
        assertEquals("a.aac", text(2, IdRes.title_text));
        // 10.5 s shows as 00:11, so the half second is not dropped.
        assertEquals("00:11", text(2, IdRes.time_text));
    }

    @Test
    public void playCountsDownAndStopResets() {
        click(2, IdRes.play_button);
        assertTrue(adapter.mediaPlayer.isPlaying());
        assertEquals(10500, adapter.mediaPlayer.getDuration());
        assertEquals("Stop", text(2, IdRes.play_button));
        assertEquals(View.VISIBLE, view(2, IdRes.seek_bar).getVisibility());
        assertEquals("00:11", text(2, IdRes.time_text));

        // After 2600 ms the 7900 ms left show as 00:08, and 2600 of 10500 ms (24.8 %) shows as
        // progress 24.
        advance(2600);
        assertEquals("00:08", text(2, IdRes.time_text));
        assertEquals(24, ((SeekBar) view(2, IdRes.seek_bar)).getProgress());

        click(2, IdRes.play_button);
        assertFalse(adapter.mediaPlayer.isPlaying());
        assertEquals("Play", text(2, IdRes.play_button));
        assertEquals("00:11", text(2, IdRes.time_text));
        assertEquals(View.GONE, view(2, IdRes.seek_bar).getVisibility());

        // Playing another row resets the one that played.
        click(2, IdRes.play_button);
        advance(1500);
        // Starting row 0 while row 2 plays must put row 2 back to its idle state.
        click(0, IdRes.play_button);
        assertEquals("Play", text(2, IdRes.play_button));
        assertEquals("00:11", text(2, IdRes.time_text));
        assertEquals(View.GONE, view(2, IdRes.seek_bar).getVisibility());
        assertEquals("Stop", text(0, IdRes.play_button));

        // At the end of the file the row resets by itself.
        advance(66000);
        assertFalse(adapter.mediaPlayer.isPlaying());
        assertEquals("Play", text(0, IdRes.play_button));
        assertEquals("01:05", text(0, IdRes.time_text));
        assertEquals(View.GONE, view(0, IdRes.seek_bar).getVisibility());
    }

    @Test
    public void seekMovesThePlayerAndRestartsTheCountdown() {
        click(0, IdRes.play_button);
        advance(3000);
        SeekBar seekBar = view(0, IdRes.seek_bar);
        seekBar.setProgress(40);
        // setProgress from code reports fromUser as false, so the listener is called directly with
        // true. 40 % of 65000 ms is 26000 ms, leaving 39000 ms (00:39), and one more second shows
        // 00:38.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 40, true);
        idle();
        assertEquals(26000, adapter.mediaPlayer.getCurrentPosition(), 50);
        assertEquals("00:39", text(0, IdRes.time_text));
        advance(1000);
        assertEquals("00:38", text(0, IdRes.time_text));
    }

    @Test
    public void renameSavesASanitizedNameAndNeverOverwrites() {
        // The equalizer is opened first so the test can see that selecting a row for renaming
        // closes it.
        activity.findViewById(IdRes.equalizer_check).performClick();
        click(2, IdRes.select_check);
        EditText nameEdit = view(2, IdRes.name_edit);
        assertEquals(View.VISIBLE, nameEdit.getVisibility());
        assertEquals("a", nameEdit.getText().toString());
        assertEquals(View.GONE, activity.findViewById(IdRes.equalizer_panel).getVisibility());
        assertFalse(((CheckBox) activity.findViewById(IdRes.equalizer_check)).isChecked());

        // Space and '#' each become '_', and the typed ".mp3" is replaced by the file's own
        // ".aac".
        nameEdit.setText("my take #2.mp3");
        click(2, IdRes.save_button);
        assertFalse(new File(dir, "a.aac").exists());
        assertTrue(new File(dir, "my_take__2.aac").exists());
        assertEquals("my_take__2.aac", text(2, IdRes.title_text));

        // A name that exists is not overwritten.
        click(2, IdRes.select_check);
        ((EditText) view(2, IdRes.name_edit)).setText("c");
        // c.aac already exists, so this save must leave both files and the row's title unchanged.
        click(2, IdRes.save_button);
        assertTrue(new File(dir, "my_take__2.aac").exists());
        assertTrue(new File(dir, "c.aac").exists());
        assertEquals("my_take__2.aac", text(2, IdRes.title_text));

        // Cancel leaves the file and closes the field.
        click(1, IdRes.select_check);
        ((EditText) view(1, IdRes.name_edit)).setText("other");
        click(1, IdRes.cancel_button);
        assertTrue(new File(dir, "b.aac").exists());
        assertEquals(View.GONE, view(1, IdRes.name_edit).getVisibility());
        assertEquals(View.VISIBLE, view(1, IdRes.title_text).getVisibility());

        // Saving b under its own name gives its row a new view; the next save shows c.aac's row
        // in b's old one, which had its time hidden.
        click(1, IdRes.select_check);
        click(1, IdRes.save_button);
        advance(1000);
        click(0, IdRes.select_check);
        click(0, IdRes.save_button);
        advance(1000);
        assertEquals(View.VISIBLE, view(0, IdRes.time_text).getVisibility());
        assertEquals("01:05", text(0, IdRes.time_text));
    }

    @Test
    public void deleteNeedsASecondClickWithinOneSecond() {
        // The confirmation label is the platform's "yes" string.
        String yes = app.getString(android.R.string.yes);
        click(1, IdRes.delete_button);
        assertEquals(yes, text(1, IdRes.delete_button));

        // After 1000 ms the label reverts, and the next click only arms the delete again.
        advance(1000);
        assertEquals("Delete", text(1, IdRes.delete_button));
        click(1, IdRes.delete_button);
        assertTrue(new File(dir, "b.aac").exists());
        assertEquals(yes, text(1, IdRes.delete_button));

        // A second click 500 ms after arming deletes the file.
        advance(500);
        click(1, IdRes.delete_button);
        assertFalse(new File(dir, "b.aac").exists());
        // After the wait the list has two rows and a.aac has moved up to position 1.
        advance(1000);
        assertEquals(2, list.getChildCount());
        assertEquals("a.aac", text(1, IdRes.title_text));
    }

    @Test
    public void equalizerPanelSetsTheBandsOfThePlayingFile() {
        View check = activity.findViewById(IdRes.equalizer_check);
        LinearLayout panel = activity.findViewById(IdRes.equalizer_panel);
        View reset = activity.findViewById(IdRes.reset_button);
        check.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        click(0, IdRes.play_button);
        Equalizer equalizer = adapter.equalizer;
        assertTrue(equalizer.getEnabled());
        // One child is Reset and the rest are sliders, so a slider exists for every band once
        // playback has started.
        assertEquals(equalizer.getNumberOfBands() + 1, panel.getChildCount());
        assertFalse(reset.isEnabled());

        // A level range of -1500..1500 maps percent p to -1500 + p * 30, so 75 gives 750 and 50
        // gives 0.
        equalizer.setParameter(new int[] {Equalizer.PARAM_LEVEL_RANGE}, new short[] {-1500, 1500});
        ((SeekBar) panel.getChildAt(3)).setProgress(75);
        // Child 3 is band 2's slider, since child 0 is Reset.
        assertEquals(75, app.getSharedPreferences("superhearing", Context.MODE_PRIVATE).getInt("eq_files_2", 50));
        assertEquals(750, equalizer.getBandLevel((short) 2));
        assertTrue(reset.isEnabled());

        // Each slider goes back to 50, which saves 50 and sets band 2 to level 0.
        reset.performClick();
        assertEquals(50, app.getSharedPreferences("superhearing", Context.MODE_PRIVATE).getInt("eq_files_2", 0));
        assertEquals(0, equalizer.getBandLevel((short) 2));
        assertFalse(reset.isEnabled());

        // Unchecking the box must also turn off the playing file's equalizer.
        check.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(equalizer.getEnabled());
    }
}
