/*
 * Holds one XMPP client connection for the logged-in user, built from the shared settings in
 * connect. Incoming chat messages are written to the chat table, with the sender's JID as both
 * contact and sender, then rebroadcast inside the app as a newmessage intent. Outgoing messages
 * arrive as sendmessage broadcasts, are sent over the connection and are stored with sender "You".
 * connect makes blocking network calls, so it belongs off the main thread; disconnect undoes both
 * the receiver registration and the connection.
 */
package com.zenletor.conference2019;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;

/*
 * The user's login at the chat server: sends what ChatActivity broadcasts, stores and broadcasts what arrives
 */
public class RoosterConnection {

    public enum ConnectionState { CONNECTED, DISCONNECTED }

    private static final String TAG = "RoosterConnection";
    /**
     * The application context is kept instead of the caller's, so an activity or service passed in
     * is not held after it ends.
     */
    private final Context mApplicationContext;
    private XMPPTCPConnection mConnection;
    private BroadcastReceiver uiThreadMessageReceiver;

    public RoosterConnection(Context context) {
        mApplicationContext = context.getApplicationContext();
    }

    public ConnectionState getState() {
        // Only an authenticated connection counts as CONNECTED; one that is open but not yet
        // logged in reports DISCONNECTED.
        return mConnection != null && mConnection.isAuthenticated() ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    /*
     * Logs in as settings "chatIDLogin" at the domain of "chatIDComplete", with the user's API key as password
     */
    public void connect() throws IOException, XMPPException, SmackException, InterruptedException {
        SharedPreferences settings = mApplicationContext.getSharedPreferences("releaseInfo", 0);
        // The domain is the text after the first @ in chatIDComplete. A value with no @ makes [1]
        // throw ArrayIndexOutOfBoundsException.
        String domain = settings.getString("chatIDComplete", "").split("@")[1];
        // The domain is also the host to dial.
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(domain)
                .setHost(domain)
                .setPort(5222)
                .setUsernameAndPassword(settings.getString("chatIDLogin", ""), settings.getString("bcToken", ""))
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .build();
        mConnection = new XMPPTCPConnection(config);
        // The listener is attached before login, so messages delivered as soon as the session
        // starts reach it.
        ChatManager.getInstanceFor(mConnection).addIncomingListener(new IncomingChatMessageListener() {
            @Override
            public void newIncomingMessage(EntityBareJid from, Message message, Chat chat) {
                String contactJid = from.toString();
                // Passing the contact's JID as sender stores the message as unread, because only
                // "You" counts as read.
                store(contactJid, message.getBody(), contactJid);
                Intent intent = new Intent("com.zenletor.conference2019.newmessage");
                // setPackage limits delivery to this app's own receivers.
                intent.setPackage(mApplicationContext.getPackageName());
                intent.putExtra("b_from", contactJid);
                intent.putExtra("b_body", message.getBody());
                mApplicationContext.sendBroadcast(intent);
            }
        });
        // The receiver is in place before the login, so that once the state is CONNECTED sending works
        setupUiThreadBroadCastMessageReceiver();
        // This blocks until the session is authenticated. A failure surfaces as one of the
        // declared exceptions while the receiver is already registered, which is why the service
        // calls disconnect on failure.
        mConnection.connect().login();
    }

    /**
     * The method is synchronized so two callers cannot both unregister the receiver. Nulling the
     * field makes a second call skip unregistering, since unregisterReceiver throws for a receiver
     * that is not registered.
     */
    public synchronized void disconnect() {
        if (uiThreadMessageReceiver != null) {
            mApplicationContext.unregisterReceiver(uiThreadMessageReceiver);
            uiThreadMessageReceiver = null;
        }
        if (mConnection != null) {
            mConnection.disconnect();
        }
    }

    private void setupUiThreadBroadCastMessageReceiver() {
        uiThreadMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String to = intent.getStringExtra("b_to");
                String body = intent.getStringExtra("b_body");
                try {
                    // The message is stored only after send returns, so a send that throws leaves
                    // no local copy and is only logged.
                    ChatManager.getInstanceFor(mConnection).chatWith(JidCreate.entityBareFrom(to)).send(body);
                    store(to, body, "You");
                } catch (IOException | SmackException.NotConnectedException | InterruptedException e) {
                    Log.e(TAG, "Message to " + to + " not sent", e);
                }
            }
        };
        // Because of the permission argument, only senders holding the MESSAGES permission reach
        // this receiver.
        mApplicationContext.registerReceiver(uiThreadMessageReceiver, new IntentFilter("com.zenletor.conference2019.sendmessage"),
                "com.zenletor.conference2019.permission.MESSAGES", null);
    }

    private void store(String contactJid, String body, String sender) {
        SharedPreferences settings = mApplicationContext.getSharedPreferences("releaseInfo", 0);
        // Each message opens and closes its own DataBaseHelperChecklist, so no database handle
        // outlives a single store.
        DataBaseHelperChecklist db = new DataBaseHelperChecklist(mApplicationContext, settings.getString("dataPath", ""));
        db.openDataBase();
        db.insertMessage(contactJid, body, sender);
        db.close();
    }
}
