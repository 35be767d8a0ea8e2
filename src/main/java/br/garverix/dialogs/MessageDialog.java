/*
 * Wraps an AlertDialog with a title and a message given as variable arguments. Call
 * createBuilder(), optionally add buttons through getBuilder(), then call show(), and only after
 * that dismiss() or setCancelable().
 */
package br.garverix.dialogs;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

public class MessageDialog {

    private Activity activity;
    private AlertDialog.Builder builder;
    final int titleIndex = 0;
    final int messageIndex = 1;
    private String message;
    private String title;
    private AlertDialog dialog;

    /**
     * params[0] is the title and params[1] is the message. Fewer than two strings throws
     * ArrayIndexOutOfBoundsException.
     */
    public MessageDialog(Activity activity, String... params) {

        this.activity = activity;

        title = params[titleIndex];
        message = params[messageIndex];
    }

    public void createBuilder() {

        this.builder = new AlertDialog.Builder(this.activity);

        builder.setTitle(title);
        builder.setMessage(message);
    }

    public AlertDialog.Builder getBuilder() {

        return this.builder;
    }

    public void show() {

        this.dialog = this.builder.create();

        // The dialog is always created, but it is shown only while the activity is not finishing,
        // so dismiss() still has an instance to act on.
        if (!activity.isFinishing()) {

            this.dialog.show();
        }
    }

    public void dismiss() {

        this.dialog.dismiss();
    }

    public void setCancelable(boolean cancelable) {

        this.dialog.setCancelable(cancelable);

    }
}
