// Stand-in for the chat UI library's ChatView (no registry serves the library): a small working
// widget with the members that the app calls. Messages stand one under another, sent ones on the
// right in green and received ones on the left in grey; below them a text field and a send button.
package co.intentservice.chatui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import co.intentservice.chatui.models.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds its own views in code: a weighted scroll area of message bubbles above a text field and a
 * send button. A sent message is added to the list, and the field cleared, only when a registered
 * listener returns true.
 */
public class ChatView extends LinearLayout {

    public interface OnSentMessageListener {
        boolean sendMessage(ChatMessage chatMessage);
    }

    private final LinearLayout messages;
    private final ScrollView scroller;
    private final EditText input;
    private OnSentMessageListener listener;

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new ScrollView(context);
        messages = new LinearLayout(context);
        messages.setOrientation(VERTICAL);
        scroller.addView(messages);
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(context);
        input = new EditText(context);
        bar.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(v -> {
            ChatMessage message = new ChatMessage(getTypedMessage(), System.currentTimeMillis(), ChatMessage.Type.SENT);
            if (listener != null && listener.sendMessage(message)) {
                addMessage(message);
                input.setText("");
            }
        });
        bar.addView(send);
        addView(bar);
    }

    public void setOnSentMessageListener(OnSentMessageListener listener) {
        this.listener = listener;
    }

    public String getTypedMessage() {
        return input.getText().toString();
    }

    public void addMessage(ChatMessage message) {
        boolean sent = message.getType() == ChatMessage.Type.SENT;
        TextView bubble = new TextView(getContext());
        bubble.setText(message.getMessage() + "\n"
                + new SimpleDateFormat("dd MMM HH:mm", Locale.UK).format(new Date(message.getTimestamp())));
        bubble.setTextColor(Color.BLACK);
        bubble.setBackgroundColor(sent ? Color.rgb(200, 240, 200) : Color.rgb(225, 225, 225));
        bubble.setPadding(16, 8, 16, 8);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = sent ? Gravity.END : Gravity.START;
        params.setMargins(8, 4, 8, 4);
        messages.addView(bubble, params);
        scroller.post(() -> scroller.fullScroll(FOCUS_DOWN));
    }
}
