/*
 * Toggles playback for one row using the adapter's single shared MediaPlayer. Stopping resets the
 * player, hides the seek bar and shows the full length again. Starting loads the row's file and
 * plays it, then marks the row as the adapter's playing holder and resets other playing rows. It
 * also starts the seconds countdown and a ProgressUpdater loop, and attaches a fresh Equalizer
 * whose bands take their saved percentages.
 */
package app.playlist;

import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import res.StringRes;

import superhearing.app.activities.MainActivity;

class PlayClickListener implements View.OnClickListener {

    final PlaylistAdapter adapter;
    final PlaylistAdapter.ItemViewHolder holder;

    PlayClickListener(PlaylistAdapter adapter, PlaylistAdapter.ItemViewHolder holder) {

        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Stop media if already playing this item
        adapter.prepared = false;
        if (holder.playing) {
            holder.playing = false;

            holder.playButton.setText(adapter.context.getResources().getString(StringRes.play));
            adapter.mediaPlayer.stop();
            adapter.mediaPlayer.reset();
            holder.seekBar.setVisibility(View.GONE);
            holder.seekBar.setProgress(0);
            // Both loops are cleared so no tick or progress update lands after stopping.
            holder.countdownHandler.removeCallbacksAndMessages(null);
            holder.progressHandler.removeCallbacksAndMessages(null);
            holder.timeView.setText(adapter.formatTime(holder.durationSec));

        } else {
            // Any exception while starting is caught and printed. Steps after the failing one are
            // skipped, so the button text may stay unchanged.
            try {
                holder.confirmingDelete = false;
                holder.deleteButton.setText(adapter.context.getResources().getString(StringRes.delete));
                // Play the selected item
                Uri uri = Uri.fromFile(adapter.files[holder.getAdapterPosition()]);
                // reset is needed before setDataSource on a player that has already played, and it
                // also stops whatever other row was using it.
                adapter.mediaPlayer.reset();
                adapter.mediaPlayer.setDataSource(adapter.context, uri);
                adapter.mediaPlayer.prepare();
                adapter.mediaPlayer.start();
                adapter.playingHolder = holder;
                adapter.resetOtherItems();
                holder.playButton.setText(adapter.context.getResources().getString(StringRes.stop));

                holder.playing = true;

                if (holder.countdownHandler == null) {
                    holder.countdownHandler = new Handler();
                }

                holder.timeView.setText(adapter.formatTime(holder.durationSec));

                adapter.startCountdown(holder);

                holder.seekBar.setVisibility(View.VISIBLE);

                // Start SeekBar update with Handler
                if (holder.progressHandler == null) {
                    holder.progressHandler = new Handler();
                }

                // Clearing first keeps a second updater loop from running on the same holder after
                // a replay.
                holder.progressHandler.removeCallbacksAndMessages(null);
                // -1 lets the first reading, 0 percent, pass the only-increase test in
                // ProgressUpdater.
                adapter.lastProgress = -1;

                holder.progressHandler.post(new ProgressUpdater(this));

                // A new Equalizer at priority 0 on this player's audio session is made on every
                // start.
                adapter.equalizer = new Equalizer(0, adapter.mediaPlayer.getAudioSessionId());

                short bands = adapter.equalizer.getNumberOfBands();
                adapter.prefs.edit().putInt("eqNumberOfBands", adapter.equalizer.getNumberOfBands()).apply();
                adapter.prefs.edit().putInt("eqBandLevelRangeMin", adapter.equalizer.getBandLevelRange()[0]).apply();
                adapter.prefs.edit().putInt("eqBandLevelRangeMax", adapter.equalizer.getBandLevelRange()[1]).apply();

                for (int i = 0; i < bands; i++) {
                    // Saved percent per band, default 50; through setBandLevel, 50 maps to the
                    // middle of the band's level range.
                    int progress = adapter.prefs.getInt("eq_files_" + i, 50);
                    adapter.setBandLevel(i, progress);
                }

                ((MainActivity) adapter.context).updateEqualizerResetState();

            } catch (Exception e) {
                e.printStackTrace();
                // The reset above already stopped any other row's audio, so those rows are reset too.
                adapter.playingHolder = holder;
                adapter.resetOtherItems();
            }
        }
    }
}
