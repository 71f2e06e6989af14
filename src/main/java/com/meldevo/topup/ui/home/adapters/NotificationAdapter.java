/*
 * Feeds the inbox list: onCreateViewHolder inflates an item_notification row, the ViewHolder looks
 * up that row's three text views once, and onBindViewHolder fills them from the notification at
 * the given position, so recycled rows skip the lookups.
 */
package com.meldevo.topup.ui.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.topup.ui.home.model.NotificationModel;

import java.util.List;

import unnamed.e22;
import unnamed.x22;

/**
 * Inbox rows: one per notification, with its title, body and sending time. The list is read at
 * bind time, so changes to it show after notifyDataSetChanged().
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private final Context context;
    /**
     * Kept by reference as passed and never copied; getItemCount and every bind read the caller's
     * list directly.
     */
    private final List<NotificationModel> notifications;

    public NotificationAdapter(Context context, List<NotificationModel> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent lets the row's layout params come from the RecyclerView; attach is
        // false because the RecyclerView adds the row itself.
        View v = LayoutInflater.from(context).inflate(x22.item_notification, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NotificationModel notification = notifications.get(position);
        holder.tvTitle.setText(notification.getTitle());
        holder.tvBody.setText(notification.getBody());
        holder.tvSentAt.setText(notification.getSentAt());
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public static class ViewHolder extends RecyclerView.BypassHandler {
        TextView tvTitle, tvBody, tvSentAt;

        public ViewHolder(View itemView) {
            super(itemView);
            // Runs once per inflated row; later binds reuse these references instead of searching
            // the view tree again.
            tvTitle = itemView.findViewById(e22.tvTitle);
            tvBody = itemView.findViewById(e22.tvBody);
            tvSentAt = itemView.findViewById(e22.tvSentAt);
        }
    }
}
