// Stand-in for MIUI's FeatureParser: this device lists no MIUI features, so every lookup gives its default.
package miui.util;

public class FeatureParser {

    public static boolean getBoolean(String name, boolean defaultValue) {
        return defaultValue;
    }

    private FeatureParser() {
    }
}
