/*
 * Keeps one shared IM session: it builds the connection and account, follows login state, and runs
 * the sync and polling work that follows a login. A status listener on the connection times each
 * login and, on status 0, starts a background thread that syncs users, groups and settings and
 * then starts the poll thread. The heartbeat is woken on foreground entry and on third-party push
 * arrival, and is skipped for good once logout has begun. Static helpers build the message-export
 * URL, launch activities and register the push listener, while the instance methods send messages
 * through the connection's chat managers.
 */
package com.ralreno.oncon.app.im.data;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.analytics.StatEvent;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.FileUtil;
import com.ralreno.core.util.ZipUtil;
import com.ralreno.core.util.AppConstants;
import com.ralreno.core.util.FilePaths;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.SIXmppChat;
import com.ralreno.oncon.api.SIXmppChatManager;
import com.ralreno.oncon.api.SIXmppConnection;
import com.ralreno.oncon.api.SIXmppConnectionListener;
import com.ralreno.oncon.api.SIXmppGroupChat;
import com.ralreno.oncon.api.SIXmppGroupChatManager;
import com.ralreno.oncon.api.SIXmppHistoryManager;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppRosterHeadUpdateListener;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.listener.IMLoginListener;
import com.ralreno.oncon.api.core.im.listener.ThirdPushListener;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.app.im.util.ImMessageHelper;
import com.ralreno.oncon.application.MessageHelper;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.app.conf.ConferenceUtils;
import com.ralreno.oncon.controller.SettingsStore;
import com.ralreno.oncon.data.HeadBitmapData;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.MessageViewFactory;
import unnamed.DataSync;
import unnamed.MessageContent;
import unnamed.CallFailedContent;
import unnamed.AccountInfo;
import unnamed.AppModeListener;
import unnamed.SmsTemplateRequest;
import unnamed.EmailNotificationContent;
import unnamed.NetworkChecker;
import unnamed.UserSync;
import unnamed.PollThread;

public class ImCoreManager {
    private static final String LOG_TAG = "ImCore";
    /**
     * Created lazily by getInstance and set back to null by clearInstance, so the next getInstance
     * after a clear builds a fresh manager with a new connection and a reset logout flag.
     */
    private static volatile ImCoreManager instance;
    /**
     * Guards singleton creation and clearing, and poll-thread creation, so those never run at the
     * same time.
     */
    private static final Object lock = new Object();
    private AppModeListener appModeListener;
    private PollThread pollThread;
    private SIXmppAccout account;
    private SIXmppConnection connection;
    /**
     * One event shared by every login attempt: started when status 2 arrives, then filled in,
     * submitted and reset when status 1 or 0 arrives.
     */
    private StatEvent httpStats = new StatEvent("http");
    /**
     * Turned on by the first logout call and only turned back off if that logout throws; while it
     * is on, wakeupHeartBeat does nothing.
     */
    private AtomicBoolean loggingOut = new AtomicBoolean(false);
    private long offlineIndex;

    private ImCoreManager() {
        // Listeners held by the ListenerManager singleton are dropped before the new connection
        // registers its own.
        ListenerManager.getInstance().clear();

        connection = new SIXmppConnection(MyApplication.getInstance().getApplicationContext());
        connection.addConnectionListener(new SIXmppConnectionListener() {

            @Override
            public void loginStatusChanged(int status, String reason) {
                // Status 2 starts the timing; status 1 submits it with the given reason; status 0
                // submits it with an empty reason and then starts the post-login work.
                if (2 == status) {
                    httpStats.start("im_connlogin", "", "");
                } else if (1 == status) {
                    com.ralreno.analytics.StatAgent.onEvent(MyApplication.getInstance(), com.ralreno.core.util.StatEvents.IM_LOGIN, reason);
                    httpStats.setResult("", reason);
                    com.ralreno.analytics.StatAgent.submit(httpStats);
                    httpStats.reset();
                } else if (status == 0) {
                    com.ralreno.analytics.StatAgent.onEvent(MyApplication.getInstance(), com.ralreno.core.util.StatEvents.IM_LOGIN, null);
                    httpStats.setResult("", "");
                    com.ralreno.analytics.StatAgent.submit(httpStats);
                    httpStats.reset();

                    // Notifications are cleared only when message notices and third-party push are
                    // both enabled; any error is logged so that the sync below still starts.
                    try {
                        if (AppConstants.isMessageNoticeEnabled() && ThirdIMCore.enableThridPush(MyApplication.getInstance())) {
                            ((NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                        }
                    } catch (Throwable e) {
                        Log.error(e);
                    }

                    registerThirdPushListener();
                    startBackgroundSync();
                }
            }
        });
        connection.addRosterHeadUpdateListener(new SIXmppRosterHeadUpdateListener() {

            @Override
            public void rosterHeadUpdate(String memberId, String headUrl) {
                // The new head URL is not passed on; the member's head bitmap is loaded again by
                // member id.
                HeadBitmapData.getInstance().loadHeadBitmap(memberId, true, null);
            }

        });
        appModeListener = new AppModeListener() {

            @Override
            public void enterForeground() {
                // Coming to the foreground asks for a heartbeat without the immediate flag.
                wakeupHeartBeat(false);
            }

            @Override
            public void onModeChanged() {
            }

            @Override
            public void enterBackground() {
            }
        };
        // Removed again under the same key in logout.
        MyApplication.getInstance().addListener("LISTENER_AppMode", appModeListener);
        account = new SIXmppAccout();
        // The account is filled in here, and again before every login.
        resetAccount();
    }

    private void resetAccount() {
        applyAccountInfo();
        // Set after applyAccountInfo, so each login goes out with auth on.
        account.auth = true;
    }


    public static void launchMsgCenter(Context context, SIXmppMessage msg) {
        // Only opens the message centre when genMsgBody accepts the message; the extras carry the
        // content type's ordinal and the text body.
        if (OnconIMMessage.genMsgBody(msg)) {
            Intent intent = new Intent(context, ContactMsgCenterActivity2.class);
            intent.putExtra("launch", 10);
            intent.putExtra("contentType", msg.contentType.ordinal());
            intent.putExtra("content", msg.textContent);
            context.startActivity(intent);
        }
    }

    public static boolean isMsgExportSet() {
        String url = getMsgExportUrl();
        // Because getMsgExportUrl falls back to the default, this is true whenever either the
        // saved setting or the default is non-empty.
        return !TextUtils.isEmpty(url);
    }

    private void startBackgroundSync() {
        try {
            // Every step runs in order on one new thread, and a throw at any step skips all later
            // steps, including polling.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        UserSync.getInstance().syncUser(false, true);
                        ImDataManager.getInstance().checkLoginDevice();

                        // Full group member refresh when never done, or when the interval for the current network has passed
                        boolean full_refresh = false;
                        // A value of 0 always forces a full refresh. Otherwise the limit is
                        // 259,200,000 ms (3 days) on Wi-Fi and 86,400,000 ms (1 day) on mobile;
                        // for example, a refresh 2 days ago gives a full refresh on mobile but not
                        // on Wi-Fi.
                        long lastGroupMemberUpdateTime = OnconIMCore.getInstance().getFreshAllGroupMembersTime();
                        if (lastGroupMemberUpdateTime == 0) {
                            full_refresh = true;
                        } else if (new NetworkChecker(MyApplication.getInstance()).isWifi()
                                && System.currentTimeMillis() - lastGroupMemberUpdateTime >= 3 * 24 * 60 * 60 * 1000l) {
                            full_refresh = true;
                        } else if (NetworkChecker.isMobileNetwork(MyApplication.getInstance())
                                && System.currentTimeMillis() - lastGroupMemberUpdateTime >= 1 * 24 * 60 * 60 * 1000l) {
                            full_refresh = true;
                        }
                        GroupManager.getInstance().initGroupInfosFromServer(false, full_refresh);
                        ImDataManager.getInstance().syncNodisturb();
                        ImDataManager.getInstance().syncChatTop();

                        DataSync.syncAll();
                        // Polling begins with a 30,000 ms delay, and only after the data sync has
                        // returned.
                        startPolling(30000);

                        MessageHelper.afterImLogin();

                        if (AppConstants.conferenceEnabled) {
                            ConferenceUtils.getInstance().refresh(false);
                        }

                        ImDataManager.getInstance().updateSmsTemplate();
                    } catch (Throwable e) {
                        com.ralreno.core.util.Log.error(e);
                    }
                }
            }).start();
        } catch (Throwable e) {
            com.ralreno.core.util.Log.error(e);
        }
    }

    public static void clearInstance() {
        // Only the static reference is dropped; the old instance's connection and threads are not
        // touched here.
        Log.info(LOG_TAG, "clearImCore");
        synchronized (lock) {
            instance = null;
        }
    }

    public static String getMsgExportUrl() {
        // An empty saved "msg_export" setting falls back to the default export URL.
        String url = SettingsStore.getInstance(MyApplication.getInstance()).getString("msg_export");
        return TextUtils.isEmpty(url) ? AppConstants.defaultMsgExportUrl : url;
    }

    public static ImCoreManager getInstance() {
        // read once, so a clearInstance in between can't make it return null
        ImCoreManager current = instance;
        if (current == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ImCoreManager();
                }
                current = instance;
            }
        }
        return current;
    }

    public static void registerThirdPushListener() {
        // Registers only when logged in and in the main process; otherwise any listeners already
        // registered are left as they are.
        if (MessageHelper.isLoggedIn()) {
            if (MessageHelper.isMainProcess(MyApplication.getInstance())) {
                ThirdPushListener thirdPushListener = new ThirdPushListener() {

                    @Override
                    public void onThirdPushArrived(SIXmppMessage msg) {
                        // The login and process checks run again when a push arrives, because the
                        // state can change after registration.
                        if (MessageHelper.isLoggedIn()) {
                            if (MessageHelper.isMainProcess(MyApplication.getInstance())) {
                                if (AppConstants.isMessageNoticeEnabled()) {
                                    com.ralreno.core.util.Log.debug("ImCore.onThirdPushArrived.is main process wakeup im." + (
                                            msg == null ? "message is null" : "textContent:" + msg.textContent));
                                    try {
                                        //唤起im
                                        getInstance().wakeupHeartBeat(false);
                                        //声音提示
                                        MessageContent content = MessageViewFactory.create(msg);
                                        // The message is turned into a content object only to pick
                                        // the sound that is played.
                                        ImDataManager.getInstance().playSoundText(content);
                                    } catch (Exception e) {
                                        com.ralreno.core.util.Log.error(e);
                                    }
                                } else {
                                    Log.debug("ImCore.onThirdPushArrived.is main process start push");
                                    //拉起im
                                    MessageHelper.startPush();
                                }
                            } else {
                                Log.debug("ImCore.onThirdPushArrived.not main process");
                            }
                        } else {
                            Log.debug("ImCore.onThirdPushArrived.not login");
                        }
                    }

                    @Override
                    public void onThirdPushClicked(SIXmppMessage msg) {
                        try {
                            // The activity class is looked up by the name held in a string
                            // resource, so a bad name throws and is only logged.
                            String loadingClassName = MyApplication.getInstance().getString(R.string.loading_class_name);
                            Intent intent = new Intent(MyApplication.getInstance(), Class.forName(loadingClassName));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // A null message still opens the activity, only with no extras.
                            if (msg != null) {
                                MessageContent content = MessageViewFactory.create(msg);
                                if (content instanceof EmailNotificationContent) {
                                    EmailNotificationContent content_emailnotification = (EmailNotificationContent) content;
                                    // Email notification content is attached only when its body is
                                    // non-empty.
                                    if (!TextUtils.isEmpty(content_emailnotification.getBody())) {
                                        intent.putExtra("ext49Msg", content_emailnotification);
                                    }
                                } else if (content instanceof CallFailedContent) {
                                    CallFailedContent content_calledFailed = (CallFailedContent) content;
                                    intent.putExtra("SIXmppMessageId", content_calledFailed.message.id);
                                    intent.putExtra("caller", content_calledFailed.caller);
                                    intent.putExtra("confId", content_calledFailed.confId);
                                    intent.putExtra("optime", content_calledFailed.optime);
                                    intent.putExtra("meetingId", content_calledFailed.meetingId);
                                    intent.putExtra("bizId", content_calledFailed.bizId);
                                } else {
                                    // Any other content type passes the whole message under "msg".
                                    intent.putExtra("msg", msg);
                                }
                            }

                            MyApplication.getInstance().startActivity(intent);
                        } catch (Throwable e) {
                            com.ralreno.core.util.Log.error(e);
                        }
                    }
                };
                // Clearing first keeps exactly one listener from this method, however often it is
                // called.
                ThirdIMCore.mThirdPushListeners.clear();
                ThirdIMCore.addThirdPushListener(thirdPushListener);
            }
        }
    }

    public static boolean isExportUrl(String url) {
        String base_url = getMsgExportUrl();
        if (TextUtils.isEmpty(base_url)) return false;

        int pos_base = base_url.indexOf("?");
        if (pos_base >= 0) {
            base_url = base_url.substring(0, pos_base);
        } else {
            return TextUtils.equals(base_url, url);
        }

        int pos = url.indexOf("?");
        if (pos >= 0) {
            url = url.substring(0, pos);
        } else {
            // A base with a query but a candidate without one never matches.
            return false;
        }

        return TextUtils.equals(base_url, url);
    }

    public static boolean isIgnoredNumber(String on) {
        // Empty input is never ignored; any other value must equal an entry of the resource array
        // exactly.
        if (TextUtils.isEmpty(on)) return false;
        String[] numbers = MyApplication.getInstance().getResources().getStringArray(R.array.im_ignore_number);
        if (numbers == null || numbers.length <= 0) return false;
        for (String number : numbers) {
            if (number.equals(on)) return true;
        }
        return false;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static void openSearchMessages(Context context, String id, SIXmppThreadInfo.Type type) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // "${onconId}" and "{0}" become the id; "${type}" and "{1}" become "0" for GROUP and "1"
        // for any other type. For example, "…?u={0}&t={1}" with id "abc" and P2P gives
        // "…?u=abc&t=1".
        intent.putExtra("url", getMsgExportUrl().replace("${onconId}", id).replace("{0}", id).replace("${type}", type == SIXmppThreadInfo.Type.GROUP ? "0" : "1").replace("{1}", type == SIXmppThreadInfo.Type.GROUP ? "0" : "1"));
        intent.putExtra("title", context.getString(R.string.search_msgs));
        context.startActivity(intent);
    }

    public SIXmppMessage sendTextMessage(String id, String content) {
        // The id is always treated as a group, whatever kind of chat it belongs to.
        SIXmppGroupChat chat = getInstance().getGroupChatManager().createChat(id);
        return chat.sendTextMessage(content, null);
    }

    public void sendFolderZip(final Context context, final String id, final String fullPathOfZipFolder, final SIXmppThreadInfo.Type type) {
        // The progress dialog is shown only when the context is a BaseActivity, and the finally
        // block hides it on that same condition.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showProgressDialog(R.string.wait, true);
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    String parent_path = FilePaths.getTempPath();
                    FileUtil.makeDirs(parent_path);
                    // A millisecond suffix keeps names apart: a folder whose file name is "logs",
                    // zipped at millis 12345, gives "<temp>logs.12345.zip" in the temp directory.
                    final String zip_file_path = parent_path + FileUtil.getFileName(fullPathOfZipFolder) + "." + System.currentTimeMillis() + ".zip";
                    ZipUtil.zip(fullPathOfZipFolder, zip_file_path);
                    // The zip is sent on this worker thread, and the temporary file is not removed
                    // here.
                    sendFileMessage(id, zip_file_path, type);
                } catch (Throwable e) {
                    Log.error(e);
                } finally {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).hideProgressDialog();
                    }
                }
            }
        }.start();
    }

    public void refreshSettings() {
    }

    public void applyAccountInfo() {
        // These are static fields, so they apply to every SIXmppAccout, not only this account.
        SIXmppAccout.domain = SmsTemplateRequest.imDomain;
        SIXmppAccout.conferenceDomain = SmsTemplateRequest.confDomain;
        Log.info("ImCore", "setAccoutInfo:" + AccountInfo.getInstance().getAccountName());
        account.setAccoutInfo(AccountInfo.getInstance().getAccountName(), AccountInfo.getInstance().getAccountCode(), ImMessageHelper.getResource(MyApplication.getInstance()));
        refreshSettings();
    }


    public void wakeupHeartBeatNow() {
        wakeupHeartBeat(true);
    }

    public void wakeupHeartBeat(boolean now) {
        // Uses the current singleton's connection and account, so only this instance's flag
        // decides whether the heartbeat is sent.
        if (!loggingOut.get())
            getInstance().getConnection().wakeupHeartBeat(getInstance().getAccount(), now);
    }

    public void addReceivedMessage(String from, String content, SIXmppMessage.SourceType sourceType, long time, SIXmppMessage.ContentType contentType) {
        // Messages added this way always carry new-message flag "1", unless the chat is open.
        saveIncomingMessage(from, content, sourceType, time, contentType, "1");
    }

    public void saveIncomingMessage(String from, String content, SIXmppMessage.SourceType sourceType, long time, SIXmppMessage.ContentType contentType, String newMsgFlag) {
        SIXmppMessage msg = new SIXmppMessage();
        msg.device = SIXmppMessage.Device.DEVICE_ANDROID;
        msg.to = AccountInfo.getInstance().getOnconId();
        // Each stored message gets a fresh random id, so saving the same content twice gives two
        // separate history entries.
        msg.id = UUID.randomUUID().toString();
        msg.sourceType = sourceType;
        msg.status = SIXmppMessage.SendStatus.STATUS_ARRIVED;
        msg.time = time;
        msg.from = from;
        msg.contentType = contentType;
        msg.textContent = content;

        // The new-message flag is left unset while a chat with the sender is open.
        if (!ChatStateManager.getInstance().isChatOpen(from)) {
            msg.newMsgFlag = newMsgFlag;
        }
        (new SIXmppHistoryManager(
                MyApplication.getInstance().getApplicationContext(),
                AccountInfo.getInstance().getOnconId())).addMessage(from, from, msg, SIXmppThreadInfo.Type.P2P);
        // Listeners are told only after the message has been written to P2P history under the
        // sender's id.
        List<SIXmppReceiveMessageListener> listeners = getInstance().getConnection().getReceiveMessageListener();
        if (listeners != null && listeners.size() > 0) {
            for (SIXmppReceiveMessageListener listener : listeners) {
                listener.receiveMessage(from, msg);
            }
        }
    }

    public void stopBackgroundSync() {
        // Does nothing when there is no thread or it has already ended. The field is cleared in
        // finally even if the interrupt throws, so startPolling can make a new thread.
        if (pollThread != null && pollThread.getState() != Thread.State.TERMINATED) {
            try {
                pollThread.setStopped(true);
                pollThread.interrupt();
            } catch (Throwable e) {
                Log.error(e);
            } finally {
                pollThread = null;
            }
        }
    }

    public void startPolling(final long delay) {
        // The check is made a second time under the lock, so two callers can't both start a
        // thread; a live thread makes the new delay be ignored.
        if (pollThread == null || pollThread.getState() == Thread.State.TERMINATED) {
            synchronized (lock) {
                if (pollThread == null || pollThread.getState() == Thread.State.TERMINATED) {
                    pollThread = new PollThread(pollListener, delay);
                    pollThread.start();
                    Log.debug(pollThread.toString());
                }
            }
        }
    }

    /**
     * Sends again, under their own ids, this account's messages that could not go out while it
     * was offline (stored as ERROR).
     */
    public void resendOfflineMessages() {
        for (SIXmppMessage msg : IMDataDB.getInstance().queryUnsentMessages()) {
            if (ImDataManager.getInstance().isGroupThread(msg.to)) {
                getGroupChatManager().createChat(msg.to).resend(msg);
            } else {
                getChatManager().createChat(msg.to).resend(msg);
            }
        }
    }

    /** The place in the server's batch of offline messages; 0 once the batch has ended. */
    public void setOfflineIndex(long index) {
        offlineIndex = index;
    }

    public SIXmppAccout getAccount() {
        return account;
    }

    public SIXmppChatManager getChatManager() {
        return connection.getChatManager();
    }

    public SIXmppConnection getConnection() {
        return connection;
    }

    public SIXmppGroupChatManager getGroupChatManager() {
        return connection.getGroupChatManager();
    }

    public void login() {
        // Account details are read again on every login, so changed credentials take effect
        // without rebuilding the manager.
        resetAccount();
        connection.login(account);
    }

    public void loginWithListener(IMLoginListener listener) {
        resetAccount();
        connection.login(account, listener);
    }

    public void logout(boolean deleteMessageHistory, boolean sync) {
        // Only the first caller runs the logout; later calls return at once while the flag stays
        // on.
        if (loggingOut.compareAndSet(false, true)) {
            try {
                ChatStateManager.getInstance().reset();
                ImDataManager.getInstance().clearAll();
                ImCache.getInstance().clear();
                // Local state is cleared before the connection logs out, so the in-memory data is
                // gone even if this call throws.
                connection.logout(deleteMessageHistory, sync);
                if (appModeListener != null)
                    MyApplication.getInstance().removeListener("LISTENER_AppMode", appModeListener);
            } catch (Throwable e) {
                // Turning the flag off lets a later call try the logout again.
                loggingOut.set(false);
                com.ralreno.core.util.Log.error(e);
            }
        }
    }

    public void queryChatroomMembers(final String groupId) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The group info is read from ImDataManager on the worker thread, at the time
                    // the query runs.
                    GroupManager.chatroom_members_query2(ImDataManager.getInstance().getGroupInfo(groupId));
                } catch (Exception e) {
                    Log.error(e);
                }
            }
        }.start();
    }

    public SIXmppMessage sendFileMessage(String id, String filePath, SIXmppThreadInfo.Type type) {
        // BATCH goes through OnconIMCore and GROUP through the group chat manager; any other type
        // goes through the one-to-one chat manager. Null is returned when chat creation gives
        // null.
        if (SIXmppThreadInfo.Type.BATCH == type) {
            return OnconIMCore.getInstance().sendFileMessage(id, filePath, SIXmppThreadInfo.Type.BATCH);
        } else if (SIXmppThreadInfo.Type.GROUP == type) {
            SIXmppGroupChat chat = getInstance().getGroupChatManager().createChat(id);
            if (chat != null)
                return chat.sendFileMessage(filePath);
        } else {
            SIXmppChat chat = getInstance().getChatManager().createChat(id);
            if (chat != null)
                return chat.sendFileMessage(filePath);
        }
        return null;
    }

    public SIXmppMessage sendLiveShareMessage(String id, String content) {
        // A group session with an empty member list is registered under the id when none exists
        // yet, before the message is sent and saved.
        ChatSession session = ImDataManager.getInstance().getThreadMap().get(id);
        if (session == null) {
            session = new ChatSession(id, id, new ArrayList<>(), ChatSession.ChatType.GROUP);
            ImDataManager.getInstance().addThread(id, session);
        }

        SIXmppGroupChat chat = getInstance().getGroupChatManager().createChat(id);
        SIXmppMessage msg = chat.sendLiveShareMessage(content);
        ImDataManager.getInstance().saveMessage(id, msg);
        return msg;
    }

    /**
     * Read only when startPolling creates a thread, so a value set later reaches only the threads
     * created after that. Each polled event names a kind of data that changed on the backend, and
     * those kinds are synced again.
     */
    public PollThread.Listener pollListener = new PollThread.Listener() {
        @Override
        public void onEvents(JSONArray events) {
            String[] kinds = new String[events.length()];
            for (int i = 0; i < kinds.length; i++) {
                kinds[i] = events.optString(i);
            }
            DataSync.sync(kinds);
        }
    };
}
