/*
 * Common base for the HTTP reply beans, mapping the JSON keys msg and status; subclasses add their
 * payload fields. toString prints both values, e.g. "status: 0, msg: ok".
 */
package cn.velbeno.ad.sdk.bean;

import com.google.gson.annotations.SerializedName;

/**
 * http请求返回基本bean,包含状态status和信息msg两个字段
 */
public class BaseResponse {
	@SerializedName("msg")
    protected String message;
	@SerializedName("status")
    protected int status;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("status: ").append(status)
                .append(", msg: ").append(message).toString();
    }
}
