/*
 * Base screen for activities that each show one fragment. It inflates a layout that holds a
 * drawer, a toolbar and a frame, then calls createBaseContainer so a subclass can place its
 * fragment in the frame and set the title. Because the hook runs at the end of onCreate,
 * subclasses can rely on the views having been found already. The toolbar's navigation icon opens
 * the left drawer, and both drawer methods check the drawer's state so repeated calls do nothing.
 */
package ops.hungerbox.com.hungerboxops.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import ops.hungerbox.com.hungerboxops.R;
import ops.hungerbox.com.hungerboxops.adapter.DrawerOpenCloseListener;

public class GlobalAcitivity extends AppCompatActivity implements DrawerOpenCloseListener{
    protected FrameLayout flBaseContainer;
    /**
     * Set by a subclass in createBaseContainer; it stays null if the hook is not overridden.
     */
    protected Fragment fragment;
    protected TextView tvTitle;
    protected Toolbar toolbar;

    protected DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global);

        mDrawerLayout = findViewById(R.id.dl_base_drawer);
        toolbar = findViewById(R.id.tb_global);
        tvTitle = findViewById(R.id.tv_toolbar_title);
        toolbar.setNavigationIcon(R.drawable.ic_burger);
        flBaseContainer = findViewById(R.id.fl_base_container);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawer();
            }
        });
        // Runs after super.onCreate, so fragments the system restored can already be found by tag.
        createBaseContainer();

    }

    /**
     * Empty by default; subclasses override it to fill flBaseContainer and tvTitle.
     */
    protected void createBaseContainer() {

    }

    @Override
    public void closeDrawer() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawers();
        }
    }

    @Override
    public void openDrawer() {
        if (mDrawerLayout != null && !mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }
}
