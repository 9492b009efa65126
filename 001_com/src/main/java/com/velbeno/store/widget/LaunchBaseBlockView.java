/*
 * Base for home-screen blocks that start something when clicked or when the centre or Enter key is
 * pressed. The constructor reads the titleName, layoutId and posterHide XML attributes, inflates
 * the layout and calls initViews; setData then stores a FrontPageBlock, builds an Intent from its
 * action, package, category and extras, and calls onActionSet and onDataBound. launch counts and
 * reports the click, then uses the listener if set, otherwise starts an activity in this app,
 * otherwise opens another app by package, and shows a coming-soon toast if it cannot do either.
 * Focus changes grow the block, scroll the page to it and count visits through TraceCounter.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.R;
import com.velbeno.store.activity.MainActivity;
import com.velbeno.store.bean.ExtraBlock;
import com.velbeno.store.bean.FrontPageBlock;
import com.velbeno.store.controller.FlowController;
import com.velbeno.store.controller.ViewActionListener;
import com.velbeno.store.tracer.LaunchTracer;
import com.velbeno.store.tracer.TraceCounter;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.CommonUtils;
import com.velbeno.store.utils.SkyReporter;
import com.velbeno.ui.FlowHorScrollView;

import java.util.ArrayList;
import java.util.List;

public abstract class LaunchBaseBlockView extends RelativeLayout implements View.OnFocusChangeListener {

	protected Context context;

	protected FrontPageBlock frontPage;

	protected String titleName;

	/**
	 * From the layoutId XML attribute; 0 means the subclass layout from getLayoutId is used.
	 */
	protected int layoutId;

	protected String iconUrl;

	protected boolean posterHide;

	/**
	 * extra data
	 */
	protected List<ExtraBlock> extras;

	/**
	 * Intent started when this block is clicked
	 */
	protected Intent intent;

	/**
	 * Handles clicks instead of the intent when set
	 */
	private ViewActionListener launchListener;

	public LaunchBaseBlockView(Context context) {
		this(context, null, 0);
	}

    public LaunchBaseBlockView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LaunchBaseBlockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		if (null != attrs) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HomeBlockView);
			titleName = a.getString(R.styleable.HomeBlockView_titleName);
			layoutId = a.getResourceId(R.styleable.HomeBlockView_layoutId, 0);
			posterHide = a.getBoolean(R.styleable.HomeBlockView_posterHide, false);
			a.recycle();
		}
		// Inflation happens before initViews, so subclass overrides can look up their child views.
		if (layoutId == 0) {
			inflate(context, getLayoutId(), this);
		} else {
			inflate(context, layoutId, this);
		}
		initViews();
	}

    protected void initViews() {
        // Override me
    }

	protected abstract int getLayoutId();

	protected void onDataBound() {
		// Override me
	}

	public void setData(FrontPageBlock frontPage) {
		Log.d("LaunchBaseBlockView", "@setData:" + frontPage);
		// Nothing happens for null data or for the block already bound; only a different object
		// rebinds.
		if (frontPage != null && (this.frontPage == null || frontPage != this.frontPage)) {
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launch();
                }
            });

			this.frontPage = frontPage;
			this.titleName = this.frontPage.getTitle();
			this.iconUrl = this.frontPage.getIconUrl();
            String info = this.frontPage.getIntentAction();
            // The intent is rebuilt only when an action or package is present. Otherwise the
            // intent and extras are cleared.
            if (!TextUtils.isEmpty(info) || !TextUtils.isEmpty(this.frontPage.getPackageName())) {
                setAction(info, this.frontPage.getPackageName(), this.frontPage.getCategory());
                setExtras(this.frontPage.getIntentExtras());
                onActionSet(info, this.frontPage.getPackageName());
            } else {
                this.intent = null;
                this.extras = null;
            }
			onDataBound();
		}
	}

    protected void onActionSet(String action, String pkg) {
        // Override me, called AFTER action(setAction) and extras(setExtras) set
    }

	public void setExtras(List<ExtraBlock> extraInfo) {
		extras = extraInfo;
		// Extras are kept in the field even when there is no intent, but are only copied into an
		// intent that exists.
		if (extras != null) {
			final int size = extras.size();
			for (int i = 0; i < size; i++) {
				ExtraBlock extra = extras.get(i);
				if (null != intent) {
					this.intent.putExtra(extra.getName(), extra.getValue());
				}
			}
		}
	}

	public void setAction(String info, String packageName, String category) {
		this.intent = new Intent();
		// The category is set only when an action is; with no category given, CATEGORY_DEFAULT is
		// used.
		if (!ParamUtils.isEmpty(info)) {
			this.intent.setAction(info);
            if (!ParamUtils.isEmpty(category)) {
                intent.addCategory(category);
            } else {
                intent.addCategory(Intent.CATEGORY_DEFAULT);
            }
		}

		if (!ParamUtils.isEmpty(packageName)) {
			this.intent.setPackage(packageName);
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            default:
                result = super.onKeyDown(keyCode, event);
                break;
            case KeyEvent.KEYCODE_MENU:
                // MENU is always consumed here unless a subclass overrides handleMenuKey to return
                // false.
                result = handleMenuKey();
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                result = launch();
                break;
        }
        return result;
    }

    /**
	 * Reports the click, then hands it to the listener, starts the intent or launches the target package.
	 *
	 * @return always true
	 */
    public boolean launch() {
        // A block with no data only shows the coming-soon toast and is not counted or reported.
        if (frontPage == null) {
            CustomToast.showShortRes(context, R.string.home_coming_soon);
            return true;
        }

        TraceCounter counter = TraceCounter.getInstance();
        // The click is counted before the tracer is built, so the reported click count includes
        // this click.
        counter.incrementSessionCount();
        LaunchTracer tracer = buildTracer();
        tracer.setBlockFocusCount(counter.getVisitCount());
        tracer.setBlockClickCount(counter.getSessionCount());
        SkyReporter.reportEnterSubpage(tracer, null);
        reportEvent();

        if (launchListener != null) {
            launchListener.onViewAction(this);
        } else if (null != intent
                && TextUtils.equals(intent.getPackage(), context.getPackageName())
                && CommonUtils.hasActivityFor(context, intent.getAction())) {
            ArrayList<LaunchTracer> tracers = new ArrayList<LaunchTracer>();
            tracers.add(tracer);
            intent.putParcelableArrayListExtra("extra_tracer_list", tracers);
            intent.putExtra("action_flag", true);
            context.startActivity(intent);
        } else if (null != intent && !ParamUtils.isEmpty(intent.getPackage()) && !TextUtils.equals(intent.getPackage(), context.getPackageName())) {
        	Intent launch = BaseApplication.getInstance().getPackageManager().getLaunchIntentForPackage(intent.getPackage());
        	if (null != launch) {
        	    AnalyticsEvents.reportManagerApkOpen(intent.getPackage());
        		if (!ParamUtils.isEmpty(intent.getAction())) {
        			launch.setAction(intent.getAction());
        		}
                // NEW_TASK is required because the activity is started from the application
                // context, not from an activity.
                launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		BaseApplication.getInstance().startActivity(launch);
        	} else {
                // When the other package has no launch intent, subclasses decide what to do.
                onLaunchFallback();
            }
        } else {
            CustomToast.showShortRes(context, R.string.home_coming_soon);
        }
        return true;
    }

    protected void onLaunchFallback() {
        // Override me
    }

	private LaunchTracer buildTracer() {
		LaunchTracer tracer = new LaunchTracer(MainActivity.class.getSimpleName());
		// The tab id is taken from a view tag set by whoever places this block; with no tag the
		// tracer has no tab id.
		Object id = getTag(R.integer.umeng_event_id);
		if (null != id) {
			tracer.setTabId(id.toString());
		}
		tracer.setBlockTitle(frontPage.getUmengTitle());
		tracer.setBlockPosition(frontPage.getPosition());

		return tracer;
	}

	private void reportEvent() {
		if (frontPage != null) {
            // The tags are cast, so the id tag must be an Integer and the tab-name tag a String.
            Integer page = (Integer) getTag(R.integer.umeng_event_id);
            String tabName = (String) getTag(R.integer.umeng_event_tab_name);
            String subTitle = frontPage.getPosition();
            String title = frontPage.getUmengTitle();
            AnalyticsEvents.reportHomeTabClick(page, tabName, subTitle, title);
        }
	}

	/**
	 * custom handle menu key operation
	 *
	 * @return true to do this operation,false will leave this key to next view
	 */
	public boolean handleMenuKey() {
		return true;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		if (gainFocus) {
            // Each focus gain is counted and later sent as the block focus count when the block is
            // launched.
            TraceCounter.getInstance().incrementVisitCount();
            if (getContext() instanceof FlowController.FlowControllerProvider) {
                final float scale = 1.1f;
                // Assumes the block's grandparent is a FlowHorScrollView; its horizontal offset is
                // passed so the focus frame follows the scrolled position.
                FlowHorScrollView hor = (FlowHorScrollView) getParent().getParent();
                ((FlowController.FlowControllerProvider) getContext()).getFlowController().scrollToView(this, scale, hor.getOffsetX(), 0, true);
            }
			showFocusAnim();
		} else {
			hideFocusAnim();
		}
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		Log.d("LaunchBaseBlockView", "@onFocusChange: " + hasFocus);
	}

	private void showFocusAnim() {
		// The grow and select effect applies only when touch input is off, since focus then shows
		// the user's position.
		if (!BaseApplication.getInstance().isTouchEnabled()) {
			animate().scaleX(1.1F).scaleY(1.1F).setDuration(200L).start();
			setSelected(true);
			bringToFront();
		}
	}

	private void hideFocusAnim() {
		if (!BaseApplication.getInstance().isTouchEnabled()) {
			animate().scaleX(1.0F).scaleY(1.0F).setDuration(200L).start();
			setSelected(false);
		}
	}

    /**
     * Sets a listener that handles clicks instead of the block's intent.
     *
     * @param listener
     * @see #setAction(String, String, String)
     */
    public void setOnClickListener(ViewActionListener listener) {
		// This overload takes a ViewActionListener rather than View.OnClickListener; when set,
		// launch calls it instead of starting the intent.
		launchListener = listener;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
