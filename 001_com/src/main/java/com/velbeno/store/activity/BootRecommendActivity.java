/*
 * Shows a boot-time recommendation screen with a few apps and two buttons. Callers go through
 * start, which packs the apps and an update flag into the intent under the shared keys. onCreate
 * reads them back in readIntent, sets up views whose texts and first-button action depend on that
 * flag, then binds the apps to the recycler. Each click path (item, first or second button) calls
 * BootRecommendTask.recordBootDialogShown before finish, and item clicks and the first button hand
 * off to LoadingActivity.
 */
package com.velbeno.store.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.velbeno.store.adapter.AppDetailAdapter;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.task.BootRecommendTask;
import com.velbeno.store.widget.StyledTextView;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnMoveToListener;
import com.velbeno.ui.flow.FlowView;

import java.util.ArrayList;

public class BootRecommendActivity extends Activity implements
        View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Extra keys shared by start, which writes them, and readIntent, which reads them; changing
     * one side alone breaks the hand-off.
     */
    private static String blockKey = "block";
    private static String updateKey = "update";

    private FlowView flowView;
    private StyledTextView firstButton;
    private StyledTextView secondButton;
    private MetroRecyclerView recommendList;

    private ArrayList<AppInfo> apps;
    private boolean upgrade;

    /**
     * A list of six sends only items 0 to 3, while a null list or one of four or fewer is passed
     * through unchanged.
     */
    public static void start(Context context, ArrayList<AppInfo> datas, boolean update) {
        Intent intent = new Intent(context, BootRecommendActivity.class);
        // At most four apps are passed on
        if (datas != null && datas.size() > 4) {
            ArrayList<AppInfo> fourDatas = new ArrayList<AppInfo>();
            for (int i = 0; i < 4; i++) {
                fourDatas.add(datas.get(i));
            }
            intent.putParcelableArrayListExtra(blockKey, fourDatas);
        } else {
            intent.putParcelableArrayListExtra(blockKey, datas);
        }
        intent.putExtra(updateKey, update);
        // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity, such as an
        // application or service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.velbeno.store.AppResourceIds.LayoutIds.activity_boot_recommend);
        // Order matters: readIntent sets upgrade and apps, which initViews and setupAdapter read.
        readIntent();
        initViews();
        setupAdapter();
    }

    public void readIntent() {
        if (getIntent() != null) {
            upgrade = getIntent().getBooleanExtra(updateKey, false);
            apps = getIntent().getParcelableArrayListExtra(blockKey);
        }
        // A missing or empty list closes the screen, but finish() does not return from onCreate,
        // so initViews and setupAdapter still run afterwards.
        if (apps == null || apps.isEmpty()) {
            finish();
        }
    }

    public void initViews() {
        flowView = (FlowView) findViewById(com.velbeno.store.AppResourceIds.ViewIds.flow_view);
        StyledTextView titleText = (StyledTextView) findViewById(com.velbeno.store.AppResourceIds.ViewIds.title_tv);
        firstButton = (StyledTextView) findViewById(com.velbeno.store.AppResourceIds.ViewIds.button1);
        secondButton = (StyledTextView) findViewById(com.velbeno.store.AppResourceIds.ViewIds.button2);

        // The update flag picks the title and button texts here and, in onClick, what the first
        // button launches.
        if (upgrade) {
            titleText.setText(com.velbeno.store.AppResourceIds.StringIds.launch_recommend_title1);
            firstButton.setText(com.velbeno.store.AppResourceIds.StringIds.launch_recommend_button3);
            secondButton.setText(com.velbeno.store.AppResourceIds.StringIds.launch_recommend_button4);
        } else {
            titleText.setText(com.velbeno.store.AppResourceIds.StringIds.launch_recommend_title2);
            firstButton.setText(com.velbeno.store.AppResourceIds.StringIds.launch_recommend_button1);
            secondButton
                    .setText(com.velbeno.store.AppResourceIds.StringIds.launch_recommend_button2);
        }
        firstButton.setOnFocusChangeListener(this);
        secondButton.setOnFocusChangeListener(this);
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);

        recommendList = (MetroRecyclerView) findViewById(com.velbeno.store.AppResourceIds.ViewIds.recommend_recycler);
        MetroRecyclerView.MetroGridLayoutManager layoutManager = new MetroRecyclerView.MetroGridLayoutManager(this, 4, 1);
        recommendList.setLayoutManager(layoutManager);
        recommendList.setScrollType(0);
        recommendList.setOnMoveToListener(new OnMoveToListener() {
            @Override
            public void onMoveTo(View oldFocusView, float oldH, int direction, int focusIndex, boolean reachTheEndOfScreen) {
                // Passes true as the last argument whatever reachTheEndOfScreen holds.
                flowView.moveTo(oldFocusView, oldH, direction, focusIndex, true);
            }
        });
        recommendList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View parent, View view, int nItemPosition) {
                // nItemPosition indexes apps directly, since the adapter was built from that same
                // list in setupAdapter.
                Intent intent = new Intent(BootRecommendActivity.this,LoadingActivity.class);
                intent.putExtra("action","com.velbeno.store.intent.APP");
                intent.putExtra("appID",apps.get(nItemPosition).getDisplayId());
                startActivity(intent);
                // Recorded before finish so the dialog counts as shown whichever way the user
                // leaves it.
                BootRecommendTask.recordBootDialogShown();
                finish();
            }
        });

        // Focus can only be taken once the button has a size; if it is already laid out, focus is
        // requested at once, otherwise on a later layout pass.
        if (firstButton.getWidth() > 0 && firstButton.getHeight() > 0) {
            firstButton.requestFocus();
        } else {
            // Request focus once the button has been laid out
            ViewTreeObserver treeObserver = firstButton.getViewTreeObserver();
            treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    int w = firstButton.getWidth();
                    int h = firstButton.getHeight();
                    if (w > 0 && h > 0) {
                        ViewTreeObserver obs = firstButton.getViewTreeObserver();
                        // The listener removes itself on the first layout with a non-zero width
                        // and height, so focus is requested only once.
                        obs.removeGlobalOnLayoutListener(this);
                        firstButton.setFocusable(true);
                        firstButton.requestFocus();
                    }
                }
            });
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs on both gain and loss of focus; the highlight is moved to v either way.
        flowView.moveTo(v, 1.0f);
    }

    private void setupAdapter() {
        AppDetailAdapter<AppInfo> mAdapter = new AppDetailAdapter<AppInfo>(this, apps, 1);
        recommendList.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // In update mode the first button opens LoadingActivity with the upgrade action, otherwise
        // with no extras; the second button only dismisses. Both record the dialog as shown before
        // closing.
        if (v == firstButton) {
            if (upgrade) {
                Intent intent = new Intent(BootRecommendActivity.this, LoadingActivity.class);
                intent.putExtra("action", "com.velbeno.store.intent.AppUpgrade");
                startActivity(intent);
            } else {
                startActivity(new Intent(this, LoadingActivity.class));
            }
            BootRecommendTask.recordBootDialogShown();
            finish();

        } else if (v == secondButton) {
            BootRecommendTask.recordBootDialogShown();
            finish();
        }
    }
}
