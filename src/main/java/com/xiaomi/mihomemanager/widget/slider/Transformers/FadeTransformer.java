package com.xiaomi.mihomemanager.widget.slider.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class FadeTransformer extends BaseTransformer {

    /**
     * Position is the page's offset from the centre in page widths; 0 is fully shown.
     */
    @Override
    protected void onTransform(View view, float position) {
        if( (position < -1)    ){    // [-Infinity,-1)
            // This page is way off-screen to the left.
            ViewHelper.setAlpha(view, 0.6f);
        } else if( position <= 0 ) {   // [-1,0]
            // Alpha falls linearly with distance: position -0.5 gives 0.5, and -1 gives 0.
            ViewHelper.setAlpha(view, position<=0 ? position+1 : 1 - position);
        } else if( position <= 1 ){ // (0,1]
            ViewHelper.setAlpha(view, position<=0 ? position+1 : 1 - position);
        } else if( position > 1 ){ // (1,+Infinity]
            // This page is way off-screen to the right.
            ViewHelper.setAlpha(view, 0.6f);
        } else if( position == 0){   // [0]
            ViewHelper.setAlpha(view,1.0f);
        }
    }
}
