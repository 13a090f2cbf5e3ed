/*
 * Backs a list of recommended apps. Each row shows the app's name and logo plus a status button,
 * and a click on it purchases, downloads or requests install depending on install_status. Purchase
 * replies and download progress come in off the list's thread and are posted as messages to the
 * adapter's MessageHandler. The handler then updates the button, the progress bar and the
 * activity, or shows a toast. Much of the state is static and shared by all instances: the
 * context, download directory, pending URL, download manager and installer. downloadTask,
 * purchaseManager and memberRepository are only read here, so they must be assigned before a
 * download, a successful reply or loadMemberInfo.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.MoreAppByClassActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class RecommendAppAdapter extends BaseAdapter{
	/**
	 * Static, so the most recently constructed adapter's context is used by every instance and by
	 * the handler.
	 */
	public static Context appContext;
	public List<PersonAppData> apps;
	public DownloadTask downloadTask;
	public PurchaseManager purchaseManager;
	public String memberName;
	public String userId;
	public String empId;
	public String enterId;
    public MemberRepository memberRepository;
	public LayoutInflater inflater;
	public static File downloadDir;

	/**
	 * URL of the last download started. It is static, so a newer download replaces the URL the
	 * handler installs on completion.
	 */
	public static String pendingInstallUrl;
	/**
	 * Message codes for MessageHandler: purchase replies use 1 to 4, and DownloadThread and
	 * DownloadListener use 5 to 8.
	 */
	public static final int MSG_PURCHASE_OK = 1;
	public static final int MSG_PURCHASE_FAILED = 2;
	public static final int MSG_INSTALL_OK = 3;
	public static final int MSG_INSTALL_FAILED = 4;
	public static final int MSG_SDCARD_MISSING = 5;
	public static final int MSG_DOWNLOAD_FAILED = 6;
	public static final int MSG_PROGRESS_MAX = 7;
	public static final int MSG_PROGRESS_UPDATE = 8;
	/**
	 * Each adapter has its own handler. Handler's no-argument constructor binds it to the looper
	 * of the thread that builds the adapter.
	 */
	public MessageHandler messageHandler =  new MessageHandler(this);
	public static DownloadManager downloadManager;
	public static ApkInstaller installer;

	/**
	 * Replaces the static context and download manager, so building a new adapter changes them for
	 * all existing ones.
	 */
	public RecommendAppAdapter(Context context, List<PersonAppData> apps){

		RecommendAppAdapter.appContext = context;
		this.apps = apps;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		downloadManager = new DownloadManager(context);
	}

	/**
	 * Reads the user and employee ids from the session, then the member's name and enterprise id
	 * if the repository finds one. Clicks copy these fields into a MemberData, so they stay null
	 * until this runs.
	 */
	public void loadMemberInfo() {
		userId = PhoneUtils.toSafeString(MyApplication.getInstance().sessionInfo.getUserId());

		empId = PhoneUtils.toSafeString(MyApplication.getInstance().sessionInfo.getEmpId());

		MemberData member = memberRepository.getMember(userId,UserSession.getInstance().getMobile());


		if (member != null) {
			memberName = PhoneUtils.toSafeString(member.name);
			enterId = PhoneUtils.toSafeString(member.enterid);
		}
	}

	public static class ViewHolder{
		public ImageView productImage;
		public TextView descText;
		public Button statusButton;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return apps == null ? 0 : apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps != null && position < getCount() ? this.apps.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already holds its ViewHolder in the default tag, so the child lookups run
		// only when a row is first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recommend_app_item_view, parent, false);
			holder = new ViewHolder();
			holder.productImage = convertView.findViewById(R.id.product_img);
			holder.descText = convertView.findViewById(R.id.product_desc);
			holder.statusButton = convertView.findViewById(R.id.moreapp_status_btn);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		// Both the row and its button carry the position; the click listener reads it back to find
		// the app in apps, and the handler to tell whether the button still shows that app.
		convertView.setTag(R.id.tag_position, position);

		final PersonAppData app = apps.get(position);
		holder.descText.setText(((PersonAppData)getItem(position)).app_name);
		ImageLoader.display(appContext, ((PersonAppData)getItem(position)).app_logo_url, null, R.drawable.app_default, holder.productImage);

		// The download manager sets the button for this app before the click listener, which
		// branches on the button's text, is attached.
		downloadManager.updateStatus(app, holder.statusButton);
		holder.statusButton.setTag(R.id.tag_position, position);
		holder.statusButton.setOnClickListener(actionClickListener);

		return convertView;
	}

	/**
	 *
	 * @param url 下载链接
	 * @return 文件名
	 */
	public static String fileNameOf(String url){
		return url.substring(url.lastIndexOf("/") + 1);
	}

	/**
	 * Does nothing for an empty install URL. Otherwise it stores the URL in the static
	 * pendingInstallUrl, which DownloadThread reads, starts that thread, and marks the task as
	 * downloading.
	 */
	private void downloadApp(PersonAppData app, ProgressBar progressBar){
		if (TextUtils.isEmpty(app.app_install_url))return;
		pendingInstallUrl = app.app_install_url;
		new DownloadThread(this,progressBar).start();
		downloadTask.setDownloading(true);
	}

	/**
	 * 消息处理类
	 *
	 */
	public static class MessageHandler extends Handler{

		/**
		 * A weak reference, so queued messages do not keep the adapter alive; get() returns null
		 * once the adapter has been collected.
		 */
		public WeakReference<RecommendAppAdapter> findhomerecome;

		public MessageHandler(RecommendAppAdapter findhomerecome) {
			super();
            this.findhomerecome = new WeakReference<RecommendAppAdapter>(findhomerecome);
		}

		@Override
		public void handleMessage(Message msg) {
			RecommendAppAdapter hr = findhomerecome.get();
			switch (msg.what) {
			// arg1 says how to read arg2: 0 adds it to the current progress and 1 sets it
			// directly. Any other value leaves the progress as it is but still runs the completion
			// check.
			case MSG_PROGRESS_UPDATE:
				int type = msg.arg1;
				int value = msg.arg2;
				ProgressBar progressBar = (ProgressBar) msg.obj;
				if (type == 0) {
					progressBar.setProgress(progressBar.getProgress() + value);
				} else if (type == 1) {
					progressBar.setProgress(value);
				}

				// 判断是否下载完毕
				synchronized (this) {
					if (progressBar.getProgress() == progressBar.getMax()) {
						progressBar.setProgress(0);
						getInstaller().install(getPendingUrl());
						progressBar.setVisibility(View.GONE);

						final File destFile = new File(getDownloadDir(), fileNameOf(getPendingUrl()));
						getDownloadManager().installFile(destFile);
						return;
					}
				}
				break;
			case MSG_PROGRESS_MAX:
				int max = msg.arg1;
				ProgressBar pb = (ProgressBar) msg.obj;
				pb.setMax(max);
				break;
			// arg1 is the position read at click time, and obj is the clicked button. The static
			// context must be a MoreAppByClassActivity for the cast, which is told that the app's
			// status is now "2". The purchase manager is then notified.
			case MSG_INSTALL_OK:
				DialogUtils.dismissLoading();
				android.widget.Button button = (android.widget.Button) msg.obj;
				// arg1 is the requested app's position; a button recycled for another row since
				// keeps that row's status.
				int index = msg.arg1;
				PersonAppData app = (PersonAppData) getApps(hr).get(index);
				// 更新按钮状态
				if (index == (Integer) button.getTag(R.id.tag_position)) getDownloadManager().updateStatus(app, button);
				((MoreAppByClassActivity) getContext()).refreshAppStatus(app, "2");
				getPurchaseManager(findhomerecome.get()).onPurchased(app);
				break;
			case MSG_INSTALL_FAILED:
				Toast.makeText(RecommendAppAdapter.getContext(), R.string.moreapp_install_fail_reinstall, Toast.LENGTH_LONG)
						.show();
				break;
			// Handled like an install success, but a toast is shown and status "0" is reported to
			// the activity.
			case MSG_PURCHASE_OK:
				DialogUtils.dismissLoading();
				Toast.makeText(RecommendAppAdapter.getContext(), R.string.moreapp_buy_seccuss, Toast.LENGTH_LONG)
						.show();
				android.widget.Button button3 = (android.widget.Button) msg.obj;
				int index3 = msg.arg1;
				PersonAppData app3 = (PersonAppData) getApps(hr).get(index3);
				if (index3 == (Integer) button3.getTag(R.id.tag_position)) getDownloadManager().updateStatus(app3, button3);
				((MoreAppByClassActivity) getContext()).refreshAppStatus(app3, "0");
				getPurchaseManager(findhomerecome.get()).onPurchased(app3);
				break;
			case MSG_PURCHASE_FAILED:
				Toast.makeText(RecommendAppAdapter.getContext(), R.string.moreapp_buy_fail_rebuy, Toast.LENGTH_LONG)
						.show();
				break;
			case MSG_SDCARD_MISSING:
				Toast.makeText(RecommendAppAdapter.getContext(), R.string.moreapp_sdcard_not_exist, Toast.LENGTH_LONG)
						.show();
				break;
			case MSG_DOWNLOAD_FAILED:
				Toast.makeText(RecommendAppAdapter.getContext(), R.string.moreapp_download_fail, Toast.LENGTH_LONG)
						.show();
				break;
			}

			// Reached for every message except a completed download.
			super.handleMessage(msg);
		}

	}

	public static Context getContext() {
		return appContext;
	}

	/**
	 * Sends a purchase request (type "0") or an install request (type "1"). On result code "0",
	 * non-blank data becomes the app's new install_status, a success message goes to the handler,
	 * and an ONCON_APP_STATUS_CHANGE broadcast carries the app. Any other result sends a failure
	 * message. Other types post no handler message.
	 */
	private void purchaseApp(PersonAppData app, View v, String type){
		// Read now: by the time the reply comes, the button may show another row.
		final int position = (Integer) v.getTag(R.id.tag_position);
		PurchaseTask task = new PurchaseTask(appContext, new PurchaseTask.PurchaseCallback() {
			@Override
			public void finish(PurchaseResponse rsp) {
				if ("0".equals(rsp.getResultCode())){
					if (!PhoneUtils.isBlank((String)rsp.getData())){
						// 更新安装状态
						app.install_status = (String)rsp.getData();
					}
					if ("0".equals(type)){
						getMessageHandler(RecommendAppAdapter.this).obtainMessage(MSG_PURCHASE_OK, position, 0, v)
								.sendToTarget();
					}else if ("1".equals(type)){
						getMessageHandler(RecommendAppAdapter.this).obtainMessage(MSG_INSTALL_OK, position, 0, v).sendToTarget();
					}
					Intent intent = new Intent("ONCON_APP_STATUS_CHANGE");
					intent.putExtra("app", app);
					BroadcastUtils.sendBroadcast(getContext(), intent);
				}else{
					if ("0".equals(type)){
						getMessageHandler(RecommendAppAdapter.this).obtainMessage(MSG_PURCHASE_FAILED, v).sendToTarget();
					}else if ("1".equals(type)){
						getMessageHandler(RecommendAppAdapter.this).obtainMessage(MSG_INSTALL_FAILED).sendToTarget();
					}
				}
			}

		});
		task.setCancelable(false);
		// The request uses the session's ids and mobile, not the fields cached by loadMemberInfo.
		task.send(MyApplication.getInstance().sessionInfo.getUserId(), MyApplication.getInstance().sessionInfo.getEmpId(),UserSession.getInstance().getMobile(), app.app_id, app.app_type, type);
	}

	public static File getDownloadDir() {
		return downloadDir;
	}


	public static ApkInstaller getInstaller() {
		return installer;
	}

	public static File setDownloadDir(File file) {
		return downloadDir = file;
	}

	/**
	 * These static accessors give DownloadThread, DownloadListener and MessageHandler access to
	 * instance state.
	 */
	public static MessageHandler getMessageHandler(RecommendAppAdapter recommendAppAdapter) {
		return recommendAppAdapter.messageHandler;
	}

	public static String getPendingUrl() {
		return pendingInstallUrl;
	}

	public static DownloadManager getDownloadManager() {
		return  downloadManager;
	}

	public static DownloadTask getDownloadTaskOf(RecommendAppAdapter recommendAppAdapter) {
		return recommendAppAdapter.downloadTask;
	}

	public static PurchaseManager getPurchaseManager(RecommendAppAdapter recommendAppAdapter) {
		return  recommendAppAdapter.purchaseManager;
	}

	public static List getApps(RecommendAppAdapter recommendAppAdapter) {
		return recommendAppAdapter.apps;
	}

	public static String getUserId(RecommendAppAdapter recommendAppAdapter) {
		return recommendAppAdapter.userId;
	}

	public static String getMemberName(RecommendAppAdapter recommendAppAdapter) {
		return recommendAppAdapter.memberName;
	}


	public static String getEmpId(RecommendAppAdapter recommendAppAdapter) {
		return recommendAppAdapter.empId;
	}

	public static String getEnterId(RecommendAppAdapter recommendAppAdapter) {
		return recommendAppAdapter.enterId;
	}

	/**
	 * Shared by every row's button; the position tag picks which app the click acts on.
	 */
	public View.OnClickListener actionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// A button showing the pause text pauses the adapter's single download task, whichever
			// row started it, instead of acting on this row's app.
			if (appContext.getResources().getString(R.string.moreapp_pause).equals(((Button)v).getText())){//下载暂停
				//暂停下载
				getDownloadTaskOf(RecommendAppAdapter.this).setDownloading(false);
				((Button)v).setText(R.string.download);
				return;
			}

			int pos = (Integer) v.getTag(R.id.tag_position);
			PersonAppData tempApp = (PersonAppData) apps.get(pos);

			// Built on every click from the fields set by loadMemberInfo.
			MemberData member = new MemberData();
			member.name = memberName;
			member.mobile = UserSession.getInstance().getMobile();
			member.enter_code = userId;
			member.empid = empId;
			member.enterid = enterId;
            // "0" purchases the app. For "1", a click starts the download, and while the text is
            // "download" switches it to "pause". "2" sends an install request and, for native apps
            // not installed locally, starts the download the same way.
            if ("0".equals(tempApp.install_status)) {
				purchaseApp(tempApp, v, "0");
			} else if ("1".equals(tempApp.install_status)) {
                // Both branches start the download; only the text changes, and only when it
                // currently reads "download".
                if (appContext.getResources().getString(R.string.download).equals(((Button) v).getText())) {
                    ((Button) v).setText(R.string.moreapp_pause);
                    downloadManager.startDownload(tempApp, member);
                } else {
                    downloadManager.startDownload(tempApp, member);
                }
            } else if ("2".equals(tempApp.install_status)) {
                // The install request goes out first. For native apps not installed on the device,
                // a download also starts, so both may run at once.
                purchaseApp(tempApp, v, "1");
                if ("native".equals(tempApp.app_type) && !tempApp.localInstalled) {
                    if (appContext.getResources().getString(R.string.download).equals(((Button) v).getText())) {
                        ((Button) v).setText(R.string.moreapp_pause);
                        downloadManager.startDownload(tempApp, member);
                    } else {
                        downloadManager.startDownload(tempApp, member);
                    }
                }
            }


		}
	};


}
