/*
 * Runs the chat login on a background thread and keeps one connection for the process. login()
 * reads and stores credentials in the ACache store on the caller's thread, then hands them to
 * connect() on a new thread. connect() closes any earlier connection before building a new one,
 * and that connection's listener writes the conflict flag back through CacheUtils.
 */
package com.ralrofen.sociality.lib.xmpp;

import android.text.TextUtils;
import android.util.Log;

import com.am.utility.cache.ACache;
import com.ralrofen.sociality.lib.app.BaseApplication;
import com.ralrofen.sociality.lib.bean.profile.UserBean;
import com.ralrofen.sociality.lib.utils.CacheUtils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * Chat login: signs the cached user in to the XMPP server (host from System property "mpwh.xmpp.host") with the
 * credentials the sign-in page hands over, or on later starts the ones kept from them, and marks the cached user
 * conflicted when the server ends the session because the account signed in elsewhere.
 */
public class XMPPManager {

    private static final String TAG = "XMPPManager";
    /**
     * Created eagerly, so every caller shares the single connection slot.
     */
    private static final XMPPManager INSTANCE = new XMPPManager();

    private XMPPTCPConnection mConnection;

    public static XMPPManager getInstance() {
        return INSTANCE;
    }

    public void login() {
        ACache cache = ACache.get(BaseApplication.getInstance());
        String handedName = cache.getAsString("acache_user_name");
        String handedPassword = cache.getAsString("acache_pass_word");
        // the dispatcher blanks the handed-over credentials, so they are kept for later starts
        if (!TextUtils.isEmpty(handedName) && !TextUtils.isEmpty(handedPassword)) {
            cache.put("acache_xmpp_user_name", handedName);
            cache.put("acache_xmpp_pass_word", handedPassword);
        }
        final String userName = cache.getAsString("acache_xmpp_user_name");
        final String password = cache.getAsString("acache_xmpp_pass_word");
        // Unless both kept values are present, login does nothing, and any existing connection is
        // left as it is.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            return;
        }
        // login() returns at once, and failures only reach the log.
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect(userName, password);
            }
        }, TAG).start();
    }

    /**
     * Synchronized so that overlapping logins run one after another, each closing the earlier
     * connection before it opens its own.
     */
    private synchronized void connect(String userName, String password) {
        if (mConnection != null) {
            mConnection.disconnect();
        }
        try {
            XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                    .setHost(System.getProperty("mpwh.xmpp.host", "127.0.0.1")).setPort(5222)
                    .setXmppDomain("localhost").setUsernameAndPassword(userName, password).setResource("mpwh")
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build();
            mConnection = new XMPPTCPConnection(config);
            mConnection.addConnectionListener(new ConnectionListener() {
                @Override
                public void connectionClosedOnError(Exception e) {
                    // Other close errors, and a conflict when no user is cached, change nothing.
                    if (e instanceof XMPPException.StreamErrorException && ((XMPPException.StreamErrorException) e)
                            .getStreamError().getCondition() == StreamError.Condition.conflict) {
                        UserBean userBean = CacheUtils.getInstance().getUserBean();
                        if (userBean != null) {
                            userBean.setConflict(true);
                            CacheUtils.getInstance().updateUserBean();
                        }
                    }
                }
            });
            mConnection.connect().login();
        } catch (Exception e) {
            // A failed connection stays in mConnection and is disconnected by the next connect.
            Log.e(TAG, "chat login failed", e);
        }
    }
}
