/*
 * Shows a one-to-one chat with the contact whose JID arrives in the intent. Saved history is
 * loaded from the local database into the ChatView. Live messages arrive as broadcasts from the
 * connection service, and outgoing ones are broadcast back to it. The receiver is created and
 * registered in onResume and unregistered in onPause, so new messages are shown only while the
 * screen is visible. Back marks the conversation read, using a numeric id parsed from the JID, and
 * then finishes.
 */
package com.zenletor.conference2019;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import co.intentservice.chatui.ChatView;
import co.intentservice.chatui.models.ChatMessage;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChatActivity extends AppCompatActivity {
    private static final String TAG = "ChatActivity";
    private ChatView mChatView;
    private String contactJid;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Static, so it is shared by all instances; each row holds the date at index 1, the body at 2
     * and the sender at 4.
     */
    private static String[][] chatList;
    private FirebaseAnalytics mFirebaseAnalytics;

    SharedPreferences settings;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        settings = getSharedPreferences("releaseInfo",0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Logs a screen view to Firebase Analytics under the name "Chat".
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, "Chat", this.getClass().getSimpleName());
        Bundle bundle = new Bundle();
        bundle.putString("text_only", "Chat");
        bundle.putString("text_withID", "Chat");
        mFirebaseAnalytics.logEvent("app_screenviews", bundle);

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
        rl.setBackground(
                BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "bottomNavBarAlpha.png"));
        rl.getLayoutParams().height = (int)(displaymetrics.heightPixels*.06);
        Button btn = (Button) findViewById(R.id.backButton);
        btn.setBackground(
                BitmapDrawable.createFromPath(settings.getString("dataPath", "") + "back.png"));
        btn.getLayoutParams().width=(int)(displaymetrics.widthPixels*.2);
        btn.setText(settings.getString("Back","Back"));
        btn.setTextColor(Color.parseColor(settings.getString("sideColor", "#333333")));

        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mChatView = (ChatView) findViewById(R.id.chat_view);
        // Any touch on the chat area hides the keyboard; returning false lets ChatView still
        // handle the touch.
        mChatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                return false;
            }
        });

        // Listen for messages being sent
        mChatView.setOnSentMessageListener(new ChatView.OnSentMessageListener() {
            @Override
            public boolean sendMessage(ChatMessage chatMessage) {
                // Sends only when the service reports CONNECTED; otherwise it shows a toast and
                // returns false so ChatView does not show the unsent message.
                if (RoosterConnectionService.getState().equals(RoosterConnection.ConnectionState.CONNECTED))
                {
                  Log.d(TAG,"The client is connected to the server,Sending Message");
                    //Send the message over the RoosterConnection
                    Intent intent = new Intent("com.zenletor.conference2019.sendmessage");
                    intent.putExtra("b_body",
                            mChatView.getTypedMessage());
                    intent.putExtra("b_to", contactJid);
                    // Setting the package restricts delivery of the broadcast to this app's own
                    // receivers.
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Client not connected to server ,Message not sent!",
                            Toast.LENGTH_LONG).show();
                    return false;
                }
                // return true if the message should be added to the ChatView
                return true;
            }
        });

        //Retrieve the contact jid from the intent bundle
        Intent i = getIntent();
        contactJid = i.getStringExtra("EXTRA_CONTACT_JID");

        //TITLE
        setTitle(i.getStringExtra("EXTRA_CONTACT_TITLE"));
        //get history
        DataBaseHelperChecklist db = new DataBaseHelperChecklist(this, settings.getString("dataPath", ""));
        db.openDataBase();
        chatList = db.getHistory(contactJid);
        db.close();
        //load history
        SimpleDateFormat dtformat;
        // History dates are parsed in "dd MMM yyyy HH:mm" with the UK locale, so month names must
        // be English abbreviations.
        dtformat = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.UK);
        Date dateObj = null;
        for (int z = 0; z < chatList.length; z++)
        {
            try {
                dateObj = dtformat.parse(chatList[z][1]);
            }catch (Exception e){}
                // A sender of "You", in any letter case, marks the message as sent by this user;
                // everything else is shown as received.
                if (chatList[z][4].equalsIgnoreCase("You")) {
                    ChatMessage chatMessage = new ChatMessage(chatList[z][2], dateObj.getTime(), ChatMessage.Type.SENT);
                    mChatView.addMessage(chatMessage);
                }else{
                    ChatMessage chatMessage = new ChatMessage(chatList[z][2], dateObj.getTime(), ChatMessage.Type.RECEIVED);
                    mChatView.addMessage(chatMessage);
                }
        } //end for
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; a new receiver is built on every resume.
        unregisterReceiver(mBroadcastReceiver);
    }
    @Override
    public void onBackPressed() {
       // The contact id is the text after the first "-" and before the next "@", e.g.
       // "user-42@host" gives 42.
       String contactID = contactJid.split("-")[1].split("@")[0];
        DataBaseHelperChecklist db = new DataBaseHelperChecklist(this, settings.getString("dataPath", ""));
        db.openDataBase();
        db.updateRead(Integer.parseInt(contactID));
        db.close();
       finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Create a Broadcast receiver ,to listen for any new intents
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                switch (action) {
                    //If the received intent is a message
                    case "com.zenletor.conference2019.newmessage":
                        String from = intent
                                .getStringExtra("b_from");
                        String body = intent.getStringExtra("b_body");

                        //If the message is from the user we are chatting to
                        if (from.equals(contactJid)) {
                            // Live messages carry their arrival time, not a time sent by the
                            // server.
                            ChatMessage chatMessage = new ChatMessage(body, System.currentTimeMillis(), ChatMessage.Type.RECEIVED);
                            mChatView.addMessage(chatMessage);
                        } else {
                            //The message is from a different chat, only log it
                            Log.d(TAG,"Got a message from jid :" + from);
                        }
                        break;
                }

            }
        };
        //Registers BroadcastReceiver to ensure that only Intents with the provided Action, sent by holders of the app's own permission, are broadcast to the receiver.
        IntentFilter intentFilter = new IntentFilter("com.zenletor.conference2019.newmessage");
        registerReceiver(mBroadcastReceiver, intentFilter, "com.zenletor.conference2019.permission.MESSAGES", null);

    }

}
