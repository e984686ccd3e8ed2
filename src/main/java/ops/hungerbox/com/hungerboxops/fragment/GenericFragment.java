package ops.hungerbox.com.hungerboxops.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ops.hungerbox.com.hungerboxops.R;

/**
 * One-line dialog with a close button that also dismisses itself 3000 ms after its view is
 * created.
 */
public class GenericFragment extends DialogFragment {

    String text ;

    private OnFragmentInteractionListener mListener;
    private Handler handler;

    /**
     * text and listener are plain fields, not arguments, so a system-recreated instance has
     * neither.
     */
    public static GenericFragment newInstance(String text, OnFragmentInteractionListener mListener) {
        GenericFragment fragment = new GenericFragment();
        fragment.text = text ;
        fragment.mListener =  mListener ;
        return fragment;
    }

    public GenericFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.generic_fragment_user_reg, container, false);
        Button btClose = rootView.findViewById(R.id.btn_close);
        TextView tvTitle = rootView.findViewById(R.id.tv_title);
        // Close reports onPositiveInteraction before dismissing. This class never calls
        // onNegativeInteraction.
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonPressed();
                dismiss();
            }
        });
        tvTitle.setText(text);
        closeAfterTimeout();
        return rootView ;
    }

    /**
     * If User doesnt close the fragment this will close it automatically
     * after some certain time
     */
    private void closeAfterTimeout() {
        // Handler() binds to the calling thread's looper, the main thread here. The posted dismiss
        // runs whether or not Close was pressed, and is removed when the view is destroyed. It may
        // run after the activity saved its state (app in the background), hence the state loss.
        handler = new Handler() ;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        }, 3000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
    }


    public void onButtonPressed() {
        if (mListener != null) {
            mListener.onPositiveInteraction();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, button presses notify nobody.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onPositiveInteraction();
        void onNegativeInteraction();
    }
}
