package com.galdemex.kkid;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's start: the SDK shows the privacy popup on the first start, then opens the game.
 */
public class KaleLauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KaleAppManager.getInstance().init(this);
    }
}
