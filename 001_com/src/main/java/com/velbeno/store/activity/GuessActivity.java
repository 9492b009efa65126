/*
 * Shows a guessing page for one or two events loaded from the server, lets the user pick one
 * option per event, and submits the picks. onResume calls loadData, and the reply arrives in
 * onRequestSuccess under loadRequestId. That handler stores the events and the layout type, starts
 * the background picture download under pageRequestId, and calls bindData. bindData builds the
 * match layout or the fun layout, then fillSelectedOptions marks any server-side default picks.
 * Option clicks update selectedOption1 and selectedOption2, and the commit button runs
 * submitGuess, which posts the picks under commitRequestId.
 */
package com.velbeno.store.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.clientcommon.http.RequestTask;
import com.velbeno.clientcommon.util.NetworkUtils;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.R;
import com.velbeno.store.adapter.GuessOptionAdapter;
import com.velbeno.store.bean.ActivityItem;
import com.velbeno.store.bean.ActivityItem.Option;
import com.velbeno.store.bean.ActivityResponse;
import com.velbeno.store.loader.IgnoreBodyLoader;
import com.velbeno.store.loader.ProfileLoader;
import com.velbeno.store.request.GuessActivityRequest;
import com.velbeno.store.request.GuessResultUploadRequest;
import com.velbeno.store.task.CategoryPicDownloadTask;
import com.velbeno.store.task.TaskExecutor;
import com.velbeno.store.widget.GuessOptionItemView;
import com.velbeno.store.widget.MarqueeTextView;
import com.velbeno.store.widget.StyledTextView;
import com.velbeno.store.widget.ToastHelper;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnMoveToListener;
import com.velbeno.ui.flow.FlowView;

import java.util.List;

public class GuessActivity extends BaseActivity implements OnMoveToListener,
        View.OnClickListener, View.OnFocusChangeListener, OnItemClickListener {
    /**
     * Three separate ids route replies in onRequestSuccess and onRequestFail.
     */
    private final int loadRequestId = DownloadManager.nextRequestId();
    /**
     * Also returned by getDownloadPosition and passed to CategoryPicDownloadTask for the
     * background picture.
     */
    private final int pageRequestId = DownloadManager.nextRequestId();
    private final int commitRequestId = DownloadManager.nextRequestId();
    /**
     * Positions within options1 and options2 of the picked option; -1 means no pick yet, and
     * submitGuess then refuses to send.
     */
    private int selectedOption1 = -1;
    private int selectedOption2 = -1;
    /**
     * Events from the last load reply; only the first two are laid out, prefilled or submitted.
     */
    private List<ActivityItem> games;
    private FlowView flowView;
    private View gameView;
    private ViewGroup contentLayout;
    private StyledTextView commitButton;
    private StyledTextView cancelButton;
    /**
     * Set by fillSelectedOptions, when a server default option id matches an option, and after a
     * successful commit, and never cleared in this class. While true, commit shows the already-committed toast and sends
     * nothing.
     */
    private boolean hasAnswered;
    /**
     * Options and event ids of the first and second event, set while the layout is built and read
     * by submitGuess.
     */
    private List<Option> options1;
    private List<Option> options2;
    /**
     * A value of 2 selects showFunOptions and any other value selects showGameOptions; it stays 0
     * when the server sends no type.
     */
    private int gameType;
    private String gameId1;
    private String gameId2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_schedule_guess_layout);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume rebuilds the page, because bindData clears contentLayout
        // first. selectedOption1 and selectedOption2 survive the reload.
        loadData();
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected void initViews() {
        super.initViews();
        flowView = (FlowView) findViewById(R.id.flow_view);
        contentLayout = (ViewGroup) findViewById(R.id.guess_content_layout);
        commitButton = (StyledTextView) findViewById(R.id.commit_btn);
        cancelButton = (StyledTextView) findViewById(R.id.cancel_btn);
        commitButton.setOnFocusChangeListener(this);
        cancelButton.setOnFocusChangeListener(this);
        commitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The loading view stays up until the load reply arrives in onRequestSuccess.
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyBackground() {
        backgroundView = (SimpleDraweeView) findViewById(R.id.background_drawee_view);
        super.applyBackground();
    }

    @Override
    protected void loadData() {
        ProfileLoader loader = new ProfileLoader(GuessActivity.this);
        GuessActivityRequest request = new GuessActivityRequest(GuessActivity.this, loader);
        RequestTask task = new RequestTask(GuessActivity.this, request, GuessActivity.this, loadRequestId);
        appHelper.sendRequest(task);
    }

    /**
     * First checks that every shown event has a pick, then joins option ids and event ids with
     * commas. Example: picks at positions 0 and 2, with option ids a and c and event ids g1 and
     * g2, give result "a,c" and gameId "g1,g2". With a single event the result is just "a" and
     * "g1". With more than two events only the first two are sent.
     */
    private void submitGuess() {
        int size = games.size();
        String result = "";
        String gameId = "";
        if (size == 1 && selectedOption1 < 0) {
            ToastHelper.show(R.string.launch_guess_option_not_select);
            return;
        } else if (size >= 2 && (selectedOption1 < 0 || selectedOption2 < 0)) {
            ToastHelper.show(R.string.launch_guess_option_not_select);
            return;
        }
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                result += options1.get(selectedOption1).getId();
                gameId = gameId + gameId1;
            }
            if (i == 1) {
                result += "," + options2.get(selectedOption2).getId();
                gameId = gameId + "," + gameId2;
            }
        }
        // The reply body is ignored: success only sets hasAnswered and shows a toast.
        IgnoreBodyLoader loader = new IgnoreBodyLoader(this);
        GuessResultUploadRequest request = new GuessResultUploadRequest(this, loader, result, gameId);
        RequestTask task = new RequestTask(this, request, this, commitRequestId);
        appHelper.sendRequest(task);
    }

    /**
     * Returns the same id that onRequestSuccess passes to CategoryPicDownloadTask.
     */
    @Override
    protected int getDownloadPosition() {
        return pageRequestId;
    }

    /**
     * Inflates the match layout without attaching it and fills the block for the first event and,
     * if there is one, the second. The finished view is added to contentLayout only at the end.
     * Only the first option list requests focus.
     */
    private void showGameOptions() {
        gameView = getLayoutInflater().inflate(R.layout.launch_schedule_guess_game, contentLayout, false);
        for (int i = 0; i < games.size(); i++) {
            ActivityItem model = games.get(i);
            if (i == 0) {
                View layout = gameView.findViewById(R.id.game1_layout);
                layout.setVisibility(View.VISIBLE);
                StyledTextView date = (StyledTextView) gameView.findViewById(R.id.game1_date);
                MarqueeTextView site = (MarqueeTextView) gameView.findViewById(R.id.game1_site);
                StyledTextView stage = (StyledTextView) gameView.findViewById(R.id.game1_stage);
                StyledTextView team1Name = (StyledTextView) gameView.findViewById(R.id.game1_team1_name);
                StyledTextView team2Name = (StyledTextView) gameView.findViewById(R.id.game1_team2_name);
                SimpleDraweeView team1Icon = (SimpleDraweeView) gameView.findViewById(R.id.game1_team1_icon);
                SimpleDraweeView team2Icon = (SimpleDraweeView) gameView.findViewById(R.id.game1_team2_icon);
                MetroRecyclerView recyclerView = (MetroRecyclerView) gameView.findViewById(R.id.option_list_1);
                MetroRecyclerView.MetroGridLayoutManager mGridLayoutManager = new MetroRecyclerView.MetroGridLayoutManager(this, 1,
                        0);
                recyclerView.setLayoutManager(mGridLayoutManager);
                recyclerView.setOnMoveToListener(this);
                recyclerView.setOnItemClickListener(this);
                date.setText(model.getDate());
                site.setText(model.getSite());
                site.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                stage.setText(model.getStage());
                team1Name.setText(model.getTeam1Name());
                team2Name.setText(model.getTeam2Name());
                team1Icon.setImageURI(UriUtil.parseUriOrNull(model.getTeam1Icon()));
                team2Icon.setImageURI(UriUtil.parseUriOrNull(model.getTeam2Icon()));
                options1 = model.getOptions();
                gameId1 = model.getGameId();
                if (options1 != null && options1.size() > 0) {
                    // Falls back to the local pick, so after a reload the option the user chose
                    // stays highlighted. getOptionName gives null when nothing is picked.
                    String defalutId = model.getDefaultOptionId();
                    if (ParamUtils.isEmpty(defalutId)) {
                        defalutId = getOptionName(options1, selectedOption1);
                    }
                    recyclerView.setAdapter(new GuessOptionAdapter(this, options1,
                            1, defalutId));
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.requestFocus();
                }
                // With a single event, pressing down from the option list moves straight to the
                // commit button.
                if (games.size() == 1) {
                    recyclerView.setNextFocusDownId(R.id.commit_btn);
                }
            } else if (i == 1) {
                View layout = gameView.findViewById(R.id.game2_layout);
                layout.setVisibility(View.VISIBLE);
                StyledTextView date = (StyledTextView) gameView.findViewById(R.id.game2_date);
                MarqueeTextView site = (MarqueeTextView) gameView.findViewById(R.id.game2_site);
                StyledTextView stage = (StyledTextView) gameView.findViewById(R.id.game2_stage);
                StyledTextView team1Name = (StyledTextView) gameView.findViewById(R.id.game2_team1_name);
                StyledTextView team2Name = (StyledTextView) gameView.findViewById(R.id.game2_team2_name);
                SimpleDraweeView team1Icon = (SimpleDraweeView) gameView.findViewById(R.id.game2_team1_icon);
                SimpleDraweeView team2Icon = (SimpleDraweeView) gameView.findViewById(R.id.game2_team2_icon);
                MetroRecyclerView recyclerView = (MetroRecyclerView) gameView.findViewById(R.id.option_list_2);
                MetroRecyclerView.MetroGridLayoutManager mGridLayoutManager = new MetroRecyclerView.MetroGridLayoutManager(this, 1,
                        0);
                recyclerView.setLayoutManager(mGridLayoutManager);
                recyclerView.setOnMoveToListener(this);
                recyclerView.setOnItemClickListener(this);
                date.setText(model.getDate());
                site.setText(model.getSite());
                site.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                stage.setText(model.getStage());
                team1Name.setText(model.getTeam1Name());
                team2Name.setText(model.getTeam2Name());
                team1Icon.setImageURI(UriUtil.parseUriOrNull(model.getTeam1Icon()));
                team2Icon.setImageURI(UriUtil.parseUriOrNull(model.getTeam2Icon()));
                options2 = model.getOptions();
                gameId2 = model.getGameId();
                if (options2 != null && options2.size() > 0) {
                    String defalutId = model.getDefaultOptionId();
                    if (ParamUtils.isEmpty(defalutId)) {
                        defalutId = getOptionName(options2, selectedOption2);
                    }
                    recyclerView.setAdapter(new GuessOptionAdapter(this, options2,
                            1, defalutId));
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        }
        contentLayout.addView(gameView);
        findViewById(R.id.guess_hint).setVisibility(View.VISIBLE);
    }

    /**
     * Same flow as showGameOptions, but each event shows only a title, and the adapter is built
     * with 2 instead of 1. The layout is inflated straight into contentLayout at index 0. The
     * second event reuses gameView from that step, so index 0 must be handled first.
     */
    private void showFunOptions() {
        for (int i = 0; i < games.size(); i++) {
            ActivityItem model = games.get(i);
            if (i == 0) {
                gameView = getLayoutInflater().inflate(R.layout.launch_schedule_guess_fun, contentLayout, true);
                StyledTextView title1 = (StyledTextView) gameView.findViewById(R.id.title1);
                title1.setVisibility(View.VISIBLE);
                MetroRecyclerView recyclerView = (MetroRecyclerView) gameView.findViewById(R.id.option_list_1);
                MetroRecyclerView.MetroGridLayoutManager mGridLayoutManager = new MetroRecyclerView.MetroGridLayoutManager(this, 1,
                        0);
                recyclerView.setLayoutManager(mGridLayoutManager);
                recyclerView.setOnMoveToListener(this);
                recyclerView.setOnItemClickListener(this);
                title1.setText(model.getTitle());
                options1 = model.getOptions();
                gameId1 = model.getGameId();
                model.getDefaultOptionId();
                if (options1 != null && options1.size() > 0) {
                    String defalutId = model.getDefaultOptionId();
                    if (ParamUtils.isEmpty(defalutId)) {
                        defalutId = getOptionName(options1, selectedOption1);
                    }
                    recyclerView.setAdapter(new GuessOptionAdapter(this, options1,
                            2, defalutId));
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.requestFocus();
                }
                if (games.size() == 1) {
                    recyclerView.setNextFocusDownId(R.id.commit_btn);
                }
            } else if (i == 1) {
                StyledTextView title2 = (StyledTextView) gameView.findViewById(R.id.title2);
                title2.setVisibility(View.VISIBLE);
                MetroRecyclerView recyclerView = (MetroRecyclerView) gameView.findViewById(R.id.option_list_2);
                MetroRecyclerView.MetroGridLayoutManager mGridLayoutManager = new MetroRecyclerView.MetroGridLayoutManager(this, 1,
                        0);
                recyclerView.setLayoutManager(mGridLayoutManager);
                recyclerView.setOnMoveToListener(this);
                recyclerView.setOnItemClickListener(this);
                title2.setText(model.getTitle());
                options2 = model.getOptions();
                gameId2 = model.getGameId();
                if (options2 != null && options2.size() > 0) {
                    String defalutId = model.getDefaultOptionId();
                    if (ParamUtils.isEmpty(defalutId)) {
                        defalutId = getOptionName(options2, selectedOption2);
                    }
                    recyclerView.setAdapter(new GuessOptionAdapter(this, options2,
                            2, defalutId));
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Assumes the reply for loadRequestId is the ProfileLoader sent with that request.
     */
    @Override
    public void onRequestSuccess(int rCode, ClientResponse response) {
        if (rCode == loadRequestId) {
            ProfileLoader loader = (ProfileLoader) response;
            ActivityResponse activityResponse = loader.getProfile();
            if (activityResponse == null) {
                showErrorTextOnly(R.string.launch_guess_no_data);
            } else {
                // The background picture download starts before the page is bound.
                TaskExecutor.execute(new CategoryPicDownloadTask(activityResponse.getBackground(), pageRequestId));
                games = activityResponse.getActivities();
                String type = activityResponse.getActivityType();
                // An empty type leaves gameType as it was; a non-numeric type makes
                // Integer.parseInt throw NumberFormatException.
                if (!ParamUtils.isEmpty(type)) {
                    gameType = Integer.parseInt(type);
                }
                bindData();
            }
            // Runs after both the no-data path and the bound path.
            loadingView.setVisibility(View.INVISIBLE);
        } else if (rCode == commitRequestId) {
            hasAnswered = true;
            ToastHelper.show(getResources().getString(R.string.launch_guess_commit_success));
        }
    }

    /**
     * A failed commit leaves hasAnswered false, so the user can commit again. A failed load shows
     * the error tip. Any other id is ignored.
     */
    @Override
    public void onRequestFail(int rCode, ClientResponse response) {
        if (rCode == commitRequestId) {
            ToastHelper.show(getResources().getString(R.string.launch_guess_commit_fail));
        } else if (rCode == loadRequestId) {
            showErrorTip();
        }
    }

    @Override
    public void onRequestCancel(int rCode) {

    }

    /**
     * A null or empty list shows only the no-data text. Otherwise earlier views are cleared so
     * repeated loads do not stack layouts. fillSelectedOptions runs after the adapters are set, so
     * it changes only the stored positions and hasAnswered, not the highlighted items.
     */
    @Override
    protected void bindData() {
        errorLayout.setVisibility(View.GONE);
        if (games == null || games.size() == 0) {
            showErrorTextOnly(R.string.launch_guess_no_data);
            return;
        }
        commitButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        contentLayout.removeAllViews();
        if (gameType == 2) {
            showFunOptions();
        } else {
            showGameOptions();
        }
        fillSelectedOptions();
        commitButton.setTextColor(getResources().getColor(R.color.launch_button_unable));
    }

    /**
     * Returns the id of the option at position selected, or null when selected is negative.
     */
    private String getOptionName(List<Option> options, int selected) {
        return selected < 0 ? null : options.get(selected).getId();
    }

    /**
     * For each event that has options and a non-empty default id, finds the option whose id equals
     * that default. For the first two events it records the matching position. Any match sets
     * hasAnswered. Example: default "b" in options [a, b, c] of the second event gives
     * selectedOption2 = 1. Events without a match keep the local pick.
     */
    private void fillSelectedOptions() {
        for (int i = 0; i < games.size(); i++) {
            ActivityItem model = games.get(i);
            List<Option> options = model.getOptions();
            if (model == null || options == null) {
                continue;
            }
            String defalutId = model.getDefaultOptionId();
            if (ParamUtils.isEmpty(defalutId)) {
                continue;
            }
            for (int j = 0; j < options.size(); j++) {
                Option option = options.get(j);
                String optionId = option.getId();
                if (defalutId.equals(option.getId())) {
                    if (i == 0) {
                        selectedOption1 = j;
                    }
                    if (i == 1) {
                        selectedOption2 = j;
                    }
                    hasAnswered = true;
                }
            }
        }
    }

    /**
     * Shows the flow view on its first use and forwards the option lists' move unchanged.
     */
    @Override
    public void onMoveTo(View focusedChild, float scale, int selectId, int level,
                  boolean animEnable) {
        if (flowView.getVisibility() != View.VISIBLE) {
            flowView.setVisibility(View.VISIBLE);
        }
        flowView.moveTo(focusedChild, scale, selectId, level, animEnable);
    }

    /**
     * Committing requires a login: a logged-out user is sent to ProfileActivity with a hint. A
     * logged-in user who has already answered gets a notice, and nothing is sent.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.commit_btn) {
            if (NetworkUtils.isLoggedIn(BaseApplication.getInstance())) {
                if (hasAnswered) {
                    ToastHelper.show(R.string.launch_guess_commited);
                } else {
                    submitGuess();
                }
            } else {
                ProfileActivity.start(this);
                ToastHelper.show(R.string.launch_guess_need_login);
            }
        } else if (v.getId() == R.id.cancel_btn) {
            finish();
        }
    }

    /**
     * Serves the commit and cancel buttons. It reveals the flow view on any focus change,
     * including loss of focus, but moves it only onto a view that gains focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (flowView.getVisibility() != View.VISIBLE) {
            flowView.setVisibility(View.VISIBLE);
        }
        if (hasFocus) {
            flowView.moveTo(v, (float) 1);
        }
    }

    /**
     * Picking is allowed even when hasAnswered is true; hasAnswered only blocks the commit.
     */
    @Override
    public void onItemClick(View parent, View view, int position) {
        if (parent.getId() == R.id.option_list_1) {
            updateOptionColor(parent, view, selectedOption1);
            selectedOption1 = position;
        } else if (parent.getId() == R.id.option_list_2) {
            updateOptionColor(parent, view, selectedOption2);
            selectedOption2 = position;
        }
    }

    /**
     * selected is the previous position: its item gets the normal colour back, and -1 skips that
     * step. The newly clicked item then gets the highlight colour.
     */
    private void updateOptionColor(View parent, View newly, int selected) {
        if (selected >= 0) {
            MetroRecyclerView rv = (MetroRecyclerView) parent;
            GuessOptionItemView selectedOption = (GuessOptionItemView) rv.getItemView(selected)
                    .findViewById(R.id.option_name);
            selectedOption.setTextColor(getResources().getColorStateList(R.color.launch_category_text_selector));
        }
        GuessOptionItemView option = (GuessOptionItemView) newly.findViewById(R.id.option_name);
        option.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
    }

}
