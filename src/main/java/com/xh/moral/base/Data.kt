/*
 * Immutable holder for a user's grade, name and avatar values.
 */
package com.xh.moral.base

data class Data(
    val grade: Int,
    val userName: String?,
    val avator: String?,
)
