// Stand-in for the 360° player's editor timeline item: a clip of a file placed on the global timeline, with its volume and an optional music clip.
package com.zenrinex.android.media;

public class MediaItem {
    public String FilePath;
    /** Clip range inside the file, in ms. */
    public int ClipStartPos;
    public int ClipEndPos;
    /** Place of the clip on the timeline, in ms. */
    public int GlobalStartPos;
    public int GlobalEndPos;
    /** Percent. */
    public short Vol;
    public String MusicClipPath;
    public short MusicClipVol;

    public boolean hasMusicClip() {
        return MusicClipPath != null && MusicClipPath.length() > 0;
    }

    /** Maps a position in the file to the timeline: the inverse of MediaEditorInfo.LocateTargetPos. */
    public int convert(int clipPos) {
        return GlobalStartPos + (clipPos - ClipStartPos);
    }

    /** Whether a position in the file has reached the clip's end. */
    public boolean checkItemEnd(int clipPos) {
        return clipPos >= ClipEndPos;
    }
}
