/*
 * Lets the user type a server URL and pick one of three build types, stores both in the
 * "share_pref" preferences under "manual_build_type" and "manual_url", then restarts MainActivity
 * in a fresh task so the app starts again with the new values. qa, rc and rp differ only in the
 * type string they pass to setValues.
 */
package ops.hungerbox.com.hungerboxops.util;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import ops.hungerbox.com.hungerboxops.MainApplication;
import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.activity.MainActivity;

public class ManualUrlActivity extends AppCompatActivity {
    private EditText ed;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manualurl_activity);
        ed  = findViewById(R.id.editText);
    }

    public void qa(View view){

        setValues(ed.getText().toString(), "qa");
    }
    public void rc(View view){
         setValues(ed.getText().toString(), "rc");
    }
    public void rp(View view){
        setValues(ed.getText().toString(), "releaseprod");
    }

    private void setValues(String url, String type){
        SharedPreferences pref = this.getSharedPreferences("share_pref", MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        edit.putString("manual_build_type", type);
        edit.putString("manual_url", url);
        // apply updates the in-memory preferences at once and writes to disk later, so the
        // MainActivity started next already reads the new values.
        edit.apply();

        Intent intent = new Intent(MainApplication.mContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TASK works only together with NEW_TASK; combined, they wipe the current back
        // stack, this screen included.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        MainApplication.mContext.startActivity(intent);
    }
}
