/*
 * Callback run after login; implementations may throw the checked cipher, key, padding and JSON
 * exceptions it declares, so callers must handle them.
 */
package com.galdemex.kkid;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

public interface LoginListener {
    public void onLogined() throws InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, JSONException;
}
