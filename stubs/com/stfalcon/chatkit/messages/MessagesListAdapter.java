// Stand-in for ChatKit's MessagesListAdapter, which no registry here serves. It keeps the newest
// message first and shows them oldest at the top; the user's own messages, told apart by the
// sender id, stand on the right in another colour.
package com.stfalcon.chatkit.messages;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessagesListAdapter<MESSAGE extends IMessage> extends BaseAdapter {
    private final String senderId;
    private final List<MESSAGE> items = new ArrayList<>();

    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this.senderId = senderId;
    }

    /** Adds older messages; with reverse, the given list (oldest first) is reversed in place. */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        if (reverse) Collections.reverse(messages);
        items.addAll(messages);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MESSAGE getItem(int position) {
        return items.get(items.size() - 1 - position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        MESSAGE message = getItem(position);
        boolean own = message.getUser() != null && senderId != null && senderId.equals(message.getUser().getId());
        view.setText(message.getText());
        view.setPadding(24, 12, 24, 12);
        view.setGravity(own ? Gravity.END : Gravity.START);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(own ? Color.rgb(220, 236, 255) : Color.rgb(238, 238, 238));
        return view;
    }
}
