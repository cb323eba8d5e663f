package com.galdemex.kkid;

import android.view.ViewGroup;
import android.widget.Toast;

public final class LoginSuccessToast implements Runnable {
    public final HuaweiLoginHandler owner;
    public final String message;

    public LoginSuccessToast(HuaweiLoginHandler handler) {
        owner = handler;
        message = "登录成功";
    }

    @Override
    public void run() {
        Toast.makeText(owner.activityRef.get(), message, Toast.LENGTH_SHORT).show();
        if (owner.loadingView.getParent() != null) {
            ((ViewGroup) owner.loadingView.getParent()).removeView(owner.loadingView);
        }
    }
}
