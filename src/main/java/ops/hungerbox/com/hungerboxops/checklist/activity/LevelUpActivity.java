/*
 * Shows the level-up screen and, once created, animates its progress bar up to 70 over half a
 * second, slowing toward the end.
 */
package ops.hungerbox.com.hungerboxops.checklist.activity;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ops.hungerbox.com.hungerboxops.R;

public class LevelUpActivity extends AppCompatActivity {

    ProgressBar pbLevelup;
    TextView tvLevelPos,tvLevelPrev,tvLevelNext,tvPointsToGo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_level_up);
        pbLevelup = findViewById(R.id.pb_level_complete);
        tvLevelPos = findViewById(R.id.tv_level_pos);
        tvLevelPrev = findViewById(R.id.tv_level_prev);
        tvLevelNext = findViewById(R.id.tv_level_next);
        tvPointsToGo = findViewById(R.id.tv_points_to_go);

        // Given a single value, the animator starts from the bar's current progress, read through
        // its getter, and ends at 70.
        ObjectAnimator animation = ObjectAnimator.ofInt(pbLevelup, "progress", 70);
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }
}
