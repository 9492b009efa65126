/*
 * Keeps the plain BaseResponse for getBean; the protected field lets subclasses read it.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.store.bean.BaseResponse;

public class SingleBeanLoader extends BaseJsonLoader<BaseResponse> {
    protected BaseResponse bean;

    public BaseResponse getBean() {
        return bean;
    }

    public SingleBeanLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean handleResult(BaseResponse result) throws Exception {
        bean = result;
        return true;
    }

}
