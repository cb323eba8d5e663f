package com.galdemex.kkid;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import java.lang.ref.WeakReference;

public final class SleepTimeOverlay {
    public WeakReference<Activity> activityRef;
    public View overlay;
    public TextView clockText;

    public ClockHandler clockHandler;

    public SleepTimeOverlay(Activity activity) {
        activityRef = new WeakReference<>(activity);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        overlay = layoutInflater.inflate(R.layout.sleep_time, null);
        overlay.setBackgroundColor(Color.BLACK);
        overlay.getBackground().setAlpha(180);
        clockText = overlay.findViewById(R.id.txt_tick);

        ImageView bg = overlay.findViewById(R.id.sleep_bg);
        int res = R.drawable.papo_bed;
        if (KaleAppManager.portal.equals("bobo")) {
            res = R.drawable.bobo_bed;
        } else if (KaleAppManager.portal.equals("girl")) {
            res = R.drawable.girl_bed;
        }
        Drawable bgDrawable = AppCompatResources.getDrawable(activity, res);
        bg.setImageDrawable(bgDrawable);

        clockHandler = new ClockHandler(this, Looper.myLooper());

        final ImageButton btnSetting = overlay.findViewById(R.id.btn_setting);
        Drawable drawable = AppCompatResources.getDrawable(activity, R.drawable.btn_setting);
        btnSetting.setBackground(drawable);
        btnSetting.setOnClickListener(new SettingsClickListener());
    }

    /**
     * Covers the activity with the sleep screen and starts its clock.
     */
    public void addView() {
        KaleAppManager.getInstance().getActivity().addContentView(overlay, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        clockHandler.sendEmptyMessage(0);
    }

    public void removeView() {
        clockHandler.removeMessages(0);
        if (overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }
}
