/*
 * Base for the JSON loaders. parseResponse reads the body and lets Gson build an instance of the
 * subclass's type argument. It then copies the bean's status and message into the inherited
 * fields, rejects a null bean or status 1, and hands the typed bean to handleResult. In debug mode
 * the body is first read whole into a string and logged.
 */
package com.velbeno.store.loader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.bean.BaseResponse;
import com.velbeno.store.utils.AppLog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;

public abstract class BaseJsonLoader<T extends BaseResponse> extends ClientResponse {
    public BaseJsonLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean parseResponse(InputStream input) throws Exception {
        Gson gson = new Gson();
        BaseResponse bean = null;
        // the bean class is the type argument given by the subclass
        ParameterizedType superClass = (ParameterizedType) getClass().getGenericSuperclass();
        // This works only for a class that directly extends BaseJsonLoader with a concrete type
        // argument. For a subclass of such a class, getGenericSuperclass is not a
        // ParameterizedType and the cast throws.
        Class<?> clazz = (Class<?>) superClass.getActualTypeArguments()[0];
        if (AppLog.isDebug()) {
            String str = ParamUtils.readStream(input);
            AppLog.logContent(getClass().getName(), str);
            bean = (BaseResponse) gson.fromJson(str, clazz);
        } else {
            InputStreamReader reader = new InputStreamReader(input);
            bean = (BaseResponse) gson.fromJson(reader, clazz);
            ParamUtils.closeQuietly(reader);
        }
        if (bean != null) {
            Log.i("BaseJsonResult", clazz + " msg:" + bean.getMessage());
        }
        if (bean == null) {
            return false;
        }
        // These are set before the status check, so status and message are available even when the
        // load then fails.
        status = bean.getStatus();
        message = bean.getMessage();

        // status 1 marks a failed request
        if (bean == null || bean.getStatus() == 1) {
            Log.e("BaseJsonResult", "parseResponse error, data is null or status is 1 ==>" + requestUrl);
            return false;
        }
        return handleResult((T) bean);
    }

    /**
     * Return false to mark the load failed; a thrown exception also leaves parseResponse.
     */
    protected abstract boolean handleResult(T bean) throws Exception;
}
