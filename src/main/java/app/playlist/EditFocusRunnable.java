/*
 * Focuses the rename field and asks the main screen to scroll to this row, after the delay set by
 * EditClickListener.
 */
package app.playlist;

import superhearing.app.activities.MainActivity;

class EditFocusRunnable implements Runnable {
    private final EditClickListener listener;

    EditFocusRunnable(EditClickListener listener) {

        this.listener = listener;
    }

    @Override
    public void run() {

        listener.holder.nameEdit.requestFocus();
        ((MainActivity)listener.adapter.context).scrollFileListTo(listener.holder.getAdapterPosition());
    }

}
