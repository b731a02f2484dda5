/*
 * Ties a progress dialog to a call's lifecycle: onPrepare shows it, onComplete dismisses it, and
 * onSuccess is left to the subclass. Cancelling the dialog, e.g. with the back key, cancels
 * whatever task was given to setTask.
 */
package com.brareno.base.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.brareno.base.callback.PPCallback;

/**
 * A callback that shows a progress dialog from onPrepare to onComplete. Cancelling the dialog
 * cancels the task set with setTask.
 */
@SuppressWarnings("deprecation")
public abstract class PPCallbackDialog<T> extends PPCallback<T> {
    private final ProgressDialog progressDialog;
    private AsyncTask<?, ?, ?> task;

    public PPCallbackDialog(Context context, String message) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Without setTask, cancelling only closes the dialog.
                if (task != null) {
                    // The true argument lets a running task's thread be interrupted.
                    task.cancel(true);
                }
            }
        });
    }

    public void setTask(AsyncTask<?, ?, ?> task) {
        this.task = task;
    }

    @Override
    public void onPrepare() {
        progressDialog.show();
    }

    @Override
    public void onComplete() {
        // PPCallbackManager calls onComplete before onSuccess or onFail, so the dialog is already
        // gone when those run.
        progressDialog.dismiss();
    }
}
