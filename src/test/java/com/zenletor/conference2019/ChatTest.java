/*
 * Exercises the chat screen end to end under Robolectric against a live XMPP server. Each test
 * begins with a successful login through MainActivity, which writes the chat account to the
 * settings and queues RoosterConnectionService to start. The first test starts that service and
 * opens a second Smack connection as the contact. It then checks that stored history is shown,
 * that a message typed into ChatView reaches the contact, and that the contact's reply appears and
 * is stored with read flag 0. The second test never starts the service, so sending fails and only
 * the stored message remains.
 */
package com.zenletor.conference2019;

import static com.zenletor.conference2019.TestSupport.settings;
import static com.zenletor.conference2019.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import co.intentservice.chatui.ChatView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Needs prosody on localhost with the accounts of stubs/prosody.sh. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by the first test, which builds the service from the intent that the login queued.
     */
    private ServiceController<RoosterConnectionService> service;
    /**
     * The contact's own Smack connection, logged in as user-2 in the first test.
     */
    private XMPPTCPConnection contact;

    /**
     * Every test needs the settings a successful login writes (data path, chat account) and the
     * service start it queues.
     */
    @Before
    public void logInAsLeadScanner() {
        TestSupport.login("laura.hughes@example.com", "scan2019");
    }

    @After
    public void stop() {
        // Both checks are needed because the second test creates neither the service nor the
        // contact.
        if (service != null) service.destroy();
        if (contact != null) contact.disconnect();
    }

    /**
     * Opens the checklist database the app itself writes, found through the dataPath setting from
     * the first start; each caller closes it after use.
     */
    private DataBaseHelperChecklist checklist() {
        DataBaseHelperChecklist db = new DataBaseHelperChecklist(app, settings().getString("dataPath", ""));
        db.openDataBase();
        return db;
    }

    /**
     * Launches ChatActivity with the extras it reads for the contact's JID and title. setup()
     * takes it to the resumed state, so the stored history is already shown.
     */
    private ChatView openChatWithSean() {
        Intent intent = new Intent(app, ChatActivity.class)
                .putExtra("EXTRA_CONTACT_JID", "user-2@localhost")
                .putExtra("EXTRA_CONTACT_TITLE", "Sean O'Neill");
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get().findViewById(R.id.chat_view);
    }

    /**
     * Depends on ChatView's layout: child 1 is the bar, with the text field at index 0 and the
     * send button at index 1.
     */
    private static void send(ChatView view, String text) {
        ViewGroup bar = (ViewGroup) view.getChildAt(1);
        ((EditText) bar.getChildAt(0)).setText(text);
        bar.getChildAt(1).performClick();
        // Idling the main looper runs work that the click posted, such as a toast or the scroll to
        // the newest message.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chatShowsHistorySendsToTheContactAndShowsTheReply() throws Exception {
        DataBaseHelperChecklist db = checklist();
        // A message whose sender is "You" is stored as one this user sent; it must be the first
        // bubble below.
        db.insertMessage("user-2@localhost", "Nice to meet you", "You");
        db.close();
        // Building the service from the intent the login queued passes it exactly what
        // MainActivity supplied; startCommand then makes it connect.
        service = Robolectric.buildService(RoosterConnectionService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The send below succeeds only once this connection is up; without the wait it would fail
        // as in the second test.
        TestSupport.waitFor(() -> RoosterConnectionService.getState() == RoosterConnection.ConnectionState.CONNECTED);
        // An unencrypted connection to the local server, logged in as the contact's account.
        contact = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain("localhost").setHost("localhost")
                .setUsernameAndPassword("user-2", "key-att-2").setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // The listener runs on Smack's threads, so the queue hands each message to the test
        // thread, formatted as "bare sender JID: body".
        ChatManager.getInstanceFor(contact).addIncomingListener((from, message, chat) -> received.add(from + ": " + message.getBody()));
        contact.connect().login();

        ChatView view = openChatWithSean();
        // Each bubble holds the message, a newline and the time, so only its start is compared.
        assertTrue(texts(view).get(0).startsWith("Nice to meet you\n"));
        send(view, "See you at the stand");
        // poll waits up to 10 s and returns null on timeout, which makes assertEquals fail.
        assertEquals("user-1@localhost: See you at the stand", received.poll(10, TimeUnit.SECONDS));

        ChatManager.getInstanceFor(contact).chatWith(JidCreate.entityBareFrom("user-1@localhost")).send("On my way");
        // Five texts are expected: the stored message, the sent message and the reply, then the
        // empty field shown in brackets and the Send button, which texts() reaches after the
        // messages.
        TestSupport.waitFor(() -> texts(view).size() == 5);
        assertTrue(texts(view).get(2).startsWith("On my way\n"));
        db = checklist();
        String[][] history = db.getHistory("user-2@localhost");
        db.close();
        // Row 1 is the sent message: column 2 holds its text and column 4 its sender, "You" for
        // this user.
        assertEquals("See you at the stand You", history[1][2] + " " + history[1][4]);
        // The reply is row 2, and its column 5 is still 0 while the chat stays open.
        assertEquals("On my way 0", history[2][2] + " " + history[2][5]);
    }

    @Test
    public void disconnectedSendToastsAndSendsNothingAndBackMarksRead() {
        DataBaseHelperChecklist db = checklist();
        db.insertMessage("user-2@localhost", "Are you there?", "user-2@localhost");
        db.close();

        ChatView view = openChatWithSean();
        // No service was started in this test, so the send fails and the toast must carry the
        // app's exact text.
        send(view, "Yes");
        assertEquals("Client not connected to server ,Message not sent!", ShadowToast.getTextOfLatestToast());
        ((ChatActivity) view.getContext()).onBackPressed();

        db = checklist();
        String[][] history = db.getHistory("user-2@localhost");
        db.close();
        // A single row shows that the failed send wrote nothing to the history.
        assertEquals(1, history.length);
        // After going back, column 5 of the received message reads 1.
        assertEquals("1", history[0][5]);
    }
}
