/*
 * Holds one ad material in a Parcelable form, so it can be passed between Android components, and
 * exposes its URL and md5 through the AdMaterial interface shared with MaterialInfo. Unlike
 * MaterialInfo it has no Gson annotations and is filled through its setters. Twelve fields travel
 * through the parcel, and the Parcel constructor must read them in the order writeToParcel writes
 * them.
 */
package cn.velbeno.ad.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 百度广告素材bean
 */
public class BaiduMaterial implements Parcelable, AdMaterial {
	
	private String title;
	
	private String description;
	
	private int width;
	
	private int height;
	
	private String thumbnailUrl;
	
	/**
	 * 广告素材时长
	 */
	private int duration;
	
	/**
	 * 广告素材地址
	 */
	private String materialUrl;
	
	/**
	 * 广告素材触发动作
	 */
	private String action;
	
	/**
	 * 广告素材md5
	 */
	private String md5;
	
	/**
	 * 落地页
	 */
	private String landingPage;
	
	/**
	 * deep link，可能为空
	 */
	private String deepLink;
	
	/**
	 * 素材类型
	 */
	private int materialType;

	/**
	 * Empty constructor for building an instance through setters; the Parcel constructor below is
	 * the other way to create one.
	 */
	public BaiduMaterial() {
	}

	/**
	 * Reads strings and ints in the same sequence as writeToParcel. Swapping two reads of the same
	 * kind silently puts values into the wrong fields, and mixing up a string read and an int read
	 * misreads every field after it.
	 */
	protected BaiduMaterial(Parcel in) {
		title = in.readString();
		description = in.readString();
		width = in.readInt();
		height = in.readInt();
		thumbnailUrl = in.readString();
		duration = in.readInt();
		materialUrl = in.readString();
		action = in.readString();
		md5 = in.readString();
		landingPage = in.readString();
		deepLink = in.readString();
		materialType = in.readInt();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	@Override
	public String getMaterialUrl() {
		return materialUrl;
	}

	public void setMaterialUrl(String materialUrl) {
		this.materialUrl = materialUrl;
	}

	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public String getMd5() {
		return md5;
	}

	public String getLandingPage() {
		return landingPage;
	}

	public void setLandingPage(String landingPage) {
		this.landingPage = landingPage;
	}

	public String getDeepLink() {
		return deepLink;
	}

	public void setDeepLink(String deepLink) {
		this.deepLink = deepLink;
	}

	public int getMaterialType() {
		return materialType;
	}

	public void setMaterialType(int materialType) {
		this.materialType = materialType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes all twelve fields. A field added to the class must be added both here and in the
	 * Parcel constructor, at the same position.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeString(description);
		out.writeInt(width);
		out.writeInt(height);
		out.writeString(thumbnailUrl);
		out.writeInt(duration);
		out.writeString(materialUrl);
		out.writeString(action);
		out.writeString(md5);
		out.writeString(landingPage);
		out.writeString(deepLink);
		out.writeInt(materialType);
	}
	
	/**
	 * Parcel readers such as readParcelable look up this static field to rebuild instances.
	 */
	public static final Creator<BaiduMaterial> CREATOR
	= new Creator<BaiduMaterial>() {

		@Override
		public BaiduMaterial createFromParcel(Parcel in) {
			return new BaiduMaterial(in);
		}

		@Override
		public BaiduMaterial[] newArray(int size) {
			return new BaiduMaterial[size];
		}
		
	};
	
}
