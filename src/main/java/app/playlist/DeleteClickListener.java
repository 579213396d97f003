/*
 * Handles the row's delete button as a two-tap confirm. The first tap turns the button into a yes
 * prompt and schedules DeleteResetRunnable to undo that after one second. A second tap inside that
 * second deletes the recording, reloads the file list and removes the row. A playing row is
 * stopped first through its play button.
 */
package app.playlist;

import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import res.StringRes;

import superhearing.app.activities.MainActivity;

class DeleteClickListener implements View.OnClickListener {

    final PlaylistAdapter adapter;
    final PlaylistAdapter.ItemViewHolder holder;

    DeleteClickListener(PlaylistAdapter adapter, PlaylistAdapter.ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;

    }

    @Override
    public void onClick(View v) {
        if (holder.playing) {
            // Stop first
            holder.playButton.performClick();
            if (holder.countdownHandler != null)
                holder.countdownHandler.removeCallbacksAndMessages(null);
        }
        if (holder.confirmingDelete) {
            if (holder.countdownHandler != null) {
                // Cancels the pending one-second reset so it cannot fire after the delete.
                holder.countdownHandler.removeCallbacksAndMessages(null);
            }
            // NO_POSITION means the holder is not bound to a position, so nothing is deleted.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
            {
                adapter.files[holder.getAdapterPosition()].delete();
                // updateFiles only swaps in the reloaded array, so the removal notice below is
                // what updates the list.
                adapter.updateFiles(adapter.context, MainActivity.getRecordingFiles(adapter.context));
                holder.deleteButton.setText(adapter.context.getResources().getString(StringRes.delete));
                holder.confirmingDelete = false;

                if (holder.countdownHandler != null) {
                    holder.countdownHandler.removeCallbacksAndMessages(null);
                }

                adapter.recyclerView.getAdapter().notifyItemRemoved(holder.getAdapterPosition());

            } else {
                return;
            }
        } else {
            holder.confirmingDelete = true;
            holder.deleteButton.setText(adapter.context.getResources().getString(android.R.string.yes));
            if (holder.countdownHandler == null)
                holder.countdownHandler = new Handler();
            // Each first tap posts a new reset, and 1000 ms is the window for the confirming tap.
            holder.countdownHandler.postDelayed(new DeleteResetRunnable(this), 1000);
        }
    }
}
