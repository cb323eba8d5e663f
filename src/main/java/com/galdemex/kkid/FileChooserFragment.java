/*
 * Headless platform fragment that, when created with a host, opens the system picker for an
 * openable image. It hands the result to the pending WebView file-chooser callback held by the
 * host's owner. The host must be a FileChooserFragmentCallback, and its owner's fileCallback is
 * cleared after each delivery.
 */
package com.galdemex.kkid;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;

public final class FileChooserFragment extends Fragment {
    public interface FileChooserHost {
    }

    public FileChooserHost host;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Throws ClassCastException if the host is any other FileChooserHost type.
        FileChooserFragmentCallback callback = (FileChooserFragmentCallback) host;
        // A cancelled pick gives null data; the pending callback then gets null, once.
        if (data != null) {
            Uri uri = data.getData();
            // hand the picked image to the pending file chooser callback, once
            ValueCallback filePathCallback = callback.owner.fileCallback;
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(new Uri[]{uri});
                callback.owner.fileCallback = null;
            }
        } else if (callback.owner.fileCallback != null) {
            callback.owner.fileCallback.onReceiveValue(null);
            callback.owner.fileCallback = null;
        }
    }

    public FileChooserFragment(FileChooserHost host) {
        this.host = host;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (host != null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            // Request and result codes are not checked in onActivityResult; only the data decides
            // what the callback gets.
            startActivityForResult(intent, 1001);
        }
    }
}
