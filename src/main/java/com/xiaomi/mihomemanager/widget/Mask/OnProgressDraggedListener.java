package com.xiaomi.mihomemanager.widget.Mask;

/**
 * Dragging reports progress as it changes, and dragged reports it when the drag ends.
 */
public interface OnProgressDraggedListener {
    /**
     * progress changed while being dragged
     *
     * @param progress the progress
     */
    void onProgressDragging(int progress);

    /**
     * progress changed when dragging has ended
     *
     * @param progress the progress
     */
    void onProgressDragged(int progress);
}
