/*
 * Builds its two children in code, with no layout file: the previous button, hidden at first, and
 * then the title text.
 */
package com.brareno.member.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.R;

/**
 * The title bar of the member dialogs: a previous button, shown while it has a listener, and the
 * title.
 */
public class PPBarTitle extends LinearLayout {
    private final Button btnPrev;
    private final TextView tvTitle;

    public PPBarTitle(Context context) {
        super(context);
        btnPrev = new Button(context);
        btnPrev.setText(R.string.pp_btn_prev);
        btnPrev.setVisibility(View.GONE);
        tvTitle = new TextView(context);
        // TextView.setTextSize(float) reads a bare number as scaled pixels.
        tvTitle.setTextSize(18);
        addView(btnPrev);
        addView(tvTitle);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setPrevImageListener(View.OnClickListener listener) {
        btnPrev.setOnClickListener(listener);
        // Passing null both clears the listener and hides the button again.
        btnPrev.setVisibility(listener == null ? View.GONE : View.VISIBLE);
    }
}
