package com.galdemex.kkid;

/**
 * Told when the back key is pressed on a page that has no history left to go back to.
 */
public interface PageBackListener {
    void onPageBack();
}
