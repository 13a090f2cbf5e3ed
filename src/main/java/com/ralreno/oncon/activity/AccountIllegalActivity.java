/*
 * Shows an account-abnormal alert built from AppConstants.accountIllegalData. When an action asks
 * for it, a second step lets the user enter a name and ID number to get a verification address.
 * That address opens in an external browser and marks a result check as pending. When the activity
 * resumes, a background thread asks AuthController for the result by bizId. Results return through
 * a main-thread Handler, which on success clears the abnormal data, enables the finish button and
 * locks the auth button. The back key is swallowed, so the screen closes only through its own
 * buttons.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ralreno.core.util.AppConstants;
import com.ralreno.core.util.KeyboardUtil;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtil;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MessageHelper;
import com.ralreno.oncon.controller.AuthController;
import com.ralreno.oncon.data.AccountAuthAddressData;
import com.ralreno.oncon.data.AccountAuthResultData;
import com.ralreno.oncon.data.AccountIllegalData;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ApiResult;
import unnamed.ResultCallback;

/**
 * 账号异常提示及用户认证画面
 */
public class AccountIllegalActivity extends BaseActivity {
	
	/**
	 * Step one: alert title, content and up to two action buttons.
	 */
	RelativeLayout step1Layout;
	
	TextView titleView;
	TextView contentView;
	
	TextView cancelButton;
	TextView authButton;

	View dividerHorizontal;
	View dividerVertical;
	LinearLayout buttonLayout;
	
	/**
	 * Step two: name and ID number form with back, verify and finish controls.
	 */
	LinearLayout step2Layout;
	
	ImageView backButton;
	EditText nameInput;
	EditText idNoInput;
	TextView go2AuthButton;
	
	TextView finishButton;

	AuthController authController;
	
	/**
	 * Address from the last successful query; its bizId keys the result lookup, so it must be set
	 * before the result thread runs.
	 */
	private AccountAuthAddressData authAddress;
	private AuthResultThread authThread;
	/**
	 * Set only after the browser was launched and cleared when read in onResume, so each launch
	 * leads to at most one result query.
	 */
	private AtomicBoolean authPending = new AtomicBoolean(false);
	
	private final static int MSG_AUTH_SUCCESS = 1;
	private final static int MSG_HIDE_KEYBOARD = 2;
	/**
	 * Created on the main thread, so messages sent from the result thread run their UI updates
	 * there.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_AUTH_SUCCESS:
				// Clearing the shared data marks the account as handled, and the auth button is
				// disabled so the flow cannot be run again.
				AppConstants.accountIllegalData = null;
				finishButton.setEnabled(true);
				go2AuthButton.setText(R.string.js_user_face_auth_has_set);
				go2AuthButton.setSelected(true);
				go2AuthButton.setEnabled(false);
				break;
			case MSG_HIDE_KEYBOARD:
				KeyboardUtil.hideSoftInput(AccountIllegalActivity.this,nameInput);
				break;
			default:
				break;
			}
		}
	};
	
	/** 为按钮添加动作 */
	private void bindAction(final Activity activity,TextView btn,final AccountIllegalData.Action actionData){
		btn.setText(actionData.buttonName);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if("exit".equalsIgnoreCase(actionData.buttonOnclick)){
					MessageHelper.exitApp(activity, true);
				}else if("userSafetyAuth".equalsIgnoreCase(actionData.buttonOnclick)){
					showUserAuthStep();
				}
			}
		});
	}
	/** 显示提醒步骤 */
	private void showAlert(){
		// Keeps a user who is filling in the form on step two when a new intent arrives.
		if(step2Layout.getVisibility() == View.VISIBLE) return;

		step1Layout.setVisibility(View.VISIBLE);
		titleView.setText(R.string.account_illegal_alert);
		contentView.setText(StringUtil.safe(AppConstants.accountIllegalData.content));
		// With no actions there is no button bar at all.
		if(AppConstants.accountIllegalData.actionList.size() <= 0){
			dividerHorizontal.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.GONE);
			return;
		}
		
		dividerHorizontal.setVisibility(View.VISIBLE);
		buttonLayout.setVisibility(View.VISIBLE);
		
		// One action fills only the left button; two or more fill both from the first two entries,
		// and any further entries are ignored.
		if(AppConstants.accountIllegalData.actionList.size() <= 1){
			dividerVertical.setVisibility(View.GONE);
			authButton.setVisibility(View.GONE);

			final AccountIllegalData.Action actionData = AppConstants.accountIllegalData.actionList.get(0);
			bindAction(this,cancelButton,actionData);
		}else{
			dividerVertical.setVisibility(View.VISIBLE);
			authButton.setVisibility(View.VISIBLE);
			
			final AccountIllegalData.Action actionData = AppConstants.accountIllegalData.actionList.get(0);
			bindAction(this, cancelButton, actionData);
			
			final AccountIllegalData.Action actionData2 = AppConstants.accountIllegalData.actionList.get(1);
			bindAction(this, authButton, actionData2);
		}
	}
	/** 显示用户认证步骤 */
	private void showUserAuthStep(){
		step1Layout.setVisibility(View.GONE);
		step2Layout.setVisibility(View.VISIBLE);
		
		// Listeners are set here rather than in onCreate, and each time step two is shown they are
		// set again.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardUtil.hideSoftInput(AccountIllegalActivity.this,nameInput);
				step1Layout.setVisibility(View.VISIBLE);
				step2Layout.setVisibility(View.GONE);
			}
		});
		
		go2AuthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardUtil.hideSoftInput(AccountIllegalActivity.this,nameInput);
				authAddress = null;	//清除上一次的认证地址
				// Name and ID number are sent exactly as typed, with no local checks.
				authController.queryAuthAddress(nameInput.getText().toString(), idNoInput.getText().toString(), new ResultCallback() {
					@Override
					public void onResult(ApiResult result) {
						if(result.isSuccess()){	//账号认证查询成功
							if(result.getResult() instanceof AccountAuthAddressData){
								authAddress = ((AccountAuthAddressData)result.getResult());
								// A result that is not an AccountAuthAddressData, or whose url is
								// empty, gets a toast instead of a browser.
								if(TextUtils.isEmpty(authAddress.url)){
									authController.toastToMessageInUIThread("认证地址空白");
								} else{
									try{
										final Intent intentUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(authAddress.url));
										startActivity(intentUrl);
										// Pending is set only after startActivity returns, so a
										// failed launch never leads to a result query.
										authPending.set(true);
									}catch(ActivityNotFoundException ex){
										authController.toastToMessageInUIThread("无法打开网页");
									}
								}
							}else{
								authController.toastToMessageInUIThread("未获取到认证地址");
							}
						}else{	//查询失败
							// The failure toast shows status and message joined by a dash.
							authController.toastToMessageInUIThread(result.getStatus()+"-"+result.getMessage());
						}
					}
				});
			}
		});
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountIllegalActivity.this.finish();
			}
		});
	}
	
	public void startAuthIfPending(){
		// compareAndSet clears the flag as it reads it, so a second resume before the next launch
		// starts no extra thread.
		if(authPending.compareAndSet(true,false)){
			KeyboardUtil.hideSoftInput(this,nameInput);		
			authThread = new AuthResultThread();
			authThread.start();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		// The window feature must be requested before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_illegal);
		
		step1Layout = findViewById(R.id.step_1_layout);
		titleView = findViewById(R.id.title);
		contentView = findViewById(R.id.content);
		cancelButton = findViewById(R.id.cancel);
		authButton = findViewById(R.id.auth);
		dividerHorizontal = findViewById(R.id.btn_divider_h);
		dividerVertical = findViewById(R.id.btn_divider_v);
		buttonLayout = findViewById(R.id.btn_layout);
		
		step2Layout = findViewById(R.id.step_2_layout);
		backButton = findViewById(R.id.back);
		nameInput = findViewById(R.id.name);
		idNoInput = findViewById(R.id.id_no);
		go2AuthButton = findViewById(R.id.go2auth);
		finishButton = findViewById(R.id.finish);
		
		authController = new AuthController(this);
		
		showAlert();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key keeps the user from leaving without using the screen's own
		// buttons.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Redraws the alert from the current accountIllegalData when the running activity receives
		// a new intent.
		showAlert();
	}
	@Override
	protected void onResume() {
		super.onResume();
		startAuthIfPending();
	}
	class AuthResultThread extends Thread{
		@Override
		public void run() {
			try{				
				// Runs off the main thread, so the callback reaches the UI only through the toast
				// helper or messageHandler.
				authController.queryAuthResult(authAddress.bizId,new ResultCallback() {
					@Override
					public void onResult(ApiResult apiResult){
						if(apiResult.isSuccess()){	//授权结果成功
							if(apiResult.getResult() instanceof AccountAuthResultData){
								AccountAuthResultData authResult = (AccountAuthResultData) apiResult.getResult();
								// An authResult of "0" shows authDesc as a toast; any other value
								// is taken as success.
								if("0".equals(authResult.authResult)){
									authController.toastToMessageInUIThread(authResult.authDesc);
								}else{
									messageHandler.sendEmptyMessage(MSG_AUTH_SUCCESS);
								}
							}
						}else{	//授权失败
							authController.toastToMessageInUIThread(apiResult.getMessage());
						}
						// The keyboard is hidden after every result, success or not.
						messageHandler.sendEmptyMessage(MSG_HIDE_KEYBOARD);
					}
				});
			}catch(Throwable e){
				Log.logException(e);
			}			
		}
	}
}
