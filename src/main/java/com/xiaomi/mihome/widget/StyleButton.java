/*
 * Button that builds its own state-dependent background and text colours in code: a rounded shape
 * with a 1-pixel border, whose border and text switch to the pressed colour when the button is
 * pressed or selected. Each constructor centres the text and builds both state lists from the
 * colour and radius fields. Each setter updates its fields and then rebuilds the list it affects.
 */
package com.xiaomi.mihome.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import com.xiaomi.mihomemanager.R;

public class StyleButton extends Button {
	public static int[] mNormalState = new int[] {};
	public static int[] mPressState = new int[] { android.R.attr.state_pressed,android.R.attr.state_enabled };
	public static int[] mDisableState = new int[] {-android.R.attr.state_enabled };
	public static int[] mSelectedState = new int[] { android.R.attr.state_selected, android.R.attr.state_enabled };
	private int mRadius = 0;	
	private int mBgNormalColor = Color.WHITE;
	/**
	 * Field initialisers run after the superclass constructor but before initUI, so these colours
	 * are ready when the constructors build the state lists.
	 */
	private int mBgPressedColor = getResources().getColor(R.color.tab_view_selected_color);
	private int mTextNormalColor = getResources().getColor(R.color.text_color_grey);
	private int mTextPressedColor = getResources().getColor(R.color.tab_view_selected_color);
	
	public StyleButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initUI();
	}

	public StyleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI();
	}

	public StyleButton(Context context) {
		super(context);
		initUI();
	}
	
	private void initUI() {
		setGravity(Gravity.CENTER);
		buildDraweableState();
		buildColorDrawableState();
	}
	
	private void buildColorDrawableState(){
		// Entries are matched in order and the first match wins, so the empty normal state, which
		// matches anything, must stay last.
		ColorStateList newState = new ColorStateList(new int[][] { mPressState, mSelectedState, mNormalState }, new int[] {mTextPressedColor,
				mTextPressedColor, mTextNormalColor});
		setTextColor(newState);
	}
	
	private void buildDraweableState(){
		// Eight values, an x and y radius for each corner; setRadius(8) gives every corner an
		// 8-pixel radius.
		float[] outRectr = new float[] { mRadius, mRadius, mRadius, mRadius,
				mRadius, mRadius, mRadius, mRadius };
		StateListDrawable drawable = new StateListDrawable();
		GradientDrawable buttonPressd = new GradientDrawable();
		// Pressed and selected borders take the pressed text colour, so text and border change
		// together.
		buttonPressd.setStroke(1, mTextPressedColor);
		buttonPressd.setCornerRadii(outRectr);
		buttonPressd.setColor(mBgNormalColor);
		drawable.addState(mPressState, buttonPressd);
		
		GradientDrawable selectPressd = new GradientDrawable();
		selectPressd.setStroke(1, mTextPressedColor);
		selectPressd.setCornerRadii(outRectr);
		selectPressd.setColor(mBgNormalColor);
		drawable.addState(mSelectedState, selectPressd);

		GradientDrawable def = new GradientDrawable();
		def.setStroke(1, 0xffcdcdcd);
		def.setCornerRadii(outRectr);
		def.setColor(mBgNormalColor);
		drawable.addState(mNormalState, def);
		
		setBackground(drawable);	
	}

	public void setRadius(int radius){
		mRadius = radius;
		buildDraweableState();
	}
	
	
	public void setBgNormalPressedcolor(int bgColor,int pressedBgColor){
		mBgNormalColor = bgColor;
		mBgPressedColor = pressedBgColor;
		buildDraweableState();
	}
	/**
	 * Rebuilds only the text colours; the border strokes read mTextPressedColor only when
	 * buildDraweableState next runs.
	 */
	public void setTextNormalPressedcolor(int textNolmalColor,int textPressedBgColor){
		mTextPressedColor = textPressedBgColor;
		mTextNormalColor = textNolmalColor;
		buildColorDrawableState();
	}

}
