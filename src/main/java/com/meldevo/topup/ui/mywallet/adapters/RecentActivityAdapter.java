/*
 * Feeds the wallet's transaction history list: onCreateViewHolder inflates an item_recent_activity
 * row, the ViewHolder finds its five text views once, and onBindViewHolder fills them from the
 * transaction at that position and sets the row's click listener. The caller supplies the list,
 * which is kept by reference, and the listener, which every bound row calls.
 */
package com.meldevo.topup.ui.mywallet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.topup.ui.mywallet.model.RecentTransaction;

import java.util.List;
import java.util.Locale;

import unnamed.e22;
import unnamed.x22;

/**
 * Transaction rows: category, provider, date, amount with its currency (e.g. "SAR 1,250.00") and
 * status. A tap on a row hands that row's transaction to the listener.
 */
public class RecentActivityAdapter extends RecyclerView.Adapter<RecentActivityAdapter.ViewHolder> {

    private final Context context;
    private final List<RecentTransaction> transactions;
    /**
     * Called from each row's click listener, so it must not be null or a tap would throw.
     */
    private final OnItemClickListener listener;

    public RecentActivityAdapter(Context context, List<RecentTransaction> transactions,
                                 OnItemClickListener listener) {
        this.context = context;
        this.transactions = transactions;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(x22.item_recent_activity, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RecentTransaction transaction = transactions.get(position);
        holder.tvCategory.setText(transaction.getCategory());
        holder.tvProvider.setText(transaction.getProviderName());
        holder.tvDate.setText(transaction.getCreatedAt());
        // Locale.US fixes the grouping comma and decimal point whatever the device locale, and
        // %,.2f rounds to two places, so 1250.5 with code SAR shows "SAR 1,250.50"; a null
        // currency code prints as "null".
        holder.tvAmount.setText(String.format(Locale.US, "%s %,.2f",
                transaction.getCurrencyCode(), transaction.getPaymentAmount()));
        holder.tvStatus.setText(transaction.getStatus());
        // Set on every bind because holders are recycled; the lambda captures this position's
        // transaction, so a reused row reports the transaction it now shows.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(transaction));
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /**
     * Receives the transaction of a tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(RecentTransaction transaction);
    }

    public static class ViewHolder extends RecyclerView.BypassHandler {
        TextView tvCategory, tvProvider, tvDate, tvAmount, tvStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            tvCategory = itemView.findViewById(e22.tvCategory);
            tvProvider = itemView.findViewById(e22.tvProvider);
            tvDate = itemView.findViewById(e22.tvDate);
            tvAmount = itemView.findViewById(e22.tvAmount);
            tvStatus = itemView.findViewById(e22.tvStatus);
        }
    }
}
