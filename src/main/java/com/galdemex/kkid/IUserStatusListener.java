/*
 * Told of a user status change, given both the previous and the new UserStatus.
 */
package com.galdemex.kkid;

public interface IUserStatusListener {
    public void onUserStatusChanged(UserStatus oldStatus, UserStatus newStatus);
}
