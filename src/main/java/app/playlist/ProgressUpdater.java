/*
 * Moves one row's seek bar to the shared player's position, as a percent, every 50 ms until it
 * reaches 100 or progressPaused is set.
 */
package app.playlist;

class ProgressUpdater implements Runnable {

    final PlayClickListener listener;
    int percent = 0;

    ProgressUpdater(PlayClickListener listener) {

        this.listener = listener;
    }

    @Override
    public void run() {

        if (!PlaylistAdapter.progressPaused) {

            percent = (int) (listener.adapter.mediaPlayer.getCurrentPosition() * 100f / listener.adapter.mediaPlayer.getDuration());

            // Only increases pass, so 2000 of 8000 ms gives 25 and the bar never steps back.
            if (percent > listener.adapter.lastProgress) {
                listener.holder.seekBar.setProgress(percent);
                listener.adapter.lastProgress = percent;
            }

            if (percent < 100) {
                listener.holder.progressHandler.postDelayed(this, 50);
            }
        }
    }
}
