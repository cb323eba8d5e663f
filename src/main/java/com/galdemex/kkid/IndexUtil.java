/*
 * Turns a one-based index into a zero-based one, so 3 gives 2; zero throws NullPointerException.
 */
package com.galdemex.kkid;

public final class IndexUtil {
    public static final int[] values = {1, 2, 3};

    public static int toZeroBased(int index) {
        if (index == 0) {
            throw new NullPointerException();
        }
        return index - 1;
    }
}
