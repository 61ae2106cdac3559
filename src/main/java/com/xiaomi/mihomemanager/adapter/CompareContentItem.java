/*
 * Row view for one comparison entry, showing a title, a two-digit position number and two values
 * taken from the entry's content. Child views are looked up once in onFinishInflate, so binding
 * works only after inflation.
 */
package com.xiaomi.mihomemanager.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.ComparePhone;

public class CompareContentItem extends BaseListItem<ComparePhone> {
    private TextView mTitle;
    private TextView mTextView1;
    private TextView mTextView2;
    private TextView mPosition;

    public CompareContentItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitle = findViewById(R.id.compare_text_title);
        mPosition = findViewById(R.id.compare_text_position);
        mTextView1 = findViewById(R.id.model_text1);
        mTextView2 = findViewById(R.id.model_text2);
    }

    @Override
    public void bind(ComparePhone phone) {
        String str = phone.getContent();
        String[] strs = str.split("_");
        mTitle.setText(phone.getTitle());
        if (strs.length == 2) {
            mTextView1.setText(strs[0]);
            mTextView2.setText(strs[1]);
        }
    }

    /**
     * Shows a 1-based number padded to two digits: pos 0 gives "01", pos 8 gives "09", pos 9 gives
     * "10".
     */
    public void bind(ComparePhone phone, int pos) {
        if (pos < 9) {
            mPosition.setText("0" + (pos + 1));
        } else {
            mPosition.setText("" + (pos + 1));
        }
        bind(phone);
    }
}
