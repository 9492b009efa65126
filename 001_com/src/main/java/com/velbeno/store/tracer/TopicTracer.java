/*
 * Records a click in a topic list: the page name, the total number of topics, the clicked position
 * and the clicked TopicCategory. The topic is parcelled whole as a Parcelable and restored with
 * its own class loader, while toJson reduces it to three fields. CREATOR reads in the order
 * writeToParcel writes.
 */
package com.velbeno.store.tracer;

import android.os.Parcel;

import com.velbeno.store.bean.TopicCategory;
import com.velbeno.store.utils.CommonUtils;

public class TopicTracer extends BaseTracer {

    /**
     * Defaults to 0, while clickPosition defaults to -1.
     */
    private int topicSize = 0; // 专题总量
    private int clickPosition = -1; // 点击位置

    private TopicCategory clickTopic = null; // 点击的专题

    public static final Creator<TopicTracer> CREATOR = new Creator<TopicTracer>() {

        @Override
        public TopicTracer createFromParcel(Parcel in) {
            TopicTracer tracer = new TopicTracer(in.readString());
            tracer.setTopicSize(in.readInt());
            tracer.setClickPosition(in.readInt());
            // A topic written as null by writeParcelable reads back as null.
            tracer.setClickTopic((TopicCategory) in.readParcelable(TopicCategory.class.getClassLoader()));
            return tracer;
        }

        @Override
        public TopicTracer[] newArray(int size) {
            return new TopicTracer[size];
        }
    };

    public TopicTracer(String activity) {
        super(activity);
    }

    @Override
    public String toJson() {
        StringBuilder json = new StringBuilder();
        json.append('{');
        json.append(CommonUtils.toJsonField("activity", activity));
        json.append(", ");
        json.append(CommonUtils.toJsonField("topicSize", topicSize));
        json.append(", ");
        json.append(CommonUtils.toJsonField("clickPosition", clickPosition));
        // The separator and the key are written as one literal here, so a field added before this
        // point needs its own leading comma.
        json.append(", \"clickTopic\": ");
        if (this.clickTopic != null) {
            // Only the id, the name and the album id are emitted, and the album id goes out under
            // the key topicCode, so the JSON key differs from the getter name.
            json.append('{');
            json.append(CommonUtils.toJsonField("id", clickTopic.getTopicId()));
            json.append(", ").append(CommonUtils.toJsonField("name", clickTopic.getName()));
            json.append(", ").append(CommonUtils.toJsonField("topicCode", clickTopic.getAlbumId()));
            json.append('}');
        } else {
            json.append("null");
        }
        json.append('}');

        return json.toString();
    }

    public void setTopicSize(int topicSize) {
        this.topicSize = topicSize;
    }

    public void setClickPosition(int clickPosition) {
        this.clickPosition = clickPosition;
    }

    public void setClickTopic(TopicCategory clickTopic) {
        this.clickTopic = clickTopic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // CREATOR reads the string, the two ints and the topic in this same order.
        dest.writeString(this.activity);
        dest.writeInt(this.topicSize);
        dest.writeInt(this.clickPosition);
        dest.writeParcelable(this.clickTopic, flags);
    }
}
