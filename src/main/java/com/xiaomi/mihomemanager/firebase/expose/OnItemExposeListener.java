package com.xiaomi.mihomemanager.firebase.expose;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the expose changes from ExposeHelper. Both scroll callbacks are forwarded from its
 * RecyclerView scroll listener.
 */
public interface OnItemExposeListener {
    /**
     * recyclerview 条目逻辑可见性 true - 可见, false - 不可见
     * @param isVisibleForView true - 可见, false - 不可见
     * @param index 条目索引
     */
    void onItemExpose(boolean isVisibleForView, int index);

    /**
     * 滑动回调
     */
    void onScrollStateChanged(@NonNull @NotNull RecyclerView recyclerView, int newState);

    /**
     * 滑动回调
     */
    void onScrolled(@NonNull @NotNull RecyclerView recyclerView, int dx, int dy);
}
