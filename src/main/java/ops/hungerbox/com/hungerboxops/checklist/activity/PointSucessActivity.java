/*
 * Celebrates earned points with a confetti burst, then after three seconds opens the checklist
 * screen and closes itself, so the user lands on the live cards without pressing anything. Back is
 * ignored while the timer runs, and destroying the screen cancels the pending start.
 */
package ops.hungerbox.com.hungerboxops.checklist.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import ops.hungerbox.com.hungerboxops.R;

public class PointSucessActivity extends AppCompatActivity {

    KonfettiView viewKonfetti;
    TextView tvPoints;
    /**
     * Made on the main thread, so the posted start runs there. It is kept as a field so onDestroy
     * can cancel what it holds.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_sucess);

        viewKonfetti = findViewById(R.id.viewKonfetti);
        // The view is not laid out yet this early in onCreate, so the screen's width stands for
        // its width in the emitter's x range.
        viewKonfetti.build()
                .addColors(android.graphics.Color.YELLOW, android.graphics.Color.GREEN, android.graphics.Color.MAGENTA)
                .setDirection(0.0, 359.0)
                .setSpeed(5f, 10f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(12, 5f))
                .setPosition(250f, getResources().getDisplayMetrics().widthPixels + 150f, 50f, 150f)
                .streamFor(400, 3000L);
        // Sets the status bar to the first gradient color, the same one the checklist screen uses
        // for its first page.
        statusBarClr();
        // The 3000 ms delay matches the 3000 ms the confetti keeps streaming, so the switch comes
        // as the burst ends.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(PointSucessActivity.this, CheckListActivity.class);
                startActivity(intent);
                // Finishing takes this screen off the stack once the checklist screen has been
                // started.
                finish();
            }
        },3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen rebuilt on rotation posts its own start: this one's must not start a second.
        handler.removeCallbacksAndMessages(null);
    }

    public void statusBarClr() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // This screen sets the color only from Marshmallow on; earlier versions keep the default
        // bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.gradient_10));
        }
    }

    /**
     * Skipping super keeps the screen open until the timed start replaces it.
     */
    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }
}
