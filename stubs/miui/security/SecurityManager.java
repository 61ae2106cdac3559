// Stand-in for MIUI's SecurityManager ("security" system service): no app lock exists here, so there is nothing to clear.
package miui.security;

public class SecurityManager {

    public void clearAppLock(int userId) {
    }
}
