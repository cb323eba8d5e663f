package com.galdemex.kkid;

import android.view.ViewGroup;
import android.widget.Toast;

public final class LoginErrorToast implements Runnable {
    public final HuaweiLoginHandler owner;
    public final String message;

    public LoginErrorToast(HuaweiLoginHandler handler, String message) {
        owner = handler;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(owner.activityRef.get(), message, Toast.LENGTH_SHORT).show();
        if (owner.loadingView.getParent() != null) {
            ((ViewGroup) owner.loadingView.getParent()).removeView(owner.loadingView);
        }
    }
}
