package com.galdemex.kkid;

public final class FileChooserFragmentCallback implements FileChooserFragment.FileChooserHost {
    public final WebViewController.FileChooserClient owner;

    public FileChooserFragmentCallback(WebViewController.FileChooserClient client) {
        owner = client;
    }
}
