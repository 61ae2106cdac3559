// Stand-in for MIUI's ThemeResources: no theme icons here, so there is nothing to reset.
package miui.content.res;

public class ThemeResources {
    private static final ThemeResources SYSTEM = new ThemeResources();

    public static ThemeResources getSystem() {
        return SYSTEM;
    }

    public void resetIcons() {
    }

    private ThemeResources() {
    }
}
