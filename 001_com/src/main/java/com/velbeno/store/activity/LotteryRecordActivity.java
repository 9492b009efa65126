/*
 * Lists the user's past lottery results for one lottery activity and opens a prize screen for any
 * entry that has an image. start passes the activity id and a rule text. onCreate sets the layout
 * and calls loadData, which sends a history request. Its answer reaches onRequestSuccess, which
 * fills records and calls bindData. The list stays hidden until a non-empty result arrives, and
 * the rule text is shown only with it. A failed request just hides the spinner, leaving an empty
 * screen.
 */
package com.velbeno.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.clientcommon.http.RequestTask;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.adapter.LotteryRecordAdapter;
import com.velbeno.store.bean.LotteryPrize;
import com.velbeno.store.bean.LotteryPrize2;
import com.velbeno.store.loader.UserLogLoader;
import com.velbeno.store.request.UserHistoryRequest;
import com.velbeno.store.utils.LotteryToast;
import com.velbeno.store.widget.DashDrawable;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnMoveToListener;
import com.velbeno.ui.flow.FlowView;

import java.util.List;

public class LotteryRecordActivity extends BaseActivity {

	private FlowView flowView;
	private List<LotteryPrize2> records;
	/**
	 * Taken once per instance, so each screen accepts only the answer to its own request.
	 */
	private int requestId = DownloadManager.nextRequestId();
	private View leftLine, rightLine;
	private TextView timeView;
	private TextView titleView;
	private TextView tipView;
	private MetroRecyclerView recyclerView;

	public static void start(Activity context, String activityId, String rule) {
		Intent intent = new Intent(context, LotteryRecordActivity.class);

		intent.putExtra("desc", rule);
		intent.putExtra("activityId", activityId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResourceIds.LayoutIds.activity_lottery_record);
		loadData();
	}

	@Override
	protected void initViews() {
		super.initViews();
		// loadData and bindData both toggle loadingView, so it has to be assigned here before they
		// use it.
		loadingView = findViewById(AppResourceIds.ViewIds.small_progress);
		flowView = (FlowView) findViewById(AppResourceIds.ViewIds.flow_view);

		titleView = (TextView) findViewById(AppResourceIds.ViewIds.tv_name);
		timeView = (TextView) findViewById(AppResourceIds.ViewIds.tv_time);
		titleView.setText(AppResourceIds.StringIds.lottery_record_title1);
		timeView.setText(AppResourceIds.StringIds.lottery_record_title2);

		leftLine = findViewById(AppResourceIds.ViewIds.lineLeft);
		rightLine = findViewById(AppResourceIds.ViewIds.lineRight);
		leftLine.setBackgroundDrawable(new DashDrawable());
		rightLine.setBackgroundDrawable(new DashDrawable());
		recyclerView = (MetroRecyclerView) findViewById(AppResourceIds.ViewIds.recycler_view);
		MetroRecyclerView.MetroGridLayoutManager manager = new MetroRecyclerView.MetroGridLayoutManager(appContext, 1, 1);
		recyclerView.setLayoutManager(manager);
		recyclerView.setOnMoveToListener(new OnMoveToListener() {
			@Override
			public void onMoveTo(View itemView, float val, int selectedPos, int oldSelectedPos, boolean isSelected) {
				flowView.moveTo(itemView, val, selectedPos, oldSelectedPos, isSelected);
			}
		});
		recyclerView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View parent, View view, int position) {
				// The position check guards against indexes outside records. records is filled
				// only by a successful load, and the list stays hidden until then.
				if (position >= 0 && position < records.size()) {
					LotteryPrize2 prize = records.get(position);
					// Only entries with a float image have a prize picture to show; an entry
					// without one gets the no-gift toast instead.
					if (!TextUtils.isEmpty(prize.getFloatImg())) {
						// Copies the image and description into the LotteryPrize type the prize
						// screen takes. Mode 1 switches that screen's title and button text, and
						// request code 0 is the code its result returns under.
						LotteryPrize prize2 = new LotteryPrize();
						prize2.setFloatImageUrl(prize.getFloatImg());
						prize2.setDescription(prize.getDescription());
						LotteryPrizeActivity.start(LotteryRecordActivity.this, prize2, 1, 0);
					} else {
						LotteryToast.showNoGiftToast();
					}
				}
			}
		});
		tipView = (TextView) findViewById(AppResourceIds.ViewIds.tv_tip);
		// Hidden until bindData finds at least one record.
		recyclerView.setVisibility(View.GONE);
	}

	@Override
	protected void loadData() {
		String activityId = getIntent().getStringExtra("activityId");
		// With no activity id, no request is sent and the spinner never appears.
		if (activityId != null) {
			loadingView.setVisibility(View.VISIBLE);
			UserLogLoader loader = new UserLogLoader(appContext);
			UserHistoryRequest request = new UserHistoryRequest(appContext, loader, activityId);
			RequestTask task = new RequestTask(appContext, request, this, requestId);
			appHelper.execute(task);
		}
	}

	@Override
	protected void bindData() {
		loadingView.setVisibility(View.GONE);
		// For a null or empty result the spinner hides but the list stays GONE, and the tip keeps
		// the text from the layout.
		if (records != null && records.size() > 0) {
			recyclerView.setVisibility(View.VISIBLE);
			recyclerView.setAdapter(new LotteryRecordAdapter(appContext, records));
			recyclerView.requestFocus();
			// The rule text comes from start's "desc" extra and is set only once records exist.
			String desc = getIntent().getStringExtra("desc");
			tipView.setText(ParamUtils.formatText(desc));
		}
	}

	@Override
	public void onRequestSuccess(int reuqestCode, ClientResponse response) {
		// Answers for other request ids are ignored. The response is cast to UserLogLoader because
		// that is the loader handed to the request in loadData.
		if (reuqestCode == requestId) {
			UserLogLoader loader = (UserLogLoader) response;
			records = loader.getUserLogs();
			bindData();
		}
	}

	@Override
	public void onRequestFailed(int requestCode, ClientResponse response) {
		// There is no retry here; the screen stays empty with the list hidden.
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onRequestFinished(int requestCode) {

	}

	@Override
	protected String getPageName() {
		return "LotteryRecordActivity";
	}

}
