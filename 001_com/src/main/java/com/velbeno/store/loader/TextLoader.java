/*
 * Subclasses BaseJsonLoader for ValueResponse, keeping the response's value for later reads
 * through getText.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.store.bean.ValueResponse;

public class TextLoader extends BaseJsonLoader<ValueResponse> {

    private String text;

    public TextLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean handleResult(ValueResponse response) throws Exception {
        this.text = response.getValue();
        // Always reports success; until this runs, getText returns null.
        return true;
    }

    public String getText() {
        return text;
    }
}
