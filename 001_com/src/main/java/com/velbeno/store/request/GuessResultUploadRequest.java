/*
 * POST request that uploads a guess result for an activity. The form-encoded UTF-8 body holds the
 * date, result, activity id, a signature derived from the date and the user token, and a fixed
 * client type; the same token also goes out as a header, and the query parameters are null.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.http.BaseRequest;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.util.HashUtils;
import com.velbeno.clientcommon.util.NetworkUtils;
import com.velbeno.clientcommon.util.ParamUtils;

import java.nio.charset.Charset;

public class GuessResultUploadRequest extends BaseStoreRequest {

    private String result;
    private String activityId;

    public GuessResultUploadRequest(Context context, ClientResponse response, String result, String activityId) {
        super(context, response);
        this.result = result;
        this.activityId = activityId;
    }

    @Override
    protected BaseRequest.Method getMethod() {
        return BaseRequest.Method.POST;
    }

    @Override
    protected String getUrl() {
        return ParamUtils.buildUrl("meta.store.example:7855", "/activityApi/api/v1/uploadGuessResult");
    }

    @Override
    protected ArrayMap<String, String> getParams() {
        return null;
    }

    private String computeSignature(String timeStamp) {
        // The signature input is the date and passport pair; only its first half is hashed, so for
        // a 60-character string characters 0 to 29 are hashed, and of a 32-character lowercased
        // hash the last 16 are kept.
        String data = "date=" + timeStamp + "&" + "borqsPassport=" + NetworkUtils.getToken(context);

        data = HashUtils.hash(data.substring(0, data.length() / 2));
        data = data.toLowerCase();

        String token = data.substring(data.length() / 2);

        return token;
    }

    @Override
    protected byte[] getPostBody() {
        // One timestamp feeds both the date field and the signature, so the two values always
        // agree.
        long time = System.currentTimeMillis();

        StringBuilder postData = new StringBuilder();

        String paramDate = "date=" + time + "&";
        String paramResult = "result=" + result + "&";
        String paramActivityId = "activityId=" + activityId + "&";
        String paramToken = "token=" + computeSignature("" + time) + "&";
        String paramClientType = "clientType=welrevio";

        postData.append(paramDate).append(paramResult).append(paramActivityId).append(paramToken).append(paramClientType);

        return postData.toString().getBytes(Charset.forName("UTF-8"));
    }

    @Override
    protected ArrayMap<String, String> getExtraHeaders() {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("token", NetworkUtils.getToken(context));

        return map;
    }
}
