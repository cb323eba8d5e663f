package com.mellero;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.mellero.unity.android.PapoUtils;
import com.mellero.unity.ext.PapoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PapoUtilsTest {
    private final Activity activity = Robolectric.buildActivity(PapoActivity.class).setup().get();
    private final List<Integer> pressed = new ArrayList<>();

    private void press(String[] buttons, int which) {
        PapoUtils.showAlert(pressed::add, "Title", "Content", buttons);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void theGamesUtilitiesShowLoadingAlertsToastsAndTheMarket() {
        PapoUtils.setActivity(activity);
        FrameLayout content = activity.findViewById(android.R.id.content);
        PapoUtils.showLoading();
        assertEquals(1, content.getChildCount());
        PapoUtils.hideLoading();
        assertEquals(0, content.getChildCount());

        press(new String[]{"OK"}, DialogInterface.BUTTON_POSITIVE);
        press(new String[]{"No", "Yes"}, DialogInterface.BUTTON_NEGATIVE);
        press(new String[]{"No", "Yes"}, DialogInterface.BUTTON_POSITIVE);
        String[] three = {"Easy", "Normal", "Hard"};
        press(three, DialogInterface.BUTTON_NEGATIVE);
        press(three, DialogInterface.BUTTON_NEUTRAL);
        press(three, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(0, 0, 1, 0, 1, 2), pressed);

        PapoUtils.showToast("saved", true);
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        PapoUtils.showToast("hi", false);
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        assertEquals("hi", ShadowToast.getTextOfLatestToast());

        PapoUtils.gotoHuaweiMarket("appmarket://details?id=com.mellero.apps.learnplay");
        assertEquals("com.huawei.appmarket", shadowOf(activity).getNextStartedActivity().getPackage());
    }
}
