/*
 * Describes one store content block from JSON, with its image, position and title, along with the
 * parts of an Android Intent to launch when the block is chosen. toIntent assembles that Intent
 * from the package, action, categories, component, data URI and typed extras. isTargetInstalled
 * reads a package name out of the extras and asks InstallHelper whether that app exists.
 * ExtraParam holds one extra and accepts either the extraName/extraValue keys or the name/value
 * keys. Both classes parcel their fields in a fixed order that their Parcel constructors read
 * back.
 */
package com.velbeno.store.bean;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.store.BaseApplication;

import java.util.List;

public class BlockData implements Parcelable {
    @SerializedName("id")
    private int blockId;
    @SerializedName("img")
    private String imageUrl;
    @SerializedName("position")
    private int position;
    @SerializedName("title")
    private String title;
    @SerializedName("type")
    private int type;
    @SerializedName("intentData")
    private String intentData;
    @SerializedName("packageName")
    private String packageName;
    @SerializedName("intentAction")
    private String intentAction;
    @SerializedName("componentNameClass")
    private String componentClass;
    /**
     * The JSON key is spelled "categorys"; each entry becomes an Intent category.
     */
    @SerializedName("categorys")
    private List<String> categories;
    @SerializedName("intentExtra")
    private List<ExtraParam> intentExtras;

    /**
     * The type code picks how toIntent converts the string value: 0 string, 1 int, 2 long, 3
     * float, 4 double, 5 boolean, 6 byte, 7 short, and any other code string.
     */
    public static class ExtraParam implements Parcelable {
        /**
         * 目前已发挥作用的属性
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

        public ExtraParam() {
        }

        public int getType() {
            return this.type;
        }

        /**
         * Prefers extraName when ParamUtils finds it non-empty, else falls back to name; with
         * extraName "pkg" and name "x" it returns "pkg".
         */
        public String getName() {
            if (!ParamUtils.isEmpty(this.extraName)) {
                return extraName;
            }
            return name;
        }

        /**
         * Same rule as getName: extraValue first, then value.
         */
        public String getValue() {
            if (!ParamUtils.isEmpty(this.extraValue)) {
                return extraValue;
            }
            return value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the five fields in the order the Parcel constructor below reads them.
            dest.writeString(extraName);
            dest.writeString(extraValue);
            dest.writeString(name);
            dest.writeString(value);
            dest.writeInt(type);
        }

        protected ExtraParam(Parcel in) {
            extraName = in.readString();
            extraValue = in.readString();
            name = in.readString();
            value = in.readString();
            type = in.readInt();
        }

        public static final Parcelable.Creator<ExtraParam> CREATOR = new Creator<ExtraParam>() {
            public ExtraParam createFromParcel(Parcel in) {
                return new ExtraParam(in);
            }

            public ExtraParam[] newArray(int size) {
                return new ExtraParam[size];
            }
        };
    }

    public BlockData() {
    }

    public String getIntentAction() {
        return intentAction;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Builds a new Intent on each call and sets only the parts this block supplies.
     */
    public Intent toIntent() {
        Intent intent = new Intent();

        // package name
        if (!ParamUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        // action
        if (!ParamUtils.isEmpty(intentAction)) {
            intent.setAction(intentAction);
        }
        // categories
        if (categories != null && categories.size() > 0) {
            for (String category : categories) {
                intent.addCategory(category);
            }
        }
        // componentName
        if (!ParamUtils.isEmpty(componentClass) && !ParamUtils.isEmpty(packageName)) {
            intent.setComponent(new ComponentName(packageName, componentClass));
        }
        // DeepLink
        if (!ParamUtils.isEmpty(intentData)) {
            intent.setData(Uri.parse(intentData));
        }
        // extras, bound according to their declared type
        if (intentExtras != null && intentExtras.size() > 0) {
            for (ExtraParam param : intentExtras) {
                // For codes 3, 4, 6 and 7 the standard parsers throw on text they can't read, such
                // as "abc" for a float or "300" for a byte, and the exception leaves toIntent.
                // Code 5 never throws, since any value other than "true" in any letter case gives
                // false.
                switch (param.getType()) {
                    case 0:
                        intent.putExtra(param.getName(), param.getValue());
                        break;
                    case 1:
                        intent.putExtra(param.getName(), ParamUtils.parseInt(param.getValue()));
                        break;
                    case 2:
                        intent.putExtra(param.getName(), ParamUtils.parseLong(param.getValue()));
                        break;
                    case 3:
                        intent.putExtra(param.getName(), Float.parseFloat(param.getValue()));
                        break;
                    case 4:
                        intent.putExtra(param.getName(), Double.parseDouble(param.getValue()));
                        break;
                    case 5:
                        intent.putExtra(param.getName(), Boolean.parseBoolean(param.getValue()));
                        break;
                    case 6:
                        intent.putExtra(param.getName(), Byte.parseByte(param.getValue()));
                        break;
                    case 7:
                        intent.putExtra(param.getName(), Short.parseShort(param.getValue()));
                        break;
                    // Unknown codes fall back to a string extra, the same as code 0.
                    default:
                        intent.putExtra(param.getName(), param.getValue());
                        break;
                }
            }
        }
        return intent;
    }

    /**
     * 判断Intent参数指向的应用是否已安装
     */
    public boolean isTargetInstalled() {
        final Context context = BaseApplication.getInstance();
        // 目前只考虑应用中心内部路由
        if (!TextUtils.equals(packageName, context.getPackageName())) {
            return false;
        }

        // 不为空的话，取值，否则不处理
        if (intentExtras == null) {
            return false;
        }
        // 从参数中取包名
        if (TextUtils.equals("com.velbeno.store.intent.APP", intentAction)
                || TextUtils.equals("com.velbeno.store.intent.APPID", intentAction)
                || TextUtils.equals("com.velbeno.store.intent.PACKAGENAME", intentAction)) {
            // Only the first extra named "packageName" is checked, because the method returns on
            // it; if the action matches but no such extra exists, the result is false.
            for (ExtraParam element : intentExtras) {
                if (TextUtils.equals(element.getName(), "packageName")) {
                    String pkgName = element.getValue();

                    return InstallHelper.isInstalled(context, pkgName);
                }
            }
        }

        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel layout; the Parcel constructor reads the same fields in
        // the same order, with the two lists last.
        dest.writeInt(blockId);
        dest.writeString(imageUrl);
        dest.writeInt(position);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeString(intentData);
        dest.writeString(packageName);
        dest.writeString(intentAction);
        dest.writeString(this.componentClass);
        dest.writeStringList(categories);
        // Each ExtraParam writes its own five fields, which are read back through
        // ExtraParam.CREATOR.
        dest.writeTypedList(intentExtras);
    }

    protected BlockData(Parcel in) {
        blockId = in.readInt();
        imageUrl = in.readString();
        position = in.readInt();
        title = in.readString();
        type = in.readInt();
        intentData = in.readString();
        packageName = in.readString();
        intentAction = in.readString();
        componentClass = in.readString();
        categories = in.createStringArrayList();
        intentExtras = in.createTypedArrayList(ExtraParam.CREATOR);
    }

    public static final Parcelable.Creator<BlockData> CREATOR = new Creator<BlockData>() {
        public BlockData createFromParcel(Parcel in) {
            return new BlockData(in);
        }

        public BlockData[] newArray(int size) {
            return new BlockData[size];
        }
    };
}
