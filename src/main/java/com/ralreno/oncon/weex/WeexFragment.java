/*
 * Hosts one Weex page in a fragment, or hands off to an app, depending on the arguments it was
 * created with. The view is inflated once and kept. Setup waits in lazyLoad until the view exists
 * and the fragment is visible. init then binds the layouts, creates the WXSDKInstance and calls
 * setValue, which either renders a URL or opens an app through AccountController. Render callbacks
 * attach the Weex view, count retries and swap in the empty or network-error layout. goBack,
 * reload and load(String) use mWXSDKInstance, so they need init to have run first; onNetChange
 * checks for that itself.
 */
package com.ralreno.oncon.weex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.AppConstants;
import com.ralreno.core.util.StringUtil;
import com.ralreno.core.util.ObjectStore;
import com.ralreno.core.util.TimeUtil;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.ChatLinkOpener;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AccountInfo;
import unnamed.ApiResult;
import unnamed.PersonQueryTask;
import unnamed.PersonRequest;
import unnamed.SkinCacheKeys;
import unnamed.SkinConstants;
import unnamed.SkinParserBean;
import unnamed.SkinParserButtonBean;

public class WeexFragment extends WeexBaseFragment implements IWXRenderListener {

	private Activity activity;
	private FrameLayout mContainer;
	private View rootView;
	private RelativeLayout mNetworkEmptyLayout;//无数据布局
	private RelativeLayout mNetworkErrorLayout;//网络错误布局

	protected boolean isVisible;
	/**
	 * Set once init has run, so later visibility changes never rebuild the Weex instance.
	 */
	private boolean mHasLoadedOnce = false;
	/**
	 * Becomes true only when onCreateView first inflates rootView; lazyLoad returns while it is
	 * false.
	 */
	private boolean isPrepared = false;
	private int retryCount = 0; //如果页面渲染错误，retryCount+=1,当retryCount达到三次，就不再重新渲染

	/**
	 * Set from the skin button, from the arguments or by load(String); every render reads the
	 * current value.
	 */
	public String url = "";
	private WXSDKInstance mWXSDKInstance;
	/**
	 * Assigned in onCreate from hashCode, so each fragment instance gives its Weex renders its own
	 * page name.
	 */
	private String pageName;
	/**
	 * Rebuilt by each load() call; retries, reload and the refresh button reuse whatever load()
	 * built last.
	 */
	private HashMap<String,Object> options;
	private String appid;
	private AccountController appController;

	/**
	 * Runs once per fragment, only from lazyLoad. The render listener is registered before
	 * setValue, so callbacks from a render started there reach this fragment.
	 */
	private void init() {
		//初始化控件
		mContainer = rootView.findViewById(R.id.weex_Container);
		mNetworkEmptyLayout = rootView.findViewById(R.id.network_Empty_Layout);
		mNetworkErrorLayout = rootView.findViewById(R.id.network_Error_Layout);
		TextView tvOpenNetworkSetting = rootView.findViewById(R.id.open_Network_Setting);
		TextView tvRefresh = rootView.findViewById(R.id.refresh_Weex_Page);

		//跳转网络设置
		tvOpenNetworkSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});

		//刷新界面
		tvRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reLoadMainLayout();
				// Re-renders with the same pageName, url and options as the last load, after the
				// error layout is hidden so the container can show the new view.
				mWXSDKInstance.renderByUrl(pageName, url,options, null, WXRenderStrategy.APPEND_ASYNC);
			}
		});

		mWXSDKInstance = new WXSDKInstance(activity);
		mWXSDKInstance.registerRenderListener(this);
		setValue();
	}

	/**
	 * 跟布局容器重新显示出来
	 */
	private void reLoadMainLayout(){
		mNetworkEmptyLayout.setVisibility(View.GONE);
		mNetworkErrorLayout.setVisibility(View.GONE);
		mContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * 无数据布局显示时要隐藏的布局
	 */
	private void setEmptyDataLayout(){
		// Version types 3 and 4 never leave the Weex container here; every other type hides it and
		// shows only the empty layout.
		if(WeexConstants.MYYULE_VER_TYPE!=4&&WeexConstants.MYYULE_VER_TYPE!=3){
			mContainer.setVisibility(View.GONE);
			mNetworkEmptyLayout.setVisibility(View.VISIBLE);
			mNetworkErrorLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * 网络错误显示时要隐藏的布局
	 */
	private void setNetworkErrorLayout(){
		// Same rule as the empty layout: types 3 and 4 keep the container, all others show only
		// the error layout.
		if(WeexConstants.MYYULE_VER_TYPE!=4&&WeexConstants.MYYULE_VER_TYPE!=3) {
			mContainer.setVisibility(View.GONE);
			mNetworkEmptyLayout.setVisibility(View.GONE);
			mNetworkErrorLayout.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * 通过bundle获取传递进来的数据，
	 */
	private void setValue(){
		Log.debug("zyule","weexfragment 0");
		try {
			// The cached skin parse result is read first so initTitle below can use it. Any
			// exception in this method is caught at the end, which leaves the page unrendered.
			skinParserBean= (SkinParserBean) ObjectStore.readObject(SkinCacheKeys.SKIN_PARSER, MyApplication.getInstance());
			Bundle bundle= getArguments();
			if (bundle != null) {
				skinParserButtonBean = (SkinParserButtonBean) bundle.get("skinparserbuttonbean");
				if (skinParserButtonBean != null) {

					// A weex-type button renders its f value after ChatLinkOpener.buildUrl
					// combines it with g; a blank f renders nothing.
					if (SkinConstants.BUTTON_TYPE_WEEX.equals(skinParserButtonBean.type)) {
						url=skinParserButtonBean.url;
						if(!StringUtil.isBlank(url)){
							url = ChatLinkOpener.buildUrl(url, StringUtil.valueOf(skinParserButtonBean.params), "");
							load();
						}
					} else if (SkinConstants.BUTTON_TYPE_APP.equals(skinParserButtonBean.type)) {
							// The last opened app id is recorded even when m is empty, but the app
							// is opened only for a non-empty m, with f or an empty string as its
							// URL.
							AppConstants.lastOpenedAppId = skinParserButtonBean.appId;
							if (!TextUtils.isEmpty(skinParserButtonBean.appId)) {
								Log.debug("zyule", " 1");

								openApp(skinParserButtonBean.appId, TextUtils.isEmpty(skinParserButtonBean.url) ? "" : skinParserButtonBean.url);

							}
					}
					// The title is set from h for every button type, after the weex or app branch
					// has finished.
					String homeTitle = skinParserButtonBean.title;
					initTitle(skinParserBean, homeTitle);
				} else {
					// Without a button bean, url and appid come straight from the arguments: the
					// app is opened when there is an appid, else the url is rendered.
					url = bundle.getString("url");
					appid = bundle.getString("appid");
					if (!TextUtils.isEmpty(appid)) {
						//②应用信息没有则去拉 拉完接列表后打开微应用
						if (appController.getPersonAppData(appid) == null) {
							// The query is asynchronous, so openApp runs in finish only after the
							// fetched records are saved. A failed or empty result returns without
							// opening anything.
							new PersonQueryTask(activity, new PersonRequest.RequestCallback() {
								@Override
								public void finish(ApiResult result) {
									if (result.isSuccess()) {
										ArrayList<PersonAppData> list = (ArrayList<PersonAppData>) result.getData();
										String nowTime = TimeUtil.getTimestamp("-", ":");
										String empId = MyApplication.getInstance().settings.getEmpId();
										if (list.size() == 0) {
											return;
										}
										// Every record gets the same upd_time and is saved under
										// its enter_code and the member's employee id.
										for (PersonAppData d : list) {
											d.upd_time = nowTime;
											appController.getPersonAppStore().save(d.enter_code, empId, d);
										}
										Log.debug("zyule", "2");
										openApp(appid, url);
									}
								}
							}).query(appid);
						} else {
							// 应用信息有则找到相应应用 打开
							Log.debug("zyule", "3");
							openApp(appid, url);
						}
					} else if (!TextUtils.isEmpty(url)) {
						load();
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/** Opens the stored app for the member, at url when one is given. */
	private void openApp(String appId, String url) {
		PersonAppData app = appController.getPersonAppData(appId);
		if (app == null) {
			return;
		}
		if (!TextUtils.isEmpty(url)) {
			app.app_url = url;
		}
		MemberData member = new MemberData();
		member.mobile = AccountInfo.getInstance().getMobile();
		member.name = "";
		member.enterid = "";
		member.empid = MyApplication.getInstance().settings.getEmpId();
		member.enter_code = MyApplication.getInstance().settings.getEnterCode();
		appController.openPersonApp(app, member);
	}
	private void load() {
		// Options are rebuilt with bundleUrl set to the current url before the network check. When
		// offline, version types 3 and 4 fall through and still render; any other type shows the
		// error layout and stops.
		options = new HashMap<String,Object>();
		options.put("bundleUrl",url);
		//检测网络是否连接
		//判断网络  如果网络断开
		if (!isNetWorkConnected()) {
			//展示网络异常状态
			if(WeexConstants.MYYULE_VER_TYPE!=4&&WeexConstants.MYYULE_VER_TYPE!=3) {
				setNetworkErrorLayout();
				return;
			}
		}
		renderWeexByUrl();
	}
	private void renderWeexByUrl(){
		Log.debug("zyule","进这里"+url);
		// Every render goes through here with the shared pageName, url and options, appended
		// asynchronously. Retries from onException and reload both rely on options having been
		// built by load().
		mWXSDKInstance.renderByUrl(pageName, url,options, null, WXRenderStrategy.APPEND_ASYNC);
	}
	@Override
	public void onAttach(Context context) {

		super.onAttach(context);
	}




	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		Log.debug("emm","离线进WeexFragmentt");
		super.onCreate(savedInstanceState);
		activity = getActivity();
		appController = new AccountController(activity);
		// hashCode gives each fragment instance a distinct page name.
		pageName = hashCode() + "";
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		//5. 防止重复创建！！！
		if (rootView != null) {
			// Reusing rootView keeps the Weex view already in mContainer, so nothing is inflated
			// or loaded again.
			ViewGroup viewGroup = (ViewGroup) rootView.getParent();
			//先从父布局中移除，否则会发生已有parent的错误。
			if (viewGroup != null) {
				viewGroup.removeView(rootView);
			}
		} else {
			//1.初始化布局
			rootView = inflater.inflate(R.layout.weex_fragment, container, false);
			//2.标志位为 true 表示准备好
			isPrepared = true;

			Bundle bundle = getArguments();
			// Defaults to true when the key is missing, and the fragment then waits for
			// setUserVisibleHint. WeexFragmentActivity passes false, which marks the fragment
			// visible so lazyLoad runs init right away.
			boolean inViewPager = bundle.getBoolean("inViewPager", true);
			if (!inViewPager) {
				isVisible=true;
			}
			// Must come after isPrepared is set, because lazyLoad returns while that flag is
			// false.
			lazyLoad();
		}
		return rootView;
	}



	//1.此方法在fragment可见性变化时触发
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// This can arrive before onCreateView. lazyLoad then returns on isPrepared, and the later
		// onCreateView call does the load.
		if (getUserVisibleHint()) {
			isVisible = true;
			onVisible();
		} else {
			isVisible = false;
			onInvisible();
		}
	}

	protected void onVisible() {
		lazyLoad();
	}

	//fragment在ViewPager中滑动隐藏时执行
	protected void onInvisible() {
	}

	//6.懒加载
	protected void lazyLoad() {
		//如果 isPrepared是 false 证明当前 view 还没准备好，直接返回
		if (!isPrepared) {
			return;
		}
		//如果当前 tab是隐藏的，则直接返回
		if (!isVisible) {
			return;
		}
		//如果当前 tab 被显示过，并且只能显示一次
		if (mHasLoadedOnce) {
			return;
		}
		// The flag is set only after init returns, so if init throws it stays false and the next
		// visible call tries init again.
		init();

		//标志位 true 确认显示过当前 tab
		mHasLoadedOnce = true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.trackActivity("",activity);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the render listener and context, so a render still under way reaches no
		// destroyed fragment.
		if (mWXSDKInstance != null) {
			mWXSDKInstance.onActivityDestroy();
		}
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}

	@Override
	public void onViewCreated(WXSDKInstance instance, View view) {
		// The SDK hands over the rendered root view here, and it replaces the view of an earlier
		// render in mContainer.
		mContainer.removeAllViews();
		mContainer.addView(view);
	}

	@Override
	public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
		// A success resets the retry counter, so a later failure gets the full three retries
		// again.
		retryCount=0;
	}

	@Override
	public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
		retryCount=0;

	}

	@Override
	public void onException(WXSDKInstance instance, String errCode, String msg) {
		Log.v("TAG","WeexFragment ==== 异常码："+errCode+"\r\n异常信息："+msg);

		    // Trace: the first three exceptions raise retryCount to 1, 2 and 3, each retrying
		    // the same render. The fourth sees 3, resets the counter to 0 and shows the empty
		    // layout, which stays hidden for version types 3 and 4.
		    if(retryCount<3){
			    retryCount+=1;
			    renderWeexByUrl();
		    }else{
			    retryCount=0;
		        setEmptyDataLayout();
		    }

	}

	@Override
	public void goBack() {
		HashMap<String,Object> params = new HashMap<String, Object>();
		// Back handling is left to the page: a global goBack event with empty params is fired and
		// nothing is popped natively.
		mWXSDKInstance.fireGlobalEventCallback("goBack",params);
	}

	@Override
	public void reload() {
		renderWeexByUrl();
	}

	@Override
	public void onNetChange(int netType) {
		// Returns until init has bound the layouts and created the Weex instance, so network
		// events before the first load are ignored.
		if(mNetworkEmptyLayout==null||mNetworkErrorLayout==null||mContainer==null||mWXSDKInstance==null){
			return;
		}
		// netType 0 or 1 restores the container and re-renders; any other value shows the
		// network-error layout.
		if (netType == 0 || netType==1) {
			reLoadMainLayout();
			renderWeexByUrl();
		}else {
			setNetworkErrorLayout();
		}

	}
	@Override
	public void load(String url) {
		// Replaces the url and re-runs load(), which rebuilds options and checks the network
		// again.
		this.url=url;
		load();
	}

}
