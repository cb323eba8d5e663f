/*
 * Told which ChannelKind the user picked as the login method.
 */
package com.galdemex.kkid;

public interface LoginMethodListener {
    public void onLoginMethodSelected(ChannelKind channelKind);
}
