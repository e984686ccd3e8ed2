/*
 * Caches the five text views of a wallet history row. WalletHistoryListAdapter fills them on every
 * bind and restyles the transaction and comment fields each time.
 */
package ops.hungerbox.com.hungerboxops.adapter.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ops.hungerbox.com.hungerboxops.R;

/**
 * View holder used when showing a single wallet history entry
 */

public class WalletHistoryViewHolder extends RecyclerView.ViewHolder {
    public TextView tvReference;
    public TextView tvWalletType;
    public TextView tvDate;
    public TextView tvTransaction;
    public TextView tvComment;

    /**
     * The ids are looked up in activity_wallet_list_view, the layout that WalletHistoryListAdapter
     * inflates. A missing id leaves its field null until binding uses it.
     */
    public WalletHistoryViewHolder(View itemView) {
        super(itemView);
        tvReference = itemView.findViewById(R.id.tv_ref);
        tvWalletType = itemView.findViewById(R.id.tv_wallet_type);
        tvDate = itemView.findViewById(R.id.tv_date);
        tvTransaction = itemView.findViewById(R.id.tv_trans);
        tvComment = itemView.findViewById(R.id.tv_comment);

    }


}
