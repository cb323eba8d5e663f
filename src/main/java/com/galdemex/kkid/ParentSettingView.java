/*
 * Builds the parent settings panel. Two spinners pick bedtime and wake time, and two seek bars
 * pick the usage limit and break length, each change going straight to the ScreenTimeManager from
 * KaleAppManager.getParentSetting. Seek-bar positions snap to multiples of 33, and each multiple
 * indexes one option array. show attaches or raises the panel and sets pendingClose; the close
 * button then saves the configured flag on first use and detaches the panel. refresh copies the
 * manager's current values back into the controls.
 */
package com.galdemex.kkid;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.galdemex.analytics.KaleAnalyticsManager;

import java.util.Arrays;

public final class ParentSettingView {
    public View view;
    public boolean pendingClose;
    public Spinner wakeSpinner;
    public Spinner sleepSpinner;
    public SeekBar useTimeBar;
    public SeekBar restTimeBar;

    /**
     * Half-hour steps; the spinner's position indexes this array directly, both on selection and
     * in refresh.
     */
    public String[] sleepTimes = {
            "19:00", "19:30",
            "20:00", "20:30",
            "21:00", "21:30",
            "22:00", "22:30",
    };
    public String[] wakeTimes = {
            "06:30", "07:00",
            "07:30", "08:00",
            "08:30", "09:00",
            "09:30",
    };
    /**
     * Minutes for seek-bar steps 0 to 3; both arrays must stay ascending for the
     * Arrays.binarySearch calls in refresh.
     */
    public int[] useTimeOptions = {15, 20, 30, 60};
    public int[] restTimeOptions = {5, 10, 20, 30};

    /**
     * Falls back to index 0 when nothing matches, so an unknown time such as "18:00" selects
     * "19:00".
     */
    public final int indexOf(String[] strings, String string) {
        for (int n = 0; n < strings.length; ++n) {
            if (strings[n].equals(string)) {
                return n;
            }
        }
        return 0;
    }

    public ParentSettingView(final Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        view = inflater.inflate(R.layout.parent_setting, null);
        view.setBackgroundColor(Color.BLACK);
        view.getBackground().setAlpha(128);

        sleepSpinner = view.findViewById(R.id.sleep_time);
        wakeSpinner = view.findViewById(R.id.wake_time);

        ArrayAdapter<String> adapterSleep = new ArrayAdapter<String>(activity, R.layout.kale_spinner, sleepTimes);
        sleepSpinner.setAdapter(adapterSleep);
        // Index 3 starts the spinner on "20:30".
        sleepSpinner.setSelection(3);
        sleepSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String timeValue = sleepTimes[pos];
                KaleAppManager.getInstance().getParentSetting().setSleepRange(timeValue);
            }

            @Override
            public final void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayAdapter<String> adapterWake = new ArrayAdapter<String>(activity, R.layout.kale_spinner, wakeTimes);
        wakeSpinner.setAdapter(adapterWake);
        // Index 2 starts the spinner on "07:30".
        wakeSpinner.setSelection(2);

        wakeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String timeValue = wakeTimes[pos];
                KaleAppManager.getInstance().getParentSetting().setWakeRange(timeValue);
            }

            public final void onNothingSelected(AdapterView<?> parent) {
            }
        });

        useTimeBar = view.findViewById(R.id.use_time_bar);
        useTimeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            public final void onStopTrackingTouch(SeekBar seekBar) {
                // Rounds to the nearest step: progress 50 gives 50/33 ≈ 1.52, rounded to 2, so the
                // usage limit becomes 30 minutes.
                int value = (int) Math.round(seekBar.getProgress() / 33.0d);
                // Snaps the thumb onto that step, so the bar only comes to rest on positions that
                // match an option.
                seekBar.setProgress(value * 33);
                KaleAnalyticsManager.getInstance().logEvent("kale_ps_set_usetime");
                KaleAppManager.getInstance().getParentSetting().setUsageLimitMinutes(useTimeOptions[value]);
            }
        });

        // 66 is step 2, showing 30 minutes; onStopTrackingTouch runs only for touches, so this
        // sets the display without changing the manager.
        useTimeBar.setProgress(66);

        restTimeBar = view.findViewById(R.id.rest_time_bar);
        restTimeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            public final void onStopTrackingTouch(SeekBar seekBar) {
                // Progress 20 gives 20/33 ≈ 0.61, rounded to 1, so the bar snaps to 33 and the
                // break becomes 10 minutes.
                int value = (int) Math.round(seekBar.getProgress() / 33.0d);
                KaleAnalyticsManager.getInstance().logEvent("kale_ps_set_resttime");
                seekBar.setProgress(value * 33);
                KaleAppManager.getInstance().getParentSetting().setBreakMinutes(restTimeOptions[value]);
            }
        });

        // Step 1 shows a 10-minute break, again without telling the manager.
        restTimeBar.setProgress(33);

        ImageButton psBack = view.findViewById(R.id.ps_back);
        psBack.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                KaleAnalyticsManager.getInstance().logEvent("kale_ps_close");
                // Acts only after show has attached the panel, so removal runs once per show and
                // never on a view without a parent.
                if (pendingClose) {
                    pendingClose = false;
                    ScreenTimeManager mgr = KaleAppManager.getInstance().getParentSetting();
                    // On the first close the manager is marked configured and "1" is stored under
                    // "parent-setting-key" through saveSetting.
                    if (!mgr.configured) {
                        Log.d("KaleUC", "check and start parent setting");
                        mgr.configured = true;
                        mgr.saveSetting("parent-setting-key", "1");
                    }
                    View settingView = ParentSettingView.this.view;
                    ((ViewGroup) settingView.getParent()).removeView(settingView);
                }
            }
        });

        Drawable drawable = activity.getResources().getDrawable(R.drawable.pop_close);
        psBack.setBackground(drawable);
    }

    /**
     * Shows the current sleep and wake times and limits of the ScreenTimeManager.
     */
    public void refresh() {
        ScreenTimeManager mgr = KaleAppManager.getInstance().getParentSetting();
        // A time missing from the list selects the first entry, through indexOf.
        sleepSpinner.setSelection(indexOf(sleepTimes, mgr.sleepRange.formatHourMinute()));
        wakeSpinner.setSelection(indexOf(wakeTimes, mgr.wakeRange.formatHourMinute()));
        // binarySearch returns a negative value when the minutes are not an option, and that is
        // clamped to step 0: 30 gives index 2 and progress 66, while 45 shows the 15-minute
        // position.
        useTimeBar.setProgress(Math.max(0, Arrays.binarySearch(useTimeOptions, mgr.usageLimitMinutes)) * 33);
        restTimeBar.setProgress(Math.max(0, Arrays.binarySearch(restTimeOptions, mgr.breakMinutes)) * 33);
    }

    /**
     * Puts the panel over the activity; the back button may close it from then on.
     */
    public void show() {
        // An attached panel is brought to the front rather than added again, since adding a view
        // that already has a parent throws.
        if (view.getParent() != null) {
            view.getParent().bringChildToFront(view);
        } else {
            KaleAppManager.getInstance().getActivity().addContentView(view, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // Lets the close button act on its next tap.
        pendingClose = true;
    }
}
