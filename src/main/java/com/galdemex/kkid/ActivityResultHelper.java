/*
 * Finds or attaches a headless ActivityResultRegistry fragment under a fixed tag on a
 * FragmentActivity. Activity results can then be routed to listeners keyed by request code. The
 * constructor resolves it once and keeps it in dispatcher.
 */
package com.galdemex.kkid;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public final class ActivityResultHelper {
    public ActivityResultRegistry dispatcher;

    public ActivityResultHelper(FragmentActivity fragmentActivity) {
        dispatcher = getDispatcher(fragmentActivity);
    }

    public final ActivityResultRegistry getDispatcher(FragmentActivity fragmentActivity) {
        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        String fragmentTag = "on_act_result_event_dispatcher_fragment";
        ActivityResultRegistry fragment = (ActivityResultRegistry) fm.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            fragment = new ActivityResultRegistry();
            fm.beginTransaction().add(fragment, fragmentTag).commitAllowingStateLoss();
            // Runs the add at once, so a later lookup by the same tag finds this fragment rather
            // than adding a second one.
            fm.executePendingTransactions();
        }
        return fragment;
    }

    public interface ActivityResultListener {
        void onResult(Intent data);
    }

}
