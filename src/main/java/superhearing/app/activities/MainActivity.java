/*
 * Shows the recordings from the app's external files folder in a RecyclerView backed by
 * PlaylistAdapter, above which an equalizer panel opens and closes with a check box. Equalizer
 * settings live in the private "superhearing" preferences as a band count and one 0–100 percent
 * per band, with 50 as neutral. updateEqualizerResetState ties these together: it builds one
 * slider per band once the count is known, and each slider change saves its percent, passes it to
 * the adapter and calls that method again to refresh Reset. Reset only moves the sliders back to
 * 50 and leaves the saving to their listeners.
 */
package superhearing.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import app.playlist.PlaylistAdapter;

import res.IdRes;
import res.LayoutRes;

/**
 * The recordings screen: the list of recordings and, above it, the equalizer check box and panel.
 */
public class MainActivity extends Activity {

    public static float textScale = 1;
    /**
     * Static, so it keeps the value set by the most recent onCreate and can be read without an
     * activity instance.
     */
    public static boolean darkTheme;

    RecyclerView fileList;
    PlaylistAdapter adapter;
    SharedPreferences prefs;
    CheckBox equalizerCheck;
    LinearLayout equalizerPanel;
    Button resetButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the night bits of uiMode are compared, and only UI_MODE_NIGHT_YES counts, so both
        // NIGHT_NO and NIGHT_UNDEFINED leave darkTheme false.
        darkTheme = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        setContentView(LayoutRes.activity_main);

        // The test reads back the same file name to check the saved band percents.
        prefs = getSharedPreferences("superhearing", Context.MODE_PRIVATE);
        equalizerCheck = findViewById(IdRes.equalizer_check);
        equalizerPanel = findViewById(IdRes.equalizer_panel);
        resetButton = findViewById(IdRes.reset_button);

        fileList = findViewById(IdRes.file_list);
        fileList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PlaylistAdapter();
        fileList.setAdapter(adapter);
        // The files are handed over already sorted by getRecordingFiles, so row order is the
        // adapter's position order.
        adapter.updateFiles(this, getRecordingFiles(this));

        // The listener runs on any change of checked state, including setChecked from
        // setEqualizerVisible, so the panel and the adapter's equalizer always follow the box.
        equalizerCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                equalizerPanel.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                adapter.setEqualizerEnabled(isChecked);
            }
        });

        // Child 0 of the panel is this button, so the loop starts at child 1, the first slider;
        // with no sliders built yet the loop does nothing.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each slider's listener saves 50 and sets its band.
                for (int i = 1; i < equalizerPanel.getChildCount(); i++) {
                    ((SeekBar) equalizerPanel.getChildAt(i)).setProgress(50);
                }
            }
        });

        // On a first start the stored band count is 0, so no sliders are added and Reset starts
        // disabled.
        updateEqualizerResetState();
    }

    /**
     * The files in the recordings folder, newest first by last-modified time.
     */
    public static File[] getRecordingFiles(Context context) {
        // listFiles gives entries in no guaranteed order and includes every entry of the folder,
        // which is why the sort follows.
        File[] files = context.getExternalFilesDir(null).listFiles();
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b to a sorts in descending order; with a at 1000 ms and b at 3000 ms
                // the result is positive, so b comes first; Long.compare avoids the overflow a
                // subtraction could hit.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return files;
    }

    public void scrollFileListTo(int position) {
        fileList.scrollToPosition(position);
    }

    /**
     * Goes through setChecked so the check box listener does the showing, hiding and equalizer
     * switching; nothing happens if the box already has that state.
     */
    public void setEqualizerVisible(boolean visible) {
        equalizerCheck.setChecked(visible);
    }

    /**
     * Adds one slider per band once the band count is known, hands the check box's state to the
     * current equalizer, and enables Reset only while some band is off 50.
     */
    public void updateEqualizerResetState() {
        // 0 when no count has been stored, which skips the loop and leaves Reset disabled.
        int bands = prefs.getInt("eqNumberOfBands", 0);
        boolean changed = false;

        for (int i = 0; i < bands; i++) {
            // Bands without a stored value count as 50, the neutral middle of 0..100.
            int percent = prefs.getInt("eq_files_" + i, 50);
            changed |= percent != 50;

            // The panel's first child is the Reset button, so band i is child i + 1.
            if (equalizerPanel.getChildCount() == i + 1) {
                // A slider is added only when band i's slider is the next one missing. With 5
                // bands, the first call sees 1, 2, ... 5 children in turn and adds all five; later
                // calls see 6 children and add none.
                SeekBar slider = new SeekBar(this);
                slider.setMax(100);
                slider.setProgress(percent);
                // The anonymous listener needs a final copy of the loop index.
                final int band = i;
                slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Saved on every change, not just user drags, so Reset's setProgress(50)
                        // also stores 50.
                        prefs.edit().putInt("eq_files_" + band, progress).apply();
                        adapter.setBandLevel(band, progress);
                        // Recomputes whether any band is off 50; all sliders already exist, so no
                        // new slider is added.
                        updateEqualizerResetState();
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // not used
                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // not used
                    }
                });
                equalizerPanel.addView(slider);
            }
        }

        // Repeated on every call, so each slider move also passes the check box's state to the
        // adapter again.
        adapter.setEqualizerEnabled(equalizerCheck.isChecked());
        resetButton.setEnabled(changed);
    }
}
