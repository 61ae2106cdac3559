/*
 * Abstract LinearLayout row that subclasses fill from one data item of type T through bind.
 */
package com.xiaomi.mihome.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class BaseListItem<T> extends LinearLayout {

    public BaseListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void bind(T byDay);

}
