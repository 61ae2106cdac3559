// Stand-in for the 360° player's subtitle sample; the stand-in engine delivers none.
package com.zenrinex.android.media;

public class SubtitleData {
}
