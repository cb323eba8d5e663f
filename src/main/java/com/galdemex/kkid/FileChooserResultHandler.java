package com.galdemex.kkid;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

public final class FileChooserResultHandler implements ActivityResultHelper.ActivityResultListener {
    public final WebViewController.FileChooserClient owner;

    public FileChooserResultHandler(WebViewController.FileChooserClient client) {
        owner = client;
    }

    @Override
    public void onResult(Intent result) {
        if (result != null) {
            Uri uri = result.getData();
            ValueCallback<Uri[]> fileCallback = owner.fileCallback;
            if (fileCallback != null) {
                fileCallback.onReceiveValue(new Uri[]{uri});
                owner.fileCallback = null;
            }
        } else if (owner.fileCallback != null) {
            owner.fileCallback.onReceiveValue(null);
            owner.fileCallback = null;
        }
    }
}
