/*
 * Holds the views of a CMS payment row, looked up by id once when the holder is created. The
 * fields are package-private so CmsHistoryAdapter, in the same package, can set text and
 * visibility directly.
 */
package ops.hungerbox.com.hungerboxops.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ops.hungerbox.com.hungerboxops.R;

public class CmsHistoryItemViewHolder extends RecyclerView.ViewHolder {

    TextView tvAmount;
    TextView tvTxnRef;
    TextView tvSupervisorRef;
    LinearLayout llAmount;
    TextView tvRemarks;
    TextView tvResult;
    TextView tvUploadDetails;
    TextView tvLocation;
    TextView tvDate;
    /**
     * remarks and supRef are label views. The adapter shows and hides them together with tvRemarks
     * and tvSupervisorRef.
     */
    TextView remarks;
    TextView supRef;

    public CmsHistoryItemViewHolder(View itemView) {
        super(itemView);
        tvAmount = itemView.findViewById(R.id.tv_amount);
        tvTxnRef = itemView.findViewById(R.id.tv_txn_ref);
        tvSupervisorRef = itemView.findViewById(R.id.tv_supervisor_ref);
        llAmount = itemView.findViewById(R.id.ll_amount);
        tvRemarks = itemView.findViewById(R.id.tv_remarks);
        tvResult = itemView.findViewById(R.id.tv_result);
        tvUploadDetails = itemView.findViewById(R.id.tv_upload_details);
        tvLocation = itemView.findViewById(R.id.tv_location);
        tvDate = itemView.findViewById(R.id.tv_date);
        remarks = itemView.findViewById(R.id.remarks);
        supRef = itemView.findViewById(R.id.supRef);
    }
}
