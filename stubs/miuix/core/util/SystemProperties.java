// Stand-in for miuix's SystemProperties: reads through the hidden android.os.SystemProperties by reflection.
package miuix.core.util;

public class SystemProperties {

    /**
     * "" when the property is unset or cannot be read.
     */
    public static String get(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }

    private SystemProperties() {
    }
}
