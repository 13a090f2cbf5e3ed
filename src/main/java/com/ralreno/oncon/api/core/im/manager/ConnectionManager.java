/*
 * Keeps one XMPP connection, built with Smack, for the signed-in account, builds and tears it
 * down, and turns connection events into a small integer status that it sends to the registered
 * connection listeners. A login builds the connection in initConnection, which sets up providers,
 * TLS settings, stanza listeners, ping and reconnect support, a PLAIN SASL mechanism and a
 * lifecycle listener, and then connects. The library's connected callback starts the login, and
 * the authenticated callback reports success. The heartbeat methods reuse or rebuild that
 * connection and either ping or reconnect on a background thread, while logout removes what
 * initConnection attached. The account, the connection, the isLogining flag and the status value
 * are shared by all of these paths.
 */
package com.ralreno.oncon.api.core.im.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.SIXmppConnectionListener;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.filter.ChatPacketFilter;
import com.ralreno.oncon.api.core.im.filter.From900PacketFilter;
import com.ralreno.oncon.api.core.im.filter.From901PacketFilter;
import com.ralreno.oncon.api.core.im.filter.GroupChatPacketFilter;
import com.ralreno.oncon.api.core.im.listener.ChatPacketListener;
import com.ralreno.oncon.api.core.im.listener.GroupChatPacketListener;
import com.ralreno.oncon.api.core.im.listener.GroupSubjectPacketListener;
import com.ralreno.oncon.api.core.im.listener.IMLoginListener;
import com.ralreno.oncon.api.core.im.listener.IMLoginoutListener;
import com.ralreno.oncon.api.core.im.listener.IMLogoutListener;
import com.ralreno.oncon.api.core.im.listener.ManageMsgDealListener;
import com.ralreno.oncon.api.core.im.listener.ReceiveIQPacketListener;
import com.ralreno.oncon.api.core.im.listener.SendIQPacketListener;
import com.ralreno.oncon.api.core.im.provider.ActiveProvider;
import com.ralreno.oncon.api.core.im.provider.ArrivedProvider;
import com.ralreno.oncon.api.core.im.provider.AtProvider;
import com.ralreno.oncon.api.core.im.provider.DelayInfoProvider;
import com.ralreno.oncon.api.core.im.provider.DeviceProvider;
import com.ralreno.oncon.api.core.im.provider.LastOfflineProvider;
import com.ralreno.oncon.api.core.im.provider.OfflineProvider;
import com.ralreno.oncon.api.core.im.provider.PushProvider;
import com.ralreno.oncon.api.core.im.provider.QuoteProvider;
import com.ralreno.oncon.api.util.IMDebugger;

import java.io.IOException;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.security.auth.callback.CallbackHandler;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.android.AndroidSmackInitializer;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.debugger.SmackDebugger;
import org.jivesoftware.smack.debugger.SmackDebuggerFactory;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.MessageWithSubjectFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.ByteUtils;
import org.jivesoftware.smackx.iqversion.provider.VersionProvider;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.provider.MUCAdminProvider;
import org.jivesoftware.smackx.muc.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.muc.provider.MUCUserProvider;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.ping.android.ServerPingWithAlarmManager;
import org.jivesoftware.smackx.ping.provider.PingProvider;
import org.jivesoftware.smackx.xdata.provider.DataFormProvider;

import org.jxmpp.stringprep.XmppStringprepException;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.impl.JidCreate;
import unnamed.NetworkState;

public class ConnectionManager extends BaseManager {

    /**
     * Status codes as this class uses them: -1 before any change, 0 after authentication, 1 after
     * a failure (with a description), and 2 while connecting or after an interrupted connection.
     * notifyStatusChanged is the only method that changes this value.
     */
    private AtomicInteger mConnectionStatus = new AtomicInteger(-1);
    // 异常描述
    private String mConnectionErrorDesc = "";
    /**
     * Written only through setConnectionErrorCode; nothing in this class reads it except its
     * getter.
     */
    private int mConnectionErrorCode; // 服务端错误编码

    private static final String TAG = "ConnectionManager";
    private static final Object lock = new Object();
    private static ConnectionManager instance;
    private SIXmppAccout account;
    /**
     * Guards login against overlapping calls; it is set in login and cleared when a login attempt
     * ends early or when mConnectionConnect finishes, whatever the outcome.
     */
    private boolean isLogining = false;
    /**  重连次数 */
    public int connTimes = 0;

	private XMPPTCPConnection mConnection = null;
	private StanzaListener mSendIQListener;
	private StanzaFilter mSendIQFilter;
	private StanzaListener mRecvIQListener;
	private StanzaFilter mRecvIQFilter;
	private StanzaListener mChatListener;
	private StanzaFilter mChatFilter;
	private StanzaListener mGroupChatListener;
	private StanzaFilter mGroupChatFilter;
	private StanzaListener mFrom900Listener;
	private StanzaFilter mFrom900Filter;
    private StanzaListener mFrom901Listener;
    private StanzaFilter mFrom901Filter;
	private StanzaListener mGroupSubjectListener;
	private StanzaFilter mGroupSubjectFilter;
	/**
	 * Makes provider registration and AndroidSmackInitializer run once per instance, even though
	 * initConnection runs again on every rebuild.
	 */
	private AtomicBoolean initSmack = new AtomicBoolean(false);
	private PingFailedListener pingFailedListener;//服务器连接没有了通知
	/**
	 * Kept from the last login call so that the authenticated callback, which can fire much later,
	 * can report success to it.
	 */
	private IMLoginListener imLoginListener;
	/**
	 * IM 对象实例
	 */
	public static ConnectionManager getInstance() {
		// Lazy singleton with a second check under the lock, so concurrent first callers still
		// share one instance.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new ConnectionManager();
				}
			}
		}
		return instance;
	}
	/**
	 * Tells whether getInstance has been called, without creating the instance.
	 */
	public static boolean hasInit()
	{
		return instance != null;
	}
	private SIXmppAccout getAccount() {
	    return account;
    }

    private void setAccount(SIXmppAccout account) {
        this.account = account;
    }

    private void setConnStatus(int nStatus) {
        setConnStatus(nStatus,"");
    }

    /**
     * Sends the status to a snapshot of the listeners held by ListenerManager, so listeners added
     * or removed during a callback don't change this pass. An exception from any listener is
     * swallowed and ends the pass, so the listeners after it miss that update.
     */
    private void setConnStatus(int nStatus,String msg) {
        ArrayList<SIXmppConnectionListener> tempCLList = ListenerManager.getInstance().getmConnectionListeners();
        if (tempCLList == null) {
            return;
        }
        try {
            ArrayList<SIXmppConnectionListener> CLList = new ArrayList<SIXmppConnectionListener>();
            CLList.addAll(tempCLList);
            for (SIXmppConnectionListener l : CLList) {
                if (l != null) {
                    l.loginStatusChanged(nStatus, msg);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * These account getters return "" instead of null, both for a missing account and for an empty
     * value, so callers and the configuration builder can compare strings without null checks.
     */
    public String getUsername() {
        SIXmppAccout account = getAccount();
        if (account == null || TextUtils.isEmpty(account.getUsername())) {
            return "";
        }
        return account.getUsername();
    }

    public String getResouce() {
        SIXmppAccout account = getAccount();
        if (account == null || TextUtils.isEmpty(account.getResouce())) {
            return "";
        }
        return account.getResouce();
    }

    private String getPassword() {
        SIXmppAccout account = getAccount();
        if (account == null || TextUtils.isEmpty(account.getPassword())) {
            return "";
        }
        return account.getPassword();
    }

    public String getIMNameInGroup() {
        SIXmppAccout account = getAccount();
        if (account == null || TextUtils.isEmpty(account.getIMNameInGroup())) {
            return "";
        }
        return account.getIMNameInGroup();
    }

    /**
	 * 初始化连接配置及监听
	 */
    private synchronized  void initConnection() {
		final String username = getUsername();
		final String password = getPassword();
        final String resouce = getResouce();
		// Without both credentials no connection is built, and mConnection, if any, stays as it
		// was.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			return;
		}
		if (mConnection != null) {// 判断是否有连接
			// Only a match on all three values keeps the current connection. For example, the same
			// user and password with another resource falls through to the logout below.
			if (mConnection.getConfiguration().getUsername().equals(username)
					&& mConnection.getConfiguration().getPassword().equals(
							password)) {// 判断登录名、密码是否相同。若相同，跳过重新连接逻辑

				if (mConnection.getConfiguration().getResource().equals(
						resouce))// 判断资源信息是否相同。
				{
					return;
				}

			}
			// another account or resource: the old connection goes, with its listeners and alarm receiver
			logout(false, null);
		}


        // ProviderManager registrations are global, so later connections get them too;
        // compareAndSet lets only the first caller run this block.
        if (initSmack.compareAndSet(false, true)) {
            // 添加 providers
            ProviderManager.addIQProvider("ping","urn:xmpp:ping", new PingProvider());
            ProviderManager.addIQProvider("query","jabber:iq:version", new VersionProvider());
            ProviderManager.addExtensionProvider("x","jabber:x:data", new DataFormProvider());
            ProviderManager.addExtensionProvider("x","http://jabber.org/protocol/muc#user",new MUCUserProvider());
            ProviderManager.addIQProvider("query","http://jabber.org/protocol/muc#admin",new MUCAdminProvider());
            ProviderManager.addIQProvider("query","http://jabber.org/protocol/muc#owner", new MUCOwnerProvider());
            ProviderManager.addExtensionProvider("delay", "urn:xmpp:delay", new DelayInfoProvider());
            ProviderManager.addExtensionProvider("x", "jabber:x:oncon_devicetype", new DeviceProvider());
            ProviderManager.addExtensionProvider("x", "jabber:x:oncon_active", new ActiveProvider());
            ProviderManager.addExtensionProvider("x", "jabber:x:oncon_arrived", new ArrivedProvider());
            ProviderManager.addExtensionProvider("x", "jabber:x:oncon_at", new AtProvider());
            ProviderManager.addExtensionProvider("push", "urn:xmpp:push", new PushProvider());
            ProviderManager.addExtensionProvider("x", "jabber:x:oncon_quote", new QuoteProvider());
            ProviderManager.addExtensionProvider("x", "jabber:x:lastoffline", new LastOfflineProvider());
            ProviderManager.addExtensionProvider("x", "jabber:x:offline", new OfflineProvider());

            AndroidSmackInitializer.initialize(mContext);
        }
		// Paired with the ServerPingWithAlarmManager.onDestroy call in logout.
		ServerPingWithAlarmManager.onCreate(mContext);

		// Smack-wide reply timeout of 15000 ms for requests that wait for an answer; it is set
		// again on each build.
		SmackConfiguration.setDefaultReplyTimeout(15000);

		XMPPTCPConnectionConfiguration mConfig = null;
        try {
            // An invalid domain string throws XmppStringprepException, which is rethrown below as
            // IllegalStateException; login clears isLogining before passing it on.
            DomainBareJid domain = JidCreate.domainBareFrom(SIXmppAccout.domain);
			if (IMConfig.USE_SSL) {
				// The TLSv1.2 context is initialised with null key and trust managers, which makes
				// the JSSE defaults apply. Hostnames are checked with the platform's default HTTPS
				// verifier, and security mode required makes the connection fail rather than run
				// without TLS.
				SSLContext sc = SSLContext.getInstance("TLSv1.2");
				sc.init(null, null, new SecureRandom());
				XMPPTCPConnectionConfiguration.Builder configBuilder = XMPPTCPConnectionConfiguration
						.builder().setSecurityMode(ConnectionConfiguration.SecurityMode.required)
						.setCustomSSLContext(sc)
						.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
						.setSendPresence(true)
						.setServiceName(domain).setHost(SIXmppAccout.host)
						.setPort(SIXmppAccout.port).setUsernameAndPassword(username, password).setResource(resouce);
				// The custom IMDebugger is attached only when the app's log level is DEBUG or more
				// verbose.
				if(Log.level <= android.util.Log.DEBUG) {
					//注意：你也可以创建自己的SmackDebugger实现
					configBuilder.enableDefaultDebugger().setDebuggerFactory(new SmackDebuggerFactory() {
						@Override
						public SmackDebugger create(XMPPConnection connection) throws IllegalArgumentException {
							return new IMDebugger(connection);
						}
					});
				}
				mConfig = configBuilder.build();
			} else {
				// Without IMConfig.USE_SSL, TLS is used only if the server offers it (ifpossible),
				// and no custom SSL context or hostname verifier is set.
				XMPPTCPConnectionConfiguration.Builder configBuilder = XMPPTCPConnectionConfiguration
						.builder().setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible)
						.setSendPresence(true)
						.setServiceName(domain).setHost(SIXmppAccout.host)
						.setPort(SIXmppAccout.port).setUsernameAndPassword(username, password).setResource(resouce);

				if(Log.level <= android.util.Log.DEBUG) {
					//注意：你也可以创建自己的SmackDebugger实现
					configBuilder.enableDefaultDebugger().setDebuggerFactory(new SmackDebuggerFactory() {
						@Override
						public SmackDebugger create(XMPPConnection connection) throws IllegalArgumentException {
							return new IMDebugger(connection);
						}
					});
				}
				mConfig = configBuilder.build();
			}
		} catch (KeyManagementException e) {
			throw new IllegalStateException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
        } catch (XmppStringprepException e) {
            throw new IllegalStateException(e);
        }

		// A fresh connection object is created on each build. The listeners below are attached to
		// this instance only, and logout removes them before dropping it.
		this.mConnection = new XMPPTCPConnection(mConfig);
		try {
			// Creates new filter and listener objects on every build, replacing the fields that
			// logout later uses to remove them.
			initListener();
        } catch (XmppStringprepException e) {
            throw new IllegalStateException(e);
        }
        this.mConnection.addAsyncStanzaListener(mSendIQListener, mSendIQFilter);
        this.mConnection.addAsyncStanzaListener(mRecvIQListener, mRecvIQFilter);
        this.mConnection.addAsyncStanzaListener(mChatListener, mChatFilter);
        this.mConnection.addAsyncStanzaListener(mGroupChatListener, mGroupChatFilter);
        this.mConnection.addAsyncStanzaListener(mFrom900Listener, mFrom900Filter);
        this.mConnection.addAsyncStanzaListener(mFrom901Listener, mFrom901Filter);
        this.mConnection.addAsyncStanzaListener(mGroupSubjectListener, mGroupSubjectFilter);
		Presence presence = new Presence(Presence.Type.available);
		presence.setMode(Presence.Mode.available);

       // Sets the default for connections created later; the per-connection call below applies the
       // same 300-second interval to this connection directly.
       PingManager.setDefaultPingInterval(300);

		// A failed server ping drops the connection and reconnects on a worker thread through
		// mConnectionConnectWhenPingFailed.
		pingFailedListener = new PingFailedListener() {

			@Override
			public void pingFailed() {
				// 异常
				Log.debug("ConnectionManager.pingFailed");
				mConnectionConnectWhenPingFailed();
			}
		};

        PingManager.getInstanceFor(mConnection).setPingInterval(300);
        PingManager.getInstanceFor(mConnection).registerPingFailedListener(pingFailedListener);
        // Smack's ReconnectionManager is switched on here and off in logout before disconnecting,
        // so an intended logout isn't followed by an automatic reconnect.
        setReconnectEnabled(true);

	    Roster mRoster = Roster.getInstanceFor(mConnection);
	    // The roster isn't requested at login.
	    mRoster.setRosterLoadedAtLogin(false);

		// Registers a mechanism named PLAIN at priority 410; Smack chooses among the mechanisms
		// the server offers by priority, lower values first. Its auth text is NUL plus
		// authentication id plus NUL plus password, the PLAIN layout with no authorization id. Its
		// success check and internal step do nothing, and newInstance hands back this same object.
		// It is registered again on every build.
		SASLAuthentication.registerSASLMechanism(new SASLMechanism(){
			@Override
			protected void authenticateInternal(CallbackHandler paramCallbackHandler){}
			@Override
			public void checkIfSuccessfulOrThrow(){}
			@Override
			public String getName() {
				return "PLAIN";
			}
			@Override
			protected SASLMechanism newInstance() {
				return this;
			}
			@Override
			protected byte[] getAuthenticationText() throws SmackException {
				return ByteUtils.concact(toBytes('\0' + authenticationId), toBytes('\0' + password));
			}
			@Override
			public int getPriority() {
				return 410;
			}
		});
		// Lifecycle: connected leads to login, and authenticated leads to status 0 and the success
		// callback.
		mConnection.addConnectionListener(new ConnectionListener() {

			@Override
			public void connected(XMPPConnection arg0) {
				// 初始化Chat
				try {
					Log.debug("xmppconnection connected");
					// The chat wrappers are cleared and bound to this connection's managers before
					// login, so chats don't stay bound to a previous connection's managers.
					SIChatManager.getInstance().clear();
					SIChatManager.getInstance().setChatManager(ChatManager.getInstanceFor(mConnection));
					SIChatManager.getInstance().setMultiChatManager(MultiUserChatManager.getInstanceFor(mConnection));
                    // Login happens here, once the stream is up, not in mConnectionConnect.
                    mConnectionLogin();
				}catch (Throwable t){
                    Log.debug(t.getMessage());
                }

			}

			@Override
			public void connectionClosed() {
				Log.debug("xmppconnection connectionClosed");
			}

			@Override
			public void connectionClosedOnError(Exception e) {
				// Three exception types with these message fragments count as a dropped
				// connection: the status goes to 2, and wakeupHeartBeat tries to reconnect when
				// the network is available. Any other error, including one with an empty message,
				// becomes status 1 with the message as its description.
				if( (e instanceof SmackException && !TextUtils.isEmpty(e.getMessage()) && e.getMessage().indexOf("Parser got END_DOCUMENT event. This could happen e.g. if the server closed the connection without sending a closing stream element" ) > -1 )
						|| (e instanceof SSLException && !TextUtils.isEmpty(e.getMessage()) && e.getMessage().indexOf("I/O error during system call, Software caused connection abort" ) > -1 )
						|| (e instanceof SocketException && !TextUtils.isEmpty(e.getMessage()) && e.getMessage().indexOf("Software caused connection abort" ) > -1 )
						){// 连接被中断，重新连接
					Log.debug("xmppconnection connectionClosedOnError:" + e.getMessage());
					notifyStatusChanged(2);
                    try{
                        wakeupHeartBeat();
                    }catch (Throwable e1){
                        Log.error(e1);
                    }
				} else {// 系统错误信息
					Log.error("xmppconnection connectionClosedOnError", e);
                    notifyStatusChanged(1,e == null ? "" : e.getMessage());
				}
			}

			@Override
			public void authenticated(XMPPConnection arg0, boolean resumed) {
				Log.debug("xmppconnection authenticated");
				// Sets status 0 and resets connTimes; loginoutSuccess also clears the messages
				// marked as sending in IMDataDB and reports to the listener from the last login
				// call.
				notifyStatusChanged(0);
				connTimes = 0;
				loginoutSuccess(imLoginListener);
			}
		});
        ServerPingWithAlarmManager.getInstanceFor(mConnection).setEnabled(true);
	}

    private void initListener() throws XmppStringprepException {
		mChatFilter = new ChatPacketFilter();
		mChatListener = new ChatPacketListener();
		mGroupChatFilter = new GroupChatPacketFilter();
		mGroupChatListener = new GroupChatPacketListener();
		mFrom900Filter = new From900PacketFilter();
		// Each of the two filters gets its own ManageMsgDealListener instance, and logout removes
		// each one separately.
		mFrom900Listener = new ManageMsgDealListener();
        mFrom901Filter = new From901PacketFilter();
        mFrom901Listener = new ManageMsgDealListener();

		// IQ results go to the send listener and IQ get requests go to the receive listener; IQ
		// set and error stanzas match neither filter.
		mSendIQFilter = IQTypeFilter.RESULT;
		mSendIQListener = new SendIQPacketListener();
		mRecvIQFilter = IQTypeFilter.GET;
		mRecvIQListener = new ReceiveIQPacketListener();
		// Only groupchat messages that carry a subject reach this listener.
		mGroupSubjectFilter = new AndFilter(MessageTypeFilter.GROUPCHAT, MessageWithSubjectFilter.INSTANCE);
		mGroupSubjectListener = new GroupSubjectPacketListener();

	}
    /**
     * Both outcomes clear IMDataDB's sending messages before the optional listener call; the error
     * path passes an empty message.
     */
    private void loginoutSuccess(IMLoginoutListener listener){
        IMDataDB.getInstance().clearSendingMsg();
        if(null != listener){
            listener.onSuccess();
        }
    }
    private void loginoutError(IMLoginoutListener listener,IMLoginoutListener.ERRORCODE code){
        IMDataDB.getInstance().clearSendingMsg();
        if(null != listener){
            listener.onError(code,"");
        }
    }


    /**
     * Announces status 2 before connecting. A successful connect() returns without logging in,
     * because login follows from the connected callback. Already connected logs in directly,
     * already logged in becomes status 0, and failures become status 1 with the message, except an
     * interrupt, which is only logged. The finally block clears isLogining in every case.
     */
    private void mConnectionConnect() {
        try {
            notifyStatusChanged(2);
            TextUtils.isEmpty(account.params);
            mConnection.connect();
        } catch (SmackException.AlreadyConnectedException e1) {
            mConnectionLogin();
        } catch (SmackException.AlreadyLoggedInException e) {
            notifyStatusChanged(0);
        } catch (SmackException.NoResponseException e) {
            notifyStatusChanged(1,e.getMessage());
            Log.error("login:" + e.getMessage(), e);
        } catch (SmackException.ConnectionException e) {
            notifyStatusChanged(1,e.getMessage());
            // An unknown-host failure is logged at debug level without the stack trace; other
            // connection errors are logged at error level.
            if(e.getMessage().indexOf("java.net.UnknownHostException") > -1) {
                Log.debug("login:" + e.getMessage());
            } else {
                Log.error("login:" + e.getMessage(), e);
            }
        } catch (XMPPException e) {
            notifyStatusChanged(1,e.getMessage());
            Log.error("login:" + e.getMessage(), e);
        } catch ( SmackException e){
            notifyStatusChanged(1,e.getMessage());
            Log.error("login:" + e.getMessage(), e);
        } catch (IOException e) {
            notifyStatusChanged(1,e.getMessage());
            Log.error("login:" + e.getMessage(), e);
        } catch (InterruptedException e) {
            Log.error("login:" + e.getMessage(), e);
        } catch (Exception e) {
            notifyStatusChanged(1, e.getMessage());
            Log.error(e);
        } finally {
            isLogining = false;
        }
    }
	/**
	 * ThirdIMCore.init runs first on the caller's thread. A new thread then disconnects a
	 * connection that is still connected and goes through mConnectionConnect; disconnect errors
	 * are logged and don't stop the reconnect.
	 */
	private void mConnectionConnectWhenPingFailed() {
        ThirdIMCore.init(mContext,account.getUsername());
		new Thread() {
			public void run() {
                try {
					if (mConnection != null && mConnection.isConnected()) {
						mConnection.disconnect();
					}


				}catch(Throwable e){
                    Log.error(e);

                }
               mConnectionConnect();
			}
		}.start();

	}

    /**
     * Failures set status 1 with the exception message. Success sets nothing here, because status
     * 0 comes from the authenticated callback.
     */
    private void mConnectionLogin(){
        try {
            mConnection.login();;
        } catch (SmackException.AlreadyLoggedInException e) {
            notifyStatusChanged(0);
        } catch (XMPPException e) {
            notifyStatusChanged(1,e.getMessage());
            Log.error(e);
        } catch (SmackException e) {
            notifyStatusChanged(1,e.getMessage());
            Log.error(e);
        } catch (IOException e) {
            notifyStatusChanged(1,e.getMessage());
            Log.error(e);
        } catch (Exception e) {
            notifyStatusChanged(1, e.getMessage());
            Log.error(e);
        }
    }

    /**
     * The checks run in this order: missing host, a login already under way, missing credentials,
     * then an existing authenticated connection. Only after these is the connection built and
     * connected, on the calling thread. The account is stored before the isLogining check, so a
     * second caller's account replaces the first one while the first attempt still runs.
     */
    public void login(SIXmppAccout account,IMLoginListener listener) {
        this.imLoginListener = listener;
        if(TextUtils.isEmpty(SIXmppAccout.host)) {
            notifyStatusChanged(1);
            isLogining = false;
            loginoutError(listener, IMLoginoutListener.ERRORCODE.HOST_MISSINFO);
            return;
        }
        setAccount(account);

        if (account != null) {
            ThirdIMCore.init(mContext,account.getUsername());
        }
        // A call made while an attempt is running reports success to its listener at once.
        // imLoginListener was already switched to this listener above, so the authenticated
        // callback also reports to it and not to the first caller's listener.
        if (isLogining) {
            loginoutSuccess(listener);
            return;
        }
        isLogining = true;
        // isLogining is set before this check, so each early return below resets it.
        if(null==account ||
                TextUtils.isEmpty(account.getUsername()) ||
                TextUtils.isEmpty(account.getPassword())){
            notifyStatusChanged(1);
            isLogining = false;
            loginoutError(listener, IMLoginoutListener.ERRORCODE.ACCOUNT_MISSINFO);
            return;
        }
        // Already connected and authenticated: status 0 and success, without touching the
        // connection.
        if(isConnected()){
            notifyStatusChanged(0);
            connTimes = 0;
            loginoutSuccess(listener);
            isLogining = false;
            return;
        }
        try {
            initConnection();
        } catch (IllegalStateException e) {
            // a bad setting (e.g. an empty domain) must not leave it logging in for good
            isLogining = false;
            throw e;
        }
        // Blocks the caller during the connect; on success, login continues in the connected
        // callback.
        mConnectionConnect();
    }

    public void reLogin() {
    }

	/**
	 * True only when the socket is connected and the session is authenticated; a connected but
	 * unauthenticated connection counts as not connected.
	 */
	public boolean isConnected() {
		return mConnection != null && mConnection.isConnected()
				&& mConnection.isAuthenticated();

	}

	/**
	 * Tears down in the reverse order of initConnection. Reconnect is switched off first, so
	 * ReconnectionManager won't revive the connection this method closes; then the alarm pings,
	 * ping listener and stanza listeners are removed, then the socket is closed. Success is
	 * reported after mConnection is nulled and the chat wrappers are cleared. An exception reports
	 * ERROR instead and skips those steps. With clear true, the finally block also closes IMDataDB
	 * and forgets the account, whether or not teardown succeeded. With no connection, it still
	 * clears chat state and reports success.
	 */
	public void logout(final boolean clear,final IMLogoutListener listener) {
		// 用户注销
		try {
			if (mConnection != null) {
				setReconnectEnabled(false);
		        try{
		            ServerPingWithAlarmManager.onDestroy();
		        }catch (Throwable t){
		            Log.error(t);
		        }

		        if(pingFailedListener != null ){
		            PingManager.getInstanceFor(mConnection).unregisterPingFailedListener(pingFailedListener);
		        }
				// 移除IQ收发监听
				if (mSendIQListener != null)
					mConnection.removeAsyncStanzaListener(mSendIQListener);
				if (mRecvIQListener != null)
					mConnection.removeAsyncStanzaListener(mRecvIQListener);

				// 移除聊天监听
				if (mChatListener != null) {
                    ((ChatPacketListener)mChatListener).stop();
					mConnection.removeAsyncStanzaListener(mChatListener);
				}

				if (mGroupChatListener != null) {
					((GroupChatPacketListener) mGroupChatListener).stop();
					mConnection.removeAsyncStanzaListener(mGroupChatListener);
				}

				if (mFrom900Listener != null) {
					mConnection.removeAsyncStanzaListener(mFrom900Listener);
				}

                if (mFrom901Listener != null) {
                    mConnection.removeAsyncStanzaListener(mFrom901Listener);
                }

				if (mGroupSubjectListener != null) {
					mConnection.removeAsyncStanzaListener(mGroupSubjectListener);
				}

				// A clean disconnect is sent only when the connection is connected and the network
				// is ready; instantShutdown then shuts the connection down in either case.
				if (mConnection.isConnected()) {
                    synchronized (mConnection) {
                        if(NetworkState.networkReady(mContext)) {
                            mConnection.disconnect();
                        }
                    }
				}
				mConnection.instantShutdown();

			}
			 mConnection = null;
			 SIChatManager.getInstance().clear();
            loginoutSuccess(listener);
		} catch (Exception e) {
            Log.error(e);
            loginoutError(listener, IMLoginoutListener.ERRORCODE.ERROR);
            return;
		}
        finally {
            try {
                Log.debug(TAG, "logout " + clear);

                if (clear) {
                    // 彻底注销
                    IMDataDB.getInstance().close();
                    setAccount(null);
                }
            }catch (Throwable e){
                Log.error(e);
            }
        }
	}

	/**
	 * Returns the last status set through notifyStatusChanged.
	 */
	public int getConnectionStatus() {
		return mConnectionStatus.get();
	}

	public synchronized void notifyStatusChanged(int status) {
        notifyStatusChanged(status,"");
	}

    /**
     * Moves the status only between different values. Each case tries every other code as the
     * current value, so repeating the current status does nothing and listeners aren't refreshed
     * twice. For example, at status 2, notifyStatusChanged(2, ...) changes nothing, while
     * notifyStatusChanged(0) moves to 0, clears the description and notifies. Only status 1 stores
     * the given description, and values outside -1..2 match no case. synchronized keeps the
     * description and the listener call in step with each change.
     */
    public synchronized void notifyStatusChanged(int status, String desc) {
        // 防止频繁调用刷新界面
        switch (status) {
            case -1:
                if ( mConnectionStatus.compareAndSet(0, -1) ||
                        mConnectionStatus.compareAndSet(1, -1) ||
                        mConnectionStatus.compareAndSet(2, -1)) {
                    this.mConnectionErrorDesc = "";
                    setConnStatus(-1);
                }
                break;
            case 0:
                if ( mConnectionStatus.compareAndSet(2, 0) ||
                        mConnectionStatus.compareAndSet(1, 0) ||
                        mConnectionStatus.compareAndSet(-1, 0)) {
                    this.mConnectionErrorDesc = "";
                    setConnStatus(0);
                }
                break;
            case 1:
                if ( mConnectionStatus.compareAndSet(0, 1) ||
                        mConnectionStatus.compareAndSet(2, 1) ||
                        mConnectionStatus.compareAndSet(-1, 1)) {
                    this.mConnectionErrorDesc = desc;
                    setConnStatus(1,desc);
                }
                break;
            case 2:
                if (mConnectionStatus.compareAndSet(0, 2) ||
                        mConnectionStatus.compareAndSet(1, 2) ||
                        mConnectionStatus.compareAndSet(-1, 2)) {
                    this.mConnectionErrorDesc = "";
                    setConnStatus(2);
                }
                break;
        }
    }




    public int getConnectionErrorCode() {
        return mConnectionErrorCode;
    }

    public void setConnectionErrorCode(int mConnectionErrorCode) {
        this.mConnectionErrorCode = mConnectionErrorCode;
    }

    public String getConnectionErrorDesc() {
        return mConnectionErrorDesc;
    }

	/**
     * 发送数据包
     * @param packet
     */
	public void sendPacket(Stanza packet) {
        // The packet is dropped silently when the session isn't connected and authenticated. A
        // send that finds the connection gone triggers wakeupHeartBeat, and an interrupt only
        // prints the stack trace.
        if(isConnected()){
            try {
                mConnection.sendStanza(packet);
            } catch (SmackException.NotConnectedException e) {
                Log.error(e);
                wakeupHeartBeat();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
	}

	/*
	 * 判定是否处理用户被其他登录踢出的冲突情况。
	 */
	private static final String KEY_ISCONFLICT = "oncon_im";
	/**
	 * The conflict flag is a single boolean in the private preference file named by
	 * KEY_ISCONFLICT.
	 */
	private static final String KEY_ISCONFLICT_ITEM = "oncon_im_isconflict";

	/**
	 * commit writes synchronously on the calling thread.
	 */
	public void setConflict(boolean isConflict) {

		SharedPreferences settings = mContext.getSharedPreferences(KEY_ISCONFLICT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_ISCONFLICT_ITEM, isConflict);
		editor.commit();
	}

	/**
	 * Returns false when the flag has never been set.
	 */
	public boolean isConflict() {
        SharedPreferences mPreference = mContext.getSharedPreferences(KEY_ISCONFLICT, Context.MODE_PRIVATE);

        return mPreference.getBoolean(KEY_ISCONFLICT_ITEM, false);
	}

	/**
	 * Each network query builds a new NetworkState from the stored context.
	 */
	public boolean isMobileOn() {
        return new NetworkState(mContext).mobileOn();
	}

	/**
	 * 判断wifi是否打开
	 *
	 * @return
	 */
	public boolean isWifiOn() {
        return new NetworkState(mContext).wifiOn();

	}

	public boolean isPhoneIdle() {
        return new NetworkState(mContext).phoneIdle();
	}

	/**
	 * Does nothing when there is no connection; library errors are logged, not thrown.
	 */
	public void setReconnectEnabled(boolean enabled) {
		if (mConnection == null) {
			return;
		}
		try {
			if(enabled){
		    	ReconnectionManager.getInstanceFor(mConnection).enableAutomaticReconnection();
			}else{
		    	ReconnectionManager.getInstanceFor(mConnection).disableAutomaticReconnection();
			}
		} catch (Throwable t) {
			Log.error(t);
		}
	}

    /**
	 * 按重连次数返回重连间隔（毫秒）
	 *
	 * @return
	 */
	public int timeDelay() {
		// The delay grows with connTimes: 0 to 3 gives 5000 ms, 4 or 5 gives 10000, 6 to 10 gives
		// 60000, and above 10 gives 500*60*10 = 300000 ms. connTimes goes back to 0 on
		// authentication, or when login finds the session already up.
		int delay = 5000;
		if (this.connTimes > 10) { // 5分钟
			delay = 500 * 60 * 10;

		} else if (this.connTimes > 5) {
			delay = 1000 * 60;
		} else if (this.connTimes > 3) {
			delay = 10000;
		}
		return delay;
	}

	/**
	 * Treats the call as network-triggered, so on the non-ping path it acts only when the network
	 * is available.
	 */
	public void wakeupHeartBeat() {
        wakeupHeartBeat(true);
	}

	public void wakeupHeartBeat(boolean isNetworkChange) {
        startHeartBeat(getAccount(), isNetworkChange);
	}

	/**
	 * Defaults to network-triggered true and ping false.
	 */
	public void startHeartBeat(SIXmppAccout acc) {
        startHeartBeat(acc, true);
	}

	public void startHeartBeat(SIXmppAccout acc, boolean isNetworkChange) {
		startHeartBeat(acc,isNetworkChange,false);
	}
	/**
	 * Returns without action unless host, username and password are all present. The connection is
	 * rebuilt when no account is stored, when the username or password differs from the stored
	 * one, or when there is no connection. The ping path checks an authenticated session with
	 * pingMyServer, which notifies ping-failed listeners on failure, and otherwise reconnects. The
	 * other path does the same with pingServerIfNecessary, but only when the call isn't
	 * network-triggered or the network is available. Pings and reconnects run on new threads.
	 */
	public void startHeartBeat(SIXmppAccout acc,boolean isNetworkChange,boolean isPing) {
        if (acc == null
                || TextUtils.isEmpty(SIXmppAccout.host)
                || TextUtils.isEmpty(acc.getUsername())
                || TextUtils.isEmpty(acc.getPassword())) {
            return;
        }
        // Only username and password are compared here, so a different resource alone doesn't
        // force a rebuild; initConnection compares the resource when it runs.
        if(getAccount() == null || !acc.getUsername().equals(getUsername())
                || !acc.getPassword().equals(getPassword())
                || mConnection == null) {
            setAccount(acc);
            initConnection();
        }

		if(isPing){
			if(mConnection.isConnected() && mConnection.isAuthenticated()  ){
				// Status 0 is set before the ping result is known; a failed ping reaches
				// mConnectionConnectWhenPingFailed through the registered listener.
				notifyStatusChanged(0);
				new Thread() {
					public void run() {
						try {
							PingManager.getInstanceFor(mConnection).pingMyServer( true, 3);
						} catch (Exception e) {
							Log.error(e);
						}
					}
				}.start();

			}else{
				// As in the other reconnect paths, ThirdIMCore.init runs with the given account's
				// username before the reconnect thread starts.
				ThirdIMCore.init(mContext,acc.getUsername());
				new Thread() {
					public void run() {
						mConnectionConnect();
					}
				}.start();
			}
		}else {
			NetworkState network = new NetworkState(mContext);
			// 非网络变化触发，或网络可用时才处理
			boolean isNetworkOk = !isNetworkChange || network.isNetworkAvailable();
			if (isNetworkOk) {
				// For an authenticated session, PingManager decides whether a ping is due;
				// otherwise the connection is reconnected on a new thread.
				if (mConnection.isConnected() && mConnection.isAuthenticated()) {
					notifyStatusChanged(0);
					new Thread() {
						public void run() {
							try {
								PingManager.getInstanceFor(mConnection).pingServerIfNecessary();
							} catch (Exception e) {
								Log.error(e);
							}
						}
					}.start();

				} else {
					ThirdIMCore.init(mContext,acc.getUsername());
					new Thread() {
						public void run() {
							mConnectionConnect();

						}
					}.start();

				}

			}
		}
	}

}
