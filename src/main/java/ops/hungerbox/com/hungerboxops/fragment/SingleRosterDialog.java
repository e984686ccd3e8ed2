/*
 * A framework (android.app) dialog that shows one roster: company, location, date, start and end
 * times, an attendance state, and two buttons. newInstance writes the texts, listener and roster
 * straight into fields. onCreateView reads them, so they must be set before the view is built.
 * Each button first calls the matching listener method and then dismisses the dialog. Detach
 * clears the listener, and through reflection it also clears the child fragment manager held by
 * the framework Fragment.
 */
package ops.hungerbox.com.hungerboxops.fragment;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.lang.reflect.Field;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.model.Roster;
import ops.hungerbox.com.hungerboxops.util.DateTimeUtil;

public class SingleRosterDialog extends DialogFragment {
    private static final String DATA = "data";
    private static final String IS_CANCELABLE = "isCancelable";

    String title;
    String positiveButtonText;
    String negativeButtonText;

    ImageView btMarkIn, btMarkOut;
    Button btPositive, btNegative;
    TextView tvCompany, tvLocation, tvDate, tvEndTime, tvStartTime, tvMark;
    CardView cvDetails;

    Roster roster;

    private OnFragmentInteractionListener mListener;

    public SingleRosterDialog() {
        // Required empty public constructor
    }

    /**
     * Convenience form that uses "Cancel" as the negative button text.
     */
    public static SingleRosterDialog newInstance(String title, String positiveButtonText, OnFragmentInteractionListener mListener, Roster roster) {
        return newInstance(title, positiveButtonText, "Cancel", mListener, roster);
    }

    /**
     * Nothing is stored in the arguments bundle; every value lives only in fields of this
     * instance.
     */
    public static SingleRosterDialog newInstance(String title, String positiveButtonText, String negativeButtonText, OnFragmentInteractionListener mListener, Roster roster) {
        SingleRosterDialog fragment = new SingleRosterDialog();
        fragment.title = title;
        fragment.positiveButtonText = positiveButtonText;
        fragment.negativeButtonText = negativeButtonText;
        fragment.mListener = mListener;
        fragment.roster = roster;
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore), it has lost its roster, texts and
        // listener, so it goes away before its view is built.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A window feature must be requested before the window receives content. DialogFragment
        // sets the dialog content only after onCreateView returns, so this call comes first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.single_roster_dialog, container, false);
        btPositive = view.findViewById(R.id.tv_ok_exit);
        btNegative = view.findViewById(R.id.bt_no_exit);
        tvDate = view.findViewById(R.id.tv_date);
        tvCompany = view.findViewById(R.id.tv_company);
        tvLocation = view.findViewById(R.id.tv_location);
        tvStartTime = view.findViewById(R.id.tv_start_time);
        tvEndTime = view.findViewById(R.id.tv_end_time);
        cvDetails = view.findViewById(R.id.card_view);
        btMarkIn = view.findViewById(R.id.iv_mark_in);
        btMarkOut = view.findViewById(R.id.bt_attendance_out);
        tvMark = view.findViewById(R.id.tv_mark_attendance_title);

        // The roster must be non-null here, because every label below reads from it.
        tvCompany.setText(roster.getCompanyName());
        tvLocation.setText(roster.getLocationName());
        tvDate.setText(roster.getDate());
        // Start and end values go through DateTimeUtil.getTimeStringFor before display.
        tvStartTime.setText(DateTimeUtil.getTimeStringFor(roster.getStartTime()));
        tvEndTime.setText(DateTimeUtil.getTimeStringFor(roster.getEndTime()));
        // States by mark flags: markIn 0 gives "Mark Attendance" with the in icon. markIn 1 with
        // markOut 0 gives "Mark Out" with the out icon. Any other pair, such as 1 and 1, is
        // treated as completed. In the first branch the out icon keeps whatever visibility the
        // layout gave it.
        if (roster.getMarkIn() == 0) {
            tvMark.setText("Mark Attendance");
            btMarkIn.setVisibility(View.VISIBLE);
        } else if (roster.getMarkIn() == 1 && roster.getMarkOut() == 0) {
            tvMark.setText("Mark Out");
            btMarkIn.setVisibility(View.GONE);
            btMarkOut.setVisibility(View.VISIBLE);
        } else {
            btMarkOut.setVisibility(View.GONE);
            btMarkIn.setVisibility(View.VISIBLE);
            // In the completed state the in icon is reused to show the completed image.
            btMarkIn.setImageResource(R.mipmap.completed);
            tvMark.setText("Completed");
            // The details card is disabled only in the completed state.
            cvDetails.setEnabled(false);
        }
        btPositive.setText(positiveButtonText);
        btNegative.setText(negativeButtonText);

        btPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismiss, and it must have been supplied through
                // newInstance.
                mListener.onPositiveInteraction();
                dismiss();
            }
        });
        btNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative button follows the same order: the listener first, then dismiss.
                mListener.onNegativeInteraction();
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // The field is the one of the framework Fragment that this dialog extends. A missing field
        // or refused access is rethrown unchecked, so detach fails with a RuntimeException.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Lets the caller react to each button separately. Both methods are called while the dialog is
     * still showing.
     */
    public interface OnFragmentInteractionListener {

        void onNegativeInteraction();

        void onPositiveInteraction();
    }

}
