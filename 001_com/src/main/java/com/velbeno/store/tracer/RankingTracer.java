/*
 * Records a click on a ranking list (rank type, clicked position and app details) under an
 * activity name, and renders it either as a JSON object string or into a Parcel. The CREATOR
 * rebuilds an instance by reading values in the same order that writeToParcel writes them:
 * activity, rankType, clickPosition, appInfo. Changing one side without the other would misread
 * the parcel.
 */
package com.velbeno.store.tracer;

import android.os.Parcel;
import android.os.Parcelable;

import com.velbeno.store.utils.CommonUtils;

public class RankingTracer extends BaseTracer {

	public static final Parcelable.Creator<RankingTracer> CREATOR = new Parcelable.Creator<RankingTracer>() {
		@Override
		public RankingTracer createFromParcel(Parcel source) {
			RankingTracer tracer = new RankingTracer(source.readString());
			tracer.setRankType(source.readString());
			tracer.setClickPosition(source.readInt());
			tracer.setAppInfo((AppTraceInfo) source
					.readParcelable(AppTraceInfo.class.getClassLoader()));
			return tracer;
		}

		@Override
		public RankingTracer[] newArray(int size) {
			return new RankingTracer[size];
		}
	};

	private String rankType = null;
	/**
	 * Stays -1 until setClickPosition is called, and toJson emits it as it stands.
	 */
	private int clickPosition = -1;
	private AppTraceInfo appInfo = null;

	public RankingTracer(String activity) {
		super(activity);
	}

	@Override
	public final String toJson() {
		StringBuilder json = new StringBuilder();
		json.append('{');
		json.append(CommonUtils.toJsonField("activity", activity));
		json.append(", ");
		json.append(CommonUtils.toJsonField("rankType", rankType));
		json.append(", ");
		json.append(CommonUtils.toJsonField("clickPosition", clickPosition));
		json.append(", ");
		// The appInfo key is always present: it holds the nested object from appInfo.toJson(), or
		// the literal null when no app info is set.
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

	public final void setRankType(String rankType) {
		this.rankType = rankType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(activity);
		dest.writeString(rankType);
		dest.writeInt(clickPosition);
		// Written last so that it matches the final read in CREATOR, and the caller's flags are
		// passed on to the nested parcelable.
		dest.writeParcelable(appInfo, flags);
	}
}
