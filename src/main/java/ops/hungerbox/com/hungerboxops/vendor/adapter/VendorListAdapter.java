/*
 * Shows a mixed list of section headers and vendors in one RecyclerView. getItemViewType picks the
 * header or vendor layout from each item's class, and onBindViewHolder sends the item to
 * setVendorHeader or setVendorDetails. Tapping a vendor card opens MenuViewActivity for that
 * vendor and the current occasion. Flipping its switch reports the vendor id and new state to
 * OnVendorClickListener.
 */
package ops.hungerbox.com.hungerboxops.vendor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.vendor.activity.MenuViewActivity;
import ops.hungerbox.com.hungerboxops.vendor.model.Vendor;
import ops.hungerbox.com.hungerboxops.vendor.model.VendorHeader;

public class VendorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_NORMAL_VENDOR = 1;

    private LayoutInflater inflater;
    /**
     * Holds VendorHeader and Vendor objects; every item that is not a VendorHeader is cast to
     * Vendor when bound.
     */
    private ArrayList<Object> vendorInfoLists;
    private Context context;

    OnVendorClickListener onVendorClickListener;
    /**
     * Sent to MenuViewActivity with each card tap, so it must be refreshed through
     * updateVendorList when the occasion changes.
     */
    int currentOccasion;

    public VendorListAdapter(Context context, ArrayList<Object> vendorInfoLists, int currentOccasion, OnVendorClickListener onVendorClickListener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.vendorInfoLists = vendorInfoLists;
        this.onVendorClickListener = onVendorClickListener;
        this.currentOccasion = currentOccasion;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if(viewType==VIEW_TYPE_HEADER) {
            return new VendorHeaderViewHolder(inflater.inflate(R.layout.vendor_header_item, parent, false));

        }else{
            return new VendorListViewHolder(inflater.inflate(R.layout.vendor_list_view, parent, false));

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        // The holder's class matches the item's class only because getItemViewType and
        // onCreateViewHolder both branch on the header type.
        if(viewHolder instanceof VendorHeaderViewHolder){
            setVendorHeader((VendorHeader) vendorInfoLists.get(position),(VendorHeaderViewHolder)viewHolder);
        }else{
            setVendorDetails((Vendor)vendorInfoLists.get(position),(VendorListViewHolder)viewHolder);
        }
    }


    private void setVendorDetails(final Vendor vendor, final VendorListViewHolder vendorListViewHolder) {

        vendorListViewHolder.tvVendorName.setText(vendor.getName());
        vendorListViewHolder.tvVendorName.setTypeface(null, Typeface.BOLD);

        // Removed before setChecked so a recycled holder's old listener does not report the
        // previous vendor's id.
        vendorListViewHolder.swActive.setOnCheckedChangeListener(null);

        // A disabled vendor gets a grey switch area, an off switch and a disabled card, so a tap
        // on the card does not open its menu; otherwise it gets a green area and an on switch.
        if (vendor.isDisable()) {
            vendorListViewHolder.rlSwitchContainer.setBackgroundColor(Color.parseColor("#919191"));
            vendorListViewHolder.swActive.setChecked(false);
            vendorListViewHolder.cvVendorDetail.setEnabled(false);
        } else {
            vendorListViewHolder.rlSwitchContainer.setBackgroundColor(Color.parseColor("#55a31d"));
            vendorListViewHolder.swActive.setChecked(true);
            vendorListViewHolder.cvVendorDetail.setEnabled(true);
        }

        vendorListViewHolder.cvVendorDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MenuViewActivity.class);
                // MenuViewActivity reads these two extras under these keys.
                intent.putExtra("vendor_id", vendor.getVendorId());
                intent.putExtra("current_occasion", currentOccasion);
                context.startActivity(intent);
            }
        });


        // Set after the checked state, so only user toggles reach the listener.
        vendorListViewHolder.swActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (onVendorClickListener != null) {
                    onVendorClickListener.onVendorClick(vendor.getVendorId(), isChecked);
                }
            }
        });
    }

    private void setVendorHeader(VendorHeader header, VendorHeaderViewHolder holder) {
        holder.tvVendorHeader.setText(header.getHeader());
        holder.tvVendorHeader.setTypeface(null,Typeface.BOLD);
        holder.tvVendorHeader.setTextColor(context.getResources().getColor(R.color.grey));
    }

    @Override
    public int getItemViewType(int position) {
        // Only VendorHeader items use the header layout; every other object uses the vendor
        // layout.
        if(vendorInfoLists.get(position) instanceof VendorHeader){
            return VIEW_TYPE_HEADER;
        }else{
            return VIEW_TYPE_NORMAL_VENDOR;
        }
    }


    @Override
    public int getItemCount() {
        return vendorInfoLists.size();
    }

    /**
     * Replaces the data without notifying the adapter, so the caller must call
     * notifyDataSetChanged afterwards for the rows to redraw.
     */
    public void updateVendorList(ArrayList<Object> vendorInfoLists,int occasionId) {
        this.vendorInfoLists = vendorInfoLists;
        this.currentOccasion = occasionId;
    }

    public interface OnVendorClickListener {
        void onVendorClick(int vendorId, boolean isChecked);
    }
}
