/*
 * Draws a round button as a filled inner circle, with an outer stroked ring added only while the
 * public selected flag is true. Ring color, ring width, gap and inner color come from styled
 * attributes in the three-argument constructor, and one anti-aliased Paint is reused for both
 * circles, with its style and color reset before each draw. Nothing in the class redraws when the
 * public fields change.
 */
package com.xiaomi.mihomemanager.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.xiaomi.mihomemanager.R;

public class ColorCircleBtn extends View
{
	private Paint paint;
	public boolean selected;
	public int ringColor;
	public int ringStokeWidth;
	public int ringGap;
	public int innerCircleColor;

	public ColorCircleBtn(Context context) {
		super(context);
		init();
	}
	public ColorCircleBtn(Context context, @Nullable AttributeSet attrs) {
		this(context,attrs,0);
		init();
	}

	public ColorCircleBtn(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Attributes are read by index within the ColorCircleBtn styleable, and the given defaults
		// apply when an attribute is absent; dimensions are truncated to int pixels.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ColorCircleBtn);
		this.ringColor = ta.getColor(1,0xffff0000);
		this.ringStokeWidth = (int) ta.getDimension(3,0);
		this.ringGap = (int) ta.getDimension(2,0);
		this.innerCircleColor = ta.getColor(0,0xffff0000);
		init();
	}

	public ColorCircleBtn(Context context, @Nullable AttributeSet attrs, int defStyleAttr,int style) {
		super(context, attrs, defStyleAttr,style);
		init();
	}

	private void init(){
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Half the width serves as both the center coordinate and the outer radius. For example,
		// width 100, stroke 4 and gap 6 give a ring radius of 46 and an inner radius of 40.
		int radius = getWidth()/2;
		if(selected){
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(ringColor);
			paint.setStrokeWidth(ringStokeWidth);
			canvas.drawCircle(radius,radius,radius - ringStokeWidth,paint);
		}
		paint.setColor(innerCircleColor);
		paint.setStyle(Paint.Style.FILL);
		// The inner circle is shrunk by the stroke and the gap even when it is unselected, so
		// selecting the button does not change its size.
		canvas.drawCircle(radius,radius,radius - ringStokeWidth - ringGap, paint);
	}
}
