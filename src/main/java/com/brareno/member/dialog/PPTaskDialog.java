/*
 * Subclasses supply the title, layout, task and view binding through the abstract methods.
 * onCreate calls getTitle, getContentLayout and onCreateView in that order, while getTask runs
 * only when onTaskLoad is called.
 */
package com.brareno.member.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.member.widget.PPBarTitle;

/**
 * A member dialog under a title bar that runs one server task: onTaskLoad starts getTask, whose
 * answer comes to onSuccess or onFail through ppCallback. Cancelling the dialog fails the caller's
 * callback with PPCancelException.
 */
public abstract class PPTaskDialog<T> extends Dialog implements View.OnClickListener {

  protected final Context mContext;
  protected PPBarTitle mBarTitle;

  /**
   * Bridges the API callback to the abstract onSuccess and onFail, so each getTask implementation
   * should pass this object to its API call.
   */
  protected final PPCallback<T> ppCallback = new PPCallback<T>() {
    @Override
    public void onSuccess(T result) {
      PPTaskDialog.this.onSuccess(result);
    }

    @Override
    public void onFail(PPException e) {
      PPTaskDialog.this.onFail(e);
    }
  };

  public PPTaskDialog(Context context, final PPCallback<?> callback) {
    super(context);
    mContext = context;
    // A cancel, from the back key or a touch outside, fails the caller's callback with
    // PPCancelException; dismiss() does not fire this listener.
    setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        callback.onFail(new PPCancelException());
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before setContentView, because Android rejects window features requested after
    // content has been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    LinearLayout root = new LinearLayout(mContext);
    root.setOrientation(LinearLayout.VERTICAL);
    mBarTitle = new PPBarTitle(mContext);
    mBarTitle.setTitle(getTitle());
    root.addView(mBarTitle);
    // With attachToRoot set to true, the content is placed below the title bar inside the vertical
    // root.
    LayoutInflater.from(mContext).inflate(getContentLayout(), root, true);
    setContentView(root);

    // Runs after setContentView so that subclasses can find their views.
    onCreateView();
  }

  protected abstract String getTitle();

  protected abstract int getContentLayout();

  protected abstract AsyncTask<?, ?, ?> getTask();

  /**
   * Finds and binds the views of the content layout.
   */
  protected abstract void onCreateView();

  protected void onTaskLoad() {
    getTask();
  }

  protected abstract void onSuccess(T value);

  protected abstract void onFail(PPException e);

  @Override
  public void onClick(View v) {
  }
}
