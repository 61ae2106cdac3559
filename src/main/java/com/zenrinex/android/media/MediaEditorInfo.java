/*
 * Keeps an ordered deque of media items laid on a global timeline, each covering the half-open
 * range from GlobalStartPos to GlobalEndPos. A cursor index, mCurItem, marks the current item, and
 * -1 means none. Position lookups move the cursor, the first/next walkers step it, and the
 * current-item getter and volume setters act on it. Because ArrayDeque has no indexed access, each
 * of these counts iterations to reach the cursor.
 */
package com.zenrinex.android.media;

import android.util.Log;

import java.util.ArrayDeque;

public class MediaEditorInfo {

    private static String TAG = "MediaEditorInfo";
    public int mCurItem = -1;
    public ArrayDeque<MediaItem> mItems = new ArrayDeque<MediaItem>();
    public int mode = 0;
    public int mDuration = 0;

    /**
     * The first item whose range holds slotPos wins. When nothing matches it returns null and
     * leaves the cursor as it was.
     */
    public MediaItem LocateTargetItem(int slotPos)
    {
        int index = -1;
        for (MediaItem item : mItems)
        {
            index++;
            if (slotPos >= item.GlobalStartPos && slotPos < item.GlobalEndPos)
            {
                mCurItem = index;
                return item;
            }
        }
        return null;
    }

    public int LocateTargetPos(int slotPos)
    {
        int index = -1;
        for (MediaItem item : mItems)
        {
            index++;
            if (slotPos >= item.GlobalStartPos && slotPos < item.GlobalEndPos)
            {
                mCurItem = index;
                // The timeline position maps into the clip. For example, GlobalStartPos 1000,
                // ClipStartPos 200 and slotPos 1500 give 700.
                return item.ClipStartPos + (slotPos - item.GlobalStartPos);
            }
        }
        return -1;
    }

    /**
     * Past the last item the cursor resets to -1, so the next call returns the first item again.
     */
    public MediaItem getNextItem()
    {
        int index = -1;
        for (MediaItem nextItem : mItems)
        {
            index++;
            if (index == mCurItem + 1) {
                mCurItem = index;
                return nextItem;
            }
        }
        mCurItem = -1;
        return null;
    }

    /**
     * The cursor is reset first, so this returns the head item, or null on an empty deque.
     */
    public MediaItem getFirstItem()
    {
        int index = -1;
        mCurItem = -1;
        for (MediaItem nextItem : mItems)
        {
            index++;
            if (index == mCurItem + 1) {
                mCurItem = index;
                return nextItem;
            }
        }
        mCurItem = -1;
        return null;
    }

    /**
     * The result is a whole percentage, so 250 of 1000 gives 25. With mDuration 0 and slotPos 0,
     * the division yields NaN, which the int cast turns into 0.
     */
    public int getProgress(int slotPos)
    {
        if ((slotPos >= 0) && (slotPos <= mDuration))
        {
            return (int)(slotPos * 100.0 / mDuration);
        }
        else if (slotPos > mDuration)
            return 100;
        else if (slotPos < 0)
            return 0;
        else
            return -1;
    }

    /**
     * The scan runs over every item without stopping early.
     */
    public boolean hasMusicOverlay()
    {
        boolean hasMusicClip = false;
        for (MediaItem item : mItems)
        {
            if (item.hasMusicClip())
                hasMusicClip = true;
        }
        return hasMusicClip;
    }

    public MediaItem getCurItem()
    {
        if (mCurItem >= 0)
        {
            int index = -1;
            for (MediaItem item : mItems)
            {
                index++;
                if (index == mCurItem)
                    return item;
            }
        }
        return null;
    }

    /**
     * With the cursor at -1 or past the end, no item is changed.
     */
    public void setCurMediaItemVol(short nVol)
    {
        if (mCurItem >= 0)
        {
            int index = -1;
            for (MediaItem item : mItems)
            {
                index++;
                if (index == mCurItem)
                {
                    item.Vol = nVol;
                }
            }
        }
    }

    public void setCurMediaItemMusicClipVol(short nVol)
    {
        if (mCurItem >= 0)
        {
            Log.v(TAG, "getCurItem");
            int index = -1;
            for (MediaItem item : mItems)
            {
                index++;
                if (index == mCurItem)
                {
                    Log.v(TAG, "index " + mCurItem);
                    item.MusicClipVol = nVol;
                }
            }
        }
    }
}
