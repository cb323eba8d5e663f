package com.galdemex.kkid;

/**
 * UNKNOWN is listed first, so its ordinal is 0.
 */
public enum SvipState {
    UNKNOWN,
    NOT_SUPPORTED,
    NORMAL,
    EXPIRED
}
