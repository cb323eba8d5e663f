/*
 * Click handler for the break screen's settings button; it opens the parent settings through
 * KaleAppManager.
 */
package com.galdemex.kkid;

import android.view.View;

public final class BreakSettingClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        KaleAppManager.getInstance().showParentSetting();
    }

}
