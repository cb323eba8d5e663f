package com.galdemex.kkid;

import android.app.Activity;
import android.view.View;

/**
 * 退出程序
 */
public final class ExitClickListener implements View.OnClickListener {
    public final Activity activity;

    public ExitClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        System.exit(0);
    }
}
