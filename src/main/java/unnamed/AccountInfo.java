/*
 * The signed-in account, as the app's settings keep it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.oncon.application.AppSettings;
import com.ralreno.oncon.application.MyApplication;

public class AccountInfo {

    private static final AccountInfo instance = new AccountInfo();

    public static AccountInfo getInstance() {
        return instance;
    }

    private static SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences(AppSettings.NAME, Context.MODE_PRIVATE);
    }

    public String getAccount() {
        return prefs().getString("account", "");
    }

    public String getMobile() {
        return prefs().getString("mobile", "");
    }

    /** The member's IM id: the account it signs in with. */
    public String getUserId() {
        return getAccount();
    }

    public String getUsername() {
        return getAccount();
    }

    public String getOnconId() {
        return getAccount();
    }

    public String getAccountName() {
        return getAccount();
    }

    /** The account's password, as saved at sign-in. */
    public String getAccountCode() {
        return prefs().getString("account_code", "");
    }

    /** When this device last logged in to IM, as yyyyMMddHHmmssSSS; "" before the first time. */
    public String getLoginTime() {
        return prefs().getString("login_time", "");
    }
}
