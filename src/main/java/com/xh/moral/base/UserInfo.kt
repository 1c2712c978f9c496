/*
 * Response body on BaseResBean that carries optional user Data and a timestamp.
 */
package com.xh.moral.base

import com.xh.common.base.BaseResBean

data class UserInfo(
    val data: Data?,
    val timestamp: Long
):BaseResBean()
