/*
 * Shows chat messages as list rows, each from a MessagesTable entry, using R.layout.messages rows
 * that hold two message blocks. A drivermessage value of zero shows the user block; any other
 * value shows the driver block. getView hides both blocks and then shows and fills one with an
 * initial, name, message text and time. Child views are cached in a ViewHolder kept as the row's
 * tag and reused when rows are recycled.
 */
package com.jaltavo.skiptrakmobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.jaltavo.skiptrakmobile.R;
import com.jaltavo.skiptrakmobile.handlers.DBManager;
import com.jaltavo.skiptrakmobile.table.MessagesTable;
import com.jaltavo.skiptrakmobile.table.ParamsTable;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final Activity activity;
    /**
     * Stored as passed, not copied, and read again on every getCount and getView.
     */
    private final List<MessagesTable> messageList;

    private ParamsTable config;
    protected DBManager db;

    public MessageListAdapter(Activity activity, List<MessagesTable> messageList) {
        this.activity = activity;
        this.messageList = messageList;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null list makes size() throw; the exception is caught and -1 returned.
     */
    public int getCount() {
        try {
            return messageList.size();
        } catch (Exception e) {
            return -1;
        }
    }

    public Object getItem(int position) {
        return messageList.get(position);
    }

    /**
     * The position doubles as the id, so ids follow slots, not messages.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        db = new DBManager(activity);
        final ViewHolder holder;
        // Views are looked up only when a row is first inflated; recycled rows reuse the holder
        // saved in the tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.messages, parent, false);

            holder = new ViewHolder();

            holder.useridBG = vi.findViewById(R.id.lblUserIDBG);
            holder.driveridBG = vi.findViewById(R.id.lblDriverUserIDBG);

            holder.tvUserID = vi.findViewById(R.id.lblUserID);
            holder.tvDriverID = vi.findViewById(R.id.lblDriverUserID);
            holder.tvName = vi.findViewById(R.id.name);
            holder.tvDriverName = vi.findViewById(R.id.drivername);
            holder.tvMessage = vi.findViewById(R.id.message);
            holder.tvDriverMessage = vi.findViewById(R.id.drivermessage);
            holder.tvTime = vi.findViewById(R.id.time);
            holder.tvDriverTime = vi.findViewById(R.id.drivertime);

            holder.driverMessage = vi.findViewById(R.id.driverMessage);
            holder.userMessage = vi.findViewById(R.id.usermessage);

            vi.setTag(holder);
        } else
            holder = (ViewHolder) vi.getTag();

        MessagesTable msg = messageList.get(position);

        // The initial is the first character of the user id, so "jsmith" shows "j". An empty id
        // shows no initial, and a null id throws.
        String userID;
        String userName = msg.getUserid();
        if (!userName.isEmpty()){
            userID = String.valueOf(userName.charAt(0));
        } else {
            userID = "";
        }
        String message = msg.getMessage();
        String time = msg.getMessagedate();
        int driverMessage = msg.getDrivermessage();

        // Both blocks are hidden first, because a recycled row may still show the block for the
        // other sender.
        holder.driverMessage.setVisibility(View.GONE);
        holder.userMessage.setVisibility(View.GONE);

        // Only zero selects the user block; every other value, negative ones included, selects the
        // driver block.
        if (driverMessage == 0) {
            holder.userMessage.setVisibility(View.VISIBLE);
            holder.tvUserID.setText(userID);
            holder.tvName.setText(userName);
            holder.tvMessage.setText(message);
            holder.tvTime.setText(time);
        } else {
            holder.driverMessage.setVisibility(View.VISIBLE);
            holder.tvDriverID.setText(userID);
            holder.tvDriverName.setText(userName);
            holder.tvDriverMessage.setText(message);
            holder.tvDriverTime.setText(time);
        }
        return vi;
    }

    /**
     * Two parallel sets of views, one for each sender block, found once when the row is inflated.
     */
    private static class ViewHolder {
        CardView useridBG;
        CardView driveridBG;
        TextView tvUserID;
        TextView tvDriverID;
        TextView tvName;
        TextView tvDriverName;
        TextView tvMessage;
        TextView tvDriverMessage;
        TextView tvDriverTime;
        TextView tvTime;
        LinearLayout driverMessage;
        LinearLayout userMessage;
    }

}
