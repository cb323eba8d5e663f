package com.galdemex.kkid;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class ClockHandler extends Handler {
    public final SleepTimeOverlay owner;

    public ClockHandler(SleepTimeOverlay overlay, Looper mainLooper) {
        super(mainLooper);
        owner = overlay;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0) {
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            Date datetime = new Date(System.currentTimeMillis());
            owner.clockText.setText(df.format(datetime));
            sendEmptyMessageDelayed(0, 500);
        }
    }
}
