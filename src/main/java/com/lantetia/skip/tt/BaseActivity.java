/*
 * onCreate stores the activity as context, sets the layout and then calls initView, an empty hook
 * subclasses may override.
 */
package com.lantetia.skip.tt;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: sets the layout from getLayoutId, then calls initView.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(getLayoutId());
        initView();
    }

    protected abstract int getLayoutId();

    protected void initView() {
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T find(int id) {
        // The unchecked cast lets a caller assign the result to any View subtype without casting.
        return (T) findViewById(id);
    }
}
