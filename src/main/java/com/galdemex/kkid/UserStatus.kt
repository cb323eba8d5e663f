/*
 * Login states that KaleID tracks and reports in status-change pairs.
 */
package com.galdemex.kkid

enum class UserStatus{
    UNKNOWN,
    NOT_LOGINED,
    LOGINED
}
