/*
 * Joins the parent-verified callback and ISVIPListener into one client type with no members of its
 * own.
 */
package com.galdemex.kkid;

public interface IRemoteClient extends IParentVerifiedCallback, ISVIPListener {
}
