/*
 * Shows a marquee of home broadcast messages inside an inflated layout and opens the target of
 * whichever message is showing when the view is clicked. setData passes texts and display times to
 * the marquee and makes the view visible and focusable; focus changes are forwarded to the
 * marquee.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.bean.HomeBroadCast;
import com.velbeno.store.bean.IntentParams;
import com.velbeno.store.utils.AnalyticsEvents;

import java.util.List;

public class BroadCastView extends RelativeLayout implements
		View.OnClickListener {

	private BroadMarqueeView marqueeView;
	private List<HomeBroadCast> broadCasts;

	public BroadCastView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}

	public BroadCastView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	public BroadCastView(Context context) {
		super(context);
		initLayout(context);
	}

	private void initLayout(Context context) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(AppResourceIds.LayoutIds.broad_cast_view, this, true);

		marqueeView = (BroadMarqueeView) findViewById(AppResourceIds.ViewIds.broadcast_text);

		this.setOnClickListener(this);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		marqueeView.setFocus(focused);
	}

	/**
	 * A null or empty list is stored but leaves visibility and the marquee unchanged.
	 */
	public void setData(List<HomeBroadCast> broadCasts) {
		this.broadCasts = broadCasts;
		if (this.broadCasts != null && this.broadCasts.size() != 0) {
			setVisibility(View.VISIBLE);
			setFocusable(true);
			String[] textArray = new String[this.broadCasts.size()];
			int[] durations = new int[this.broadCasts.size()];
			for (int i = 0; i < this.broadCasts.size(); i++) {
				textArray[i] = ParamUtils.encode(this.broadCasts.get(i)
						.getContent());
				int duration = this.broadCasts.get(i).getDuration();
				// Durations are seconds with a floor of 3, converted to milliseconds: 1 becomes
				// 3000 and 5 becomes 5000.
				if (duration < 3) {
					duration = 3;
				}
				durations[i] = duration * 1000;
			}
			marqueeView.setText(textArray, durations);
		}
	}

	@Override
	public void onClick(View v) {
		if (broadCasts == null || broadCasts.size() == 0) {
			return;

		} else {
			// The marquee's current index picks the broadcast, so it must stay within the list
			// last passed to setData.
			int index = marqueeView.getShowIndex();
			HomeBroadCast broadCast = broadCasts.get(index);
			IntentParams intentParams = broadCast.getIntentParams();
			// Messages without intent params are neither reported nor opened; a failed launch is
			// logged and otherwise ignored.
			if (intentParams != null) {
				AnalyticsEvents.reportHomeBroadcast(broadCast
						.getTitle());
				Intent intent = intentParams.toIntent();
				try {
					getContext().startActivity(intent);
				} catch (Exception e) {
					Log.e("BroadCastView", "" + e.getMessage());
				}
			}
		}

	}

}
