// Stand-in for MIUI's ExtraAccountManager: the account signed in through the sign-in stand-in, or null.
package miui.accounts;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.passport.utils.AccountHelper;

public class ExtraAccountManager {

    public static Account getXiaomiAccount(Context context) {
        return AccountHelper.getXiaomiAccount(context);
    }

    private ExtraAccountManager() {
    }
}
