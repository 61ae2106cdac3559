/*
 * Wraps another RecyclerView adapter so that each item view it animates fades its alpha from a
 * starting value up to fully opaque.
 */
package com.xiaomi.mihomemanager.widget.AnimationAdapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

import org.jetbrains.annotations.NotNull;

public class AlphaFromCenter2SideAdapter extends AnimationAdapter {
    /**
     * Starting alpha for each item's fade. It defaults to 0, so items fade in from invisible
     * unless the two-argument constructor sets it.
     */
    private float from = 0f;

    public AlphaFromCenter2SideAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        super(adapter);
    }

    public AlphaFromCenter2SideAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter, float from) {
        super(adapter);
        this.from = from;
    }

    @NotNull
    @Override
    protected Animator[] getAnimators(@NotNull View view) {
        return new Animator[]{ObjectAnimator.ofFloat(view, "alpha", from, 1f)};
    }
}
