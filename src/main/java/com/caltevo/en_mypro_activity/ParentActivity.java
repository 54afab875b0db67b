/*
 * Base activity that fixes creation order for subclasses: onCreate hides the title bar, stores the
 * activity as context, then calls setView, initView and setListener in turn.
 */
package com.caltevo.en_mypro_activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

public abstract class ParentActivity extends Activity {

    protected Context context;

    public abstract void setView();

    public abstract void initView();

    public abstract void setListener();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set, so this precedes
        // setView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        setView();
        initView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Treats null, the empty string and the literal text "null" as empty.
     */
    public boolean isEmpty(String str) {
        return TextUtils.isEmpty(str)
                || TextUtils.equals(str, "null");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

}
