/*
 * Keeps the in-memory IM state as one lazily created instance: conversation sessions keyed by peer
 * or group id, a group-info cache, group data items, and do-not-disturb and pin settings. The
 * constructor loads that state from the local database, then registers listeners for incoming
 * messages, send receipts, group changes, intercom, lucky packets, contact sync and conferences.
 * Incoming messages are routed by content type: some are saved into a session and notified, some
 * only saved, and some handed to other helpers without being stored. Changes reach the UI through
 * the registered data-change, message, message-status, group-data and chat-operation listeners.
 * clearAll unregisters everything and drops the instance, so the next getInstance builds a fresh
 * manager.
 */
package com.ralreno.oncon.app.im.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.ralreno.analytics.AnalyticsHelper;
import com.ralreno.analytics.LogModule;
import com.ralreno.analytics.UploadCallback;
import com.ralreno.core.util.AppConstants;
import com.ralreno.core.util.CacheUtils;
import com.ralreno.core.util.DateUtils;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.FileUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.core.util.TimePeriodUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.AccountIllegalActivity;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.friendcircle.FriendCircleHelper;
import com.ralreno.oncon.activity.friendcircle.FriendCirclePost;
import com.ralreno.oncon.api.ChatNodisturb;
import com.ralreno.oncon.api.ChatTop;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.api.SIXmppHistoryManager;
import com.ralreno.oncon.api.SIXmppIntercomManageListener;
import com.ralreno.oncon.api.SIXmppLuckyPacketListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ChatSettingManager;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;
import com.ralreno.oncon.api.core.im.message.LuckyPackeDisburseMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeEnterAccountMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeOvertimeMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;
import com.ralreno.oncon.api.util.TimeUtils;
import com.ralreno.oncon.app.conf.ConferenceCall;
import com.ralreno.oncon.app.conf.ConferenceListener;
import com.ralreno.oncon.app.conf.ConferenceMember;
import com.ralreno.oncon.app.conf.ConferenceUtils;
import com.ralreno.oncon.app.im.group.GroupDataItem;
import com.ralreno.oncon.app.im.group.announce.AnnouncementData;
import com.ralreno.oncon.app.im.group.announce.AnnouncementHelper;
import com.ralreno.oncon.app.im.ui.ChatTextHelper;
import com.ralreno.oncon.app.im.ui.IMIntercomActivity;
import com.ralreno.oncon.app.im.util.ImMessageHelper;
import com.ralreno.oncon.app.im.util.MessageTimeComparator;
import com.ralreno.oncon.app.im.util.SoundPlayer;
import com.ralreno.oncon.app.luckypacket.LuckyPacketManager;
import com.ralreno.oncon.app.personappcenter.PersonAppCenterHelper;
import com.ralreno.oncon.app.sip.ui.ContactChecker;
import com.ralreno.oncon.app.sip.util.SipCallHelper;
import com.ralreno.oncon.app.team.TeamManager;
import com.ralreno.oncon.application.MessageHelper;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.barcode.core.BarcodeChecker;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.ChangeImMoreFuncHelper;
import com.ralreno.oncon.controller.ContactNameResolver;
import com.ralreno.oncon.controller.ContactsChangeHelper;
import com.ralreno.oncon.controller.OrderAppHelper;
import com.ralreno.oncon.controller.PublicAccountController;
import com.ralreno.oncon.controller.SkinHelper;
import com.ralreno.oncon.controller.TeamHelper;
import com.ralreno.oncon.controller.TeamSessionHelper;
import com.ralreno.oncon.controller.WebAppHelper;
import com.ralreno.oncon.data.AccountIllegalData;
import com.ralreno.oncon.data.LoginDevInfo;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.data.QueryLoginStateData;
import com.ralreno.oncon.data.ResponseMessage;
import com.ralreno.oncon.data.SMSTemplateData;
import com.ralreno.oncon.data.TlvBean;
import com.ralreno.oncon.widget.PasswordDialog;
import com.ralreno.oncon.widget.PopupDialog;
import com.ralreno.onloc.busi.BusiDealService;
import com.ralreno.onloc.busi.LogDealService;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.preferences.PreferencesMan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.linphone.core.Call;

import unnamed.AccountIllegalContent;
import unnamed.AccountInfo;
import unnamed.ApiResult;
import unnamed.ConfAcceptContent;
import unnamed.ContentWithCount;
import unnamed.EnterContactsListener;
import unnamed.GroupDataManager;
import unnamed.JsonUtils;
import unnamed.LoginStateRequest;
import unnamed.LuckyPacketCoupon;
import unnamed.MessageContent;
import unnamed.MessageViewFactory;
import unnamed.PopupContent;
import unnamed.PublicAccountSyncListener;
import unnamed.SmsTemplateRequest;
import unnamed.SoundTextContent;
import unnamed.SyncManager;
import unnamed.SystemLogger;
import unnamed.WebViewListener;

/**
 * Only getInstance creates this object, and the constructor has side effects. It reads the
 * database, builds the history manager for the current user id, and registers listeners with the
 * IM connection, so creating it also starts message handling.
 */
public class ImDataManager {

    /**
     * Sessions keyed by peer username or group id. It is read and written from listener callbacks
     * and from the background threads started by loadFromDb and reloadThreads, hence the
     * concurrent map.
     */
    private ConcurrentHashMap<String, ChatSession> threadMap = null;

    private SIXmppHistoryManager historyManager = null; // 消息记录管理者

    /**
     * Filled from the database at load, lazily by getGroupInfo and directly by addGroupInfo. The
     * receive path also checks it to decide whether a kick notice for a group is still kept.
     */
    public ConcurrentHashMap<String, GroupChatInfo> groupInfoMap = null; // 群组信息列表

    /**
     * Keys come from ChatNodisturb.genKey4Map(id, type). The global setting uses the key built for
     * Type.ALL, which getNodisturb reads.
     */
    private ConcurrentHashMap<String, ChatNodisturb> nodisturbMap = null;// 全局免打扰列表
    /**
     * Keyed by the relChatId of each ChatTop, as written by setTop and loaded from
     * ChatSettingManager; isTop looks it up by user id.
     */
    private ConcurrentHashMap<String, ChatTop> chatTopMap = null;// 全局置顶
    private SIXmppReceiveMessageListener receiveListener = null; // 收信监听器
    private SIXmppSendMessageListener sendListener = null; // 发信监听器
    private SIXmppLuckyPacketListener luckyPacketListener = null; // 红包监听器
    private SIXmppGroupManagerListener groupManagerListener = null; // 群组变化监听器
    private SIXmppIntercomManageListener intercomListener = null; // 对讲变化监听器
    private EnterContactsListener syncContactsListener = null; // 同步通讯录监听器
    private PasswordDialog dialog = null;
    /**
     * Group data items by groupId. loadFromDb seeds it, and updateGroupData replaces it as a whole
     * before passing it to GroupDataListener instances.
     */
    public ConcurrentHashMap<String, GroupDataItem> groupMap = null;
    private GroupDataManager groupDataManager = null;

    /**
     * The single live manager. clearAll sets it back to null, so a later getInstance runs the
     * constructor again.
     */
    private static ImDataManager instance = null;
    /**
     * Shared monitor for creating the instance and each lazily built helper and listener list.
     */
    private static final Object lock = new Object();

    /**
     * Created on first add, remove or get without the lock. Notification loops iterate a copy, so
     * a listener may add or remove listeners while being called.
     */
    private List<DataChangeListener> dataChangeListeners; // 数据更新监听器列表
    private List<ChatOperationListener> chatListeners; // 聊天操作监听器列表
    private List<MessageStatusListener> messageStatusListeners; // 发送消息监听器列表
    private List<MessageListener> messageListeners;
    private List<GroupDataListener> groupDataListeners; // 群数据变更监听器列表
    private ContactNameResolver nameResolver;
    private LuckyPacketManager luckyPacketManager;
    private AccountController messageController;
    private SoundPlayer player;
    private PublicAccountController publicAccountController;
    private ContactChecker sipUi;
    private ConferenceListener conferenceListener;
    /**
     * 处理广播的参数
     */
    private String notifyText, broadcastContent, busiValue;
    /**
     * Created on the first repealMessage call. A no-argument Handler binds to the calling thread's
     * looper, so that first call must come from a thread that has one, such as the UI thread.
     */
    Handler delayHandler;
    /**
     * The player's completion callback sets this back to false.
     */
    private AtomicBoolean playing = new AtomicBoolean(false);

    /**
     * Builds every container before loadFromDb fills them, then registers all listeners, so no
     * callback can arrive before the maps exist.
     */
    private ImDataManager() {
        Log.info("ImData", "ImData() start");
        // 初始化IM核心
        ImCoreManager.getInstance();
        nameResolver = ContactNameResolver.getInstance(MyApplication.getInstance());
        // 线程容器
        threadMap = new ConcurrentHashMap<String, ChatSession>();
        // 历史消息管理者
        historyManager = new SIXmppHistoryManager(MyApplication.getInstance().getApplicationContext(), AccountInfo.getInstance().getUserId());
        // 群组信息容器
        groupInfoMap = new ConcurrentHashMap<String, GroupChatInfo>();
        groupMap = new ConcurrentHashMap<String, GroupDataItem>();
        nodisturbMap = new ConcurrentHashMap<String, ChatNodisturb>();
        chatTopMap = new ConcurrentHashMap<String, ChatTop>();
        // 以下初始化基础信息
        loadFromDb();

        // 初始化播放
        player = new SoundPlayer();
        // Clears the playing flag whenever a clip finishes, so the flag follows whether playback
        // is active.
        player.onCompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                playing.set(false);
            }
        };
        // 启动文字转语音播放线程
        if (AppConstants.soundTextEnabled) {
            soundTextPlayer = new ImSoundPlayThread();
            soundTextPlayer.start();
        }
        // 初始化消息缓存
        chatHistoryCache = new ChatHistoryCache();

        // 收信处理
        receiveListener = new SIXmppReceiveMessageListener() {

            @Override
            public void receiveMessage(String from, SIXmppMessage message) {
                // Stays null when the text is empty. Only the system branch tests it for null
                // before use.
                HashMap<String, String> msgData = null;
                if (!TextUtils.isEmpty(message.textContent)) {
                    msgData = OnconIMMessage.parseExtMsg(message.textContent);
                }
                if (SIXmppMessage.ContentType.TYPE_SYSTEM == message.contentType) {//消息类型为系统消息
                    // Text that begins with the fixed chatroom prefix. Notify-only chatroom
                    // messages are shown through ImNotifier without being stored. Other messages
                    // are stored unless they carry opt=kick for a group that is no longer cached.
                    if (message.textContent.startsWith("m1_chatroom_msg@@@ralreno-oncon@@@v1.0")) {
                        if (ImMessageHelper.isChatroomNotify(message)) {
                            ImNotifier.getInstance().notifyInfo(ImMessageHelper.createChatroomNotifyInfo(message, nameResolver));
                        } else if (message.textContent.indexOf("opt=kick") <= -1 || groupInfoMap.containsKey(from)) {
                            // 被踢出时只处理仍在缓存中的群
                            saveMessage(from, message);
                        }
                    } else if (msgData != null && "15".equals(msgData.get("type")) && "1".equals(msgData.get("subtype"))) {
                        saveMessage(from, message);
                    } else if (msgData != null && "15".equals(msgData.get("type")) && "2".equals(msgData.get("subtype"))) {
                        ImNotifier.getInstance().notifyInfo(ImMessageHelper.createGroupNotifyInfo(message, nameResolver));
                    } else if (msgData != null && "15".equals(msgData.get("type")) && "3".equals(msgData.get("subtype"))) {
                        saveMessage(from, message);
                    } else {
                        saveMessage(from, message);
                        notifyNewMessage(from, message);
                    }
                } else if (SIXmppMessage.ContentType.TYPE_PUBLICACCOUNT_SYS_NOTI == message.contentType) {//公众号相关数据同步
                    // Public-account sync notices update subscriptions and are never stored as
                    // chat messages.
                    handlePublicAccountSync(message);
                } else if (SIXmppMessage.ContentType.TYPE_APP_NOTI == message.contentType) {
                    handleBroadcast(from, message);
                } else if (SIXmppMessage.ContentType.TYPE_APP_MSG == message.contentType) {
                } else if (MyApplication.getInstance().getString(R.string.sip_msg_info).equals(message.textContent)) {
                    saveMessage(from, message);
                } else if (SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END == message.contentType) {
                    // Every live start/end message is logged, but only subType 1 or 2 (note the
                    // key's casing) is stored and notified.
                    handleSystemLog(msgData);
                    if ("1".equals(msgData.get("subType")) || "2".equals(msgData.get("subType"))) { // 开始和结束
                        saveMessage(from, message);
                        notifyNewMessage(from, message);
                    }

                } else if (SIXmppMessage.ContentType.TYPE_LIVE_OP == message.contentType || SIXmppMessage.ContentType.TYPE_LIVE_67 == message.contentType) {
                    handleSystemLog(msgData);
                } else if (message.from.equals(AccountInfo.getInstance().getUsername())) { // 自己发出去的消息
                    boolean isSave = true;
                    if (SIXmppMessage.ContentType.TYPE_179 == message.contentType) {
                        ConfAcceptContent content = (ConfAcceptContent) MessageViewFactory.create(message);
                        // A TYPE_179 message whose call status is the conference-accept value is
                        // not stored. ConferenceUtils still receives it either way.
                        isSave = !SIXmppMessage.CallStatus_conf_Accept.equals(content.callStatus);
                        ConferenceUtils.getInstance().onConfAcceptMessage(message);
                    }
                    // 保存消息
                    if (isSave) {
                        saveMessage(from, message);
                    }
                } else {
                    // isSave and needHandle begin true. The typed branches below hand the message
                    // to other helpers without storing it, and only the final else uses the two
                    // flags to store and notify.
                    boolean isSave = true;
                    boolean needHandle = true;
                    // 朋友圈
                    if (SIXmppMessage.ContentType.TYPE_FRIENDCIRCLE_NOTI == message.contentType) {
                        // Posts with blank text are skipped; otherwise a post object is built,
                        // persisted and passed to FriendCircleHelper.
                        if (!BarcodeChecker.isBlank(message.textContent)) {
                            FriendCircleHelper.onPostNotify(createPostItem(message));
                        }
                    } else if (SIXmppMessage.ContentType.TYPE_TEAM == message.contentType) {
                        handleTeamMessage(message, msgData);
                    } else if (SIXmppMessage.ContentType.TYPE_ORDER_APP == message.contentType) {
                        OrderAppHelper.refresh();
                        PersonAppCenterHelper.refresh();
                    } else if (SIXmppMessage.ContentType.TYPE_CHANGE_ENTER_CONTACT == message.contentType) {
                        ContactsChangeHelper.refresh();
                    } else if (SIXmppMessage.ContentType.TYPE_CHANGE_SKIN == message.contentType) {
                        SkinHelper.refresh(true);
                    } else if (SIXmppMessage.ContentType.TYPE_CHANGE_WEBAPP == message.contentType) {
                        WebAppHelper.refresh(true);
                    } else if (SIXmppMessage.ContentType.TYPE_CHANGE_IMMOREFUNC == message.contentType) {
                        ChangeImMoreFuncHelper.refresh(true);
                    } else if (SIXmppMessage.ContentType.TYPE_CONFERENCE == message.contentType || SIXmppMessage.ContentType.TYPE_CONFMNG == message.contentType) {
                    } else if (SIXmppMessage.ContentType.TYPE_REPEAL == message.contentType) {
                        // markRepealed looks up the session for the sender and marks it, then
                        // refreshes listeners and clears notifications.
                        markRepealed(from, message.id);
                    } else if (SIXmppMessage.ContentType.TYPE_CONF_LIVE == message.contentType) {
                        ConferenceUtils.getInstance().onConfLiveMessage(message.id, msgData);
                    } else if (SIXmppMessage.ContentType.TYPE_CONF_66 == message.contentType) {
                        ConferenceUtils.getInstance().onConf66Message(msgData);
                    } else if (SIXmppMessage.ContentType.TYPE_LOGIN == message.contentType) {
                        handleLoginNotice(msgData);
                    } else if (SIXmppMessage.ContentType.TYPE_LOGOUT == message.contentType) {
                        handleOtherLogin(msgData);
                    } else if (SIXmppMessage.ContentType.TYPE_VIDEO_CONF == message.contentType) {
                        // The video-conference message is stored only when opt is "0", and
                        // notified only when its newMsgFlag is also "1". ConferenceUtils receives
                        // every video-conference message whatever opt is.
                        String opt = msgData.get("opt");
                        if ("0".equals(opt)) {
                            saveMessage(from, message);
                            if ("1".equals(message.newMsgFlag)) {
                                notifyNewMessage(from, message);
                            }
                        }
                        ConferenceUtils.getInstance().onVideoConfMessage(msgData);
                    } else if (SIXmppMessage.ContentType.TYPE_CONF_64 == message.contentType) {
                        ConferenceUtils.getInstance().onConf64Message(msgData);
                    } else if (SIXmppMessage.ContentType.TYPE_70 == message.contentType) {
                        // rType "1" goes to the file-share handler and rType "2" to the interest
                        // handler; other values are ignored.
                        String rType = msgData.get("rType");
                        if ("1".equals(rType)) {
                            AnalyticsHelper.handleFileShare(msgData);
                        } else if ("2".equals(rType)) {
                            AnalyticsHelper.handleInterest(MyApplication.getInstance(), msgData);
                        }
                    } else if (SIXmppMessage.ContentType.TYPE_71 == message.contentType) {
                        ConferenceUtils.getInstance().onType71Message(msgData);
                    } else if (SIXmppMessage.ContentType.TYPE_175 == message.contentType) {
                        ConferenceUtils.getInstance().onType175Message(message.deTextContent);
                    } else if (SIXmppMessage.ContentType.TYPE_178 == message.contentType) {
                        ConferenceUtils.getInstance().onType178Message(MessageViewFactory.create(message));
                    } else if (SIXmppMessage.ContentType.TYPE_41 == message.contentType) {
                        // 密码修改
                        handlePasswordChange(msgData);
                    } else if (SIXmppMessage.ContentType.Type_174 == message.contentType) { // 账号异常
                        AccountIllegalContent content = (AccountIllegalContent) MessageViewFactory.create(message);
                        handleAccountIllegal(content);
                    } else {
                        // Generic path: the content object from MessageViewFactory decides the
                        // flags. Popup content is handled before the save and notify checks.
                        MessageContent msgContent = MessageViewFactory.create(message);
                        if (SIXmppMessage.ContentType.TYPE_POPUP == message.contentType) {
                            ((PopupContent) msgContent).handlePopup();
                        }
                        if (SIXmppMessage.ContentType.TYPE_179 == message.contentType) {
                            ConfAcceptContent content = (ConfAcceptContent) msgContent;
                            // A conference-accept TYPE_179 is neither stored nor notified. Any
                            // other call status is both stored and notified.
                            isSave = !SIXmppMessage.CallStatus_conf_Accept.equals(content.callStatus);
                            needHandle = isSave;
                            ConferenceUtils.getInstance().onConfAcceptMessage(message);
                        } else if (SIXmppMessage.ContentType.TYPE_SIP_CALL == message.contentType && "0".equals(message.newMsgFlag)) {
                            needHandle = false;
                        } else if (SIXmppMessage.ContentType.TYPE_180 == message.contentType && SIXmppMessage.NewMsgFlag_N.equals(message.newMsgFlag)) {
                            needHandle = false;
                        } else if (SIXmppMessage.ContentType.Type_206 == message.contentType && !TextUtils.isEmpty(message.replaceMsgId)) {
                            needHandle = false;
                        } else if (SIXmppMessage.ContentType.Type_213 == message.contentType) {
                            // Type_213 notifies only while its count is at most 1. For example,
                            // count 1 is stored and notified, while count 3 is stored silently.
                            needHandle = ((ContentWithCount) msgContent).count <= 1;
                        } else {
                            // Text-to-speech playback happens only for content types that reach
                            // this final else, and only when the content reports itself playable.
                            if (msgContent instanceof SoundTextContent && ((SoundTextContent) msgContent).isPlayable()) {
                                getInstance().playSoundText(msgContent);
                            }
                        }
                        // 保存消息
                        if (isSave) {
                            saveMessage(from, message);
                        }
                        if (needHandle) {
                            notifyNewMessage(from, message);
                        }
                    }
                }
                // 判断是否最后一条离线消息
                checkLastOffline(message);
            }


            @Override
            public void viewMessage(String from, ArrayList<SIXmppMessage> messages) {
                ImNotifier.getInstance().clearNotification(from);
                notifyDataChanged();
                Intent receiverIntent = new Intent("ONCON_IM_RECVNEWMSG");
                MessageHelper.sendBroadcast(MyApplication.getInstance(), receiverIntent);
            }
        };
        ImCoreManager.getInstance().getConnection().addReceivedMessageListener(receiveListener);
        // 发信回执
        sendListener = new SIXmppSendMessageListener() {
            @Override
            public void statusChanged(SIXmppMessage message, String statusName, String statusInfo) {
                String user = message.to;
                if (SIXmppMessage.ContentType.TYPE_REPEAL == message.contentType) {
                    handleRepealStatus(message);
                } else if (threadMap.containsKey(user)) {
                    List<SIXmppMessage> messages = threadMap.get(user).getMessages();
                    for (int i = 0; i < messages.size(); i++) {
                        SIXmppMessage msg = messages.get(i);
                        if (msg != null && msg.id != null && msg.id.equals(message.id)) {
                            messages.set(i, message);
                            break;
                        }
                    }
                }
            }

            @Override
            public void statusChanged(List<SIXmppMessage> msgs) {
                if (null != msgs && msgs.size() > 0) {
                    SIXmppMessage message = msgs.get(msgs.size() - 1);
                    String user = message.to;
                    if (threadMap.containsKey(user)) {
                        List<SIXmppMessage> messages = threadMap.get(user).getMessages();
                        if (messages != null && messages.size() > 0) {
                            SIXmppMessage msg = messages.get(messages.size() - 1);
                            // Comparing ordinals is the same as comparing the enum constants. The
                            // last test avoids a refresh when the status has not changed.
                            if (message.id.equals(msg.id) && (msg.status.ordinal() == SIXmppMessage.SendStatus.STATUS_DRAFT.ordinal() || msg.status.ordinal() == SIXmppMessage.SendStatus.STATUS_ERROR.ordinal()) && message.status.ordinal() != msg.status.ordinal()) {
                                msg.status = message.status;

                                notifyDataChanged();
                            }
                        }
                    }
                }
            }
        };
        ImCoreManager.getInstance().getConnection().addSendMessageListener(sendListener);
        // 群组管理
        groupManagerListener = new SIXmppGroupManagerListener() {
            @Override
            public void leaveGroup(String groupid, String reason) {
                SIXmppGroupInfo group = getGroupInfo(groupid);
                if (group != null && TextUtils.isEmpty(reason)) {
                    String name = group.name;
                }

                removeGroupInfo(groupid);
                removeThread(groupid);
                ImNotifier.getInstance().cancelNotification(groupid);
            }

            @Override
            public void updRoleType(String groupId, String member, SIXmppGroupInfo.RoleType roleType) {
                GroupChatInfo group = getGroupInfo(groupId);
                if (group != null) {
                    if (SIXmppGroupInfo.RoleType.TYPE_OWNER.ordinal() == roleType.ordinal()) {
                        if (!group.isOwner(member)) {
                            group.addOwner(member);
                        }
                        group.removeMemberOnly(member);
                    } else if (SIXmppGroupInfo.RoleType.TYPE_MEMBER.ordinal() == roleType.ordinal()) {
                        if (!group.members.contains(member)) {
                            group.addMemberOnly(member);
                        }
                        group.removeOwner(member);
                    }
                }
            }

            @Override
            public void updMemberNickname(String groupId, String member, String memberNickname) {
                SIXmppGroupInfo localGroup = historyManager.getGroupById(groupId);
                if (null != localGroup) {
                    GroupChatInfo group = getGroupInfo(groupId);
                    if (group != null) {
                        synchronized (group) {
                            group.getMembers(member).memberNickname = memberNickname;
                        }
                    }
                }
            }

            @Override
            public void updGroupName(String groupId, String groupName) {
                final SIXmppGroupInfo localGroup = getGroupInfo(groupId);
                if (null != localGroup) {
                    localGroup.name = groupName;
                }
            }

            @Override
            public void removeMember(String groupId, String from) {
                GroupChatInfo group = getGroupInfo(groupId);
                if (group != null) {
                    group.removeMember(from);
                }
            }

            @Override
            public void queryMember(String groupId) {
                SIXmppGroupInfo localGroup = historyManager.getGroupById(groupId);
                if (null != localGroup) {
                    GroupChatInfo group = getGroupInfo(groupId);
                    if (group != null) {
                        synchronized (group) {
                            group.owners.clear();
                            group.owners.addAll(localGroup.owners);
                            group.ownersO.clear();
                            group.ownersO.addAll(localGroup.ownersO);
                            group.members.clear();
                            group.members.addAll(localGroup.members);
                            group.membersO.clear();
                            group.membersO.addAll(localGroup.membersO);
                            group.thdappid = localGroup.thdappid;
                            group.thdroomid = localGroup.thdroomid;
                            group.dep_id = localGroup.dep_id;
                            group.wspace_url = localGroup.wspace_url;
                            group.mspace_url = localGroup.mspace_url;
                            group.wspaceUrl = localGroup.wspaceUrl;
                            group.mspaceUrl = localGroup.mspaceUrl;
                            group.name = localGroup.name;
                            group.roomtype = localGroup.roomtype;
                            group.biztype = localGroup.biztype;
                            group.bizcode = localGroup.bizcode;
                            group.enterCode = localGroup.enterCode;
                        }

                    }
                }
            }

            @Override
            public void queryAllGroups() {
                getGroupDataManager().queryAllGroups();
            }

            @Override
            public void joinNewGroup(SIXmppGroupInfo group) {
                GroupChatInfo groupChatInfo = new GroupChatInfo(group);
                addGroupInfo(groupChatInfo);
                // 类型转换
                updateThreadType(group.groupid, ChatSession.ChatType.P2P, ChatSession.ChatType.GROUP);
            }

            @Override
            public void joinMember(String groupId, ArrayList<String> newMembers) {
                SIXmppGroupInfo group = getGroupInfo(groupId);
                if (group != null && null != newMembers && newMembers.size() > 0) {
                    for (String member : newMembers) {
                        group.addMember(member);
                    }
                }
            }
        };
        ImCoreManager.getInstance().getGroupChatManager().addGroupManagerListener(groupManagerListener);
        intercomListener = new SIXmppIntercomManageListener() {
            @Override
            public void updIntercomMems(SIXmppThreadInfo threadInfo) {
                ChatSession session = threadMap.get(threadInfo.username);

                if (session == null) {
                    session = new ChatSession(threadInfo.username, threadInfo.nickname, new ArrayList<SIXmppMessage>(),
                            threadInfo.type == SIXmppThreadInfo.Type.P2P ? ChatSession.ChatType.P2P : ChatSession.ChatType.GROUP);
                    addThread(threadInfo.username, session);
                }
                if (ChatSession.ChatType.P2P == session.getChatType()) {
                    session.setDisplayName(nameResolver.getDisplayName(threadInfo.username));
                } else {
                    session.setDisplayName(getGroupInfo(session.getUserId()) != null ? getGroupInfo(session.getUserId()).getShowName() : "");
                }
                session.setUnreadCount(threadInfo.intercomCount);
                session.getMemberIds().clear();
                session.getMemberIds().addAll(threadInfo.intercomMembers);
                // During an active SIP call, the remote username is taken from the from-address
                // for incoming calls and the to-address for outgoing ones.
                if (SipCallHelper.getCore().getCurrentCall() != null) {
                    String toUserName;
                    if (Call.Dir.Incoming.toString().equals(SipCallHelper.getCore().getCurrentCall().getCallLog().getDir().toString())) {
                        toUserName = SipCallHelper.getCore().getCurrentCall().getCallLog().getFromAddress().getUsername();
                    } else {
                        toUserName = SipCallHelper.getCore().getCurrentCall().getCallLog().getToAddress().getUsername();
                    }
                    // 正在对讲通话时提示
                    if (toUserName.startsWith("1*") && toUserName.indexOf(threadInfo.username) >= 0) {
                        Intent intent = new Intent(MyApplication.getInstance(), IMIntercomActivity.class);
                        intent.putExtra("number", session.getUserId());
                        intent.putExtra("name", session.getDisplayName());
                        intent.putExtra("type", "INTERCOM");
                        intent.putExtra("numType", session.getChatType().toString());
                        getSipUi().showNotification(session.getDisplayName(), MyApplication.getInstance().getString(R.string.im_intercom_incall, "" + session.getUnreadCount()), 1002, intent);
                    }
                }
            }

            @Override
            public void newIntercom(SIXmppThreadInfo threadInfo, SIXmppMessage mes) {
                // Saving first ensures the session exists, because saveMessage creates missing
                // sessions before the lookup on the next line.
                saveMessage(threadInfo.username, mes);
                ChatSession session = threadMap.get(threadInfo.username);
                if (ChatSession.ChatType.P2P == session.getChatType()) {
                    session.setDisplayName(nameResolver.getDisplayName(threadInfo.username));
                } else {
                    session.setDisplayName(getGroupInfo(session.getUserId()) != null ? getGroupInfo(session.getUserId()).getShowName() : "");
                }
                session.setUnreadCount(threadInfo.intercomCount);
                session.getMemberIds().clear();
                session.getMemberIds().addAll(threadInfo.intercomMembers);
                if (SipCallHelper.getCore().getCurrentCall() != null) {
                    String toUserName;
                    if (Call.Dir.Incoming.toString().equals(SipCallHelper.getCore().getCurrentCall().getCallLog().getDir().toString())) {
                        toUserName = SipCallHelper.getCore().getCurrentCall().getCallLog().getFromAddress().getUsername();
                    } else {
                        toUserName = SipCallHelper.getCore().getCurrentCall().getCallLog().getToAddress().getUsername();
                    }
                    // With a "1*" call that matches this thread, the fixed id 1002 notification is
                    // shown. For a non-matching call, or no call at all, the intercom message goes
                    // through the normal ImNotifier path.
                    if (toUserName.startsWith("1*")) {
                        if (toUserName.indexOf(threadInfo.username) >= 0) {
                            Intent intent = new Intent(MyApplication.getInstance(), IMIntercomActivity.class);
                            intent.putExtra("number", session.getUserId());
                            intent.putExtra("name", session.getDisplayName());
                            intent.putExtra("type", "INTERCOM");
                            intent.putExtra("numType", session.getChatType().toString());
                            getSipUi().showNotification(session.getDisplayName(), MyApplication.getInstance().getString(R.string.im_intercom_incall, "" + session.getUnreadCount()), 1002, intent);
                        } else {
                            ImNotifier.getInstance().notifyMessage(session.getUserId(), mes, isGroupThread(session.getUserId()));
                        }
                    } else {
                        ImNotifier.getInstance().notifyMessage(session.getUserId(), mes, isGroupThread(session.getUserId()));
                    }
                } else {
                    ImNotifier.getInstance().notifyMessage(session.getUserId(), mes, isGroupThread(session.getUserId()));
                }
            }

            @Override
            public void initIntercom(List<SIXmppThreadInfo> threadInfos) {
                for (SIXmppThreadInfo threadInfo : threadInfos) {
                    ChatSession session = threadMap.get(threadInfo.username);
                    if (session == null) {
                        session = new ChatSession(threadInfo.username, threadInfo.nickname, new ArrayList<SIXmppMessage>(),
                                threadInfo.type == SIXmppThreadInfo.Type.P2P ? ChatSession.ChatType.P2P : ChatSession.ChatType.GROUP);
                        addThread(threadInfo.username, session);
                    }
                    if (ChatSession.ChatType.P2P == session.getChatType()) {
                        session.setDisplayName(nameResolver.getDisplayName(threadInfo.username));
                    } else {
                        session.setDisplayName(getGroupInfo(session.getUserId()) != null ? getGroupInfo(session.getUserId()).getShowName() : "");
                    }
                    session.setUnreadCount(threadInfo.intercomCount);
                    session.getMemberIds().clear();
                    session.getMemberIds().addAll(threadInfo.intercomMembers);
                }
            }

            @Override
            public void destoryIntercom(SIXmppThreadInfo threadInfo) {
                try {
                    ArrayList<String> keys = new ArrayList<String>();
                    keys.addAll(threadMap.keySet());
                    for (int i = 0; i < keys.size(); i++) {
                        String key = keys.get(i);
                        if (key.equalsIgnoreCase(threadInfo.username)) {
                            ChatSession session = threadMap.get(key);
                            session.setUnreadCount(0);
                            session.getMemberIds().clear();
                            getSipUi().cancelNotification(1002);
                            return;
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
        ImCoreManager.getInstance().getConnection().addIntercomManageListener(intercomListener);
        // 红包监听
        luckyPacketListener = new SIXmppLuckyPacketListener() {
            @Override
            public void luckyPacketMessageSend(LuckyPackeSendMessage luckyPackeSendMessage) {
            }

            @Override
            public void luckyPacketMessageDisburse(LuckyPackeDisburseMessage luckyPackeDisburseMessage) {
                // Acts only when the packet was paid to the current username, where a null
                // username counts as empty. The coupon fields are copied before LuckyPacketManager
                // is called.
                if (StringUtils.nullToEmpty(AccountInfo.getInstance().getUsername()).equals(luckyPackeDisburseMessage.coupon_payto)) {
                    LuckyPacketCoupon coupon = new LuckyPacketCoupon();
                    coupon.couponId = luckyPackeDisburseMessage.couponid;
                    coupon.sender = luckyPackeDisburseMessage.coupon_sender;
                    coupon.type = luckyPackeDisburseMessage.coupon_type;
                    getLuckyPacketManager().onDisburse(coupon);
                }
            }

            //红包超时的回执消息
            @Override
            public void luckyPacketMessageOvertime(LuckyPackeOvertimeMessage luckyPackeOvertimeMessage) {
                // Handles the overtime receipt only when the current clock is past the packet's
                // expire_time.
                if (System.currentTimeMillis() > TimeUtils.getTimeMillis(luckyPackeOvertimeMessage.expire_time)) {
                    LuckyPacketCoupon coupon = new LuckyPacketCoupon();
                    coupon.couponId = luckyPackeOvertimeMessage.couponid;
                    coupon.sender = luckyPackeOvertimeMessage.coupon_sender;
                    coupon.type = luckyPackeOvertimeMessage.coupon_type;
                    getLuckyPacketManager().onOvertime(coupon);
                }
            }

            @Override
            public void luckyPacketMessageEnterAccount(LuckyPackeEnterAccountMessage luckyPacketMessage) {
            }
        };
        ListenerManager.getInstance().addLuckyPacketListener(luckyPacketListener);
        /*
         * 同步通讯录完成事件
         */
        syncContactsListener = new EnterContactsListener() {
            @Override
            public void onSyncEnterContacts(boolean isSuccess) {
                Log.info("ImData", "synEnterContactsListener.syncEnterContacts");
                nameResolver.reloadContacts();
            }
        };
        MyApplication.getInstance().addListener("LISTENER_SYNC_ENTER_CONTACTS", syncContactsListener);
        // Paired with SyncManager.unbind in clearAll.
        SyncManager.startSync();
        // 会议状态监听器
        conferenceListener = new ConferenceListener() {
            @Override
            public void onConferenceUpdated(ConferenceCall call) {

            }

            @Override
            public void onConferenceError(String confid, String errorMsg) {

            }

            @Override
            public void onConferenceClosed(String confId) {

            }

            @Override
            public void onMembersChanged(String confId, String memberNumber, List<ConferenceMember> mems) {

            }

            @Override
            public void onConferenceCreated(String confId) {

            }

            @Override
            public void onConferencesLoaded(List<ConferenceCall> confList) {
                if (confList != null) {
                    for (ConferenceCall conference : confList) {
                        if (!TextUtils.isEmpty(conference.confId)) {
                            String userid = conference.confId;

                            ChatSession session = getInstance().getThreadMap().get(userid);
                            if (session == null) {
                                GroupChatInfo info = getInstance().getGroupInfo(userid);
                                if (info != null) {
                                    String nick = StringUtils.nullToEmpty(info.getShowName());
                                    session = new ChatSession(userid, nick, new ArrayList<SIXmppMessage>(),
                                            ChatSession.ChatType.GROUP);
                                    getInstance().addThread(userid, session);
                                }
                            }

                        }
                    }
                }
            }
        };
        ConferenceUtils.addListener(conferenceListener);
        Log.info("ImData", "ImData() end");
    }

    /**
     * Marks only the message returned by getFirstMessage, and only when its id matches. Listeners
     * are refreshed, the sender's notification is cleared and the new-message broadcast is sent
     * either way, also when the session or its messages are gone.
     */
    private void markRepealed(String from, String msgId) {
        ChatSession session = getThreadMap().get(from);
        if (session != null && session.getFirstMessage() != null && session.getFirstMessage().id.equals(msgId)) {
            session.getFirstMessage().contentType = SIXmppMessage.ContentType.TYPE_REPEAL;
        }
        notifyDataChanged();
        ImNotifier.getInstance().clearNotification(from);
        Intent receiverIntent = new Intent("ONCON_IM_RECVNEWMSG");
        MessageHelper.sendBroadcast(MyApplication.getInstance(), receiverIntent);
    }

    /**
     * Shows the notification (as group or P2P from the cached session type) and sends the
     * broadcast that makes open views reload.
     */
    private void notifyNewMessage(String from, SIXmppMessage message) {
        ImNotifier.getInstance().notifyMessage(from, message, isGroupThread(from));
        Intent receiverIntent = new Intent("ONCON_IM_RECVNEWMSG");
        MessageHelper.sendBroadcast(MyApplication.getInstance(), receiverIntent);
    }

    /**
     * 从本地数据库恢复线程信息到内存
     */
    private synchronized void loadFromDb() {
        // 获取所有群组信息
        ArrayList<SIXmppGroupInfo> groups = IMDataDB.getInstance().group_queryAll();
        if (null != groups) {
            for (SIXmppGroupInfo group : groups) {
                GroupChatInfo ginfo = new GroupChatInfo(group);
                groupInfoMap.put(ginfo.getGroupId(), ginfo);
            }
        }

        // 获取所有的免打扰信息
        nodisturbMap.clear();
        nodisturbMap.putAll(ChatSettingManager.getInstance().findChatNodisturb());
        // 置顶Map
        chatTopMap.clear();
        chatTopMap.putAll(ChatSettingManager.getInstance().findChatTop());

        // 获取所有的消息线程
        ArrayList<SIXmppThreadInfo> threads = IMDataDB.getInstance().queryAllThreads();
        if (null == threads) {
            return;
        }
        for (SIXmppThreadInfo tdata : threads) {
            // P2P stays P2P and BATCH stays BATCH; every other thread type becomes GROUP.
            ChatSession.ChatType userType = tdata.type == SIXmppThreadInfo.Type.P2P ? ChatSession.ChatType.P2P
                    : (tdata.type == SIXmppThreadInfo.Type.BATCH ? ChatSession.ChatType.BATCH : ChatSession.ChatType.GROUP);
            // An existing session keeps its messages; only its display name is refreshed from the
            // database.
            ChatSession session = threadMap.get(tdata.username);
            if (session == null) {
                session = new ChatSession(tdata.username, tdata.nickname, new ArrayList<SIXmppMessage>(), userType);
                threadMap.put(tdata.username, session);
            } else {
                session.setDisplayName(tdata.nickname);
            }
            // Unread count comes from newmsgcount. The pinned flag is set only when atStatus is
            // exactly 1: atStatus 2 clears it.
            session.pendingCount.set(tdata.newmsgcount);
            if (tdata.atStatus == 1) {
                session.pinned.set(true);
            } else {
                session.pinned.set(false);
            }
        }
        List<GroupDataItem> items = getGroupDataManager().getGroupDataList();
        for (GroupDataItem item : items) {
            groupMap.put(item.groupId, item);
        }
        // 放到子线程中不影响启动
        Thread th = new Thread() {
            public void run() {
                Map<String, ChatSession> tmp = new HashMap<String, ChatSession>();
                tmp.putAll(threadMap);
                for (Map.Entry<String, ChatSession> en : tmp.entrySet()) {
                    ChatSession session = en.getValue();
                    if (session != null) {
                        String userId = session.getUserId();
                        SIXmppMessage latestMessage = historyManager.getLatestMsgById(userId);
                        if (latestMessage == null) {
                            continue;
                        }
                        // A latest message still in DRAFT at load time is switched to ERROR both
                        // in memory and in the database before it is merged.
                        if (latestMessage.status == SIXmppMessage.SendStatus.STATUS_DRAFT) {
                            latestMessage.status = SIXmppMessage.SendStatus.STATUS_ERROR;
                            IMDataDB.getInstance().updateMessageStatusError(userId, latestMessage.id);
                        }
                        session.mergeMessage(latestMessage);
                    }
                }
                // A single refresh and broadcast fire after all sessions are merged, not once per
                // session.
                notifyDataChanged();
                // 已有会话信息,需要通知刷新
                Intent receiverIntent = new Intent("ONCON_IM_RECVNEWMSG");
                MessageHelper.sendBroadcast(MyApplication.getInstance(), receiverIntent);
            }
        };
        th.start();
    }

    /**
     * Double-checked creation under threadLock, so two threads saving to the same new id cannot
     * both create a session. putThread is told not to notify, because saveMessage notifies after
     * merging.
     */
    private void addThreadIfAbsent(String username, String displayName, SIXmppThreadInfo.Type threadType) {
        if (!threadMap.containsKey(username)) {
            synchronized (threadLock) {
                if (!threadMap.containsKey(username)) {
                    displayName = StringUtils.nullToEmpty(displayName);
                    ChatSession session = new ChatSession(username, displayName, new ArrayList<SIXmppMessage>(),
                            ChatSession.ChatType.P2P);
                    // The session becomes GROUP, with an empty display name, when the message type
                    // is GROUP or the id is a cached group.
                    if (threadType.ordinal() == SIXmppThreadInfo.Type.GROUP.ordinal() || groupInfoMap.containsKey(username)) {
                        session.setChatType(ChatSession.ChatType.GROUP);
                        session.setDisplayName("");
                    }
                    putThread(username, session, false);
                }
            }
        }
    }

    /**
     * 是否已创建实例
     */
    public static boolean hasInstance() {
        // Lets callers check whether the manager exists without creating it, and with it the
        // listener registrations.
        return instance != null;
    }

    /**
     * 判断是否最后一条离线消息,做离线收信完成后的处理
     *
     * @param message
     */
    private void checkLastOffline(SIXmppMessage message) {
        if (null == message) {
            return;
        }
        try {
            if (message.isLastOffline()) {
                ImCoreManager.getInstance().resendOfflineMessages();
                ImCoreManager.getInstance().setOfflineIndex(0L);
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * 数据更新的事件通知
     */
    private void notifyDataChanged() {
        ArrayList<DataChangeListener> listeners = new ArrayList<DataChangeListener>();

        if (dataChangeListeners != null && dataChangeListeners.size() > 0) {
            listeners.addAll(dataChangeListeners);
            Iterator<DataChangeListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                DataChangeListener listener = iterator.next();
                Log.verbose("notifyDataChanged:" + listener);
                if (listener == null) {
                    continue;
                }
                try {
                    listener.onDataChanged("");
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * 从发送过来的消息msg构建朋友圈对象
     *
     * @param msg
     * @return
     */
    private FriendCirclePost createPostItem(SIXmppMessage msg) {

        FriendCirclePost item = new FriendCirclePost();
        String content = "";
        String post_content = "";
        HashMap<String, String> all = OnconIMMessage.parseExtMsg(msg.textContent);
        post_content = all.get("post_content");
        item.subtype = all.get("subtype");
        item.postId = all.get("post_id");
        item.operator = all.get("operator");
        item.optime = all.get("optime");

        if (!TextUtils.isEmpty(post_content)) {
            byte[] byteContent = Base64.decode(post_content, Base64.NO_WRAP);
            content = new String(byteContent);
            item.parseContent(content);
            getMessageController().savePost(item);
            item.id = item.postId;
            FileUtils.savePostImages(item,
                    item.id,
                    MyApplication.getInstance());
        } else {
            getMessageController().savePost(item);
        }


        return item;
    }

    /**
     * Built on first use under the shared lock; the receive path calls this for post saving and
     * broadcast handling.
     */
    private AccountController getMessageController() {
        if (messageController == null) {
            synchronized (lock) {
                if (messageController == null) {
                    messageController = new AccountController(MyApplication.getInstance());
                }
            }
        }
        return messageController;
    }

    /**
     * 主动检测登录状态
     */
    public static void checkLoginState() {
        if (AppConstants.loginStateCheckDisabled) {
            return;
        }
        String username = AccountInfo.getInstance().getAccount();
        if (!TextUtils.isEmpty(username)) {
            ApiResult result = new LoginStateRequest(MyApplication.getInstance()).queryLoginState();
            if (result != null && result.isSuccess() && result.getData() instanceof QueryLoginStateData) {
                QueryLoginStateData info = (QueryLoginStateData) result.getData();
                try {
                    if (ImMessageHelper.getResource(MyApplication.getInstance()).equals(info.res)) {
                        return;
                    }
                    String loginTime = AccountInfo.getInstance().getLoginTime();
                    // 本机登录时间晚于服务端记录的登录时间时不处理
                    if (!TextUtils.isEmpty(loginTime) && !TextUtils.isEmpty(info.loginTime)) {
                        // The local time uses the compact format and the server's uses dash and
                        // colon separators. For example, local 10:05 against server 10:00 returns
                        // early, while local 09:55 shows the prompt.
                        Date localLoginTime = DateUtils.parseCompactDate(loginTime);
                        Date serverLoginTime = DateUtils.parseDate(info.loginTime, "-", ":");
                        if (localLoginTime != null && serverLoginTime != null) {
                            if (localLoginTime.after(serverLoginTime)) {
                                return;
                            }
                        }
                    }
                    MessageHelper.showLoginState(MyApplication.getInstance().activityManager.getCurrentActivity(), info, false);
                } catch (Exception e) {
                    Log.error(e);
                }
            }
        }
    }

    private List<MessageListener> getMessageListeners() {
        if (messageListeners == null) {
            synchronized (lock) {
                if (messageListeners == null) {
                    messageListeners = new ArrayList<MessageListener>();
                }
            }
        }
        return messageListeners;
    }

    private GroupDataManager getGroupDataManager() {
        if (groupDataManager == null) {
            synchronized (lock) {
                if (groupDataManager == null) {
                    groupDataManager = new GroupDataManager(MyApplication.getInstance());
                }
            }
        }
        return groupDataManager;
    }

    /**
     * Creates the manager under the lock the first time and returns the same object until clearAll
     * resets it.
     */
    public static ImDataManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ImDataManager();
                }
            }
        }
        return instance;
    }

    private LuckyPacketManager getLuckyPacketManager() {
        if (luckyPacketManager == null) {
            synchronized (lock) {
                if (luckyPacketManager == null) {
                    luckyPacketManager = new LuckyPacketManager(MyApplication.getInstance());
                }
            }
        }
        return luckyPacketManager;
    }

    private PublicAccountController getPublicAccountController() {
        if (publicAccountController == null) {
            synchronized (lock) {
                if (publicAccountController == null) {
                    publicAccountController = new PublicAccountController(MyApplication.getInstance());
                }
            }
        }
        return publicAccountController;
    }

    /**
     * Hides the progress dialog that repealMessage opened, on the UI thread and only when the
     * current activity is a BaseActivity. The session is keyed by the recipient, and its message
     * is marked as repealed when the ids match.
     */
    private void handleRepealStatus(SIXmppMessage msg) {
        Activity activity = MyApplication.getInstance().activityManager.getCurrentActivity();
        if (activity instanceof BaseActivity) {

            ((BaseActivity) activity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) MyApplication.getInstance().activityManager.getCurrentActivity()).hideProgressDialog();
                }
            });
        }
        String user = msg.to;
        ChatSession session = getThreadMap().get(user);
        if (session != null && session.getFirstMessage() != null && session.getFirstMessage().id.equals(msg.id)) {
            session.getFirstMessage().contentType = SIXmppMessage.ContentType.TYPE_REPEAL;
        }
        notifyDataChanged();
    }

    private List<GroupDataListener> getGroupDataListeners() {
        if (groupDataListeners == null) {
            synchronized (lock) {
                if (groupDataListeners == null) {
                    groupDataListeners = new ArrayList<GroupDataListener>();
                }
            }
        }
        return groupDataListeners;
    }

    private List<MessageStatusListener> getMessageStatusListeners() {
        if (messageStatusListeners == null) {
            synchronized (lock) {
                if (messageStatusListeners == null) {
                    messageStatusListeners = new ArrayList<MessageStatusListener>();
                }
            }
        }
        return messageStatusListeners;
    }

    private ContactChecker getSipUi() {
        if (sipUi == null) {
            synchronized (lock) {
                if (sipUi == null) {
                    sipUi = new ContactChecker(MyApplication.getInstance());
                }
            }
        }
        return sipUi;
    }

    /**
     * Puts the data in a static field for AccountIllegalActivity to read, then starts that
     * activity. This happens only when the prompt flag is on and the content carries data.
     */
    private void handleAccountIllegal(AccountIllegalContent content) {
        if (content == null) {
            return;
        }
        AccountIllegalData data = content.data;
        if (data != null && AppConstants.accountIllegalPromptEnabled) {
            AppConstants.accountIllegalData = data;
            DeviceUtils.startActivity(MyApplication.getInstance(), AccountIllegalActivity.class);
        }
    }

    /**
     * <p>租户状态变更处理</p>
     * <p>多个动作时使用逗号分割</p>
     */
    private void handleTeamMessage(SIXmppMessage message, HashMap<String, String> msgData) {
        if (msgData == null) {
            return;
        }
        String type = msgData.get("type");
        if ("32".equals(type)) {
            if ("1".equals(msgData.get("subtype"))) {
                showAnnouncementDialog(message);
                MessageHelper.refreshTeamInfo(true, false);
                MessageHelper.refreshTeamList();
                TeamManager.refresh();
                TeamSessionHelper.refresh();
                TeamHelper.refresh(true);
            } else if ("2".equals(msgData.get("subtype"))) {
                MessageHelper.refreshTeamInfo(true, false);
                TeamSessionHelper.refresh();
                MessageHelper.refreshTeamList();
                TeamManager.refresh();
                TeamHelper.refresh(true);
                CacheUtils.clearCache(MyApplication.getInstance());
                try {
                    // Copies the registered web-view listeners first, so the same set receives
                    // both the clear and the later reload.
                    List webViewListeners = new ArrayList();
                    webViewListeners.addAll(MyApplication.getInstance().getListeners("LISTENER_WEBVIEW"));
                    for (WebViewListener webViewListener : (List<WebViewListener>) webViewListeners) {
                        if (webViewListener != null) {
                            try {
                                webViewListener.onClear();
                            } catch (Exception e) {
                                Log.error(e);
                            }
                        }
                    }
                    try {
                        // Blocks the calling thread for 8000 ms between the clear and the reload
                        // of the web views.
                        Thread.sleep(8000L);
                    } catch (Exception e) {
                        Log.error(e);
                    }
                    for (WebViewListener webViewListener : (List<WebViewListener>) webViewListeners) {
                        if (webViewListener != null) {
                            try {
                                webViewListener.onReload();
                            } catch (Exception e) {
                                Log.error(e);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.error(e);
                }

                FileUtils.clearFiles(MyApplication.getInstance());
            } else if ("3".equals(msgData.get("subtype")) && !TextUtils.isEmpty(msgData.get("action"))) {
                String[] action = msgData.get("action").split(",");
                if (null != action && action.length > 0) {
                    for (String act : action) {
                        if ("1".equals(act)) {
                            MessageHelper.refreshTeamList();
                            TeamManager.refresh();
                            TeamSessionHelper.refresh();
                            TeamHelper.refresh(true);
                            MessageHelper.refreshTeamInfo(true, false);
                        } else if ("2".equals(act)) {
                            CacheUtils.clearCache(MyApplication.getInstance());
                            // For one specific package name, AppConstants.stringWb is also
                            // emptied.
                            if (MyApplication.getInstance().getPackageName().equals("com.ralreno.gzbl")) {
                                AppConstants.stringWb = "";
                            }
                            try {
                                List webViewListeners = new ArrayList();
                                webViewListeners.addAll(MyApplication.getInstance().getListeners("LISTENER_WEBVIEW"));
                                for (WebViewListener webViewListener : (List<WebViewListener>) webViewListeners) {
                                    if (webViewListener != null) {
                                        try {
                                            webViewListener.onClear();
                                        } catch (Exception e) {
                                            Log.error(e);
                                        }
                                    }
                                }
                                try {
                                    Thread.sleep(8000L);
                                } catch (Exception e) {
                                    Log.error(e);
                                }
                                for (WebViewListener webViewListener : (List<WebViewListener>) webViewListeners) {
                                    if (webViewListener != null) {
                                        try {
                                            // For that same package, the first non-null listener
                                            // makes the whole method return. No reload happens,
                                            // and any later action codes are skipped.
                                            if (MyApplication.getInstance().getPackageName().equals("com.ralreno.gzbl")) {
                                                return;
                                            } else {
                                                webViewListener.onReload();
                                            }
                                        } catch (Exception e) {
                                            Log.error(e);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.error(e);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * optime must be all digits and is read as epoch milliseconds. A change earlier than this
     * session's login, parsed as yyyyMMddHHmmssSSS, is ignored; a parse failure is only printed,
     * and the check goes on. A change from this device's own resource is ignored. Otherwise the
     * changed-password-elsewhere prompt is shown.
     */
    private void handlePasswordChange(HashMap<String, String> msgData) {
        String optime = msgData.get("optime");
        if (!TextUtils.isEmpty(optime) && TextUtils.isDigitsOnly(optime)) {
            SimpleDateFormat fSimpleDateFormat = new SimpleDateFormat(
                    "yyyyMMddHHmmssSSS", Locale.ENGLISH);
            try {
                Date opDate = new Date();
                opDate.setTime(Long.parseLong(optime));
                Date currentLoginTime = fSimpleDateFormat.parse(AccountInfo.getInstance().getLoginTime());
                if (opDate.before(currentLoginTime)) {
                    return;
                }
            } catch (ParseException e2) {
                e2.printStackTrace();
            }
            if (ImMessageHelper.getResource(MyApplication.getInstance()).equals(msgData.get("res"))) {
                return;
            }
            Activity activity = MyApplication.getInstance().activityManager.getCurrentActivity();
            QueryLoginStateData info = new QueryLoginStateData();
            info.type = QueryLoginStateData.Type.change_pwd_on_other_terminal;
            MessageHelper.showLoginState(activity, info, false);
        }
    }

    /**
     * 显示公告对话框
     *
     * @param message
     */
    private void showAnnouncementDialog(SIXmppMessage message) {

        if (StringUtils.isEmpty(message.textContent)) {
            return;
        }
        String news = ChatTextHelper.parseExtMsg(message.textContent).get("content");

        String wrapperStart = "{\"response\":";
        // For example, decoded text {"title":"x"} becomes {"response":{"title":"x"}}, and the
        // response object is read from that.
        String wrapped = wrapperStart.concat(new String(Base64.decode(news, Base64.NO_WRAP))).concat("}");
        JSONObject json = JsonUtils.parse(wrapped);
        try {
            if (!json.isNull("response") && !"null".equalsIgnoreCase(json.getString("response"))) {
                JSONObject response = JsonUtils.getObject(json,
                        "response");
                final String imgUrl = response.isNull("img_url") ? "" : response.getString("img_url");
                final String title = response.isNull("title") ? "" : response.getString("title");
                final String content = response.isNull("content") ? "" : response.getString("content");
                final String detailTitle = response.isNull("detail_button_title") ? "" : response.getString("detail_button_title");
                final String detailUrl = response.isNull("detail_button_url") ? "" : response.getString("detail_button_url");
                final String closeTitle = response.isNull("close_button_title") ? "" : response.getString("close_button_title");
                final Activity activity = MyApplication.getInstance().activityManager.getCurrentActivity();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Dialog dialog = new PopupDialog(activity,
                                R.style.CircleSpaceDialog,
                                imgUrl, title, content, detailTitle, detailUrl, closeTitle);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                });
            }
        } catch (Exception e) {
            Log.error(e);
        }

    }

    /**
     * 处理平台发送的消息
     */
    private void handleBroadcast(String from, SIXmppMessage message) {
        try {
            HashMap<String, String> map = ChatTextHelper.parseExtMsg(message.textContent);
            String content = message.textContent.substring(48);
            broadcastContent = content;
            String log = "收到易位发送的广播信息--" + content;
            Log.info(AppConstants.onlocLogTag, log);
            notifyText = "您有一条新的通知消息";
            if (StringUtil.isNull(content)) {
                return;
            }
            if (map.containsKey("text")) {
                notifyText = map.get("text");
            }
            String codeid = "";
            if (map.containsKey("codeid")) {
                codeid = map.get("codeid");
            }
            final ResponseMessage response = new ResponseMessage(codeid);
            if ("9001".equals(response.commandId)) {
            } else if ("9002".equals(response.commandId)) {
            } else if ("0003".equals(response.commandId)) {  // TLV集合
                // 新建线程处理
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ImDataManager.this.handleTlvs(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            Log.w(AppConstants.onlocLogTag, e.getMessage(), e);
        }
    }

    /**
     * 处理群公告消息
     *
     * @param from
     * @param msg
     */
    private void handleAnnouncement(String from, SIXmppMessage msg) {
        if (SIXmppMessage.ContentType.TYPE_176 == msg.contentType) {
            AnnouncementData announcement = AnnouncementHelper.parse(from, msg);
            if (announcement != null) {
                ChatSession session = getThreadMap().get(from);
                if (session != null) {
                    session.announce = announcement;
                }
            }
            notifyMessageListeners(from, msg);
        }
    }

    /**
     * Live messages reach SystemLogger only when the live feature is enabled.
     */
    private void handleSystemLog(HashMap<String, String> msgData) {
        if (AppConstants.liveEnabled) {
            SystemLogger.getInstance().handleLiveMessage(msgData);
        }
    }

    /**
     * 异地登录通知
     *
     * @param msgData
     */
    private void handleLoginNotice(HashMap<String, String> msgData) {
        // 当前登录的用户消息才会处理
        if (TextUtils.isEmpty(AccountInfo.getInstance().getUsername())) {
            return;
        }
        if (!AccountInfo.getInstance().getUsername().equals(msgData.get("username"))) {
            return;
        }
        // 等于当前设备ID
        String devUUID = DeviceUtils.getDeviceUuid();
        if (!TextUtils.isEmpty(devUUID) && devUUID.equals(msgData.get("devUUID"))) {
            return;
        }
        String devGid = msgData.get("devGID");
        if ("2".equals(devGid)) {
            return;
        }
        // 最后登录时间
        String optime = msgData.get("optime");

        Date login_time = DateUtils.parseDate(optime, "-", ":");
        if (login_time == null) {
            return;
        }

        // This session's login time, or now while it is not recorded yet: a login elsewhere
        // before it is already past.
        Date current_time = DateUtils.parseCompactDate(AccountInfo.getInstance().getLoginTime());
        if (current_time == null) {
            current_time = Calendar.getInstance().getTime();
        }
        if (login_time.before(current_time)) {
            return;
        }

        // 弹出提示框
        try {
            final Activity activity = MyApplication.getInstance().activityManager.getCurrentActivity();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    new PasswordDialog(activity).showConfirm(
                            R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                    MessageHelper.logout(activity, false);
                                }
                            }
                    );
                }
            });
        } catch (Exception e) {
            Log.error(e);
        }
    }

    /**
     * 其他终端登录通知
     *
     * @param msgData
     */
    private void handleOtherLogin(HashMap<String, String> msgData) {
        Date loginTime = DateUtils.parseDate(msgData.get("loginTime"), "-", ":");
        if (loginTime == null) {
            return;
        }
        SimpleDateFormat fSimpleDateFormat = new SimpleDateFormat(
                "yyyyMMddHHmmssSSS", Locale.ENGLISH);
        try {
            Date currentLoginTime = fSimpleDateFormat.parse(AccountInfo.getInstance().getLoginTime());
            if (loginTime.before(currentLoginTime)) {
                return;
            }
        } catch (ParseException e2) {
            e2.printStackTrace();
        }
        if (ImMessageHelper.getResource(MyApplication.getInstance()).equals(msgData.get("res"))) {
            return;
        }

        if (MyApplication.getInstance().getPackageName().equals(msgData.get("acceptAppId")) && ImMessageHelper.getResource(MyApplication.getInstance()).equals(msgData.get("acceptRes"))) {
            Activity activity = MyApplication.getInstance().activityManager.getCurrentActivity();
            QueryLoginStateData info = new QueryLoginStateData();
            info.loginTime = msgData.get("loginTime");
            info.ip = msgData.get("ip");
            info.dtype = msgData.get("dtype");
            MessageHelper.showLoginState(activity, info, false);
        }
    }


    /**
     * 公众号数据同步信息处理
     */
    private void handlePublicAccountSync(SIXmppMessage message) {
        String content = message.textContent;

        HashMap<String, String> map = ChatTextHelper.parseExtMsg(content);
        PublicAccountData data = new PublicAccountData();
        data.id = map.get("pubaccount");
        data.name = map.get("pubaccountName");
        //公众号订阅同步
        if ("1".equals(map.get("subtype"))) {
            getPublicAccountController().savePublicAccount(data, 0);
            getPublicAccountController().syncSubscription(data, false, false);
            List listeners = MyApplication.getInstance().getListeners("LISTENER_PUBLIC_ACCOUNT_SYN");
            if (listeners != null && listeners.size() > 0) {
                List listener_list = new ArrayList();
                listener_list.addAll(listeners);
                for (int i = 0; i < listener_list.size(); i++) {
                    try {
                        ((PublicAccountSyncListener) listener_list.get(i)).onSubscribed(data);
                    } catch (Exception e) {
                    }
                }
            }
            //公众号退订同步
        } else if ("2".equals(map.get("subtype"))) {
            getPublicAccountController().deletePublicAccount(data);
            ImNotifier.getInstance().cancelNotification(data.id);
            ImNotifier.getInstance().clearUnread(data.id);
            removeThread(data.id);

            List listeners = MyApplication.getInstance().getListeners("LISTENER_PUBLIC_ACCOUNT_SYN");
            if (listeners != null && listeners.size() > 0) {
                List listener_list = new ArrayList();
                listener_list.addAll(listeners);
                for (int i = 0; i < listener_list.size(); i++) {
                    try {
                        ((PublicAccountSyncListener) listener_list.get(i)).onUnsubscribed(data.id);
                    } catch (Exception e) {
                    }
                }
            }
        }


    }

    /**
     * 保存消息到会话，会话不存在时创建
     *
     * @param from
     * @param message
     */
    public void saveMessage(String from, SIXmppMessage message) {
        if (from != null && message != null) {
            // 不存在会话时创建会话
            addThreadIfAbsent(from, message.nickname, message.chatType);
            if (threadMap.containsKey(from)) {
                ChatSession session = threadMap.get(from);
                session.mergeMessage(message);
            }
            handleAnnouncement(from, message);
            // 新消息提醒
            notifyThreadChanged(from);
        }
    }

    /**
     * 多条消息单独保存，包括线程的更新
     *
     * @param messages
     */
    public synchronized void saveMessages(HashMap<String, SIXmppMessage> messages) {
        for (String userId : messages.keySet()) {
            if (TextUtils.isEmpty(userId)) {
                return;
            }
            SIXmppMessage message = messages.get(userId);
            if (message == null) {
                return;
            }
            ChatSession session = threadMap.get(userId);
            if (session == null) { // 新消息
                session = new ChatSession(
                        userId,
                        StringUtils.nullToEmpty(message.nickname),
                        new ArrayList<SIXmppMessage>(),
                        ChatSession.ChatType.P2P);
                GroupChatInfo groupChatInfo = getGroupInfo(userId);
                if (groupChatInfo != null) {
                    session.setChatType(ChatSession.ChatType.GROUP);
                    session.setDisplayName("");
                }
                putThread(userId, session, false);
            }
            session.mergeMessage(message);
        }
        notifyDataChanged();
    }

    /**
     * 获取消息分类，供界面使用
     *
     * @return 消息分类
     */
    public synchronized List<MessageCategory> getMessageCategories() {
        List<MessageCategory> categories
                = new ArrayList<MessageCategory>();
        String[] labels = MyApplication.getInstance().getResources().getStringArray(R.array.app_im_msg_category_label);
        String[] values = MyApplication.getInstance().getResources().getStringArray(R.array.app_im_msg_category_value);
        String[] emptyDescs = MyApplication.getInstance().getResources().getStringArray(R.array.app_im_msg_category_empty_desc);
        for (int i = 0; i < labels.length; i++) {
            MessageCategory category = new MessageCategory();
            category.label = labels[i];
            category.value = values[i];
            category.emptyDesc = emptyDescs[i];
            categories.add(category);
        }
        return categories;
    }

    /**
     * 添加数据变化监听器
     *
     * @param listener
     */
    public void addDataChangeListener(DataChangeListener listener) {
        if (dataChangeListeners == null) {
            dataChangeListeners = new ArrayList<DataChangeListener>();
        }
        dataChangeListeners.add(listener);
    }

    /*
     * 通知主动刷新处理
     */
    public void refresh() {
        notifyDataChanged();
    }

    /**
     * 添加聊天事件监听器
     *
     * @param listener
     */
    public void addChatListener(ChatOperationListener listener) {
        if (chatListeners == null) {
            chatListeners = new ArrayList<ChatOperationListener>();
        }
        chatListeners.add(listener);
    }

    /**
     * 查看是否当前处于免打扰时间
     *
     * @return true-是 false-不是
     */
    public boolean isNoDisturbNow() {
        ChatNodisturb data = getInstance().getNodisturb();
        return data != null && TimePeriodUtils.isNowBetween(data.startTime, data.endTime);
    }

    /**
     * 添加群相关监听器
     *
     * @param listener
     */
    public void addGroupDataListener(GroupDataListener listener) {
        getGroupDataListeners().add(listener);
    }

    /**
     * Looks up the per-thread setting with the same key builder that setNodisturb and the loaders
     * use.
     */
    public boolean isNoDisturb(String from, SIXmppThreadInfo.Type type) {
        return nodisturbMap.containsKey(ChatNodisturb.genKey4Map(from, type));
    }

    /**
     * 添加消息发送状态监听器
     *
     * @param listener
     */
    public void addMessageStatusListener(MessageStatusListener listener) {
        getMessageStatusListeners().add(listener);
    }

    public boolean isTop(String userId) {
        return chatTopMap.containsKey(userId);
    }

    /**
     * 播放文字转语音的语音
     *
     * @param content
     */
    public void playSoundText(MessageContent content) {
        if (!AppConstants.soundTextEnabled || soundTextPlayer == null) {
            return;
        }
        Log.debug("addSoundText2Play.1");
        if (!(content instanceof SoundTextContent)) {
            return;
        }
        Log.debug("addSoundText2Play.2");

        if (((SoundTextContent) content).isPlayable()) {
            Log.debug("addSoundText2Play.3");
            soundTextPlayer.enqueue(content);
        }
    }

    /**
     * 群组是否存在
     *
     * @param groupId
     * @return
     */
    public boolean isGroupExist(String groupId) {
        SIXmppGroupInfo group = historyManager.getGroupById(groupId);
        return null != group && !TextUtils.isEmpty(group.groupid);
    }

    /**
     * Public entry point that notifies listeners after the insert, unlike the silent puts used
     * while saving messages.
     */
    public void addThread(String from, ChatSession data) {
        putThread(from, data, true);
    }

    /**
     * 是否是群成员
     *
     * @param groupId
     * @param member
     * @return
     */
    public boolean isGroupMember(String groupId, String member) {
        boolean ismember = false;
        SIXmppGroupInfo group = historyManager.getGroupById(groupId);
        if (null != group && !TextUtils.isEmpty(group.groupid) &&
                !TextUtils.isEmpty(member)) {
            ArrayList<String> allMembers = group.getAllMembers();
            if (null != allMembers) {
                for (int i = 0; i < allMembers.size(); i++) {
                    if (member.equals(allMembers.get(i))) {
                        ismember = true;
                    }
                }
            }
        }

        return ismember;
    }

    /**
     * The first session stored under an id wins. Null or empty ids, null sessions and ids already
     * present are ignored without notification.
     */
    public void putThread(String from, ChatSession data, boolean notify) {
        Log.info("ImData", "addThreadData:" + StringUtils.nullToEmpty(from));

        if (null != from &&
                !from.equals("") &&
                null != data) {
            if (threadMap.containsKey(from)) {
                return;
            }
            threadMap.put(from, data);
            if (notify) {
                notifyThreadChanged(from);
            }
        }
    }

    public boolean isGroupNodisturb(String id) {
        return isNoDisturb(id, SIXmppThreadInfo.Type.GROUP);
    }

    /**
     * 是否是群聊
     *
     * @param userId
     * @return
     */
    public boolean isGroupThread(String userId) {
        ChatSession session = threadMap.get(userId);
        return session != null && session.getChatType() == ChatSession.ChatType.GROUP;
    }

    /**
     * 清空所有，注销时使用
     */
    public synchronized void clearAll() {
        if (null != threadMap) {
            threadMap.clear();
        }

        if (null != groupInfoMap) {
            groupInfoMap.clear();
        }

        if (chatHistoryCache != null) {
            chatHistoryCache.release();
        }
        if (soundTextPlayer != null) {
            soundTextPlayer.shutdown();
        }

        // Connection listeners are removed only when the core still exists.
        if (ImCoreManager.isInitialized()) {
            ImCoreManager.getInstance().getConnection().removeReceivedMessageListener(receiveListener);
            ImCoreManager.getInstance().getConnection().removeSendMessageListener(sendListener);
            ImCoreManager.getInstance().getConnection().removeIntercomManageListener(intercomListener);
            ImCoreManager.getInstance().getGroupChatManager().removeGroupManagerListener(groupManagerListener);
            ListenerManager.getInstance().removeLuckyPacketListener(luckyPacketListener);
        }
        // 解除观察者
        MyApplication.getInstance().removeListener("LISTENER_SYNC_ENTER_CONTACTS", syncContactsListener);
        ConferenceUtils.removeListener(conferenceListener);
        nameResolver.onDestroy();
        SyncManager.unbind();
        instance = null;
    }

    public boolean isP2PNodisturb(String from) {
        return isNoDisturb(from, SIXmppThreadInfo.Type.P2P);
    }

    /**
     * 处理TLV集合
     *
     * @param message
     * @return 提示内容
     */
    public String handleTlvs(ResponseMessage message) throws Exception {
        List<TlvBean> tlvs = message.list;
        BusiDealService service = new BusiDealService(MyApplication.getInstance());
        Iterator<TlvBean> iterator = tlvs.iterator();
        String defaultTitle = "";
        outer:
        while (true) {
            String notice = "";
            while (iterator.hasNext()) {
                TlvBean bean = iterator.next();
                String tag = bean.tag;
                // Value 7001 fetches log records and 7002 uploads logs; any other value is kept as
                // busiValue and passed with the broadcast content to the controller.
                if ("2222".equals(tag)) {
                    if ("7001".equals(bean.value)) {
                        new LogDealService(MyApplication.getInstance()).getLogFetchRecord();
                    } else if ("7002".equals(bean.value)) {
                        Log.info(AppConstants.onlocLogTag,
                                "\u4e0a\u4f20\u6613\u4f4d\u72b6\u6001\u65e5\u5fd7\u63d0\u9192\u63a5\u6536");
                        AnalyticsHelper.uploadLogs(MyApplication.getInstance(), LogModule.ONLOC,
                                new UploadCallback() {
                                    @Override
                                    public void afterUpload(int status, List<String> list) {
                                        Log.info(AppConstants.onlocLogTag,
                                                "\u6613\u4fe1\u65e5\u5fd7\u6846\u67b6\u4e0a\u4f20\u65e5\u5fd7\uff0c\u8fd4\u56de\u72b6\u6001\uff1a"
                                                        + status + ";\u4e0a\u4f20\u65e5\u5fd7\u5217\u8868\uff1a" + list);
                                    }
                                });
                    } else {
                        busiValue = bean.value;
                        getMessageController().handleBroadcast(bean.value, broadcastContent);
                    }
                }
                if ("1001".equals(tag)) {
                    NetInterfaceStatusDataStruct struct = service.dealLocRule();
                    notice = struct != null && "1".equalsIgnoreCase(struct.getStatus())
                            ? MyApplication.getInstance().getString(R.string.rec_new_loc_rule)
                            : MyApplication.getInstance().getString(R.string.loc_rule_rec_fail);
                    continue;
                }
                if ("1002".equals(tag)) {
                    notice = MyApplication.getInstance().getString(R.string.cancel_loc_by_admin);
                    service.dealLocCancel();
                    continue;
                }
                if ("1003".equals(tag)) {
                    // 立即定位后提示内容重新开始
                    service.dealLocImmediate();
                    continue outer;
                }
                if ("1004".equals(tag)) {
                    notice = service.dealCustTemplate() ? MyApplication.getInstance().getString(R.string.rec_new_customer_template)
                            : MyApplication.getInstance().getString(R.string.customer_template_rec_fail);
                    continue;
                }
                if ("1025".equals(tag)) {
                    NetInterfaceStatusDataStruct struct = service.dealInfoCollTemplate();
                    notice = struct != null && "1".equalsIgnoreCase(struct.getStatus())
                            ? MyApplication.getInstance().getString(R.string.rec_new_info_coll_template)
                            : MyApplication.getInstance().getString(R.string.info_coll_template_rec_fail);
                    PreferencesMan.getInstance(MyApplication.getInstance()).addInfoCollectRemindNum();
                    continue;
                }
                if ("1005".equals(tag)) {
                    NetInterfaceStatusDataStruct struct = service.dealCustomerInfoValidate();
                    notice = struct != null && "1".equalsIgnoreCase(struct.getStatus())
                            ? MyApplication.getInstance().getString(R.string.rec_customer_verified_info)
                            : MyApplication.getInstance().getString(R.string.customer_verify_info_rec_fail);
                    PreferencesMan.getInstance(MyApplication.getInstance()).addCustRemindNum();
                    continue;
                }
                if ("1010".equals(tag)) {
                    NetInterfaceStatusDataStruct struct = service.dealCustomerInfoValidate();
                    notice = struct != null && "1".equalsIgnoreCase(struct.getStatus())
                            ? MyApplication.getInstance().getString(R.string.rec_new_customer_info_changed)
                            : MyApplication.getInstance().getString(R.string.customer_info_change_rec_fail);
                    PreferencesMan.getInstance(MyApplication.getInstance()).addCustRemindNum();
                    continue;
                }
                if ("1007".equals(tag)) {
                    notice = MyApplication.getInstance().getString(R.string.have_new_task_info);
                    PreferencesMan.getInstance(MyApplication.getInstance()).addTaskRemindNum();
                    continue;
                }
                if ("1008".equals(tag)) {
                    notice = MyApplication.getInstance().getString(R.string.task_completed);
                    continue;
                }
                if ("1012".equals(tag)) {
                    PreferencesMan.getInstance(MyApplication.getInstance()).addActiveRemindNum();
                    notice = MyApplication.getInstance().getString(R.string.rec_new_customer_visite_verity_info);
                    continue;
                }
                if ("1009".equals(tag)) {
                    notice = MyApplication.getInstance().getString(R.string.have_new_announce_info);
                    PreferencesMan.getInstance(MyApplication.getInstance()).addNoticeRemindNum();
                    service.dealNoticeGet();
                    continue;
                }
                if ("1011".equals(tag)) {
                    service.dealMobileLogPost();
                    continue;
                }
                if ("1013".equals(tag)) {
                    notice = MyApplication.getInstance().getString(R.string.rec_feedback_info_changed);
                    continue;
                }
                if ("1024".equals(tag)) {
                    notice = service.dealNewAttendance() ? MyApplication.getInstance().getString(R.string.rec_new_attendance_rule)
                            : MyApplication.getInstance().getString(R.string.attendance_rule_rec_fail);
                    PreferencesMan.getInstance(MyApplication.getInstance()).addAttendanceRemindNum();
                    continue;
                }
                if ("1023".equals(tag)) {
                    service.uploadMobileStatus();
                    continue;
                }
                // Tag 1000 takes no action.
                if ("1000".equals(tag)) {
                    continue;
                }
                if ("1026".equals(tag)) {
                    notice = service.dealproductGroupGet() ? MyApplication.getInstance().getString(R.string.rec_new_products_catalog)
                            : MyApplication.getInstance().getString(R.string.product_catalog_rec_fail);
                    continue;
                }
                if ("1027".equals(tag)) {
                    notice = service.dealProductDirectorTemplate()
                            ? MyApplication.getInstance().getString(R.string.rec_new_products_template)
                            : MyApplication.getInstance().getString(R.string.products_template);
                    continue;
                }
                if ("1028".equals(tag)) {
                    notice = MyApplication.getInstance().getString(R.string.rec_new_attendance_rule);
                }
            }
            // The title comes from the controller when busiValue is set, else an empty default. A
            // notification fires only when some tag left a notice.
            String title = !TextUtils.isEmpty(busiValue) ? getMessageController().queryBroadcastTitle(busiValue) : defaultTitle;
            if (!TextUtils.isEmpty(notice)) {
                ImNotifier.getInstance().notifyBroadcast(notice, notifyText, title, busiValue, null);
            }
            return notice;
        }
    }

    /**
     * 将会话最新消息标记为未读
     *
     * @param from
     */
    public void markThreadUnread(String from) {
        ChatSession session = getThreadMap().get(from);
        // a session whose messages were cleared has none to mark
        if (session.getFirstMessage() == null) {
            return;
        }
        session.getFirstMessage().newMsgFlag = "1";
        IMDataDB.getInstance()
                .updateMessageStatusUnReaded(session.getUserId(), session.getFirstMessage(), SIXmppThreadInfo.Type.values()[session.getChatType().ordinal()]);
        ImNotifier.getInstance().notifyMessage(from, session.getFirstMessage(), isGroupThread(from));
        Intent receiverIntent = new Intent("ONCON_IM_RECVNEWMSG");
        MessageHelper.sendBroadcast(MyApplication.getInstance(), receiverIntent);
    }

    /**
     * 移除所有会话，保留消息
     */
    public synchronized void clearAllThreads() {
        threadMap.clear();
        historyManager.deleteAllThreadsExceptMsgs();
        refresh();
        notifyDataChanged();
    }

    /**
     * 删除指定时间之前的会话消息
     *
     * @param time
     */
    public void deleteMessagesBefore(String time) {
        ArrayList<String> removed = historyManager.deleteAllThreadsMessageByTime(time);
        for (int i = 0; i < removed.size(); i++) {
            threadMap.remove(removed.get(i));
        }
        ChatHistoryCache cache = chatHistoryCache;
        if (cache != null) {
            cache.clearByTime(time);
        }
        refresh();
    }

    /**
     * 通知会话改变
     *
     * @param userId
     */
    public void notifyThreadChanged(String userId) {
        ArrayList<DataChangeListener> listeners = new ArrayList<DataChangeListener>();

        if (dataChangeListeners != null && dataChangeListeners.size() > 0) {
            listeners.addAll(dataChangeListeners);
            Iterator<DataChangeListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                DataChangeListener listener = iterator.next();
                Log.verbose("notifyDataChanged:" + listener);
                if (listener == null) {
                    continue;
                }
                try {
                    listener.onDataChanged(userId);
                } catch (Exception e) {
                    Log.exception(e);
                }
            }
        }
    }

    /**
     * 删除消息
     *
     * @param remoteUserId
     */
    public void deleteMessage(String remoteUserId, String msgId) {
        historyManager.deleteMessageById(remoteUserId, msgId);
        notifyThreadChanged(remoteUserId);
    }

    /**
     * 通知消息监听器
     *
     * @param from
     * @param message
     */
    public void notifyMessageListeners(String from, SIXmppMessage message) {
        List<MessageListener> listeners = new ArrayList<MessageListener>();
        listeners.addAll(getMessageListeners());
        for (MessageListener listener : listeners) {
            try {
                listener.onMessage(from, message);
            } catch (Throwable e) {
                Log.error(e);
            }
        }
    }

    /**
     * 清空会话的聊天记录
     *
     * @param remoteUserId
     */
    public synchronized void clearThreadMessages(String remoteUserId) {
        if (remoteUserId != null && threadMap.containsKey(remoteUserId)) {
            historyManager.deleteAllMessageByUsername(remoteUserId);
            threadMap.get(remoteUserId).getMessages().clear();
            if (chatHistoryCache != null) {
                chatHistoryCache.evict(remoteUserId);
            }
            notifyThreadChanged(remoteUserId);
            //通知清除聊天记录
            if (chatListeners != null && chatListeners.size() > 0) {
                for (ChatOperationListener listener : new ArrayList<ChatOperationListener>(chatListeners)) {
                    try {
                        listener.onUserCleared(remoteUserId);
                    } catch (Exception e) {
                        Log.error(e);
                    }
                }
            }
            refresh();
        }
    }

    public void notifyGroupData(Map<String, GroupDataItem> result) {
        List<GroupDataListener> listeners = new ArrayList<GroupDataListener>();
        listeners.addAll(getGroupDataListeners());
        for (GroupDataListener listener : listeners) {
            try {
                listener.onGroupDataChanged(result);
            } catch (Throwable e) {
                Log.error(e);
            }
        }
    }

    /**
     * 删除一条聊天记录
     */
    public synchronized void deleteChatMessage(String remoteUserId, String messageId) {
        if (remoteUserId != null && threadMap.containsKey(remoteUserId)) {
            historyManager.deleteMessageById(remoteUserId, messageId);
            threadMap.get(remoteUserId).getMessages().clear();
            SIXmppMessage latestMessage = getLatestMessage(remoteUserId);
            if (latestMessage != null) {
                threadMap.get(remoteUserId).getMessages().add(latestMessage);
            }
            if (chatHistoryCache != null) {
                chatHistoryCache.evict(messageId);
            }
            notifyThreadChanged(remoteUserId);
            //通知删除聊天记录
            if (chatListeners != null && chatListeners.size() > 0) {
                for (ChatOperationListener listener : new ArrayList<ChatOperationListener>(chatListeners)) {
                    try {
                        listener.onMessageDeleted(remoteUserId, messageId);
                    } catch (Exception e) {
                        Log.error(e);
                    }
                }
            }
            refresh();
        }
    }

    /**
     * 通知消息发送状态改变
     *
     * @param message
     */
    public void notifyMessageStatus(SIXmppMessage message) {
        List<MessageStatusListener> listeners = new ArrayList<MessageStatusListener>();
        listeners.addAll(getMessageStatusListeners());
        for (MessageStatusListener listener : listeners) {
            try {
                listener.onMessageStatus(message);
            } catch (Throwable e) {
                Log.error(e);
            }
        }
    }

    /**
     * 删除线程数据
     *
     * @param userId
     */
    public synchronized void removeThread(String userId) {
        if (userId != null && threadMap.containsKey(userId)) {
            threadMap.remove(userId);
            historyManager.deleteAllMessageByUsername(userId);
            if (chatHistoryCache != null) {
                chatHistoryCache.removeThread(userId);
            }
            refresh();
        }
    }

    /**
     * 移除所有消息及会话
     */
    public synchronized void clearAllMessages() {
        threadMap.clear();
        historyManager.deleteAllMessage();
        if (chatHistoryCache != null) {
            chatHistoryCache.clearAll();
        }
        refresh();
        notifyDataChanged();
    }

    /**
     * 每天最多更新一次短信模板
     */
    public void updateSmsTemplate() {
        long lastTime = MyApplication.getInstance().preferences.getSmsTemplateTime();
        if (lastTime <= 0L || System.currentTimeMillis() - lastTime >= 86400000L) {
            ApiResult result = new SmsTemplateRequest(MyApplication.getInstance()).querySmsTemplate(MyApplication.getInstance().preferences.getMobile(), 1);
            if (result != null && result.isSuccess() && result.getData() instanceof SMSTemplateData) {
                SMSTemplateData data = (SMSTemplateData) result.getData();
                String template = data.text + " " + data.href;
                MyApplication.getInstance().preferences.setSmsTemplate(template);
                MyApplication.getInstance().preferences.setSmsTemplateTime(System.currentTimeMillis());
            }
        }
    }

    /**
     * 获取全局免打扰设置
     */
    public ChatNodisturb getNodisturb() {
        return nodisturbMap.get(ChatNodisturb.genKey4Map("", SIXmppThreadInfo.Type.ALL));
    }

    /**
     * 获取所有图片消息记录
     *
     * @param fromid
     * @return
     */
    public ArrayList<SIXmppMessage> getImageMessages(String fromid) {
        return historyManager.queryAllImageMsgOfThread(fromid);
    }

    /**
     * 获取所有群会话
     *
     * @return
     */
    public ArrayList<SIXmppThreadInfo> getGroupThreads() {
        ArrayList<SIXmppThreadInfo> threads = historyManager.getUsernames(0, -1);
        ArrayList<SIXmppThreadInfo> result = new ArrayList<SIXmppThreadInfo>();
        if (threads != null && threads.size() > 0) {
            for (SIXmppThreadInfo t : threads) {
                if (t.type == SIXmppThreadInfo.Type.GROUP) {
                    result.add(t);
                }
            }
        }
        return result;
    }

    /**
     * 获取所有消息记录
     *
     * @param fromid
     * @return
     */
    public ArrayList<SIXmppMessage> getAllMessages(String fromid) {
        return IMDataDB.getInstance().queryAllMessageOfThread(fromid, 100000);
    }

    /**
     * 获取所有的群
     *
     * @return
     */
    public ArrayList<SIXmppGroupInfo> getAllGroups() {
        return historyManager.getAllGroupInfos();
    }

    /**
     * 统计所有会话的消息总数
     */
    public int getTotalMessageCount() {
        int count = 0;
        try {
            List<ChatSession> sessions = new ArrayList<ChatSession>();
            sessions.addAll(getThreadMap().values());
            for (ChatSession session : sessions) {
                count += historyManager.queryMsgCount(session.getUserId());
            }
        } catch (Throwable e) {
            Log.error(e);
        }
        return count;
    }

    /**
     * 获取所有未读的云红包消息
     *
     * @param fromid
     * @return
     */
    public ArrayList<SIXmppMessage> getUnreadLuckyPackets(String fromid) {
        return historyManager.queryAllUnreadLuckyPacketMsgOfThread(fromid);
    }

    /**
     * 同步服务端免打扰设置，有变化时刷新
     */
    public synchronized void syncNodisturb() {
        if (AppConstants.nodisturbSyncEnabled) {
            ChatSettingManager.getInstance().queryChatNodisturb(AccountInfo.getInstance().getUsername(), "");
            Map<String, ChatNodisturb> map = ChatSettingManager.getInstance().findChatNodisturb();
            boolean changed = false;
            for (String key : map.keySet()) {
                // a kept key counts as changed when its setting or time window differs
                ChatNodisturb old = nodisturbMap.get(key);
                if (old == null || old.nodisturb != map.get(key).nodisturb
                        || !old.startTime.equals(map.get(key).startTime) || !old.endTime.equals(map.get(key).endTime)) {
                    changed = true;
                    break;
                }
            }
            if (!changed) {
                for (String key : nodisturbMap.keySet()) {
                    if (!map.containsKey(key)) {
                        changed = true;
                        break;
                    }
                }
            }
            if (changed) {
                nodisturbMap.clear();
                nodisturbMap.putAll(map);
                notifyDataChanged();
            }
        }
    }

    public void checkResource(String resource) {
        if (resource.startsWith("3_android")) {
            String[] parts = resource.split("_");
            if (parts.length == 4) {
                if (parts[2].equals(DeviceUtils.getDeviceId().substring(DeviceUtils.getDeviceId().length() - 6)) && parts[3].equals(IMConfig.getInstance().APPKEY)) {
                    return;
                }
            } else if (parts[2].equals(DeviceUtils.getDeviceId().substring(DeviceUtils.getDeviceId().length() - 6))) {
            }
        }
    }

    /**
     * Recreates the resolver under the shared lock if it is null; the constructor normally sets it
     * first.
     */
    public ContactNameResolver getNameResolver() {
        if (nameResolver == null) {
            synchronized (lock) {
                if (nameResolver == null) {
                    nameResolver = ContactNameResolver.getInstance(MyApplication.getInstance());
                }
            }
        }
        return nameResolver;
    }

    /**
     * 同步服务端置顶设置，有变化时刷新
     */
    public synchronized void syncChatTop() {
        if (AppConstants.chatTopSyncEnabled) {
            ChatSettingManager.getInstance().queryChatTop(AccountInfo.getInstance().getUsername());
            Map<String, ChatTop> map = ChatSettingManager.getInstance().findChatTop();
            boolean changed = false;
            for (String key : map.keySet()) {
                if (!chatTopMap.containsKey(key)) {
                    changed = true;
                    break;
                }
            }
            if (!changed) {
                for (String key : chatTopMap.keySet()) {
                    if (!map.containsKey(key)) {
                        changed = true;
                        break;
                    }
                }
            }
            if (changed) {
                chatTopMap.clear();
                chatTopMap.putAll(map);
                notifyDataChanged();
            }
        }
    }

    public ArrayList<SIXmppGroupInfo> getContactGroups() {
        return historyManager.getContactGroup();
    }

    /**
     * 查询登录设备信息并按登录通知处理
     */
    public void checkLoginDevice() {
        if (AppConstants.loginDevCheckDisabled) {
            return;
        }
        ApiResult result = new LoginStateRequest(MyApplication.getInstance()).queryLoginDevInfo();
        if (result != null && result.isSuccess() && result.getData() instanceof LoginDevInfo) {
            LoginDevInfo info = (LoginDevInfo) result.getData();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("username", info.username);
            map.put("res", info.res);
            map.put("devUUID", info.devUUID);
            map.put("devGID", info.devGID);
            map.put("appId", info.appId);
            map.put("optime", info.optime);
            handleLoginNotice(map);
        }
    }

    public Map<String, ChatSession> getThreadMap() {
        return threadMap;
    }

    /**
     * Replaces all group data and passes the live map, not a copy, to group-data listeners.
     */
    public synchronized void updateGroupData(List<GroupDataItem> items) {
        groupMap.clear();
        for (GroupDataItem item : items) {
            groupMap.put(item.groupId, item);
        }
        notifyGroupData(groupMap);
    }

    /**
     * 获取群组信息
     *
     * @param groupId
     */
    public GroupChatInfo getGroupInfo(String groupId) {
        GroupChatInfo group = groupInfoMap.get(groupId);
        if (null == group) {
            SIXmppGroupInfo groupinfo = historyManager.getGroupById(groupId);
            if (null == groupinfo ||
                    TextUtils.isEmpty(groupinfo.groupid)) {
                return null;
            }

            group = new GroupChatInfo();
            group.groupid = groupinfo.groupid;
            group.members = groupinfo.members;
            group.membersO = groupinfo.membersO;
            group.name = groupinfo.name;
            group.owners = groupinfo.owners;
            group.ownersO = groupinfo.ownersO;
            group.save = groupinfo.save;
            group.thdappid = groupinfo.thdappid;
            group.thdroomid = groupinfo.thdroomid;
            group.roomtype = groupinfo.roomtype;
            group.enterCode = groupinfo.enterCode;
            group.biztype = groupinfo.biztype;
            group.bizcode = groupinfo.bizcode;
            groupInfoMap.put(groupId, group);
        }

        return group;
    }

    /**
     * 从数据库重新加载会话
     */
    public synchronized void reloadThreads() {
        ArrayList<SIXmppThreadInfo> threads = IMDataDB.getInstance().queryAllThreads();
        if (null == threads) {
            return;
        }
        for (SIXmppThreadInfo tdata : threads) {
            ChatSession.ChatType userType = tdata.type == SIXmppThreadInfo.Type.P2P ? ChatSession.ChatType.P2P
                    : (tdata.type == SIXmppThreadInfo.Type.BATCH ? ChatSession.ChatType.BATCH : ChatSession.ChatType.GROUP);
            ChatSession session = threadMap.get(tdata.username);
            if (session == null) {
                session = new ChatSession(tdata.username, tdata.nickname, new ArrayList<SIXmppMessage>(), userType);
                threadMap.put(tdata.username, session);
            } else {
                session.setDisplayName(tdata.nickname);
            }
            session.pendingCount.set(tdata.newmsgcount);
            if (tdata.atStatus == 1) {
                session.pinned.set(true);
            } else {
                session.pinned.set(false);
            }
        }
        Thread th = new Thread() {
            public void run() {
                Map<String, ChatSession> tmp = new HashMap<String, ChatSession>();
                tmp.putAll(threadMap);
                for (Map.Entry<String, ChatSession> en : tmp.entrySet()) {
                    ChatSession session = en.getValue();
                    if (session != null) {
                        String userId = session.getUserId();
                        SIXmppMessage latestMessage = historyManager.getLatestMsgById(userId);
                        if (latestMessage == null) {
                            continue;
                        }
                        if (latestMessage.status == SIXmppMessage.SendStatus.STATUS_DRAFT) {
                            latestMessage.status = SIXmppMessage.SendStatus.STATUS_ERROR;
                            IMDataDB.getInstance().updateMessageStatusError(userId, latestMessage.id);
                        }
                        session.mergeMessage(latestMessage);
                    }
                }
                notifyDataChanged();
                Intent receiverIntent = new Intent("ONCON_IM_RECVNEWMSG");
                MessageHelper.sendBroadcast(MyApplication.getInstance(), receiverIntent);
            }
        };
        th.start();
    }

    /**
     * 清空群组信息缓存
     */
    public void clearGroupCache() {
        groupInfoMap.clear();
    }

    public void removeMessageListener(MessageListener listener) {
        getMessageListeners().remove(listener);
    }

    /**
     * 获取最新一条消息记录
     *
     * @param fromid
     * @return
     */
    public SIXmppMessage getLatestMessage(String fromid) {
        return historyManager.getLatestMsgById(fromid);
    }

    /**
     * 删除群组缓存
     *
     * @param groupId
     */
    public void removeGroupInfo(String groupId) {
        groupInfoMap.remove(groupId);
    }

    public SIXmppMessage getMessageById(String from, String id) {
        return historyManager.getMessageById(from, id);
    }

    /**
     * 移除数据变化监听器
     *
     * @param listener
     */
    public void removeDataChangeListener(DataChangeListener listener) {
        if (dataChangeListeners == null) {
            dataChangeListeners = new ArrayList<DataChangeListener>();
        }
        dataChangeListeners.remove(listener);
    }

    /**
     * 分页获取聊天记录
     *
     * @param from
     * @param pageNo
     * @param pagesize
     * @return
     */
    public ArrayList<SIXmppMessage> getMessagesByLimit(String from, int pageNo, int pagesize, String groupIndexId) {
        return historyManager.getMsgByLimit(from, pageNo, pagesize, groupIndexId);
    }

    /**
     * 移除聊天事件监听器
     *
     * @param listener
     */
    public void removeChatListener(ChatOperationListener listener) {
        if (chatListeners == null) {
            chatListeners = new ArrayList<ChatOperationListener>();
        }
        chatListeners.remove(listener);
    }

    /**
     * 查询聊天记录数量
     *
     * @param from
     * @return
     */
    public int getMessageCount(String from) {
        return historyManager.getMsgCount(from);
    }

    /**
     * 移除群组数据监听器
     *
     * @param listener
     */
    public void removeGroupDataListener(GroupDataListener listener) {
        getGroupDataListeners().remove(listener);
    }

    public List<DataChangeListener> getDataChangeListeners() {
        if (dataChangeListeners == null) {
            dataChangeListeners = new ArrayList<DataChangeListener>();
        }
        return dataChangeListeners;
    }

    /**
     * 移除消息发送状态监听器
     *
     * @param listener
     */
    public void removeMessageStatusListener(MessageStatusListener listener) {
        getMessageStatusListeners().remove(listener);
    }

    /**
     * 撤回消息，超时后关闭进度框
     */
    public void repealMessage(String to, String msgId, boolean isGroup) {
        ((BaseActivity) MyApplication.getInstance().activityManager.getCurrentActivity()).showProgressDialog(R.string.repeal_msg_ing, true);
        ImCoreManager.getInstance().getConnection().repealMessage(to, msgId, isGroup);
        if (delayHandler == null) {
            delayHandler = new Handler();
        }
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = MyApplication.getInstance().activityManager.getCurrentActivity();
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((BaseActivity) MyApplication.getInstance().activityManager.getCurrentActivity()).hideProgressDialog();
                        }
                    });
                }
            }
        }, 150000L);
    }

    /**
     * 获取最近七天群内@我的消息
     */
    public List<SIXmppMessage> getRecentGroupAtMessages(SIXmppMessage.SourceType type) {
        List<SIXmppMessage> results = new ArrayList<SIXmppMessage>();
        List<ChatSession> sessions = new ArrayList<ChatSession>();
        sessions.addAll(threadMap.values());
        String username = AccountInfo.getInstance().getUserId();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        // Start is local midnight seven days back. For example, a call at 15:30 starts from 00:00
        // seven days earlier.
        calendar.add(Calendar.DATE, -7);
        long starttime = calendar.getTimeInMillis();
        for (ChatSession session : sessions) {
            if (ChatSession.ChatType.GROUP == session.getChatType()) {
                SIXmppMessage message = session.getFirstMessage();
                if (message != null && message.time >= starttime) {
                    List<SIXmppMessage> items = IMDataDB.getInstance().queryAtMsgOfThread(session.getUserId(),
                            username, starttime, type);
                    if (items != null && items.size() > 0) {
                        results.addAll(items);
                    }
                }
            }

        }

        if (results.size() > 0) {
            Collections.sort(results, new MessageTimeComparator(MessageTimeComparator.DESC));
        }
        return results;
    }

    /**
     * 按关键字搜索群
     */
    public ArrayList<GroupChatInfo> searchGroups(String keyword) {
        ArrayList<GroupChatInfo> groups = new ArrayList<GroupChatInfo>();
        Iterator<GroupChatInfo> iterator = groupInfoMap.values().iterator();
        while (iterator.hasNext()) {
            GroupChatInfo group = iterator.next();
            if (TextUtils.isEmpty(group.name)) {
                continue;
            }
            if (group.name.toLowerCase().indexOf(keyword.toLowerCase()) >= 0) {
                groups.add(group);
            }
        }

        return groups;
    }

    /**
     * 修改免打扰设置
     *
     * @param nodisturb
     * @return
     */
    public ApiResult setNodisturb(ChatNodisturb nodisturb) {
        ApiResult result = ChatSettingManager.getInstance().setChatNodisturb(nodisturb, AppConstants.nodisturbSyncEnabled);
        if (result.isSuccess()) {
            if (nodisturb.isNodisturb()) {
                nodisturbMap.put(nodisturb.getKey4Map(), nodisturb);
            } else {
                nodisturbMap.remove(nodisturb.getKey4Map());
            }
        }
        return result;
    }

    /**
     * Returns null for an empty id without asking ConferenceUtils.
     */
    public ConferenceCall getConfGroup(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        return ConferenceUtils.getInstance().getConference(userId);
    }

    /**
     * 修改置顶设置
     *
     * @param chatTop
     * @return
     */
    public ApiResult setTop(ChatTop chatTop) {
        ApiResult result = ChatSettingManager.getInstance().setChatTop(chatTop, AppConstants.chatTopSyncEnabled);
        if (result.isSuccess()) {
            if (chatTop.isTop()) {
                chatTopMap.put(chatTop.relChatId, chatTop);
            } else {
                chatTopMap.remove(chatTop.relChatId);
            }
        }
        return result;
    }

    public boolean setGroupAttributes(String groupId, String key, String value) {
        return IMDataDB.getInstance().groupSetMoreAttributes(groupId, key, value);
    }

    public boolean setP2PAttributes(String username, String key, String value) {
        return IMDataDB.getInstance().p2p_setAttributes(username, key, value);
    }

    /**
     * 更新消息内容
     *
     * @param message
     */
    public void updateMessageContent(String from, SIXmppMessage message) {

        IMDataDB.getInstance().updateMessageContent(from, message.id, message.textContent);
    }

    /**
     * 更新内存中的消息，会话不存在时先保存
     *
     * @param user
     * @param message
     */
    public synchronized void updateMessage(String user, SIXmppMessage message) {
        if (user == null || message == null) {
            return;
        }
        // 不存在会话时先创建会话
        if (threadMap.containsKey(user) == false) {
            saveMessage(user, message);
            return;
        }

        List<SIXmppMessage> messages = threadMap.get(user).getMessages();
        for (int i = 0; i < messages.size(); i++) {
            SIXmppMessage msg = messages.get(i);
            if (msg.id != null && msg.id.equals(message.id)) {
                messages.set(i, message);
                break;
            }
        }
    }

    public void addMessageListener(MessageListener listener) {
        getMessageListeners().add(listener);
    }

    /**
     * 更新聊天页图片的路径
     *
     * @param from
     * @param msgId
     */
    public synchronized void updateThumbnailPath(String from, String msgId,
                                                 String msgThubPath) {

        historyManager.updateMessageThumbnailPath(from, msgId, msgThubPath);
    }

    /**
     * 增加群缓存，防止数据库查询
     *
     * @param group
     */
    public void addGroupInfo(GroupChatInfo group) {
        if (TextUtils.isEmpty(group.getGroupName()) && groupInfoMap.containsKey(group.getGroupId())) {
            GroupChatInfo cached = groupInfoMap.get(group.getGroupId());
            if (cached != null) {
                group.name = cached.getGroupName();
            }
        }
        groupInfoMap.put(group.getGroupId(), group);
    }

    /**
     * 更新@状态
     *
     * @param from
     * @param type
     */
    public synchronized void updateAtStatus(String from, int type) {
        if (null == from || type < 0) {
            return;
        }
        historyManager.updateAtStatus(from, type);
        notifyThreadChanged(from);
    }

    /**
     * 保存一条群
     *
     * @param groupChatInfo
     */
    public void insertGroupInfo(GroupChatInfo groupChatInfo) {
        if (null == groupChatInfo)
            return;
        historyManager.insertGroupInfo(groupChatInfo);
    }

    /**
     * 改变会话类型
     *
     * @param userId
     * @param oldType
     * @param newType
     */
    public synchronized void updateThreadType(
            String userId, ChatSession.ChatType oldType, ChatSession.ChatType newType) {
        if (null == threadMap || TextUtils.isEmpty(userId)) {
            return;
        }
        ChatSession data = threadMap.get(userId);
        if (data != null && oldType == data.getChatType()) {
            data.setChatType(newType);
            notifyThreadChanged(userId);
        }
    }

    public int getType() {
        return 2;
    }

    /**
     * 文字转语音播放器
     */
    ImSoundPlayThread soundTextPlayer;
    /**
     * Created in the constructor. The delete methods null-check it before clearing or evicting
     * entries.
     */
    ChatHistoryCache chatHistoryCache;

    /**
     * 线程容器操作锁
     */
    final static Object threadLock = new Object();

    /**
     * Called from notifyMessageListeners, which the announcement handling uses for TYPE_176
     * messages.
     */
    public interface MessageListener {
        void onMessage(String remoteUserId, SIXmppMessage message);
    }

    /**
     * 群组信息数据变化监听器
     */
    public interface GroupDataListener {
        void onGroupDataChanged(Map<String, GroupDataItem> groupMap);
    }

    /**
     * Receives status changes passed to notifyMessageStatus.
     */
    public interface MessageStatusListener {
        void onMessageStatus(SIXmppMessage message);
    }

    /**
     * 会话相关操作监听器
     */
    public interface ChatOperationListener {
        void onMessageDeleted(String remoteUserId, String messageId);

        void onUserCleared(String remoteUserId);
    }

    /**
     * 数据改变事件
     */
    public interface DataChangeListener {
        void onDataChanged(String from);
    }
}
