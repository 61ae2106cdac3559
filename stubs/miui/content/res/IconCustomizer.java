// Stand-in for MIUI's IconCustomizer: no customised icons here, so there is nothing to clear.
package miui.content.res;

public class IconCustomizer {

    /**
     * packageName null means every package.
     */
    public static void clearCustomizedIcons(String packageName) {
    }

    private IconCustomizer() {
    }
}
