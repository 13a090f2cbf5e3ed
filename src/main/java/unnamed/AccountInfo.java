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
}
