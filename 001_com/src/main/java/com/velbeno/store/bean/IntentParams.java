/*
 * Holds the launch description of an Intent (package, action, categories, explicit component
 * class, data URI and typed extras) as read by Gson or from a Parcel, and turns it into a real
 * Intent in toIntent. Each ExtraParam carries its value as a string plus an int type code, and
 * toIntent parses that string into the matching Java type before putting it into the Intent. Both
 * types are Parcelable, and each createFromParcel reads fields in exactly the order its
 * writeToParcel writes them.
 */
package com.velbeno.store.bean;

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
 * intent对象
 */
@SuppressWarnings("unused")
public class IntentParams implements Parcelable {

    @SerializedName("data")
    private String data;
    @SerializedName("packageName")
    private String packageName;
    @SerializedName("action")
    private String action;
    @SerializedName("componentNameClass")
    private String componentNameClass;
    @SerializedName("categorys")
    private List<String> categories;
    @SerializedName("extra")
    private List<ExtraParam> extras;

    /**
     * 转换为Intent对象
     *
     * @return 实例化的Intetn
     */
    public Intent toIntent() {
        // Each part is applied only when present, so an IntentParams with every field unset yields
        // a bare Intent with nothing set.
        Intent mIntent = new Intent();

        if (!ParamUtils.isEmpty(packageName)) mIntent.setPackage(packageName);

        if (!ParamUtils.isEmpty(action)) mIntent.setAction(action);

        // Intent keeps categories as a set, so a duplicate entry in the list is added once.
        if (categories != null && categories.size() > 0) {
            for (String str : categories) {
                mIntent.addCategory(str);
            }
        }

        // An explicit component is set only when both the class name and packageName are
        // non-empty, because ComponentName needs both; with only a class name the Intent stays
        // implicit.
        if (!ParamUtils.isEmpty(componentNameClass) && !ParamUtils.isEmpty(packageName)) {
            ComponentName cn = new ComponentName(packageName, componentNameClass);
            mIntent.setComponent(cn);
        }
        // The data string is parsed as a URI without any check, so whatever text the server sends
        // becomes the Intent's data.
        if (!ParamUtils.isEmpty(data)) mIntent.setData(Uri.parse(data));

        if (extras != null && extras.size() > 0) {
            // The type code picks the Java type of the extra, so the same text "5" becomes a
            // String, an int or a long extra depending on it; a type missing from JSON stays 0 and
            // so lands on STRING.
            for (ExtraParam mExtraParam : extras) {
                switch (mExtraParam.getType()) {
                    case ExtraParam.TYPE.STRING:
                        mIntent.putExtra(mExtraParam.getKey(), mExtraParam.getValue());
                        break;
                    case ExtraParam.TYPE.INT:
                        mIntent.putExtra(mExtraParam.getKey(), ParamUtils.parseInt(mExtraParam.getValue()));
                        break;
                    case ExtraParam.TYPE.LONG:
                        mIntent.putExtra(mExtraParam.getKey(), ParamUtils.parseLong(mExtraParam.getValue()));
                        break;
                    case ExtraParam.TYPE.FLOAT:
                        // The Float, Double, Byte and Short cases use the JDK parsers directly,
                        // which throw NumberFormatException on text they cannot read and on
                        // out-of-range values, for example "200" with the BYTE type, since a byte
                        // holds only -128 to 127.
                        mIntent.putExtra(mExtraParam.getKey(), Float.parseFloat(mExtraParam.getValue()));
                        break;
                    case ExtraParam.TYPE.DOUBLE:
                        mIntent.putExtra(mExtraParam.getKey(), Double.parseDouble(mExtraParam.getValue()));
                        break;
                    case ExtraParam.TYPE.BOOL:
                        // Boolean.parseBoolean never throws: only "true" in any letter case gives
                        // true, and any other text or null gives false.
                        mIntent.putExtra(mExtraParam.getKey(), Boolean.parseBoolean(mExtraParam.getValue()));
                        break;
                    case ExtraParam.TYPE.BYTE:
                        mIntent.putExtra(mExtraParam.getKey(), Byte.parseByte(mExtraParam.getValue()));
                        break;
                    case ExtraParam.TYPE.SHORT:
                        mIntent.putExtra(mExtraParam.getKey(), Short.parseShort(mExtraParam.getValue()));
                        break;
                    // A type code outside 0 to 7 falls back to putting the raw string, the same as
                    // the STRING case.
                    default:
                        mIntent.putExtra(mExtraParam.getKey(), mExtraParam.getValue());
                        break;
                }
            }
        }
        return mIntent;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setComponentNameClass(String componentNameClass) {
        this.componentNameClass = componentNameClass;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public void setExtras(List<ExtraParam> extras) {
        this.extras = extras;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation
     *
     * @return a bitmask indicating the set of special object types marshaled by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.data);
        dest.writeString(this.packageName);
        dest.writeString(this.action);
        dest.writeString(this.componentNameClass);
        // The two lists are written with writeList, so the reader must use readList in the same
        // position.
        dest.writeList(this.categories);
        dest.writeList(this.extras);
    }

    @Override
    public String toString() {
        return "IntentParams [data=" + data + ", packageName=" + packageName
                + ", action=" + action + ", componentNameClass="
                + componentNameClass + ", categoryList=" + categories
                + ", extraParamList=" + extras + "]";
    }

    public static final Creator<IntentParams> CREATOR = new Creator<IntentParams>() {

        @Override
        public IntentParams createFromParcel(Parcel source) {
            IntentParams mIntentParams = new IntentParams();
            mIntentParams.setData(source.readString());
            mIntentParams.setPackageName(source.readString());
            mIntentParams.setAction(source.readString());
            mIntentParams.setComponentNameClass(source.readString());
            // The lists are read into fresh ArrayLists; a list written as null comes back empty,
            // which toIntent handles the same way as null.
            ArrayList<String> categoriesList = new ArrayList<>();
            source.readList(categoriesList, String.class.getClassLoader());
            mIntentParams.setCategories(categoriesList);
            ArrayList<ExtraParam> extraParamList = new ArrayList<>();
            source.readList(extraParamList, ExtraParam.class
                    .getClassLoader());
            mIntentParams.setExtras(extraParamList);
            return mIntentParams;
        }

        @Override
        public IntentParams[] newArray(int size) {
            return new IntentParams[size];
        }
    };

    /**
     * 额外参数
     */
    @SuppressWarnings("unused")
    public static class ExtraParam implements Parcelable {

        /**
         * Integer codes that the JSON "type" field is matched against in toIntent's switch.
         */
        private static class TYPE {

            /** 字符串 **/
            public static final int STRING = 0;
            /** 整型 **/
            public static final int INT = 1;
            /** 长整型 **/
            public static final int LONG = 2;
            /** float **/
            public static final int FLOAT = 3;
            /** double **/
            public static final int DOUBLE = 4;
            /** bool **/
            public static final int BOOL = 5;
            /** byte **/
            public static final int BYTE = 6;
            /** short **/
            public static final int SHORT = 7;
        }

        /**
         * Two key/value field pairs are accepted from JSON; getKey and getValue prefer extraName
         * and extraValue and fall back to name and value.
         */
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
         * Returns extraName unless ParamUtils reports it empty, otherwise name, so a JSON object
         * with both keys uses extraName.
         */
        public String getKey() {
            return !ParamUtils.isEmpty(extraName) ? extraName : name;
        }

        /**
         * Same preference as getKey, applied independently, so a key from one pair can be combined
         * with a value from the other.
         */
        public String getValue() {
            return !ParamUtils.isEmpty(extraValue) ? extraValue : value;
        }

        /**
         * Describe the kinds of special objects contained in this Parcelable's
         * marshaled representation
         *
         * @return a bitmask indicating the set of special object types marshaled by the Parcelable.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Flatten this object in to a Parcel.
         *
         * @param dest  The Parcel in which the object should be written.
         * @param flags Additional flags about how the object should be written.
         *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order of four strings then the int must match the reads in createFromParcel.
            dest.writeString(this.extraName);
            dest.writeString(this.extraValue);
            dest.writeString(this.name);
            dest.writeString(this.value);
            dest.writeInt(this.type);
        }

        @Override
        public String toString() {
            return "ExtraParam [key1=" + extraName + ", value1=" + extraValue
                    + ", key2=" + name + ", value2=" + value + ", type="
                    + type + "]";
        }

        public static final Creator<ExtraParam> CREATOR =
                new Creator<ExtraParam>() {

            @Override
            public ExtraParam createFromParcel(Parcel source) {
                ExtraParam mExtraParam = new ExtraParam();
                // Fields are assigned directly because ExtraParam has no setters; the read order
                // mirrors writeToParcel.
                mExtraParam.extraName = source.readString();
                mExtraParam.extraValue = source.readString();
                mExtraParam.name = source.readString();
                mExtraParam.value = source.readString();
                mExtraParam.type = source.readInt();
                return mExtraParam;
            }

            @Override
            public ExtraParam[] newArray(int size) {
                return new ExtraParam[size];
            }
        };
    }
}
