/*
 * Wraps one single-line AutoCompleteTextView, built in code and set up from the layout's android
 * attributes. getEdit and getAutoCompleteTextView return that same view, and selectedNextFocus
 * chains rows for keyboard navigation.
 */
package com.brareno.member.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An input row of the member screens. Its field takes the android:hint and android:inputType that the layout gives.
 */
public class PPEditItem extends LinearLayout {
    /**
     * The android XML namespace, needed to read android: attributes from an AttributeSet by name.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final AutoCompleteTextView edit;

    public PPEditItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        edit = new AutoCompleteTextView(context);
        edit.setSingleLine();
        if (attrs != null) {
            // getAttributeResourceValue returns the default 0 when the hint is absent or is a
            // literal string, so only an @string hint is applied.
            int hint = attrs.getAttributeResourceValue(ANDROID_NS, "hint", 0);
            if (hint != 0) {
                edit.setHint(hint);
            }
            // Without an inputType in the layout, the field keeps its current type.
            edit.setInputType(attrs.getAttributeIntValue(ANDROID_NS, "inputType", edit.getInputType()));
        }
        addView(edit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEdit() {
        return edit;
    }

    public AutoCompleteTextView getAutoCompleteTextView() {
        return edit;
    }

    public String getEditValue() {
        return edit.getText().toString();
    }

    /**
     * The keyboard's next action moves the focus to next.
     */
    public void selectedNextFocus(final PPEditItem next) {
        edit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only when NEXT moved the focus; any other action, or a refused
                // focus, falls through to default handling.
                return actionId == EditorInfo.IME_ACTION_NEXT && next.getEdit().requestFocus();
            }
        });
    }
}
