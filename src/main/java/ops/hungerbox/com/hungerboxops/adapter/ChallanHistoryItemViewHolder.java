/*
 * Holds the six text views of a challan history row. They are looked up by id once, when the
 * holder is created, so ChallanHistoryAdapter's bind can fill them directly.
 */
package ops.hungerbox.com.hungerboxops.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ops.hungerbox.com.hungerboxops.R;

public class ChallanHistoryItemViewHolder extends RecyclerView.ViewHolder {
    public TextView tvResult;
    public TextView tvAmount;
    public TextView tvBank;
    public TextView tvDepositDate;
    public TextView tvViewChallan;
    public TextView tvUploadDate;

    /**
     * Each id must exist in challan_history_list_item. A missing id leaves its field null, and the
     * adapter's bind would then fail.
     */
    public ChallanHistoryItemViewHolder(View itemView) {
        super(itemView);

        this.tvResult = itemView.findViewById(R.id.tv_result);
        this.tvAmount = itemView.findViewById(R.id.tv_amount);
        this.tvBank = itemView.findViewById(R.id.tv_bank);
        this.tvDepositDate = itemView.findViewById(R.id.tv_deposit_date);
        this.tvViewChallan = itemView.findViewById(R.id.tv_view_challan);
        this.tvUploadDate = itemView.findViewById(R.id.tv_upload_date);
    }
}
