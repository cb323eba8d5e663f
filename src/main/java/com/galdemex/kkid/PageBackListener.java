package com.galdemex.kkid;

/**
 * Declares no methods, so it serves only as a marker type.
 */
public interface PageBackListener {
}
