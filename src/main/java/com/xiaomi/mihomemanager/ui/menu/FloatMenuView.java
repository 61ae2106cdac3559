/*
 * A floating button that toggles the menu screen. Each tap swaps its icon between the menu and
 * close drawables, flips isClosed, opens or closes MenuActivity through MenuUtil, and then plays
 * the new icon's animation. The icon pair is picked once, at construction, from
 * MiHomeManagerService.sInfo.pattern. setClosed lets callers bring the icon and flag back in line
 * with the menu's real state without starting or closing anything.
 */
package com.xiaomi.mihomemanager.ui.menu;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;

public class FloatMenuView extends FrameLayout {

    /**
     * False until the first tap. A tap while false opens the menu and sets it true, and a tap
     * while true closes the menu and sets it false.
     */
    private boolean isClosed = false;
    private int menuRes = R.drawable.menu_light;
    private int closeRes = R.drawable.close_light;
    private ImageButton menuBtn;

    public FloatMenuView(Context context) {
        this(context, null);
    }

    public FloatMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.menu_image, this);
        // With no service info, the light icons from the field initialisers stay.
        if (MiHomeManagerService.sInfo != null) {
            // pattern 0 selects the dark icon set
            if (MiHomeManagerService.sInfo.pattern == 0) {
                menuRes = R.drawable.menu_dark;
                closeRes = R.drawable.close_dark;
            } else {
                menuRes = R.drawable.menu_light;
                closeRes = R.drawable.close_light;
            }
        }

        menuBtn = (ImageButton) findViewById(R.id.menu_btn);
        AnimatedVectorDrawableCompat menuDrawable = AnimatedVectorDrawableCompat.create(getContext(), menuRes);
        menuBtn.setImageDrawable(menuDrawable);

        menuBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that land while the icon animation is still running are dropped, so a quick
                // double tap can't open and close the menu before the icon finishes.
                Drawable drawable = menuBtn.getDrawable();
                if (drawable instanceof Animatable) {
                    if (((Animatable) drawable).isRunning()) {
                        return;
                    }
                }

                if (isClosed) {
                    menuBtn.setImageDrawable(getResources().getDrawable(closeRes));
                    isClosed = !isClosed;
                    MenuUtil.closeMenuActivity(getContext());
                } else {
                    menuBtn.setImageDrawable(getResources().getDrawable(menuRes));
                    isClosed = !isClosed;
                    MenuUtil.startMenuActivity(getContext());
                }
                drawable = menuBtn.getDrawable();
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).start();
                }
            }
        });
    }

    /**
     * Sets the flag and shows a freshly created drawable to match: the close drawable for true,
     * the menu drawable for false. Nothing is animated and MenuActivity is not touched.
     */
    public void setClosed(boolean isClosed) {
        this.isClosed = isClosed;
        if (this.isClosed) {
            AnimatedVectorDrawableCompat closeDrawable = AnimatedVectorDrawableCompat.create(getContext(), closeRes);
            menuBtn.setImageDrawable(closeDrawable);
        } else {
            AnimatedVectorDrawableCompat menuDrawable = AnimatedVectorDrawableCompat.create(getContext(), menuRes);
            menuBtn.setImageDrawable(menuDrawable);
        }
    }

    public boolean isClosed() {
        return isClosed;
    }
}
