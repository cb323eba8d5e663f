/*
 * Builds the dimmed break screen: it inflates the layout, picks a background image from
 * KaleAppManager.portal and wires the settings button to open the parent settings. addView lays it
 * full-screen over the current activity. showTime updates the countdown text, and removeView
 * detaches it.
 */
package com.galdemex.kkid;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import java.lang.ref.WeakReference;
import java.util.Locale;

public final class BreakTimeView {
    public WeakReference<Activity> activityRef;
    public View view;
    public TextView tickText;

    public BreakTimeView(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
        // break_time
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated without a parent, so its size comes from the layout params passed in addView.
        view = inflater.inflate(R.layout.break_time, null);

        view.setBackgroundColor(Color.BLACK);
        // Alpha 180 of 255 darkens the activity underneath while leaving it faintly visible.
        view.getBackground().setAlpha(180);

        ImageButton setting = view.findViewById(R.id.btn_setting);
        setting.setBackground(AppCompatResources.getDrawable(activity, R.drawable.btn_setting2));
        setting.setOnClickListener(new BreakSettingClickListener());

        ImageView bg = view.findViewById(R.id.break_bg);
        int resId = R.drawable.papo_break;
        // Any portal value other than "bobo" or "girl" keeps the default papo image.
        if (KaleAppManager.portal.equals("bobo")) {
            resId = R.drawable.bobo_break;
        } else if (KaleAppManager.portal.equals("girl")) {
            resId = R.drawable.girl_break;
        }
        bg.setImageDrawable(AppCompatResources.getDrawable(activity, resId));
        tickText = view.findViewById(R.id.txt_tick);
    }

    /**
     * Covers the activity with the break screen.
     */
    public void addView() {
        // Attaches to the activity KaleAppManager reports now, not to the one held in activityRef.
        KaleAppManager.getInstance().getActivity().addContentView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the remaining break time as mm:ss.
     */
    public void showTime(int seconds) {
        // For example, 125 seconds gives 125/60 = 2 and 125%60 = 5, shown as "02:05"; Locale.US
        // keeps ASCII digits.
        tickText.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    public void removeView() {
        // Does nothing when the view is not attached, so calling it twice is harmless.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
