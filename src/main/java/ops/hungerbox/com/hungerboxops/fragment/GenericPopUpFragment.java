/*
 * Builds a small confirmation dialog. The factories only fill fields, and onCreateView copies
 * those fields into the views and wires the buttons. When hideNegativeButton is set, the
 * two-button row is hidden and a single neutral button shows the positive text and calls the
 * positive callback. Each button calls the listener, if one is present, and dismisses the dialog.
 */
package ops.hungerbox.com.hungerboxops.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ops.hungerbox.com.hungerboxops.R;

/**
 * Dialog with either a positive/negative button row or a single neutral button. Title, texts and
 * listener are plain fields, so a system-recreated instance has none of them and closes itself.
 */
public class GenericPopUpFragment extends DialogFragment {

    Button btPositive;
    Button btNegative;
    TextView tvTitle;
    String title;
    String positiveButtonText;
    String negativeButtonText;
    private LinearLayout llBtns;
    private Button btNeutral;
    private boolean hideNegativeButton = false;

    private OnFragmentInteractionListener mListener;
    private static final String DATA = "data";
    private static final String IS_CANCELABLE = "isCancelable";


    /**
     * Delegates to the four-argument factory with "Cancel" as the negative text.
     */
    public static GenericPopUpFragment newInstance(String title, String positiveButtonText, OnFragmentInteractionListener mListener) {
        return GenericPopUpFragment.newInstance(title, positiveButtonText, "Cancel", mListener);
    }

    public static GenericPopUpFragment newInstance(String title, String positiveButtonText, String negativeButtonText, OnFragmentInteractionListener mListener) {
        GenericPopUpFragment fragment = new GenericPopUpFragment();
        fragment.title = title;
        fragment.positiveButtonText = positiveButtonText;
        fragment.negativeButtonText = negativeButtonText;
        fragment.mListener = mListener;
        return fragment;
    }

    /**
     * Leaves negativeButtonText null, since in this form the negative label is given no value.
     */
    public static GenericPopUpFragment newInstance(String title, String positiveButtonText, boolean hideNegativeButton, OnFragmentInteractionListener mListener) {
        GenericPopUpFragment fragment = new GenericPopUpFragment();
        fragment.title = title;
        fragment.positiveButtonText = positiveButtonText;
        fragment.hideNegativeButton = hideNegativeButton;
        fragment.mListener = mListener;
        return fragment;
    }

    public GenericPopUpFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore): without its texts and listener its
        // buttons would do nothing, so it goes away.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only works while the fragment is shown as a dialog, since getDialog() is null otherwise.
        // The feature must be requested before the dialog's content is set, which DialogFragment
        // does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.fragment_generic, container, false);
        this.btPositive = rootView.findViewById(R.id.tv_ok_exit);
        this.btNegative = rootView.findViewById(R.id.bt_no_exit);
        this.tvTitle = rootView.findViewById(R.id.tv_title);
        this.llBtns = rootView.findViewById(R.id.ll_btns);
        this.btNeutral = rootView.findViewById(R.id.neutral_button);
        this.tvTitle.setText(title);
        this.btPositive.setText(positiveButtonText);
        this.btNegative.setText(negativeButtonText);
        // The neutral button reuses the positive text, so the label is the same in either layout.
        this.btNeutral.setText(positiveButtonText);
        // With the flag set, the button row is hidden, the title is aligned to the start, and the
        // neutral button is shown.
        if (hideNegativeButton) {
            llBtns.setVisibility(View.GONE);
            tvTitle.setGravity(Gravity.START);
            btNeutral.setVisibility(View.VISIBLE);
        }
        this.btPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mListener is null after onDetach or when a factory was given null; the button
                // then only dismisses.
                if (mListener != null) {
                    mListener.onPositiveInteraction();
                }
                dismissAllowingStateLoss();
            }
        });

        this.btNeutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other buttons, this one dismisses before calling back. The removal is
                // committed as a transaction rather than run at once, so onDetach has not yet
                // cleared mListener when it is checked.
                dismissAllowingStateLoss();
                if (mListener != null) {
                    mListener.onPositiveInteraction();
                }
            }
        });

        this.btNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onNegativeInteraction();
                }
                dismissAllowingStateLoss();
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the caller's listener so the detached dialog no longer holds it; any click handled
        // after this does nothing beyond dismissing.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onPositiveInteraction();
        void onNegativeInteraction();
    }
}
