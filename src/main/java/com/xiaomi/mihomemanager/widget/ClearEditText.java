/*
 * Shows, hides and handles a clear icon in the end compound-drawable slot. Focus changes and text
 * changes both call updateClearIcon, which puts the icon in the slot only while the view is
 * focused and non-empty. onTouchEvent treats a lift inside the icon's strip as a clear request.
 * The other three compound drawables are kept as they are on every update.
 */
package com.xiaomi.mihomemanager.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText with a clear icon at its end, shown while it has focus and text. Tapping the icon
 * empties the field.
 */
public class ClearEditText extends AppCompatEditText {

    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // An end drawable given in the layout is the icon; otherwise the platform's clear icon.
        mClearDrawable = getCompoundDrawablesRelative()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getContext().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // The icon is sized from the text, e.g. 16px text gives a 24px square. setBounds is needed
        // because setCompoundDrawablesRelative draws each drawable with the bounds it already has.
        int size = (int) (getTextSize() * 1.5f);
        mClearDrawable.setBounds(0, 0, size, size);
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The super constructor sets the text before the icon exists.
        if (mClearDrawable != null) {
            updateClearIcon();
        }
    }

    private void updateClearIcon() {
        boolean visible = hasFocus() && length() > 0;
        Drawable[] drawables = getCompoundDrawablesRelative();
        setCompoundDrawablesRelative(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Slot 2 is non-null only while updateClearIcon shows the icon, so a tap where a hidden
        // icon would be falls through to normal editing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] != null) {
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            // The hit strip runs from the icon's inner edge to the view's edge, padding included.
            // E.g. left to right, width 600, right padding 20 and a 36px icon give 544, so a lift
            // at x 544 or more clears.
            int iconStart = rtl ? getPaddingLeft() + mClearDrawable.getBounds().width()
                    : getWidth() - getPaddingRight() - mClearDrawable.getBounds().width();
            boolean onIcon = rtl ? event.getX() <= iconStart : event.getX() >= iconStart;
            if (onIcon) {
                // The empty text goes through onTextChanged, which hides the icon again. Returning
                // true keeps super from handling this lift.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
