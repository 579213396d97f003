/*
 * Backs the recordings list, where each row shows a file's name and length and offers play, delete
 * and rename. All rows share one MediaPlayer and one Equalizer, so only one recording plays at a
 * time. playingHolder marks the playing row, and resetOtherItems returns any other row that still
 * thinks it is playing to its idle state. Rename mode is held by selectedPosition and pendingName
 * across view recycling. The countdown text and seek bar are driven by Handler loops that stop
 * while the static progressPaused is true.
 */
package app.playlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import superhearing.app.activities.MainActivity;

public class PlaylistAdapter extends RecyclerView.Adapter {

    /**
     * Recordings indexed by adapter position in every listener; null until updateFiles, and then
     * getItemCount is 0.
     */
    File[] files;
    /**
     * Set by onCreateViewHolder, by each ItemViewHolder and by updateFiles; listeners cast it to
     * MainActivity.
     */
    Context context = null;
    /**
     * One player shared by all rows; starting a row resets it, which ends any other row's audio.
     */
    public MediaPlayer mediaPlayer;

    boolean prepared = false;

    /**
     * Highest seek bar percent shown so far; -1 lets the next reading through, which a user seek
     * or a new start needs.
     */
    int lastProgress = -1;

    /**
     * Adapter position of the row in rename mode, or -1 when none; only one row at a time.
     */
    int selectedPosition = -1;
    /**
     * Name typed in the rename field, kept when that row scrolls off and put back when it is bound
     * again.
     */
    String pendingName = "";
    SharedPreferences prefs = null;
    /**
     * Created on each playback start; before the first start it is null, and setBandLevel and
     * setEqualizerEnabled do nothing.
     */
    Equalizer equalizer;

    /**
     * Static, so one flag for every adapter; when true the countdown and progress loops stop
     * posting themselves, and updateFiles clears it.
     */
    public static boolean progressPaused;

    /**
     * Characters the pattern does not allow become '_', so "my take!" becomes "my_take_".
     */
    public String sanitizeFileName(String name) {
        return name.replaceAll("[^a-zA-Z0-9-_\\.]", "_");
    }

    /**
     * Set by PlayClickListener on each start and nulled on completion; resetOtherItems spares it,
     * and the seek-complete listener restarts its countdown.
     */
    ItemViewHolder playingHolder; // the item that is currently playing
    RecyclerView recyclerView;


    public PlaylistAdapter() {

        mediaPlayer = new MediaPlayer();
    }




    // Resets every visible item except the one that is playing
    final void resetOtherItems() {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            ItemViewHolder holder = (ItemViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (holder != playingHolder && holder.playing) {
                holder.playing = false;
                holder.countdownHandler.removeCallbacksAndMessages(null);
                holder.progressHandler.removeCallbacksAndMessages(null);
                holder.timeView.setText(formatTime(holder.durationSec));
                // Rebinding sets the play button back to its play label from the now false playing
                // flag.
                recyclerView.getAdapter().notifyItemChanged(holder.getAdapterPosition());
            }
        }
    }


    /**
     * 125 gives "02:05". On the countdown's last tick, -1 / 60 is 0 in Java and the seconds clamp
     * to 0, giving "00:00".
     */
    public String formatTime(int seconds) {
        int min = seconds / 60;
        int sec = seconds % 60;
        if (sec < 0) sec = 0;
        return String.format(Locale.getDefault(), "%02d:%02d", min, sec);
    }
    /**
     * Called on every bind, so each listener below is replaced with one for this holder and its
     * current position.
     */
    public void bindItem(ItemViewHolder holder, int position) {

        holder.titleView.setText(files[position].getName());

        if (holder.playing) {

            holder.playButton.setText(context.getResources().getString(StringRes.stop));
        } else {

            holder.playButton.setText(context.getResources().getString(StringRes.play));
        }


        holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; setProgress from ProgressUpdater arrives with
                // fromUser false.
                if (fromUser) {
                    // Reset so a seek backwards shows on the bar rather than being held at the old
                    // higher value.
                    lastProgress = -1;

                    // Percent of the length: 25 on an 8000 ms file seeks to 2000 ms.
                    int seekPos = (int) (progress / 100.0f * holder.durationMs);
                    // The countdown restarts when the seek completes.
                    mediaPlayer.seekTo(seekPos);
                }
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

        Uri uri = Uri.parse(files[position].getAbsolutePath());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        // default to 0 in case of errors
        int durationMs = 0;

        // The length comes from file metadata; a null or non-numeric value makes parseInt throw,
        // and any read failure leaves durationMs at 0.
        try {

            retriever.setDataSource(context.getApplicationContext(), uri);

            String duration =
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            try {

                durationMs = Integer.parseInt(duration);

            } catch(NumberFormatException nfe) {

                nfe.printStackTrace();

            }

        } catch(RuntimeException re) {

            re.printStackTrace();
        }

        // Release runs whether or not reading failed, since both failures are caught above.
        try {
            retriever.release();
        } catch(IOException ioe) {
            ioe.printStackTrace();
        }

        // Zero means the length could not be read. A recycled row shows the time again otherwise.
        if (durationMs == 0) {
            holder.timeView.setVisibility(View.GONE);
        } else {
            holder.timeView.setVisibility(View.VISIBLE);
        }

        holder.durationMs = durationMs;
        // Rounded up: 5300 ms gives 6 seconds, so the display starts at 00:06.
        holder.durationSec = (int)Math.ceil(durationMs / 1000f);

        // Recycled holders pass through here, so both branches set every panel rather than only
        // the ones that change.
        if (selectedPosition == holder.getAdapterPosition()) {
            holder.normalPanel.setVisibility(View.GONE);
            holder.nameEdit.setVisibility(View.VISIBLE);
            holder.editPanel.setVisibility(View.VISIBLE);
            holder.selectCheck.setVisibility(View.GONE);


            // Restore the name typed before the view was detached
            if (pendingName != "") {
                holder.nameEdit.setText(pendingName);
            }


            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.editPanel.setVisibility(View.GONE);
            holder.nameEdit.setVisibility(View.GONE);

            holder.normalPanel.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.selectCheck.setVisibility(View.VISIBLE);
        }

        // Each bind starts with the seek bar hidden and at 0, and the time showing the full
        // length.
        holder.seekBar.setVisibility(View.GONE);
        holder.seekBar.setProgress(0);

        holder.timeView.setText(formatTime(holder.durationSec));

        holder.selectCheck.setOnClickListener(new EditClickListener(this, holder));

        // Handle save button click
        holder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends rename mode and renames the file in the same folder. .aac, .mp3 and .mp4
                // are stripped, the rest is sanitized and .aac is added, so "take.mp3" becomes
                // "take.aac".
                selectedPosition = -1;
                pendingName = "";

                holder.normalPanel.setVisibility(View.VISIBLE);
                holder.editPanel.setVisibility(View.GONE);
                holder.nameEdit.setVisibility(View.GONE);

                // The typed text shows at once; the reload below then rebinds the title from the
                // file name on disk.
                holder.titleView.setText(holder.nameEdit.getText().toString());
                holder.titleView.setVisibility(View.VISIBLE);

                holder.selectCheck.setVisibility(View.VISIBLE);




                File currentFile = files[holder.getAdapterPosition()].getAbsoluteFile();
                File parentDir = currentFile.getParentFile();

                String newName = holder.nameEdit.getText().toString().replace(".aac", "").replace(".mp3", "").replace(".mp4", "");
                newName = sanitizeFileName(newName);


                if (parentDir.exists()) {
                    File oldFile = new File(parentDir, files[holder.getAdapterPosition()].getName());

                    String newFileName = String.format(Locale.getDefault(), "%s.aac", newName);
                    File newFile = new File(parentDir, newFileName);



                    if (oldFile.exists()) {
                        // An existing file with the new name is never overwritten; the file then
                        // keeps its old name, which the rebind shows.
                        if (!newFile.exists()) {
                            oldFile.renameTo(newFile);
                        }
                    }
                }


                // updateFiles also clears selectedPosition and pendingName; notifyItemChanged
                // rebinds this position from the reloaded array.
                updateFiles(context, MainActivity.getRecordingFiles(context));

                notifyItemChanged(holder.getAdapterPosition());



                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(holder.nameEdit.getWindowToken(), 0);
            }
        });

        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the file and title untouched and only restores the normal layout.
                selectedPosition = -1;
                pendingName = "";
                holder.normalPanel.setVisibility(View.VISIBLE);
                holder.editPanel.setVisibility(View.GONE);
                holder.nameEdit.setVisibility(View.GONE);

                holder.titleView.setVisibility(View.VISIBLE);
                holder.selectCheck.setVisibility(View.VISIBLE);


                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(holder.nameEdit.getWindowToken(), 0);
            }
        });

        holder.playButton.setOnClickListener(new PlayClickListener(this, holder));

        holder.deleteButton.setOnClickListener(new DeleteClickListener(this, holder));
    }



    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);


        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = inflater.inflate(LayoutRes.file_item, parent, false);

        return new ItemViewHolder(view);
    }


    /**
     * Maps a 0-100 percent onto the equalizer's level range: for -1500 to 1500, 50 gives -1500 +
     * round(3000 * 50 / 100) = 0.
     */
    public void setBandLevel(int bandIndex, int percent) {
        if (equalizer != null) {

            short minLevel = equalizer.getBandLevelRange()[0];
            short maxLevel = equalizer.getBandLevelRange()[1];
            int newBandLevel = minLevel + Math.round((maxLevel - minLevel) * percent / 100f);

            // Clamp just in case
            newBandLevel = Math.max(minLevel, Math.min(maxLevel, newBandLevel));

            // After the clamp, a percent of 120, which gives 2100 in that range, is held at 1500.
            equalizer.setBandLevel((short) bandIndex, (short) newBandLevel);

        }
    }





    // define the ViewHolder class
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        EditText nameEdit;

        CheckBox selectCheck;

        TextView timeView;

        Button playButton;

        Button deleteButton;

        LinearLayout normalPanel;
        LinearLayout editPanel;

        Button saveButton;
        Button cancelButton;

        /**
         * True from a start until stop, completion or resetOtherItems; bindItem picks the play
         * button label from it.
         */
        boolean playing;

        /**
         * True between a first delete tap and the confirming tap, the one-second reset or a play
         * start.
         */
        boolean confirmingDelete = false;
        int durationMs;
        int durationSec;

        SeekBar seekBar;

        /**
         * countdownHandler is made by the first play or delete tap and progressHandler by the
         * first play; both stay null before that.
         */
        Handler countdownHandler;

        Handler progressHandler;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // The holder is an inner class, so this writes the adapter's context field.
            context = itemView.getContext();

            titleView = itemView.findViewById(IdRes.title_text);
            nameEdit = itemView.findViewById(IdRes.name_edit);
            selectCheck = itemView.findViewById(IdRes.select_check);
            timeView = itemView.findViewById(IdRes.time_text);
            playButton = itemView.findViewById(IdRes.play_button);
            deleteButton = itemView.findViewById(IdRes.delete_button);

            normalPanel = itemView.findViewById(IdRes.normal_panel);
            editPanel = itemView.findViewById(IdRes.edit_panel);

            saveButton = itemView.findViewById(IdRes.save_button);
            cancelButton = itemView.findViewById(IdRes.cancel_button);

            seekBar = itemView.findViewById(IdRes.seek_bar);

            // The layout's pixel size is scaled by MainActivity.textScale once per holder, at
            // creation, so rebinding never compounds it.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize() * MainActivity.textScale);
            nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameEdit.getTextSize() * MainActivity.textScale);
            selectCheck.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectCheck.getTextSize() * MainActivity.textScale);
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeView.getTextSize() * MainActivity.textScale);
            playButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, playButton.getTextSize() * MainActivity.textScale);
            deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, deleteButton.getTextSize() * MainActivity.textScale);
            saveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, saveButton.getTextSize() * MainActivity.textScale);
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, cancelButton.getTextSize() * MainActivity.textScale);

            // The button background is likewise chosen once per holder from
            // MainActivity.darkTheme.
            if (MainActivity.darkTheme) {


                saveButton.setBackgroundResource(DrawableRes.button_dark);
                cancelButton.setBackgroundResource(DrawableRes.button_dark);
                playButton.setBackgroundResource(DrawableRes.button_dark);
                deleteButton.setBackgroundResource(DrawableRes.button_dark);
            } else {
                // Button backgrounds when the theme is not dark
                saveButton.setBackgroundResource(DrawableRes.button_light);
                cancelButton.setBackgroundResource(DrawableRes.button_light);
                playButton.setBackgroundResource(DrawableRes.button_light);
                deleteButton.setBackgroundResource(DrawableRes.button_light);
            }

        }
    }


    @Override
    public int getItemCount() {

        if (files != null) {

            return files.length;
        } else {

            return 0;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        this.recyclerView = recyclerView;
        // The play listener reads and writes the equalizer keys in this private preference file.
        prefs = recyclerView.getContext().getSharedPreferences("superhearing", Context.MODE_PRIVATE);


        // On completion the player is reset for reuse, and the finished row's button, loops and
        // seek bar are reset.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.stop();
                mediaPlayer.reset();


                // reset the finished item's UI
                if (playingHolder != null) {
                    playingHolder.playButton.setText(context.getResources().getString(StringRes.play));
                    playingHolder.countdownHandler.removeCallbacksAndMessages(null);
                    playingHolder.progressHandler.removeCallbacksAndMessages(null);
                    playingHolder.seekBar.setVisibility(View.GONE);
                    playingHolder.seekBar.setProgress(0);
                }
                // Clearing playingHolder first lets resetOtherItems reach the finished row, whose
                // playing flag is still true. It then sets that flag false, shows the full length
                // and rebinds the row.
                playingHolder = null;
                resetOtherItems();
            }
        });

        // startCountdown reads the player's position, so calling it here matches the time text to
        // where the seek landed.
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (playingHolder != null) {
                    startCountdown(playingHolder);
                }
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                prepared = true;
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // cast the generic ViewHolder to our subclass
        ItemViewHolder vh = (ItemViewHolder) viewHolder;

        // set the data in the views
        bindItem(vh,position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachItem((ItemViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachItem((ItemViewHolder) holder);
    }

    public void attachItem(ItemViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // A row in rename mode that scrolls back in gets its name field focused 50 ms later.
        if (selectedPosition == holder.getAdapterPosition()) {
            // Focus the EditText
            holder.nameEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    holder.nameEdit.requestFocus();
                }
            }, 50);
        }
    }

    public void detachItem(ItemViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Saves the typed name so bindItem can restore it when the row comes back.
        if (selectedPosition == holder.getAdapterPosition()) {
            pendingName = holder.nameEdit.getText().toString();
        }
    }

    public void setEqualizerEnabled(boolean enable) {
        if (equalizer != null) {
            equalizer.setEnabled(enable);
        }
    }

    /**
     * Swaps the array without notifying the list; DeleteClickListener and the save button send the
     * matching notice after calling it.
     */
    public void updateFiles(Context context, File[] files) {

        this.files = files;
        this.context = context;
        // A new file list ends any rename in progress and unpauses the countdown and progress
        // loops.
        selectedPosition = -1;
        pendingName = "";
        progressPaused = false;
    }

    /**
     * Needs holder.countdownHandler to be non-null. With durationMs 5300 at position 0, 5300 ms
     * are left and initialSec is 6. The first tick comes after 300 ms and shows 00:05, then one
     * tick follows per second.
     */
    public void startCountdown(ItemViewHolder holder) {
        int currentPos = mediaPlayer.getCurrentPosition();
        int timeLeftMs = holder.durationMs - currentPos;
        int initialSec = (int)Math.ceil(timeLeftMs / 1000f);
        int msToNextSec = timeLeftMs - (initialSec - 1) * 1000;

        holder.timeView.setText(formatTime(initialSec));

        holder.countdownHandler.removeCallbacksAndMessages(null);
        holder.countdownHandler.postDelayed(new Runnable() {
            int sec = initialSec;
            @Override
            public void run() {
                // While paused, a tick neither counts nor posts again, so the loop ends there.
                if (!progressPaused) {
                    sec--;
                    holder.timeView.setText(formatTime(sec));
                    // The last tick runs at sec -1 and shows 00:00, and after that nothing is
                    // posted.
                    if (sec >= 0) {
                        holder.countdownHandler.postDelayed(this, 1000);
                    }
                }
            }
        }, msToNextSec);
     }
}
