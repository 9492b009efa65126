/*
 * Records a click inside a topic page (topic id, name, code, clicked position and app details)
 * under an activity name, and renders it as a JSON object string or into a Parcel.
 * createFromParcel must read in exactly the order writeToParcel writes: activity, topicId,
 * topicName, topicCode, clickPosition, appInfo. The three topic strings are read by position only,
 * so swapping any two on one side would silently exchange their values instead of failing.
 */
package com.velbeno.store.tracer;

import android.os.Parcel;
import android.os.Parcelable;

import com.velbeno.store.utils.CommonUtils;

public class TopicSubTracer extends BaseTracer {

	public static final Parcelable.Creator<TopicSubTracer> CREATOR = new Parcelable.Creator<TopicSubTracer>() {
		@Override
		public TopicSubTracer createFromParcel(Parcel source) {
			// The constructor takes the first string, the activity, and each setter that follows
			// consumes the next value in write order.
			TopicSubTracer tracer = new TopicSubTracer(source.readString());
			tracer.setTopicId(source.readString());
			tracer.setTopicName(source.readString());
			tracer.setTopicCode(source.readString());
			tracer.setClickPosition(source.readInt());
			tracer.setAppInfo((AppTraceInfo) source
					.readParcelable(AppTraceInfo.class.getClassLoader()));
			return tracer;
		}

		@Override
		public TopicSubTracer[] newArray(int size) {
			return new TopicSubTracer[size];
		}
	};

	private String topicId = null;
	private String topicName = null;
	private String topicCode = null;
	/**
	 * Defaults to -1 and keeps that value in JSON and in the parcel unless it is set.
	 */
	private int clickPosition = -1;
	private AppTraceInfo appInfo = null;

	public TopicSubTracer(String activity) {
		super(activity);
	}

	@Override
	public final String toJson() {
		StringBuilder json = new StringBuilder();
		json.append('{');
		json.append(CommonUtils.toJsonField("activity", activity));
		json.append(", ");
		json.append(CommonUtils.toJsonField("topicId", topicId));
		json.append(", ");
		json.append(CommonUtils.toJsonField("topicName", topicName));
		json.append(", ");
		json.append(CommonUtils.toJsonField("topicCode", topicCode));
		json.append(", ");
		json.append(CommonUtils.toJsonField("clickPosition", clickPosition));
		json.append(", ");
		// The key is always written; an unset appInfo yields "appInfo": null rather than dropping
		// the field.
		json.append("\"appInfo\": ");
		if (appInfo != null) {
			json.append(appInfo.toJson());
		} else {
			json.append("null");
		}
		json.append('}');

		return json.toString();
	}

	public final void setClickPosition(int addPosition) {
		this.clickPosition = addPosition;
	}

	public final void setAppInfo(AppTraceInfo appInfo) {
		this.appInfo = appInfo;
	}

	public final void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public final void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public final void setTopicCode(String topicCode) {
		this.topicCode = topicCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(activity);
		dest.writeString(topicId);
		dest.writeString(topicName);
		dest.writeString(topicCode);
		dest.writeInt(clickPosition);
		// Kept last to match the final readParcelable in CREATOR, and the flags are passed through
		// to the nested object.
		dest.writeParcelable(appInfo, flags);
	}
}
