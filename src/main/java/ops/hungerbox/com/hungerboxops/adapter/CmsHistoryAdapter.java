/*
 * Lists CMS payment records with amount, transaction reference, deposit date, location, an
 * optional supervisor slip reference, optional remarks and a status badge. Tapping "upload
 * details" first requires automatic device time; if it is off, a time pop-up is shown, replacing
 * any earlier one. Otherwise the QR expiry is checked against the stored Config, and a valid
 * payment opens CmsQrCodeActivity with the payment attached.
 */
package ops.hungerbox.com.hungerboxops.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.activity.CmsQrCodeActivity;
import ops.hungerbox.com.hungerboxops.config.Config;
import ops.hungerbox.com.hungerboxops.fragment.GenericPopUpFragment;
import ops.hungerbox.com.hungerboxops.model.CmsPayment;
import ops.hungerbox.com.hungerboxops.model.db.DbHandler;
import ops.hungerbox.com.hungerboxops.util.AppUtil;

public class CmsHistoryAdapter extends RecyclerView.Adapter<CmsHistoryItemViewHolder> {

    /**
     * Keeps the last pop-up shown, so a repeated tap dismisses it before showing a new one instead
     * of stacking them.
     */
    GenericPopUpFragment automaticTimePopUpFragment;


    ArrayList<CmsPayment> cmsPaymentHistory;
    Activity activity;
    LayoutInflater inflater;

    public CmsHistoryAdapter(Activity activity, ArrayList<CmsPayment> cmsPaymentHistory) {
        this.cmsPaymentHistory = cmsPaymentHistory;
        this.activity = activity;
        inflater = LayoutInflater.from (activity);
    }

    @Override
    public CmsHistoryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate (R.layout.cms_history_list_item,parent,false);
        return new CmsHistoryItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CmsHistoryItemViewHolder holder, int position) {
        final CmsPayment cmsPayment = cmsPaymentHistory.get(position);
        holder.tvAmount.setText("Rs "+ cmsPayment.getAmount());
        holder.tvTxnRef.setText(cmsPayment.getTxnRef());
        holder.tvDate.setText(cmsPayment.getDepositDate());
        holder.tvLocation.setText(cmsPayment.getLocationResponse().getLocation().getName());
        // Failed payments hide "upload details", so no QR screen can be opened for them.
        if(cmsPayment.getStatus().equals("failed")){
            holder.tvUploadDetails.setVisibility(View.GONE);
        }else{
            holder.tvUploadDetails.setVisibility(View.VISIBLE);
        }

        if (cmsPayment.getSupervisorSlipRef() != null) {
            holder.tvSupervisorRef.setText(cmsPayment.getSupervisorSlipRef());
            holder.tvSupervisorRef.setVisibility(View.VISIBLE);
            holder.supRef.setVisibility(View.VISIBLE);
        } else {
            holder.tvSupervisorRef.setVisibility(View.GONE);
            holder.supRef.setVisibility(View.GONE);
        }

        // getRemarks must not be null. An empty string hides both the label and the value.
        if (cmsPayment.getRemarks().isEmpty()) {
            holder.remarks.setVisibility(View.GONE);
            holder.tvRemarks.setVisibility(View.GONE);
        } else {
            holder.tvRemarks.setText(cmsPayment.getRemarks());
            holder.remarks.setVisibility(View.VISIBLE);
            holder.tvRemarks.setVisibility(View.VISIBLE);
        }

        holder.tvUploadDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The expiry check compares against the device clock, so the QR screen opens only
                // when the device uses automatic time.
                if(!AppUtil.isTimeAutomatic(activity)){
                    if(automaticTimePopUpFragment != null){
                        // A failure to dismiss is only logged, and a new pop-up is shown either
                        // way.
                        try{
                            automaticTimePopUpFragment.dismiss();
                        }
                        catch (Exception ex){
                            Log.e("Exception", ex.toString());
                        }
                    }
                    automaticTimePopUpFragment = AppUtil.showAutomaticTimePopUp(activity);

                } else {
                    if (isQrExpired(cmsPayment)) {
                        Toast.makeText(activity,"QR code Expired",Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(activity, CmsQrCodeActivity.class);
                        // The payment object travels as an extra under "PaymentResponse", and
                        // "activity" names the screen that sent it.
                        intent.putExtra("PaymentResponse", cmsPayment);
                        intent.putExtra("activity", "CmsHistoryAdapter");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The start uses the application context, which is why
                        // FLAG_ACTIVITY_NEW_TASK is added just above.
                        activity.getApplicationContext().startActivity(intent);
                    }
                }
            }
        });
        // Any status other than these three leaves the badge as it was.
        switch (cmsPayment.getStatus()){
            case "verified":
                holder.tvResult.setText("Approved ");
                holder.tvResult.setBackgroundResource(R.drawable.primary_button_back);
                break;
            case "failed":
                holder.tvResult.setText("Rejected ");
                holder.tvResult.setBackgroundResource(R.drawable.red_button_back);
                break;
            case "initiated":
                holder.tvResult.setText(" Initiated ");
                holder.tvResult.setBackgroundResource(R.drawable.orange_button_back);
                break;
        }
    }

    /**
     * createdAt is multiplied by 1000 and qr_expire_time is added to that millisecond value. The
     * QR is expired once the sum is earlier than now. For example, createdAt 1000 gives 1,000,000
     * ms; an expire time of 300,000 gives 1,300,000, so a current time of 1,300,001 is expired.
     */
    private boolean isQrExpired(CmsPayment cmsPaymentResponse) {
        Config config = DbHandler.getDbHandler(activity).getConfig();
        return !(cmsPaymentResponse.getCreatedAt() * 1000L + config.getQr_expire_time() >= Calendar.getInstance().getTimeInMillis());
    }


    @Override
    public int getItemCount() {
        return cmsPaymentHistory.size();
    }
}
