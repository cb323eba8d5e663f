package com.galdemex.kkid;

import android.view.View;

public final class SettingsClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        KaleAppManager.getInstance().showParentSetting();
    }
}
