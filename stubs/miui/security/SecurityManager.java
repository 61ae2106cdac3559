// Stand-in for MIUI's SecurityManager ("security" system service): no app lock exists here, so there is nothing to clear;
// the device's power-on scheduler only keeps the package and time of the power-on it is given.
package miui.security;

public class SecurityManager {

    public String wakeUpPackage;
    public long wakeUpTime;

    public void clearAppLock(int userId) {
    }

    public void setWakeUpTime(String packageName, long time) {
        wakeUpPackage = packageName;
        wakeUpTime = time;
    }
}
