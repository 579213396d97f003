/*
 * Runs one second after a first delete tap and puts the button back to its delete label, unless a
 * confirming tap cancelled it first.
 */
package app.playlist;

import res.StringRes;

class DeleteResetRunnable implements Runnable {


    final DeleteClickListener listener;

    DeleteResetRunnable(DeleteClickListener listener) {

        this.listener = listener;

    }

    @Override
    public void run() {

        listener.holder.deleteButton.setText(listener.adapter.context.getResources().getString(StringRes.delete));
        listener.holder.confirmingDelete = false;
    }

}
