package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * The device account that a purchase is made for.
 */
public class AccountUtils {

    /**
     * Opens the system screen where an account is added.
     */
    public static void openAccountSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_ADD_ACCOUNT));
    }

    /**
     * Returns the name of the device's first account, or null when the device has none. Needs
     * GET_ACCOUNTS.
     */
    public static String getAccountName(Context context) {
        Account[] accounts = AccountManager.get(context).getAccounts();
        if (accounts.length == 0)
            return null;
        return accounts[0].name;
    }
}
