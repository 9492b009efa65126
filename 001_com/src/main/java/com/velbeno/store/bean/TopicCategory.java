/*
 * Topic entry parsed from JSON keys id, name, albumid, image and backImage, which can also be
 * passed between Android components as a Parcelable. writeToParcel writes the five strings in a
 * fixed order, and CREATOR reads them back in that same order through the setters. The two sides
 * must change together, because adding or swapping a field on one side only shifts every later
 * value.
 */
package com.velbeno.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TopicCategory implements Parcelable {

    /**
     * Fields are public as well as having accessors; image and backImage have setters but no
     * getters.
     */
    @SerializedName("id")
    public String topicId;

    @SerializedName("name")
    public String name;

    @SerializedName("albumid")
    public String albumId;

    @SerializedName("image")
    public String image;

    @SerializedName("backImage")
    public String backImage;

    public TopicCategory() {

    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setBackImage(String backImage) {
        this.backImage = backImage;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("id: ").append(topicId)
                .append(", name: ").append(name)
                .append(", topicCode: ").append(albumId)
                .append(", imgUrl: ").append(image)
                .append(", bgImgUrl: ").append(backImage);
        return sb.toString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(topicId);
        dest.writeString(name);
        dest.writeString(albumId);
        dest.writeString(image);
        dest.writeString(backImage);
    }
    
    /**
     * Raw Creator, so newArray and createFromParcel return Object types and delegate to the typed
     * helpers below.
     */
    public static final Parcelable.Creator<TopicCategory> CREATOR = new Creator() {
        
        @Override
        public Object[] newArray(int size) {
            return newTopicArray(size);
        }
        
        @Override
        public Object createFromParcel(Parcel source) {
            return readFromParcel(source);
        }
        
        public TopicCategory[] newTopicArray(int size) {
            return new TopicCategory[size];
        }
        
        public TopicCategory readFromParcel(Parcel in) {
            TopicCategory cate = new TopicCategory();
            cate.setTopicId(in.readString());
            cate.setName(in.readString());
            cate.setAlbumId(in.readString());
            cate.setImage(in.readString());
            cate.setBackImage(in.readString());
            return cate;
        }
    };
}
