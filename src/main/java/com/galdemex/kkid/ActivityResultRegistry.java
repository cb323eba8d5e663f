/*
 * Headless fragment that receives activity results and forwards each result's Intent to the
 * listener registered under its request code. The result code is not passed on, and results with
 * no listener are dropped.
 */
package com.galdemex.kkid;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;

public class ActivityResultRegistry extends Fragment {
    public int requestCode = 0x11;
    public SparseArray<ActivityResultHelper.ActivityResultListener> listeners = new SparseArray<>();


    public ActivityResultRegistry() {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The listener stays in the array after firing, so a later result with the same code
        // reaches it again.
        ActivityResultHelper.ActivityResultListener listener = listeners.get(requestCode);
        if (listener != null) {
            listener.onResult(data);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
