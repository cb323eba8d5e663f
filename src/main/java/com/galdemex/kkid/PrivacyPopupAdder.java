package com.galdemex.kkid;

import android.widget.FrameLayout;

public final class PrivacyPopupAdder implements Runnable {
    public final PrivacyPopup popup;

    public PrivacyPopupAdder(PrivacyPopup popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        popup.activityRef.get().addContentView(popup.view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }
}
