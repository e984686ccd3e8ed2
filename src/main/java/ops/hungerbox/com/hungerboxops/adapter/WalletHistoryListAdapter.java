/*
 * Binds wallet transaction entries to rows and uses the last bound row as a trigger for loading
 * more. When the row at the final position is bound, it calls the optional PaginationHandler so
 * the caller can fetch the next page. The caller then passes the enlarged list to
 * updateWalletHistory and notifies the adapter. Each row shows reference type, wallet name,
 * formatted date, comment and a signed amount coloured by its sign.
 */
package ops.hungerbox.com.hungerboxops.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.adapter.viewholders.WalletHistoryViewHolder;
import ops.hungerbox.com.hungerboxops.model.WalletHistory;
import ops.hungerbox.com.hungerboxops.util.DateTimeUtil;

public class WalletHistoryListAdapter extends RecyclerView.Adapter<WalletHistoryViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<WalletHistory> walletHistories;
    private Activity activity;
    /**
     * May be null, in which case reaching the end of the list triggers nothing.
     */
    PaginationHandler paginationHandler;

    public WalletHistoryListAdapter(Activity activity, ArrayList<WalletHistory> walletHistories, PaginationHandler paginationHandler) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.walletHistories = walletHistories;
        this.paginationHandler = paginationHandler;

    }

    @Override
    public WalletHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WalletHistoryViewHolder(inflater.inflate(R.layout.activity_wallet_list_view, parent, false));
    }

    @Override
    public void onBindViewHolder(WalletHistoryViewHolder holder, int position) {
        // With 20 entries this fires when position 19 is bound. Rebinding that row, for example
        // after scrolling back, fires it again, so the handler must ignore repeated calls while a
        // page is loading. An empty list never binds a row, so it never fires.
        if (position == walletHistories.size() - 1) {
            if (paginationHandler != null) {
                paginationHandler.onLastItemReached();
            }
        }
        WalletHistory currentWalletHistory = walletHistories.get(position);
        holder.tvReference.setText(currentWalletHistory.getReferenceType());
        holder.tvWalletType.setText(currentWalletHistory.getWalletName());
        holder.tvDate.setText(DateTimeUtil.getTimeStringFor(currentWalletHistory.getCreatedAt()));
        // The amount goes after a currency symbol with no formatting, so its text is whatever
        // string concatenation gives for getChange's value.
        holder.tvTransaction.setText("\u20b9 " + currentWalletHistory.getChange());
        holder.tvComment.setText(currentWalletHistory.getComment());
        holder.tvComment.setTypeface(null, Typeface.BOLD);
        holder.tvComment.setTextColor(activity.getResources().getColor(R.color.grey));
        // A change of 50 is green, while -50 and 0 are both red. Colour and bold are set in both
        // branches because a recycled holder would otherwise keep the previous row's styling.
        if (currentWalletHistory.getChange() > 0) {
            holder.tvTransaction.setTextColor(activity.getResources().getColor(R.color.bg_green));
            holder.tvTransaction.setTypeface(null, Typeface.BOLD);
        } else {
            holder.tvTransaction.setTextColor(activity.getResources().getColor(R.color.bg_red));
            holder.tvTransaction.setTypeface(null, Typeface.BOLD);
        }

    }


    @Override
    public int getItemCount() {
        return walletHistories.size();
    }

    /**
     * Replaces only the reference; the adapter is not notified here.
     */
    public void updateWalletHistory(ArrayList<WalletHistory> walletHistories) {
        this.walletHistories = walletHistories;
    }
}
