// Stand-in for the Android-PickerView library: a bottom dialog with two linked wheels that hands the chosen indexes to a listener.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        /**
         * options3 is always 0: the picker has two levels.
         */
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Builder mBuilder;
    private final Dialog mDialog;
    private final LinearLayout mContent;
    private final NumberPicker mWheel1;
    private final NumberPicker mWheel2;
    private List<? extends List<?>> mOptions2Items = Collections.emptyList();

    private OptionsPickerView(Builder builder) {
        mBuilder = builder;
        Context context = builder.context;
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setBackgroundColor(builder.bgColor);
        if (builder.layoutRes != 0) {
            View header = LayoutInflater.from(context).inflate(builder.layoutRes, mContent, false);
            mContent.addView(header);
            if (builder.customListener != null) {
                builder.customListener.customLayout(header);
            }
        }
        LinearLayout wheels = new LinearLayout(context);
        wheels.setBackgroundColor(builder.centerBg);
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(builder.dividerColor);
        divider.setSize(1, 1);
        wheels.setDividerDrawable(divider);
        wheels.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        mWheel1 = newWheel(context);
        mWheel2 = newWheel(context);
        wheels.addView(mWheel1, wheelParams(context));
        wheels.addView(mWheel2, wheelParams(context));
        mContent.addView(wheels);
        mWheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(mWheel2, level2(newVal));
            }
        });

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mContent);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private NumberPicker newWheel(Context context) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // NumberPicker has setTextColor and setTextSize only from Android 10, so earlier releases
        // keep the platform wheel style, whereas the library's own wheel view applies both on
        // every release.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (mBuilder.textColorCenter != 0) {
                wheel.setTextColor(mBuilder.textColorCenter);
            }
            if (mBuilder.contentTextSize > 0) {
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        mBuilder.contentTextSize, context.getResources().getDisplayMetrics()));
            }
        }
        return wheel;
    }

    /**
     * A wheel shows three rows; with a text size set, each row is that size times the line spacing.
     */
    private LinearLayout.LayoutParams wheelParams(Context context) {
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (mBuilder.contentTextSize > 0) {
            // The multiplier only sets the wheel's height here; NumberPicker keeps its own row
            // spacing, whereas the library spaces the rows it draws by this factor.
            height = (int) (3 * mBuilder.lineSpacingMultiplier * TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, mBuilder.contentTextSize,
                    context.getResources().getDisplayMetrics()));
        }
        return new LinearLayout.LayoutParams(0, height, 1f);
    }

    private List<?> level2(int option1) {
        if (option1 < 0 || option1 >= mOptions2Items.size() || mOptions2Items.get(option1) == null) {
            return Collections.emptyList();
        }
        return mOptions2Items.get(option1);
    }

    private static void fill(NumberPicker wheel, List<?> items) {
        String[] texts = new String[Math.max(items.size(), 1)];
        texts[0] = "";
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            String text = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText()
                    : String.valueOf(item);
            texts[i] = text != null ? text : "";
        }
        // Displayed values must be cleared before the range shrinks below their count.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        // Setting the range may turn wrapping back on; the rows end at both sides.
        wheel.setWrapSelectorWheel(false);
        wheel.setValue(0);
    }

    /**
     * options2Items.get(i) lists the second-level options of options1Items.get(i).
     */
    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items) {
        mOptions2Items = options2Items != null ? options2Items : Collections.<List<?>>emptyList();
        fill(mWheel1, options1Items != null ? options1Items : Collections.emptyList());
        mWheel1.setValue(mBuilder.option1);
        fill(mWheel2, level2(mWheel1.getValue()));
        mWheel2.setValue(mBuilder.option2);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * Hands the wheels' current indexes to the select listener.
     */
    public void returnData() {
        if (mBuilder.listener != null) {
            // v is always the content view here; the library passes the view that was last
            // clicked.
            mBuilder.listener.onOptionsSelect(mWheel1.getValue(), mWheel2.getValue(), 0, mContent);
        }
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int layoutRes;
        private CustomListener customListener;
        private int bgColor = 0xFFFFFFFF;
        private int centerBg = 0xFFFFFFFF;
        private int textColorCenter;
        private int dividerColor = 0xFFD5D5D5;
        private float lineSpacingMultiplier = 1.6f;
        private int contentTextSize;
        private int option1;
        private int option2;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * The layout shows above the wheels; customListener gets it to bind its buttons.
         */
        public Builder setLayoutRes(int layoutRes, CustomListener customListener) {
            this.layoutRes = layoutRes;
            this.customListener = customListener;
            return this;
        }

        public Builder setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        /**
         * Background behind the wheels.
         */
        public Builder setCenterBg(int centerBg) {
            this.centerBg = centerBg;
            return this;
        }

        /**
         * Colour of the wheel text (Android 10 and later).
         */
        public Builder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        /**
         * Colour of the line between the two wheels.
         */
        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public Builder setLineSpacingMultiplier(float lineSpacingMultiplier) {
            this.lineSpacingMultiplier = lineSpacingMultiplier;
            return this;
        }

        /**
         * Wheel text size in sp.
         */
        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        /**
         * Indexes the wheels start on; an index out of range ends on the nearest row.
         */
        public Builder setSelectOptions(int option1, int option2) {
            this.option1 = option1;
            this.option2 = option2;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
