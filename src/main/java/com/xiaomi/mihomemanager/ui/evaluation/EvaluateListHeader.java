/*
 * Builds the header for the evaluation list: a satisfaction line and a wrapping set of tag
 * buttons, one of which can be selected. init inflates the layout into this view and gives the
 * fold arrow to the WordWrapView. setData appends one button per tag and remembers the highlighted
 * one in selectedBtn, so a click can move the highlight. OnTagClickCallback fires only when a
 * button changes from unselected to selected. setData never removes earlier buttons, so replacing
 * tags needs clearTags first.
 */
package com.xiaomi.mihomemanager.ui.evaluation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.CommentTagListData;
import com.xiaomi.mihomemanager.widget.OxygenTextView;

public class EvaluateListHeader extends FrameLayout {
    private Context context;
    private View rootView;
    private WordWrapView wrapView;
    /**
     * Null means no tag is highlighted; a selectedPosition outside the tag range (for example -1)
     * leaves it null.
     */
    private OxygenTextView selectedBtn = null;
    private OnTagClickCallback mCallback;


    public EvaluateListHeader(Context context) {
        super(context);
        init();
    }

    public EvaluateListHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EvaluateListHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public EvaluateListHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor routes here; inflating with this view as the parent attaches the layout as
     * its child.
     */
    private void init() {
        context = getContext();
        rootView = LayoutInflater.from(context).inflate(R.layout.evaluate_header_layout, this);
        ImageView foldBtn = rootView.findViewById(R.id.btn_fold);
        wrapView = rootView.findViewById(R.id.btn_wrap);
        // WordWrapView then owns the arrow's click handling and its visibility.
        wrapView.setFoldBtn(foldBtn);
    }

    public void clearTags() {
        wrapView.removeAllViews();
    }

    /**
     * selectedBtn is reset because the previous buttons' state no longer applies to the new set.
     */
    public void setData(CommentTagListData data, int selectedPosition) {
        selectedBtn = null;
        TextView satisfyTv = rootView.findViewById(R.id.satisfyTv);
        satisfyTv.setText(context.getString(R.string.satisfaction_degree,data.satisfy_per));
        for (int i = 0; i < data.comment_tags.size(); i++) {
            final OxygenTextView btn = (OxygenTextView) LayoutInflater.from(context).inflate(R.layout.evaluate_type_btn_layout, null);
            // A tag named Good with profile_num 12 reads Good(12); with 0 it reads Good.
            if(data.comment_tags.get(i).profile_num > 0){
                btn.setText(data.comment_tags.get(i).tag_name +"("+data.comment_tags.get(i).profile_num+")");
            }else{
                btn.setText(data.comment_tags.get(i).tag_name);
            }
            if (i == selectedPosition) {
                btn.setSelected(true);
                btn.setTextColor(context.getResources().getColor(R.color.evaluate_header_text_selected_color));
                selectedBtn = btn;
            }
            // A final copy of the loop index is captured so each listener reports its own tag
            // index.
            final int position = i;
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old highlight is cleared only when a different button is clicked.
                    if (selectedBtn != null && selectedBtn != v) {
                        selectedBtn.setSelected(false);
                        selectedBtn.setTextColor(context.getResources().getColor(R.color.evaluate_header_text_normal_color));
                    }
                    selectedBtn = (OxygenTextView) v;
                    // Clicking the already selected button does nothing and sends no callback, so
                    // the same index is never reported twice in a row.
                    if (!selectedBtn.isSelected()) {
                        selectedBtn.setSelected(true);
                        selectedBtn.setTextColor(context.getResources().getColor(R.color.evaluate_header_text_selected_color));
                        if (mCallback != null) {
                            mCallback.onTagClick(position);
                        }
                    }
                }
            });
            wrapView.addView(btn);
        }

    }


    public void setOnTagClickCallback(OnTagClickCallback callback) {
        this.mCallback = callback;
    }

    public interface OnTagClickCallback {
        void onTagClick(int index);
    }
}
