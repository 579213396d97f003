/*
 * Puts a row into rename mode when its checkbox is ticked and no other row is being renamed. It
 * records the row as selected, hides the equalizer and stops playback. It then swaps the title for
 * a name field and the normal buttons for save and cancel, and shows the keyboard.
 * EditFocusRunnable focuses the field 100 ms later.
 */
package app.playlist;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import superhearing.app.activities.MainActivity;

class EditClickListener implements View.OnClickListener {

    final PlaylistAdapter adapter;
    final PlaylistAdapter.ItemViewHolder holder;

    EditClickListener(PlaylistAdapter adapter, PlaylistAdapter.ItemViewHolder holder) {

        this.adapter = adapter;
        this.holder = holder;

    }

    @Override
    public void onClick(View v) {
        if (holder.selectCheck.isChecked()) {

            // -1 means no row is in rename mode; a tick while another row is being renamed changes
            // nothing here.
            if (adapter.selectedPosition == -1) {

                adapter.selectedPosition = holder.getAdapterPosition();

                ((MainActivity)adapter.context).setEqualizerVisible(false);

                if (holder.playing) {
                    // click stop
                    holder.playButton.performClick();
                }


                holder.titleView.setVisibility(View.GONE);

                holder.nameEdit.setText("");
                // The field gets the title without ".aac", so "take.aac" shows as "take".
                holder.nameEdit.append(holder.titleView.getText().toString().replace(".aac", ""));

                InputMethodManager imm = (InputMethodManager) adapter.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, 0);

                holder.nameEdit.setVisibility(View.VISIBLE);

                holder.normalPanel.setVisibility(View.GONE);

                holder.selectCheck.setVisibility(View.GONE);
                holder.editPanel.setVisibility(View.VISIBLE);

                holder.selectCheck.setChecked(false);

                // Request focus so the keyboard shows
                holder.nameEdit.postDelayed(new EditFocusRunnable(this), 100);

            }
        }
    }
}
