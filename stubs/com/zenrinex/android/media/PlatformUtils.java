// Stand-in for the 360° player's codec checks: whether the AVC encoder takes the largest export size, and whether HEVC has hardware codecs.
package com.zenrinex.android.media;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Range;

public final class PlatformUtils {
    private static final String MIME_AVC = "video/avc";
    private static final String MIME_HEVC = "video/hevc";
    /** The largest export size (3456x1728, 2:1). */
    private static final int EXPORT_MAX_WIDTH = 3456;
    private static final int EXPORT_MAX_HEIGHT = 1728;
    private static final int EXPORT_DEFAULT_BITRATE = 4 * 1000000;

    /** Filled by getVideoCodecSpecInfo(): the safe setting is needed when the AVC encoder can't take the largest export size. */
    public static class VideoCodecSpecInfo {
        public static boolean needUseVideoCodecSafeSetting;
        public static int videoCodecSafeWidth;
        public static int videoCodecSafeHeight;
        public static int videoCodecSafeBitrate;
    }

    private PlatformUtils() {
    }

    public static void getVideoCodecSpecInfo() {
        MediaCodecInfo.VideoCapabilities caps = null;
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder() && supports(info, MIME_AVC)) {
                caps = info.getCapabilitiesForType(MIME_AVC).getVideoCapabilities();
                break;
            }
        }
        if (caps == null || caps.isSizeSupported(EXPORT_MAX_WIDTH, EXPORT_MAX_HEIGHT)) {
            VideoCodecSpecInfo.needUseVideoCodecSafeSetting = false;
            return;
        }
        // The widest 2:1 size the encoder takes, in steps of 16.
        int width = caps.getSupportedWidths().getUpper() / 16 * 16;
        while (width > 16 && !caps.isSizeSupported(width, width / 2)) {
            width -= 16;
        }
        Range<Integer> bitrates = caps.getBitrateRange();
        VideoCodecSpecInfo.needUseVideoCodecSafeSetting = true;
        VideoCodecSpecInfo.videoCodecSafeWidth = width;
        VideoCodecSpecInfo.videoCodecSafeHeight = width / 2;
        VideoCodecSpecInfo.videoCodecSafeBitrate = bitrates.clamp(EXPORT_DEFAULT_BITRATE);
    }

    public static boolean isHEVCHWEncodeSupported() {
        return hasHardwareCodec(MIME_HEVC, true);
    }

    public static boolean isHEVCHWDecodeSupported() {
        return hasHardwareCodec(MIME_HEVC, false);
    }

    private static boolean hasHardwareCodec(String mime, boolean encoder) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            // Android's own software codecs are named OMX.google.* and c2.android.*.
            String name = info.getName();
            if (info.isEncoder() == encoder && supports(info, mime)
                    && !name.startsWith("OMX.google.") && !name.startsWith("c2.android.")) {
                return true;
            }
        }
        return false;
    }

    private static boolean supports(MediaCodecInfo info, String mime) {
        for (String type : info.getSupportedTypes()) {
            if (type.equalsIgnoreCase(mime)) {
                return true;
            }
        }
        return false;
    }
}
