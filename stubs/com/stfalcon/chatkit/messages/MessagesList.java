// Stand-in for ChatKit's MessagesList, which no registry here serves: a list that shows the
// messages of its MessagesListAdapter.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MessagesList extends ListView {
    public MessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStackFromBottom(true);
    }

    public void setAdapter(MessagesListAdapter<?> adapter) {
        super.setAdapter(adapter);
    }
}
