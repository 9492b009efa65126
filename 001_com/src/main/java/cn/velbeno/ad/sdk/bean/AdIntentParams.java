/*
 * Describes an ad's jump target as JSON-mapped strings and turns it into an Android Intent. Gson
 * fills the fields from keys such as data, categorys and extra. toIntent then copies each
 * non-empty part onto a fresh Intent and converts every ExtraParam to a typed extra by its type
 * code. Both this class and the nested ExtraParam are Parcelable, so a parsed target can be passed
 * between components. Their writeToParcel methods and CREATOR readers must keep the same field
 * order.
 */
package cn.velbeno.ad.sdk.bean;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.velbeno.clientcommon.util.ParamUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告跳转参数bean
 */
public class AdIntentParams implements Parcelable{
	
	/**
	 * Mapped from the JSON key data; toIntent runs it through Uri.parse and sets it as the Intent
	 * data.
	 */
	@SerializedName("data")
	private String uri;
	
	@SerializedName("packageName")
	private String packageName;
	
	@SerializedName("action")
	private String action;
	
	@SerializedName("componentNameClass")
	private String componentClass;
	
	@SerializedName("categorys")
	private List<String> categories;
	
	@SerializedName("extra")
	private List<ExtraParam> extras;
	
	/**
	 * 从广告跳转参数bean转换为Intent对象
	 */
	public Intent toIntent() {
		// Each step below touches the Intent only when its source value is present, so a bean with
		// nothing set yields a bare Intent with no package, action, component or data.
		Intent intent = new Intent();
        if (!ParamUtils.isEmpty(packageName)) {
        	intent.setPackage(packageName);
        }
        if (!ParamUtils.isEmpty(action)) {
        	intent.setAction(action);
        }
        if (categories != null && categories.size() > 0) {
        	for (String category : categories) {
        		intent.addCategory(category);
        	}
        }
       
        // ComponentName needs both a package and a class, so a componentClass without a
        // packageName is ignored instead of building a half-filled component.
        if (!ParamUtils.isEmpty(componentClass)
        		&& !ParamUtils.isEmpty(packageName)) {
        	ComponentName cn = new ComponentName(packageName, componentClass);
        	intent.setComponent(cn);
        }
        if (!ParamUtils.isEmpty(uri)) {
        	Uri uriData = Uri.parse(uri);
        	intent.setData(uriData);
        }
        // Values arrive as strings and are converted here by type code; for example type 4 with
        // value "1.5" becomes a double extra 1.5. The FLOAT, DOUBLE, BYTE and SHORT cases use the
        // JDK parsers, which throw NumberFormatException out of toIntent for text they cannot
        // parse.
        if (extras != null && extras.size() > 0) {
        	for (ExtraParam extra : extras) {
        		switch (extra.getType()) {
        			case ExtraParam.INT: {
        				intent.putExtra(extra.getKey(), 
        						ParamUtils.parseInt(extra.getValue()));
        				break;
        			}
        			
        			case ExtraParam.LONG: {
        				intent.putExtra(extra.getKey(), 
        						ParamUtils.parseLong(extra.getValue()));
        				break;
        			}
        			
        			case ExtraParam.FLOAT: {
        				intent.putExtra(extra.getKey(), 
        						Float.parseFloat(extra.getValue()));
        				break;
        			}
        			
        			case ExtraParam.DOUBLE: {
        				intent.putExtra(extra.getKey(), 
        						Double.parseDouble(extra.getValue()));
        				break;
        			}
        			
        			case ExtraParam.BOOLEAN: {
        				intent.putExtra(extra.getKey(), 
        						Boolean.parseBoolean(extra.getValue()));
        				break;
        			}
        			
        			case ExtraParam.BYTE: {
        				intent.putExtra(extra.getKey(), 
        						Byte.parseByte(extra.getValue()));
        				break;
        			}
        			
        			case ExtraParam.SHORT: {
        				intent.putExtra(extra.getKey(), 
        						Short.parseShort(extra.getValue()));
        				break;
        			}
        	
        			// Type 0 and any unknown code both end here as a plain string extra, so an
        			// unrecognized type still keeps the key and value.
        			case ExtraParam.STRING:
        			default: {
        				intent.putExtra(extra.getKey(), extra.getValue());
        				break;
        			}
        		}
        	}
        }
        
        return intent;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeString(uri);
		out.writeString(packageName);
		out.writeString(action);
		out.writeString(componentClass);
		out.writeList(categories);
		out.writeList(extras);
	}
	
	public static final Creator<AdIntentParams> CREATOR
	= new Creator<AdIntentParams>() {

		@Override
		public AdIntentParams createFromParcel(Parcel in) {
			// Reads in exactly the order writeToParcel wrote: four strings, then the category
			// list, then the extras list. Changing one side without the other shifts every later
			// field.
			AdIntentParams obj = new AdIntentParams();
			obj.setUri(in.readString());
			obj.setPackageName(in.readString());
			obj.setAction(in.readString());
			obj.setComponentClass(in.readString());
			ArrayList<String> categories = new ArrayList<String>();
			in.readList(categories, String.class.getClassLoader());
			obj.setCategories(categories);
			ArrayList<ExtraParam> extras = new ArrayList<AdIntentParams.ExtraParam>();
			// Extras were written as Parcelable objects, so readList needs this class loader to
			// find the ExtraParam CREATOR.
			in.readList(extras, ExtraParam.class.getClassLoader());
			obj.setExtras(extras);
			return obj;
		}

		@Override
		public AdIntentParams[] newArray(int size) {
			return new AdIntentParams[size];
		}
		
	};

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setComponentClass(String componentClass) {
		this.componentClass = componentClass;
	}

	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

	public void setExtras(List<ExtraParam> extras) {
		this.extras = extras;
	}

	@Override
	public String toString() {
		return new StringBuilder()
				.append("AdIntentParams")
				.append(" [data=")
				.append(uri)
				.append(", packageName=")
				.append(packageName)
				.append(", action=")
				.append(action)
				.append(", componentNameClass=")
				.append(componentClass)
				.append(", categoryList=")
				.append(categories)
				.append(", extraParamList=")
				.append(extras)
				.append("]")
				.toString();
	}

	/**
	 * 广告跳转设置的额外参数
	 */
	public static class ExtraParam implements Parcelable {
		/**
		 * Type codes come from the JSON type field and toIntent switches on them. A missing type
		 * field leaves the int at 0, which is STRING.
		 */
		public static final int STRING = 0;
		public static final int INT = 1;
		public static final int LONG = 2;
		public static final int FLOAT = 3;
		public static final int DOUBLE = 4;
		public static final int BOOLEAN = 5;
		public static final int BYTE = 6;
		public static final int SHORT = 7;
		
		@SerializedName("extraName")
		private String extraName;
		
		@SerializedName("extraValue")
		private String extraValue;
		
		@SerializedName("name")
		private String name;
		
		@SerializedName("value")
		private String value;
		
		@SerializedName("type")
		private int type;

		public int getType() {
			return type;
		}

		/**
		 * Two key fields exist: extraName is returned when ParamUtils.isEmpty says it is not
		 * empty. Otherwise name is returned as it is, with no check of its own.
		 */
		public String getKey() {
			if (!ParamUtils.isEmpty(extraName)) {
				return extraName;
			}
			return name;
		}

		/**
		 * Same preference as getKey: extraValue first, with value as the fallback.
		 */
		public String getValue() {
			if (!ParamUtils.isEmpty(extraValue)) {
				return extraValue;
			}
			return value;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(extraName);
			out.writeString(extraValue);
			out.writeString(name);
			out.writeString(value);
			out.writeInt(type);
		}
		
		public static final Creator<ExtraParam> CREATOR
		= new Creator<AdIntentParams.ExtraParam>() {

			@Override
			public ExtraParam createFromParcel(Parcel in) {
				ExtraParam extra = new ExtraParam();
				
				// Fields are assigned directly, in the order writeToParcel wrote them, ending with
				// the type int.
				extra.extraName = in.readString();
				extra.extraValue = in.readString();
				extra.name = in.readString();
				extra.value = in.readString();
				extra.type = in.readInt();
				
				return extra;
			}

			@Override
			public ExtraParam[] newArray(int size) {
				return new ExtraParam[size];
			}
			
		};

		@Override
		public String toString() {
			return new StringBuilder()
					.append("ExtraParam")
					.append(" [key1=")
					.append(extraName)
					.append(", value1=")
					.append(extraValue)
					.append(", key2=")
					.append(name)
					.append(", value2=")
					.append(value)
					.append(", type=")
					.append(type)
					.append("]")
					.toString();
		}
		
	}
}
