/*
 * Shows the exit screen: a QR image, recommended posters and two buttons, one that also closes the
 * app's main activity and one that closes only this screen. loadBlocks reads the home data held by
 * BaseApplication synchronously and keeps one block per position, and bindData shows the recycler
 * only if any block remains. Poster clicks launch the block's own intent and report its position
 * and extras. Every finish plays the exit animation, and onDestroy reports the main-exit event.
 */
package com.velbeno.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.adapter.PosterAdapter;
import com.velbeno.store.bean.BlockData;
import com.velbeno.store.bean.HomeData;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.BackgroundUtils;
import com.velbeno.store.utils.CommonUtils;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnMoveToListener;
import com.velbeno.ui.flow.FlowView;

import java.util.ArrayList;
import java.util.List;

public class ExitRecommendActivity extends BaseActivity.SimpleActivity implements View.OnClickListener,
        View.OnFocusChangeListener, OnItemClickListener, OnMoveToListener {

    private FlowView flowView;
    private TextView leftButton;
    private TextView rightButton;
    private MetroRecyclerView recyclerView;
    private SimpleDraweeView qrcodeView;

    private List<BlockData> blocks;

    /**
     * Plays the enter animation right after starting; the finish override plays the matching exit
     * pair.
     */
    public static void start(Activity activity) {
        Intent toExitRecommend = new Intent(activity, ExitRecommendActivity.class);
        activity.startActivity(toExitRecommend);
        activity.overridePendingTransition(com.velbeno.store.AppResourceIds.AnimRes.activity_in,
                com.velbeno.store.AppResourceIds.AnimRes.activity_xxx);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.velbeno.store.AppResourceIds.LayoutIds.activity_exit_recommend);
        // loadData uses loadingView, which this class looks up in initViews.
        loadData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        loadingView = findViewById(com.velbeno.store.AppResourceIds.ViewIds.small_progress);
        flowView = (FlowView) findViewById(com.velbeno.store.AppResourceIds.ViewIds.flow_view);
        leftButton = (TextView) findViewById(com.velbeno.store.AppResourceIds.ViewIds.tv_left_btn);
        rightButton = (TextView) findViewById(com.velbeno.store.AppResourceIds.ViewIds.tv_right_btn);
        recyclerView = (MetroRecyclerView) findViewById(com.velbeno.store.AppResourceIds.ViewIds.recycler_view);
        MetroRecyclerView.MetroGridLayoutManager gridLayoutManager = new MetroRecyclerView.MetroGridLayoutManager(appContext, 1,
                0);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Hidden until bindData finds at least one block, so an empty result shows only the
        // buttons and QR image.
        recyclerView.setVisibility(View.GONE);
        qrcodeView = (SimpleDraweeView) findViewById(com.velbeno.store.AppResourceIds.ViewIds.qrcode_drawee_view);
        CommonUtils.resizeImage(
                qrcodeView,
                UriUtil.parseUriOrNull("res:///"
                        + com.velbeno.store.AppResourceIds.DrawableRes.welrevio_qrcode),
                getResources().getDimensionPixelSize(com.velbeno.store.AppResourceIds.DimenRes.exit_recommend_qrcode_wh),
                getResources().getDimensionPixelSize(com.velbeno.store.AppResourceIds.DimenRes.exit_recommend_qrcode_wh));

        leftButton.setOnFocusChangeListener(this);
        rightButton.setOnFocusChangeListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        recyclerView.setOnMoveToListener(this);
        recyclerView.setOnItemClickListener(this);
        // Gives initial focus to the left button once it can take it.
        CommonUtils.requestFocusWhenReady(leftButton);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyticsEvents.reportMainExit();
    }

    @Override
    public void onItemClick(View recyclerView, View view, int pos) {
        // pos indexes blocks in ascending position order, the same list PosterAdapter was built
        // from.
        BlockData block = blocks.get(pos);
        if (!TextUtils.isEmpty(block.getIntentAction())) {
            Intent intent = block.toIntent();
            // These analytics values are read from extras that toIntent put into the intent;
            // getStringExtra gives null for any that are absent.
            String appId = intent.getStringExtra("appID");
            String title = intent.getStringExtra("umengTitle");
            String packageName = intent.getStringExtra("packageName");
            AnalyticsEvents.reportExitRecommendClick(String.valueOf(pos), title,
                    packageName, appId);
            startActivity(intent);
        }
    }

    @Override
    public void onMoveTo(View oldFocusView, float oldH, int direction, int focusIndex,
            boolean reachTheEndOfScreen) {
        flowView.moveTo(oldFocusView, oldH, direction, focusIndex, reachTheEndOfScreen);
    }

    @Override
    public void onClick(View v) {
        // The left button also finishes the main activity held by BaseApplication, if there is
        // one; the right button closes only this screen.
        if (v == leftButton) {
            finish();
            if (BaseApplication.getInstance().mainActivity != null) {
                BaseApplication.getInstance().mainActivity.finish();
            }
        } else if (v == rightButton) {
            finish();
        }
    }

    @Override
    public void finish() {
        // Overriding finish makes every close made through finish, including both buttons, play
        // the exit animation.
        super.finish();
        overridePendingTransition(com.velbeno.store.AppResourceIds.AnimRes.activity_xxx,
                com.velbeno.store.AppResourceIds.AnimRes.activity_out);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            flowView.moveTo(v, 1.0f);
        }
    }

    @Override
    protected String getPageName() {
        return "ExitRecommendActivity";
    }

    @Override
    protected void loadData() {
        // The loading view is shown and hidden within this one call, since loadBlocks reads data
        // already in memory.
        loadingView.setVisibility(View.VISIBLE);
        loadBlocks();
        bindData();
    }

    /**
     * Keeps one block per position, preferring blocks whose target is not installed.
     */
    private void loadBlocks() {
        HomeData homeData = BaseApplication.getInstance().getHomeData();
        if (homeData != null) {
            ArrayList<BlockData> allBlocks = homeData.getExitRecommends();
            SparseArray<BlockData> tempList = new SparseArray<BlockData>();
            for (BlockData block : allBlocks) {
                // Blocks with no intent action are dropped and never reach the poster list.
                if (!TextUtils.isEmpty(block.getIntentAction())) {
                    BlockData existData = tempList.get(block.getPosition());
                    if (existData != null) {
                        // A later block replaces the kept one only when the kept target is
                        // installed and the new one is not: blocks A (installed) then B (not
                        // installed) at position 2 keep B, while two uninstalled blocks keep the
                        // first.
                        if (existData.isTargetInstalled() && !block.isTargetInstalled()) {
                            tempList.put(block.getPosition(), block);
                        }
                    } else {
                        tempList.put(block.getPosition(), block);
                    }
                }
            }

            // SparseArray keeps its keys sorted, so blocks come out in ascending position order;
            // if none remained, blocks stays null.
            int listSize = tempList.size();
            if (listSize > 0) {
                blocks = new ArrayList<BlockData>();
                for (int i = 0; i < listSize; i++) {
                    blocks.add(tempList.valueAt(i));
                }
            }
        }
    }

    @Override
    protected void bindData() {
        loadingView.setVisibility(View.GONE);
        // A null or empty blocks list leaves the recycler hidden.
        if (blocks != null && blocks.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            PosterAdapter adapter = new PosterAdapter(blocks);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void applyBackground() {
        backgroundView = (SimpleDraweeView) findViewById(com.velbeno.store.AppResourceIds.ViewIds.background_drawee_view);
        // Does not call super.applyBackground; a fixed local drawable is loaded into
        // backgroundView.
        BackgroundUtils.loadLocalBackground(appContext, backgroundView,
                com.velbeno.store.AppResourceIds.DrawableRes.exit_recommend_bg);
    }
}
