/*
 * Shows three ranking lists, games, software and education, filled from a single RankingRequest
 * sent in onCreate. The section layouts stay hidden and the loading view stays shown until
 * onDataLoaded refills the lists the adapters were built with. It then reveals every section and
 * focuses the education list. Clicking an item opens that app's detail page and passes on a tracer
 * chain recording the clicked position and ranking type. Focus moves reported by the recyclers are
 * forwarded to the flow view through scrollListener.
 */
package com.velbeno.store.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.BaseResult;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.clientcommon.RequestTask;
import com.velbeno.store.adapter.RankingListAdapter;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.listener.FocusAnimator;
import com.velbeno.store.listener.OnItemClickListener;
import com.velbeno.store.listener.OnMoveToListener;
import com.velbeno.store.request.PageParams;
import com.velbeno.store.request.RankingRequest;
import com.velbeno.store.result.RankingResult;
import com.velbeno.store.tracer.AppTraceInfo;
import com.velbeno.store.tracer.BaseTracer;
import com.velbeno.store.tracer.RankingTracer;
import com.velbeno.store.utils.TracerUtils;
import com.velbeno.ui.flow.FlowView;
import com.velbeno.store.widget.MetroLayoutManager;
import com.velbeno.store.widget.MetroRecyclerView;
import com.velbeno.store.widget.OnScrollBarStatusListener;
import com.velbeno.store.widget.StyledTextView;

import java.util.ArrayList;
import java.util.List;

import tv.welrevio.R;

public class RankingActivity extends BaseActivity implements OnItemClickListener, OnMoveToListener {

    private static final String TAG = RankingActivity.class.getSimpleName();
    private static final com.velbeno.clientcommon.log.Logger logger = new com.velbeno.clientcommon.log.Logger(TAG);
    /**
     * Static, so the id is drawn once when the class loads and every instance of this activity
     * shares it. onDataLoaded accepts only results carrying this id.
     */
    private static final int requestId = DownloadManager.nextRequestId();
    private View titleLayout ;
    private View gameLayout  ;
    private View softwareLayout ;
    private View educationLayout ;
    View gameArrowIcon ;
    View softwareArrowIcon ;
    View educationArrowIcon ;

    private MetroRecyclerView gameRecycler ;
    private MetroRecyclerView softwareRecycler;
    private MetroRecyclerView educationRecycler;
    private RankingListAdapter gameAdapter ;
    private RankingListAdapter softwareAdapter ;
    private RankingListAdapter educationAdapter ;
    /**
     * These list objects are created once and handed to the adapters in initViews; later loads
     * refill them in place.
     */
    private List<AppInfo> gameItems;
    private List<AppInfo> softwareItems ;
    private List<AppInfo> educationItems ;
    /**
     * Assigned in initViews. scrollListener calls it, so focus callbacks must not arrive before
     * initViews has run.
     */
    FlowView flowView;
    private FocusAnimator scrollListener;

    public RankingActivity() {
         titleLayout=null;
         gameLayout=null;
         softwareLayout=null;
         educationLayout =null;
         gameArrowIcon = null;
         softwareArrowIcon= null;
         educationArrowIcon = null;
         gameRecycler = null;
         softwareRecycler = null;
         educationRecycler = null;
         gameAdapter = null;
        softwareAdapter = null;
         educationAdapter = null;
         gameItems = new ArrayList<>();
        softwareItems = new ArrayList<>();
        educationItems = new ArrayList<>();
        // Reads flowView at call time rather than capturing it here, because flowView is still
        // null while the constructor runs.
        scrollListener = new FocusAnimator() {
            @Override// from FocusAnimator
            public void flowToViewWithOffset(View toView, float scaleRate, int xOffset, int yOffset, boolean adjustFocusState) {
                flowView.flowToViewWithOffset(toView,scaleRate,xOffset, yOffset, adjustFocusState);
            }
        };
    }

    @Override
    protected final String getLogTag() {
        return TAG;
    }

    @Override
    protected final void initViews() {
        super.initViews();
        // The loading view starts hidden here, and onCreate shows it while the request is in
        // flight.
        loadingView.setVisibility(View.GONE);
        flowView = (FlowView) findViewById(R.id.flow_view);

        titleLayout = (View) findViewById(R.id.title_layout);
        gameLayout = (View) findViewById(R.id.game_layout);
        softwareLayout = (View) findViewById(R.id.software_layout);
        educationLayout = (View) findViewById(R.id.education_layout);

        gameArrowIcon = (ImageView) findViewById(R.id.icon_more_game_arrow);
        softwareArrowIcon = (ImageView) findViewById(R.id.icon_more_software_arrow);
        educationArrowIcon = (ImageView) findViewById(R.id.icon_more_education_arrow);

        gameRecycler = (MetroRecyclerView) findViewById(R.id.recyview_game);
        softwareRecycler = (MetroRecyclerView) findViewById(R.id.recyview_software);
        educationRecycler = (MetroRecyclerView) findViewById(R.id.recyview_education);
        StyledTextView titleText=(StyledTextView)findViewById(R.id.tv_title);
        titleText.setText(R.string.download_ranking);
        // All three recyclers get the same layout setup and report clicks and moves to this
        // activity, which tells them apart by identity in onItemClick.
        for(MetroRecyclerView recyclerView: new MetroRecyclerView[]{gameRecycler, softwareRecycler, educationRecycler}) {
            recyclerView.setLayoutManager(new MetroLayoutManager(this, 1, 1));
            recyclerView.setOnItemClickListener(this);
            recyclerView.setOnMoveToListener(this);
        }
        gameAdapter = new RankingListAdapter(gameItems);
        gameRecycler.setAdapter(gameAdapter);
        softwareAdapter = new RankingListAdapter(softwareItems);
        softwareRecycler.setAdapter(softwareAdapter);
        educationAdapter = new RankingListAdapter(educationItems);
        educationRecycler.setAdapter(educationAdapter);

        // Each section's arrow follows that recycler's scroll bar: it is shown when the bar
        // appears and gone when the bar hides.
        gameRecycler.setOnScrollBarStatusListener(new OnScrollBarStatusListener() {
            @Override
            public void onScrollBarStatusChanged(boolean show) {
                if (show) {
                    gameArrowIcon.setVisibility(View.VISIBLE);
                } else {
                    gameArrowIcon.setVisibility(View.GONE);
                }
            }
        });
        softwareRecycler.setOnScrollBarStatusListener(new OnScrollBarStatusListener() {
            @Override
            public void onScrollBarStatusChanged(boolean show) {
                if (show) {
                    softwareArrowIcon.setVisibility(View.VISIBLE);
                } else {
                    softwareArrowIcon.setVisibility(View.GONE);
                }
            }
        });
        educationRecycler.setOnScrollBarStatusListener(new OnScrollBarStatusListener() {
            @Override
            public void onScrollBarStatusChanged(boolean show) {
                if (show) {
                    educationArrowIcon.setVisibility(View.VISIBLE);
                } else {
                    educationArrowIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected final void initBackground() {
        // Assigned before super.initBackground so the view is already set when the base method
        // runs.
        backgroundView = (SimpleDraweeView) findViewById(R.id.background_drawee_view);
        super.initBackground();
    }

    @Override
    protected final void hideContent() {
        super.hideContent();
        // INVISIBLE rather than GONE keeps the sections' space in the layout, so the screen does
        // not shift when they reappear.
        titleLayout.setVisibility(View.INVISIBLE);
        gameLayout.setVisibility(View.INVISIBLE);
        softwareLayout.setVisibility(View.INVISIBLE);
        educationLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        // These fields are assigned only in initViews, so this code relies on initViews having run
        // by the time setContentView returns.
        titleLayout.setVisibility(View.INVISIBLE);
        gameLayout.setVisibility(View.INVISIBLE);
        softwareLayout.setVisibility(View.INVISIBLE);
        educationLayout.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);

        // One request for page 0 with 20 entries. The single RankingResult supplies the game,
        // software and education lists alike.
        PageParams requestParams = new PageParams();
        requestParams.pageIndex = 0;
        requestParams.pageSize = 20;
        Context context = getApplicationContext();
        RankingResult gameRankingSource = new RankingResult(context);
        RankingRequest rankingLoader = new RankingRequest(context, gameRankingSource, requestParams);
        // The task gets the application context, while this activity receives the callbacks under
        // the shared static requestId.
        RequestTask loaderTask = new RequestTask(context, rankingLoader, this, requestId);
        requestExecutor.execute(loaderTask);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onDataLoaded(int requestId, BaseResult result) {
        // The parameter shadows the static field, hence the class-qualified name. Results with
        // other ids, or results arriving while the activity is finishing, are dropped.
        if (!isFinishing() && requestId == RankingActivity.requestId) {
            RankingResult gameRankingResult= (RankingResult) result;
            // Clearing and refilling keeps the list objects the adapters were given. If the result
            // brings an empty list, that section stays empty but is still made visible.
            gameItems.clear();
            gameItems.addAll(gameRankingResult.getGameList());
            gameRecycler.notifyDataChanged();
            gameRecycler.setVisibility(View.VISIBLE);
            softwareItems.clear();
            softwareItems.addAll(gameRankingResult.getSoftwareList());
            softwareRecycler.notifyDataChanged();
            softwareRecycler.setVisibility(View.VISIBLE);
            educationItems.clear();
            educationItems.addAll(gameRankingResult.getEducationList());
            educationRecycler.notifyDataChanged();
            educationRecycler.setVisibility(View.VISIBLE);
            educationRecycler.requestFocus();
            titleLayout.setVisibility(View.VISIBLE);
            gameLayout.setVisibility(View.VISIBLE);
            softwareLayout.setVisibility(View.VISIBLE);
            educationLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A cancelled load leaves the loading view and the hidden sections as they are.
     */
    @Override
    public final void onLoadCancelled(int requestId) {
    }

    @Override
    public final void onLoadError(int requestId, BaseResult result) {
        // On error the sections are hidden through hideContent, and the request is not retried.
        if (!isFinishing()) {
            hideContent();
        }
    }

    @Override
    public void flowToViewWithOffset(View toView, float scaleRate, int xOffset, int yOffset, boolean adjustFocusState) {
            scrollListener.flowToViewWithOffset(toView, scaleRate, xOffset, yOffset, adjustFocusState);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Each click gets a new tracer, tagged with this class's simple name and the clicked
        // position.
        RankingTracer tracer = new RankingTracer(RankingActivity.class.getSimpleName());
        tracer.setClickPosition(position);
        AppInfo app = null ;
        // The clicked view is matched by identity against the three recyclers, and position
        // indexes the matching list, so it must be within that list's size. A view matching none
        // of them leaves app null, and nothing happens.
        if (view == gameRecycler) {
            app = gameItems.get(position);
            tracer.setRankType("ranking_game");
        } else if (view == softwareRecycler) {
            app = softwareItems.get(position);
            tracer.setRankType("ranking_software");
        } else if (view == educationRecycler) {
            app = educationItems.get(position);
            tracer.setRankType("ranking_video");
        }
        if (app != null) {
            tracer.setAppInfo(new AppTraceInfo(app));
            // The chain from getTracers is linked to this tracer, the tracer is appended, and the
            // whole list is passed to the detail page.
            ArrayList<BaseTracer> tracers = getTracers();
            TracerUtils.prepareTracerChain(tracer,tracers);
            tracers.add(tracer);
            Intent it = getIntent();
            // blockId comes from the intent that started this activity and is null if that intent
            // carried none.
            String blockId = it.getStringExtra("blockId");
            AppDetailActivtiy.launch(this,app.getAppId(), blockId, tracers);
        }
    }

}
