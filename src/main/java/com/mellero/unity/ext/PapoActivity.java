/*
 * Subclasses UnityPlayerActivity without overriding anything, so it behaves exactly like its
 * parent.
 */
package com.mellero.unity.ext;

import com.unity3d.player.UnityPlayerActivity;

public class PapoActivity extends UnityPlayerActivity {
}
