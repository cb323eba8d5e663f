/*
 * Shows a non-cancelable modal dialog built from the given activity, title and message, and
 * reports the zero-based position in btns of the tapped button to the caller's OnCloseListener.
 * The button count decides which dialog slots are used: one label fills the positive slot, two
 * labels fill the negative then positive slots, and three or more labels are spread over negative,
 * neutral and positive.
 */
package com.mellero.unity.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class PapoAlert {
    /**
     * Receives the index in btns of the button that was tapped.
     */
    public interface OnCloseListener{
        public void OnClosed(int index);
    }

    /**
     * An empty btns array matches none of the branches, so the dialog gets no buttons.
     */
    public static void ShowAlert(OnCloseListener listener, Activity activity, String title, String content, String[] btns) {
        var alertDialogBuilder = new AlertDialog.Builder(activity).setTitle(title).setMessage(content).setCancelable(false);
        if(btns.length == 1) {
            alertDialogBuilder.setPositiveButton(btns[0], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    listener.OnClosed(0);
                }
            });
        }

        // With two labels, btns[0] goes to the left-hand negative slot and reports 0; btns[1] goes
        // to the positive slot and reports 1.
        if(btns.length == 2) {
            alertDialogBuilder.setNegativeButton(btns[0], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    listener.OnClosed(0);
                }
            });
            alertDialogBuilder.setPositiveButton(btns[1], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    listener.OnClosed(1);
                }
            });
        }

        // The builder keeps one button per slot, so every index from 2 upward overwrites the
        // positive slot. With four labels, only btns[3] remains there and reports 3.
        if(btns.length > 2) {
            for (int index = 0; index< btns.length; index ++){
                String label = btns[index];
                // The anonymous listener can only capture an effectively final variable, so the
                // changing loop index is copied once per pass.
                var finalIndex = index;
                DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.OnClosed(finalIndex);
                    }
                };
                if(index == 0) {
                    alertDialogBuilder.setNegativeButton(label, onClick);
                } else if(index == 1) {
                    alertDialogBuilder.setNeutralButton(label, onClick);
                } else {
                    alertDialogBuilder.setPositiveButton(label, onClick);
                }
            }
        }

        var alert = alertDialogBuilder.create();
        alert.show();
    }
}
