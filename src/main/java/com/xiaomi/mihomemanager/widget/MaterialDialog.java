/*
 * Builds a fixed card in code and sets it as the content of a plain Dialog with a transparent
 * window sized to the screen. The card is a vertical LinearLayout holding a title TextView, a
 * content FrameLayout and an end-aligned button row. The title and both buttons start GONE and
 * appear only once their setters run, so unused parts take no space. Overlay type and gravity act
 * on that one Dialog, and show, isShowing and dismiss pass straight to it.
 */
package com.xiaomi.mihomemanager.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog card: an optional title, a content view and a row of negative and positive buttons.
 * The setters return the dialog so they can be chained. A button's listener runs on a tap and
 * the dialog stays open unless the listener dismisses it.
 */
public class MaterialDialog {

    private final Context mContext;
    private final Dialog mDialog;
    private final LinearLayout mCard;
    private final TextView mTitleView;
    private final FrameLayout mContentFrame;
    private final Button mNegativeButton;
    private final Button mPositiveButton;

    public MaterialDialog(Context context) {
        mContext = context;
        mDialog = new Dialog(context);
        // A window feature must be requested before any content is set, which is why this comes
        // ahead of setContentView below.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = dp(20);
        mCard = new LinearLayout(context);
        mCard.setOrientation(LinearLayout.VERTICAL);
        mCard.setPadding(padding, padding, padding, dp(8));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(12));
        mCard.setBackground(background);

        mTitleView = new TextView(context);
        mTitleView.setTextColor(0xFF202332);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setPadding(0, 0, 0, dp(12));
        mTitleView.setVisibility(View.GONE);
        mCard.addView(mTitleView);

        mContentFrame = new FrameLayout(context);
        mCard.addView(mContentFrame, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setGravity(Gravity.END);
        mNegativeButton = newButton(0xFF757575);
        mPositiveButton = newButton(0xFF1A73E8);
        // The negative button is added first, so it comes before the positive button in the
        // end-aligned row.
        buttonRow.addView(mNegativeButton);
        buttonRow.addView(mPositiveButton);
        mCard.addView(buttonRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mDialog.setContentView(mCard);
        Window window = mDialog.getWindow();
        // With the default window background gone, only the card's rounded white drawable shows,
        // so its 12dp corners are visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Screen width less a 24dp margin each side, at most 560dp.
        int width = context.getResources().getDisplayMetrics().widthPixels - dp(48);
        // E.g. a 1080px screen at density 3 gives 1080 - 144 = 936px, under the 1680px cap. A
        // 2560px screen at density 2 gives 2464px, which is capped to 1120px.
        window.setLayout(Math.min(width, dp(560)), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public MaterialDialog setTitle(int resId) {
        return setTitle(mContext.getString(resId));
    }

    public MaterialDialog setTitle(CharSequence title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(View.VISIBLE);
        return this;
    }

    public MaterialDialog setContentView(int layoutResId) {
        // Inflating with the frame as parent, without attaching, keeps the LayoutParams of the
        // layout's root. The view then replaces any earlier content.
        return setContentView(LayoutInflater.from(mContext).inflate(layoutResId, mContentFrame, false));
    }

    public MaterialDialog setContentView(View view) {
        mContentFrame.removeAllViews();
        mContentFrame.addView(view);
        return this;
    }

    public MaterialDialog setView(View view) {
        return setContentView(view);
    }

    public MaterialDialog setBackgroundResource(int resId) {
        // This replaces the rounded white drawable set in the constructor, so the corner radius is
        // lost unless the resource has its own.
        mCard.setBackgroundResource(resId);
        return this;
    }

    /**
     * True shows the dialog as an overlay window, so it can open from a service.
     */
    public MaterialDialog setOverlayType(boolean overlay) {
        if (overlay) {
            // The window type must be set before show() adds the window. Overlay types also need
            // the draw-over-other-apps permission. Passing false leaves the type as it was.
            mDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        return this;
    }

    public MaterialDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public MaterialDialog setPositiveButton(int resId, View.OnClickListener listener) {
        return setPositiveButton(mContext.getString(resId), listener);
    }

    public MaterialDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        showButton(mPositiveButton, text, listener);
        return this;
    }

    public MaterialDialog setNegativeButton(int resId, View.OnClickListener listener) {
        return setNegativeButton(mContext.getString(resId), listener);
    }

    public MaterialDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        showButton(mNegativeButton, text, listener);
        return this;
    }

    /**
     * Lets callers disable or re-enable the positive button, and the button's color list then
     * turns its text grey.
     */
    public Button getPositiveButton() {
        return mPositiveButton;
    }

    /**
     * Where the dialog sits on the screen, e.g. Gravity.BOTTOM.
     */
    public void setGravity(int gravity) {
        // Returns void, unlike the setters above, so it cannot be chained.
        mDialog.getWindow().setGravity(gravity);
    }

    public void show() {
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    private Button newButton(int color) {
        Button button = new Button(mContext);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setAllCaps(false);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // A disabled button shows grey.
        button.setTextColor(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{}},
                new int[]{0xFFBDBDBD, color}));
        button.setVisibility(View.GONE);
        return button;
    }

    private void showButton(Button button, CharSequence text, View.OnClickListener listener) {
        button.setText(text);
        // A second call replaces the text and listener of the same button rather than adding
        // another one.
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    private int dp(float value) {
        // Truncates to whole pixels, e.g. 20dp at density 2.625 is 52.5 and becomes 52.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }
}
