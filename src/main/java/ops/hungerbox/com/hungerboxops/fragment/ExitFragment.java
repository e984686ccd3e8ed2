package ops.hungerbox.com.hungerboxops.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ops.hungerbox.com.hungerboxops.R;

/**
 * Yes/no question shown on Back. The buttons only call the given listeners; the callers decide
 * whether to leave or to dismiss. Message, texts and listeners are plain fields, so a
 * system-recreated instance has none of them.
 */
public class ExitFragment extends DialogFragment {

    private String message;
    private String positiveText;
    private String negativeText;
    private View.OnClickListener onPositive;
    private View.OnClickListener onNegative;

    public ExitFragment() {
        // Required empty public constructor
    }

    public static ExitFragment newInstance(String message, String positiveText, String negativeText,
                                           View.OnClickListener onPositive, View.OnClickListener onNegative) {
        ExitFragment fragment = new ExitFragment();
        fragment.message = message;
        fragment.positiveText = positiveText;
        fragment.negativeText = negativeText;
        fragment.onPositive = onPositive;
        fragment.onNegative = onNegative;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.fragment_generic, container, false);
        TextView tvTitle = rootView.findViewById(R.id.tv_title);
        Button btPositive = rootView.findViewById(R.id.tv_ok_exit);
        Button btNegative = rootView.findViewById(R.id.bt_no_exit);
        tvTitle.setText(message);
        btPositive.setText(positiveText);
        btNegative.setText(negativeText);
        btPositive.setOnClickListener(onPositive);
        btNegative.setOnClickListener(onNegative);
        return rootView;
    }
}
