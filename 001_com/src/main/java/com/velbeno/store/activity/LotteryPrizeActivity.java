/*
 * Shows one lottery prize with its image, its description and a single button, and hands back
 * whether the user asked to retry. A caller opens it through start with a prize and a mode, then
 * reads the result under its own request code. The prize must arrive in the intent, or the screen
 * closes at once. Mode 0 keeps the layout's own title and button text, and any other mode swaps
 * both for other strings.
 */
package com.velbeno.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.bean.LotteryPrize;
import com.velbeno.store.utils.AppLog;
import com.velbeno.store.utils.CommonUtils;
import com.velbeno.store.widget.StyledTextView;
import com.velbeno.ui.flow.FlowView;

public class LotteryPrizeActivity extends BaseActivity.SimpleActivity {

	private SimpleDraweeView prizeImage;
	private StyledTextView titleView;
	private TextView contentView;
	private TextView retryView;
	private LotteryPrize prize;
	private FlowView flowView;
	private int mode;

	/**
	 * The prize travels as a Parcelable extra, and requestCode comes back to the caller's
	 * onActivityResult along with the retry flag.
	 */
	public static void start(Activity activity, LotteryPrize prize, int mode, int requestCode) {
		Intent intent = new Intent(activity, LotteryPrizeActivity.class);

		intent.putExtra("mode", mode);
		intent.putExtra("LotteryPrize", prize);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prize = getIntent().getParcelableExtra("LotteryPrize");
		mode = getIntent().getIntExtra("mode", 0);
		// With no prize there is nothing to draw, so the activity finishes before any layout is
		// set.
		if (prize == null) {
			finish();
		} else {
			setContentView(AppResourceIds.LayoutIds.activity_lottery_prize);
		}
	}

	@Override
	protected void initViews() {
		super.initViews();

		flowView = (FlowView) findViewById(AppResourceIds.ViewIds.flow_view);

		prizeImage = (SimpleDraweeView) findViewById(AppResourceIds.ViewIds.prize_drawee_view);
		// buildUrl joins the prize's image path to a fixed host, and parseUriOrNull yields null
		// for a string it cannot parse instead of throwing.
		prizeImage.setImageURI(UriUtil.parseUriOrNull(ParamUtils.buildUrl("www.store.example",
				prize.getFloatImageUrl())));

		titleView = (StyledTextView) findViewById(AppResourceIds.ViewIds.tv_title);
		contentView = (TextView) findViewById(AppResourceIds.ViewIds.tv_content);
		contentView.setText(ParamUtils.formatText(prize.getDescription()));

		retryView = (TextView) findViewById(AppResourceIds.ViewIds.tv_retry);
		// Moves the focus frame onto the retry button whenever the button gains focus, so the
		// frame follows the remote.
		retryView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					flowView.moveTo(v, 1.0f);
				}
			}
		});
		retryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithRetry();
			}
		});
		// LotteryRecordActivity opens this screen with mode 1 to show a past prize, which replaces
		// the button text and title set by the layout.
		if (mode != 0) {
			retryView.setText(AppResourceIds.StringIds.profile_login_confirm);
			contentView.setText(ParamUtils.formatText(prize.getDescription()));
			titleView.setText(AppResourceIds.StringIds.profile_prize_title2);
		}
		CommonUtils.applyTextStyle(retryView);
	}

	private void finishWithRetry() {
		AppLog.log("LotteryPrizeActivity", "retry onClick");
		Intent intent = new Intent();
		// The caller sees RESULT_OK with retry set to true only after a click; a back press
		// returns RESULT_CANCELED with no extra.
		intent.putExtra("retry", true);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected String getPageName() {
		return "LotteryPrizeActivity";
	}

}
