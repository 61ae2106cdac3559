/*
 * List row showing one ComparePhone: a title plus two values taken from its content string split
 * on underscores.
 */
package com.xiaomi.mihome.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.xiaomi.mihome.model.ComparePhone;
import com.xiaomi.mihomemanager.R;

public class CompareContentItem extends BaseListItem<ComparePhone> {

    private TextView mTitle;
    private TextView mTextView1;
    private TextView mTextView2;

    public CompareContentItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up once here after inflation, so bind must not run before the layout
        // has finished inflating.
        mTitle = (TextView) findViewById(R.id.compare_text_title);
        mTextView1 = (TextView) findViewById(R.id.model_text1);
        mTextView2 = (TextView) findViewById(R.id.model_text2);
    }

    @Override
    public void bind(ComparePhone byDay) {
        // Content must hold at least one underscore; "a_b_c" shows a and b and ignores c.
        String[] content = byDay.getContent().split("_");
        mTitle.setText(byDay.getTitle());
        mTextView1.setText(content[0]);
        mTextView2.setText(content[1]);

    }

}
