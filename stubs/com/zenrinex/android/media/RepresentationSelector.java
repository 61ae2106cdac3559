// Stand-in for the 360° player's adaptive-stream representation chooser; the stand-in engine has no adaptive streams.
package com.zenrinex.android.media;

public interface RepresentationSelector {
}
