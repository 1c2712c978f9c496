/*
 * Process-wide singleton that holds the signed-in user's identity. initUserInfo fills it from
 * CPVDUserData. Callers need to run initUserInfo before they read the fields; until then the
 * fields keep their declared defaults, such as grade 11 and environment 1.
 */
package com.xh.moral.base

import android.content.Context
import com.xh.common.log.HLog
import com.xuehai.provider.core.db.CPVDUserData

object UserInfoBean {
    /**
     * 用户ID
     */
    var mUserId: String? = null

    /**
     * 学校ID
     */
    var mSchoolId: String? = null

    /**
     * 学校名称
     */
    var mSchoolName: String? = null

    /**
     * 用户token
     */
    var mToken: String? = null

    /**
     * 用户名称
     */
    var userName: String? = null

    /**
     * 用户头像
     */
    var avator: String? = ""

    /**
     * 年级
     */
    var grade = 11

    /**
     * 环境
     */
    var mEnvironment = 1

    /**
     * 从用户数据中读取当前用户信息，成功返回 true
     */
    fun initUserInfo(context:Context?): Boolean {
        // Clears the "user" cache before the lookup. The !! on context throws if context is null.
        CPVDUserData.clearCache("user")
        val user = CPVDUserData.getUser(context!!)
        if (user==null){
            HLog.d("initUserInfo","user 为空!")
            return false
        }
        HLog.d("initUserInfo",user.toString())
        val userId = user.userId.toInt()
        val schoolId = user.getSchoolId()
        val username=user.username
        val accessToken = user.getAccessToken()
        val environment = user.getEnvironment()
        // An id of 0 counts as no valid user. The method then returns false before any field is
        // assigned, so values from an earlier successful call remain.
        if (userId == 0 || schoolId == 0) {
            HLog.d("initUserInfo","userId: $userId schoolId:$schoolId")
            return false
        }
        // Fields are written only after both ids pass the check. grade and avator are never
        // updated here.
        mUserId = userId.toString()
        mSchoolId = schoolId.toString()
        mSchoolName = user.schoolName
        mToken = accessToken
        mEnvironment = environment
        userName = username
        return true
    }

}
