/*
 * Shows the account and security settings screen, whose rows onCreate shows or hides from
 * AppConstants flags. Taps open gesture-lock setup or password change, request unregistering
 * through AuthController, or open the login log. The login log opens a configured URL in a web
 * view when one is set. Otherwise it opens the person app identified by loginLogAppId, taken from
 * AccountController's local store or, when that lookup comes back empty, queried from the server,
 * saved and then opened.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralreno.analytics.Analytics;
import com.ralreno.core.util.AnalyticsEvents;
import com.ralreno.core.util.AppConstants;
import com.ralreno.core.util.StringUtil;
import com.ralreno.core.util.TimeUtil;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MessageHelper;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.AuthController;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;

import java.util.ArrayList;

import unnamed.ApiResult;
import unnamed.AccountInfo;
import unnamed.PersonQueryTask;
import unnamed.PersonRequest;

/**
 * 账号与安全
 */

public class AccountAndSafeActivity extends BaseActivity {

    /**
     * Resolves and opens person apps and gives access to their local store.
     */
    private AccountController accountController;
    private AuthController authController;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (v.getId() == R.id.gesture_lock_rl) {
        	Analytics.onEvent(getApplicationContext(), AnalyticsEvents.GESTURE_LOCK, null, null);
            startActivity(new Intent(this, GestureLockSetActivity.class));
        } else if (v.getId() == R.id.login_log_rl) {
        	
        	// A configured URL takes priority; the app lookup below runs only when it is empty.
        	if(!TextUtils.isEmpty(AppConstants.loginLogUrl)){        		
        		Intent intent = new Intent(this, WebViewActivity.class);
        		intent.putExtra("url", AppConstants.loginLogUrl);
        		intent.putExtra("hideTitle", "0");
        		startActivity(intent);        	
        		return;
        	}
        	// Null here means the app is not in the local store, which leads to the remote query
        	// below.
        	PersonAppData appData = accountController.getPersonAppData(AppConstants.loginLogAppId);
        	
        	// 获取用户基本信息
        	final MemberData memberData = new MemberData();
        	memberData.mobile = AccountInfo.getInstance().getMobile();
        	memberData.name="";
        	memberData.enterid="";
        	memberData.empid=StringUtil.safe(MyApplication.getInstance().settings.getEmpId());
        	memberData.enter_code = StringUtil.safe(MyApplication.getInstance().settings.getEnterCode());

        	if(appData!= null) {        		
        		accountController.openPersonApp(appData, memberData);
        		return;
        	}
        	
        	
        	// 查询应用信息
        	PersonQueryTask appQueryTask = new PersonQueryTask(this, new PersonRequest.RequestCallback() {
        		
        		@Override
        		public void finish(ApiResult apiResult) {
        			
        			if(apiResult.isSuccess()){
        				ArrayList<PersonAppData> list=(ArrayList<PersonAppData>)apiResult.getList();
        				String date_time =TimeUtil.getTimestamp("-", ":");
        				String empId =MyApplication.getInstance().settings.getEmpId();
        				// An empty result list ends here with no toast.
        				if(list.size()==0){
        					return;
        				}

        				// Only the first returned app is used: it is stamped with the current
        				// time, saved under its enter code and the employee id, opened, and the
        				// loop returns.
        				for (PersonAppData appData : list) {
        					appData.upd_time=date_time;
        					accountController.getPersonAppStore().save(
            						appData.enter_code, empId, appData);

        					accountController.openPersonApp(appData, memberData);
        					return;
						}
        			}else{

        				// Falls back to the generic failure text when the server gave no message.
        				if(TextUtils.isEmpty(apiResult.getMessage())){
        					MessageHelper.showToast(R.string.fail);
        				}else{
        					MessageHelper.showToastText(apiResult.getMessage());
        				}
        			}
        		}
        	});
        	
        	appQueryTask.query(AppConstants.loginLogAppId);
        	
        } else if(v.getId() == R.id.my_modifypwd){
        	Intent intent = new Intent(this, UpdPasswordActivity.class);
			startActivity(intent);

        }else if(v.getId() == R.id.unregister){ 
        	// Unregistering is handed to AuthController with the current account and mobile.
        	this.authController.unregister(AccountInfo.getInstance().getAccount(),
        			AccountInfo.getInstance().getMobile());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initContentView();
        this.accountController = new AccountController(this);
        this.authController = new AuthController(this);

        // The login log row needs both the enabled and the supported flag.
        if(AppConstants.loginLogEnabled&&AppConstants.loginLogSupported){
            this.findViewById(R.id.login_log_rl).setVisibility(View.VISIBLE);
        }else{
            this.findViewById(R.id.login_log_rl).setVisibility(View.GONE);

        }
        if(AppConstants.gestureLockEnabled){
            this.findViewById(R.id.gesture_lock_rl).setVisibility(View.VISIBLE);
        }else{
            this.findViewById(R.id.gesture_lock_rl).setVisibility(View.GONE);
        }
        if(AppConstants.modifyPasswordEnabled){
            this.findViewById(R.id.my_modifypwd).setVisibility(View.VISIBLE);
        }else{
            this.findViewById(R.id.my_modifypwd).setVisibility(View.GONE);
        }
     	// Unlike the other rows there is no else branch, so when the flag is off these keep
     	// whatever visibility the layout gives them.
     	if(AppConstants.unregisterEnabled){
			this.findViewById(R.id.unregister).setVisibility(View.VISIBLE);
			this.findViewById(R.id.unregister_memo).setVisibility(View.VISIBLE);
		}
    }

    public void initContentView() {
        setContentView(R.layout.activity_account_safe);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this page to analytics each time it comes back to the foreground.
        Analytics.onPageResume(AnalyticsEvents.PAGE_ACCOUNT_SAFE);
    }
}
