/*
 * Shows the about screen. It displays the app name and version text, plus optional company, intro,
 * privacy and license entries that AppConstants flags turn on or off, and an auto-update toggle
 * stored in settings. Taps on rows open help, guide or web pages, or start an update check. Taps
 * on the logo are counted in rapid series. A Timer fires after a pause and posts to a main-thread
 * Handler, which toggles Log.level when the series reached five taps and then zeroes the count.
 * onCreate must lay out the view before initViews looks up views, and setValues relies on the
 * fields initViews fills.
 */
package com.ralreno.oncon.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.analytics.Analytics;
import com.ralreno.core.util.AnalyticsEvents;
import com.ralreno.core.util.AppConstants;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.update.UpdateChecker;
import com.ralreno.oncon.update.UpdateManager;
import com.ralreno.oncon.widget.ToggleButton;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 程序信息界面
 */
public class AboutActivity extends BaseActivity {

    private static final int MSG_NO_UPDATE = 1;
    private static final int MSG_RESET_CLICKS = 2;
    ToggleButton autoUpdateToggle;
    /**
     * Recreated on each logo tap by scheduleResetTimer, which cancels the one before; the handler
     * cancels it when the series ends.
     */
    private Timer resetTimer;
    private TimerTask resetTimerTask;
    private ActivityHandler messageHandler = new ActivityHandler(this);
    /**
     * Taps in the current series; a tap joins the series only when it comes within clickIntervalMs
     * of the previous tap.
     */
    private int logoClickCount = 0;
    private long lastLogoClickTime = 0;
    /**
     * Maximum gap between logo taps in one series, and also the quiet delay after the last tap
     * before the series is judged.
     */
    private long clickIntervalMs = 500;
    TextView versionText;
    TextView nameText;
    TextView companyText;
    ImageView logoView;
    private UpdateChecker updateChecker;

    /**
     * Runs messages on the thread that created it, so timer callbacks, which run on the Timer's
     * own thread, can reach the activity's UI; the activity is held weakly so a queued message
     * does not keep it alive.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<AboutActivity> activityRef;

        ActivityHandler(AboutActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final AboutActivity activity = this.activityRef.get();
            switch (msg.what) {
                case MSG_NO_UPDATE:
                    activity.toastToMessage(R.string.update_noupdate);
                    return;
                case MSG_RESET_CLICKS:
                    // 连续点击 logo 5 次及以上时切换日志级别
                    if (activity.logoClickCount > 1) {
                        // Example: taps at 0, 300, 600, 900 and 1200 ms are each within 500 ms of
                        // the last, so the count reaches 5 and the reset fires near 1700 ms,
                        // flipping Log.level between 2 and 6; a series of four taps only resets
                        // the count.
                        if (activity.logoClickCount >= 5) {
                            if (Log.level != android.util.Log.VERBOSE) {
                                Log.level = android.util.Log.VERBOSE;
                                activity.toastToMessage("你已开启了 Log DEBUG 模式.");
                            } else if (Log.level == android.util.Log.VERBOSE) {
                                Log.level = android.util.Log.ERROR;
                                activity.toastToMessage("你已关闭了 Log DEBUG 模式.");
                            }
                        }
                    }
                    // Stopping the timer and zeroing the count makes the next tap start a fresh
                    // series.
                    activity.resetTimer.cancel();
                    activity.logoClickCount = 0;
            }
        }
    }

    private void scheduleResetTimer() {
        // Cancelling the prior task and its timer means only the timer from the latest tap posts a
        // reset, so the series is judged once, after the taps stop, and no earlier timer's thread
        // stays.
        if (resetTimerTask != null) {
            resetTimerTask.cancel();
            resetTimer.cancel();
        }
        resetTimerTask = new TimerTask() {
            @Override
            public void run() {
                messageHandler.obtainMessage(MSG_RESET_CLICKS).sendToTarget();
            }
        };
        resetTimer = new Timer();
        resetTimer.schedule(resetTimerTask, clickIntervalMs);
    }

    /**
     * Refuses to start a second update while MyApplication reports one in progress; otherwise
     * UpdateManager runs the check.
     */
    public void checkForUpdate() {
        if (MyApplication.isUpdating) {
            toastToMessage(R.string.app_updateing_tip);
        } else {
            UpdateManager.getInstance().checkUpdate();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (v.getId() == R.id.help) {
            Analytics.onEvent(getApplicationContext(), AnalyticsEvents.ABOUT_HELP, null, null);

            Intent intent = new Intent(this, HelpActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.checkVersion) {
            Analytics.onEvent(getApplicationContext(), AnalyticsEvents.ABOUT_CHECK_VERSION, null, null);

            checkForUpdate();
        } else if (v.getId() == R.id.intro) {
            Analytics.onEvent(getApplicationContext(), AnalyticsEvents.ABOUT_INTRO, null, null);

            Intent intent = new Intent(this, UserGuideActivity.class);
            intent.putExtra("about", "1");
            startActivity(intent);
        } else if (v.getId() == R.id.logo) {
            // A gap above clickIntervalMs restarts the series at 1 instead of adding to the old
            // one.
            long clickTime = System.currentTimeMillis();
            if (clickTime - this.lastLogoClickTime <= this.clickIntervalMs) {
                ++this.logoClickCount;
            } else {
                this.logoClickCount = 1;
            }
            // Each tap pushes the reset back by a full interval from that tap.
            this.scheduleResetTimer();
            this.lastLogoClickTime = clickTime;
        } else if (v.getId() == R.id.PrivacyPolicy) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", this.getString(R.string.privacy_policy_url));
            startActivity(intent);
        } else if (v.getId() == R.id.BusinessLicense) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", this.getString(R.string.about_businesslicense_url));
            startActivity(intent);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content must be set first, since initViews and setValues look up views from it.
        this.initContentView(R.layout.about);
        this.initController();
        this.initViews();
        this.setValues();
        this.setListeners();
    }

    public void initController() {

    }

    public void initViews() {
        this.versionText = this.findViewById(R.id.softver);
        this.nameText = this.findViewById(R.id.softname);
        this.companyText = this.findViewById(R.id.companyname);
        this.logoView = this.findViewById(R.id.logo);
        // The privacy policy row is removed when the build flag disables it.
        if (!AppConstants.showPrivacyPolicy) {
            this.findViewById(R.id.PrivacyPolicy).setVisibility(View.GONE);
        }


        // 设置软件自动更新开关listener
        this.autoUpdateToggle = this
                .findViewById(R.id.togglebutton_check_update_auto);
        // The initial state is set before the listener is attached, so the listener does not see
        // that call; later user toggles write back to settings and log an analytics event.
        this.autoUpdateToggle
                .setChecked(MyApplication.getInstance().settings.getAutoUpdateEnabled());
        this.autoUpdateToggle
                .setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(ToggleButton buttonView,
                                  boolean isChecked) {

                        MyApplication.getInstance().settings
                                .setAutoUpdateEnabled(isChecked);
                        Analytics.onEventValue(AboutActivity.this, "" + AnalyticsEvents.ABOUT_AUTO_UPDATE, null, null, 0L);
                    }

                });

    }

    public void setListeners() {

    }

    @SuppressLint("NewApi")
    public void setValues() {
        Log.write(AppConstants.logTag, AppConstants.versionSuffix);
        if (!AppConstants.showCompanyName) {
            this.companyText.setVisibility(View.GONE);
        }
        if (AppConstants.showVersionSuffix) {
            // The version line is the softver label followed by versionName and, when enabled,
            // versionSuffix.
            this.versionText.setText(this.getString(R.string.softver) + AppConstants.versionName + AppConstants.versionSuffix);
        } else {
            this.versionText.setText(this.getString(R.string.softver) + AppConstants.versionName);
        }
        // The intro row is hidden when disabled or when there are no guide pages to show.
        if (!AppConstants.showIntro || UserGuideActivity.guidePages.length == 0) {
            findViewById(R.id.intro).setVisibility(View.GONE);
        }
        // The license row is only made visible here; nothing in this class hides it when the flag
        // is off.
        if(AppConstants.showBusinessLicense){
            findViewById(R.id.BusinessLicense).setVisibility(View.VISIBLE);
        }
        this.nameText.setText(this.getString(R.string.softname_1) + this.getString(R.string.app_name));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this page to analytics each time it comes back to the foreground.
        Analytics.onPageResume(AnalyticsEvents.PAGE_ABOUT);
    }
}
