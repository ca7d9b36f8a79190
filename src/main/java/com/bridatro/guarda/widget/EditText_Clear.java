package com.bridatro.guarda.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * An EditText with a clear icon at its right end. Tapping the icon empties the text; clearPressed
 * is true while that tap is handled, so a focus listener can tell it from a normal tap.
 */
public class EditText_Clear extends AppCompatEditText {
    public boolean clearPressed = false;
    private Drawable clearIcon;

    public EditText_Clear(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) getTextSize();
        clearIcon.setBounds(0, 0, size, size);
        setClearIconVisible(length() > 0);
    }

    public void setClearIconVisible(boolean visible) {
        if (clearIcon == null) return;
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], visible ? clearIcon : null, d[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        setClearIconVisible(text.length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            clearPressed = true;
            setText("");
            // A tap that also takes the focus calls the focus listener here, with clearPressed set.
            boolean handled = super.onTouchEvent(event);
            clearPressed = false;
            return handled;
        }
        return super.onTouchEvent(event);
    }
}
