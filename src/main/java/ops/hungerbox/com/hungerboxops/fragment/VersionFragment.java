package ops.hungerbox.com.hungerboxops.fragment;

import android.content.Intent;
import android.net.Uri;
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
 * Tells the user that this version is no longer supported. Its only button opens the update
 * link and leaves the dialog up, so the app cannot be used past it.
 */
public class VersionFragment extends DialogFragment {

    private String updateLink;

    public VersionFragment() {
        // Required empty public constructor
    }

    public static VersionFragment newInstance(String updateLink) {
        VersionFragment fragment = new VersionFragment();
        fragment.updateLink = updateLink;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.fragment_generic, container, false);
        TextView tvTitle = rootView.findViewById(R.id.tv_title);
        Button btUpdate = rootView.findViewById(R.id.neutral_button);
        tvTitle.setText("A new version of the app is required. Please update to continue.");
        rootView.findViewById(R.id.ll_btns).setVisibility(View.GONE);
        btUpdate.setVisibility(View.VISIBLE);
        btUpdate.setText("Update");
        btUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateLink)));
            }
        });
        return rootView;
    }
}
