/*
 * One category entry holding three strings read from the keys id, classname and classid.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

public class CategoryInfo2 {

    @SerializedName("id")
    private String id;

    @SerializedName("classname")
    private String classname;

    @SerializedName("classid")
    private String classid;

    /**
     * The id has a setter but no getter in this class.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

}
