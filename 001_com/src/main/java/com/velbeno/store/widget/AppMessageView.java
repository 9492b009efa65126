/*
 * Shows an app's detail header from an AppDetailsInfo: name, like count, a size/version/date line,
 * a styled description and control-type icons. It also handles the like button. The constructor
 * inflates the layout and wires listeners once, and setData refills the views each time new info
 * arrives. Clicks and focus are forwarded to an optional OnLikeClickListener and OnMoveToListener.
 * Both are read only when an event fires, so they may be set before or after setData.
 */
package com.velbeno.store.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velbeno.store.listener.OnLikeClickListener;
import com.velbeno.store.listener.OnMoveToListener;
import com.velbeno.store.bean.AppDetailsInfo;
import com.velbeno.store.utils.CommonUtils;

import java.text.SimpleDateFormat;

import tv.welrevio.R;

public class AppMessageView extends RelativeLayout {

	private StyledTextView appNameView;

	StyledTextView likeCountView;

	private StyledTextView detailInfoView;

	private StyledTextView descView;

	OnLikeClickListener likeClickListener;

	OnMoveToListener moveToListener;

	Button likeButton;

	private ImageView phoneIcon;

	private ImageView mouseIcon;

	private ImageView handleIcon;

	private ImageView telecontrolIcon;

	View id01View;

	Context context;

	public AppMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflate(context, R.layout.view_appmessage, this);
		appNameView = (StyledTextView) findViewById(R.id.app_name);
		likeCountView = (StyledTextView) findViewById(R.id.app_like_count);
		detailInfoView = (StyledTextView) findViewById(R.id.app_detail_info);
		descView = (StyledTextView) findViewById(R.id.app_desc);
		likeButton = (Button) findViewById(R.id.button_like_or_hate);
		telecontrolIcon = (ImageView) findViewById(R.id.id_telecontrol);
		handleIcon = (ImageView) findViewById(R.id.id_handle);
		mouseIcon = (ImageView) findViewById(R.id.id_mouse);
		phoneIcon = (ImageView) findViewById(R.id.id_phone);
		id01View = findViewById(R.id.id_01);
		likeButton.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean focus) {
				// Only gaining focus triggers the move, and nothing happens while no move-to
				// listener is set.
				if (focus && moveToListener != null) {
					moveToListener.moveTo(id01View, 1.0f, 0, 0, true);
				}
			}
		});
		likeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The count rises only when the listener returns true, so "12" becomes "13". The
				// displayed text must parse as an int, which holds when setData filled it. The
				// button is then made unfocusable and unclickable and restyled, so a second click
				// cannot count again.
				if (likeClickListener != null && likeClickListener.onLikeClick()) {
					likeCountView.setText(String.valueOf(Integer.parseInt(likeCountView.getText()
							.toString()) + 1));
					likeButton.setFocusable(false);
					likeButton.setClickable(false);
					likeButton.setBackgroundResource(R.drawable.btn_zan_selector);
					likeCountView.setTextColor(AppMessageView.this.context.getResources().getColor(R.color.zan_color));
				}
			}
		});
		// The description forwards focus changes only when the hosting Context itself implements
		// OnFocusChangeListener; otherwise it gets no focus listener.
		if (this.context instanceof OnFocusChangeListener) {
			descView.setOnFocusChangeListener((OnFocusChangeListener) this.context);
		}
		descView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (likeClickListener != null) {
					likeClickListener.onDetailClick();
				}
			}
		});
	}

	@SuppressLint({"SimpleDateFormat", "ResourceAsColor"})
	@SuppressWarnings("deprecation")
	public void setData(AppDetailsInfo info) {

		// All four icons are hidden first so that icons from a previously shown app do not linger;
		// the controlStyle loop below shows only the listed ones again.
		telecontrolIcon.setVisibility(View.GONE);
		handleIcon.setVisibility(View.GONE);
		mouseIcon.setVisibility(View.GONE);
		phoneIcon.setVisibility(View.GONE);
		// 名称
		appNameView.setText(info.getName());

		// 点赞数
		String likeString = info.getRatingInfo();
		// The rating text must contain '/', and the part before it is shown as the like count, so
		// "12/30" shows "12". Without '/', indexOf returns -1 and substring throws.
		likeString = likeString.substring(0, likeString.indexOf('/'));
		likeCountView.setText(likeString);

		// 大小
		String sizeStr = CommonUtils.formatSize(Long.parseLong(info.getSize()));
		// 日期
		SimpleDateFormat dfFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The update time is parsed as "yyyy-MM-dd HH:mm:ss" and reformatted as "yyyyMMdd". If
		// parsing fails, the exception is caught and the detail line keeps whatever text it had
		// before.
		SimpleDateFormat dfTo = new SimpleDateFormat("yyyyMMdd");
		String dateTag = info.getUpdateTime();
		try {
			dateTag = dfTo.format(dfFrom.parse(dateTag));
			detailInfoView.setText(context.getString(R.string.app_detail_info, sizeStr,
					info.getVersion(), dateTag));
		} catch (Exception e) {
			e.printStackTrace();
		}

		SpannableString appDesc = new SpannableString(context.getString(R.string.app_desc,
				info.getDescription()));
		// The spans apply to the formatted app_desc string, not the raw description: the first
		// four characters are enlarged 1.38 times, and the first five are colored -1, which as an
		// ARGB int is opaque white.
		appDesc.setSpan(new RelativeSizeSpan(1.38f), 0, 4, 0);
		appDesc.setSpan(new ForegroundColorSpan(-1), 0, 5, 0);
		descView.setText(appDesc);
		// A true isLike leaves the button active in its unliked style. False gives the same
		// disabled style the click handler sets after a successful like.
		if (info.isLike()) {
			likeButton.setBackgroundResource(R.drawable.btn_nozan_selector);
			likeButton.setFocusable(true);
			likeButton.setClickable(true);
			likeCountView.setTextColor(context.getResources().getColor(R.color.title_gary));
		} else {
			likeButton.setBackgroundResource(R.drawable.btn_zan_selector);
			likeButton.setFocusable(false);
			likeButton.setClickable(false);
			likeCountView.setTextColor(context.getResources().getColor(R.color.zan_color));
		}

		// controlStyle is a comma-separated list of codes 0 to 3, each trimmed, so "0, 2" shows
		// the telecontrol and mouse icons. Unknown codes are ignored, and repeated codes just set
		// VISIBLE again.
		String control = info.getControlStyle();
		if (control != null && control.length() > 0) {
			String[] controls = control.split(",");
			for (String controlString : controls) {
				if ("0".equals(controlString.trim())) {
					telecontrolIcon.setVisibility(View.VISIBLE);
				} else if ("1".equals(controlString.trim())) {
					handleIcon.setVisibility(View.VISIBLE);
				} else if ("2".equals(controlString.trim())) {
					mouseIcon.setVisibility(View.VISIBLE);
				} else if ("3".equals(controlString.trim())) {
					phoneIcon.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * Stored only; it is consulted on each like-button or description click, and null disables
	 * both actions.
	 */
	public void setOnLikeClickListener(OnLikeClickListener likeClickListener) {
		this.likeClickListener = likeClickListener;
	}

	public void setOnMoveToListener(OnMoveToListener moveToListener) {
		this.moveToListener = moveToListener;
	}
}
