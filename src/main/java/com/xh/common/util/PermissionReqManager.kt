/*
 * Requests Android runtime permissions through XXPermissions in a fixed order: denied special
 * permissions one at a time, then all denied common permissions in a single request. The success
 * callback runs only after every step grants. A denial that is not permanent shows a dialog naming
 * the missing permissions, and its only button exits the app. A permanent denial shows a toast and
 * opens the system permission page, and neither observer is called. getPermissionHint turns
 * permission strings into the deduplicated Chinese labels used by those toasts and dialogs.
 */
package com.xh.common.util

import android.app.Activity
import android.content.Context
import android.util.Log

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.log.HLog
import com.xh.ztkt.R

object PermissionReqManager {

    private const val TAG = "PermissionReqManager"
    /**
     * Each denied entry is requested alone, with a toast first, before any common permission is
     * asked for.
     */
    private val specialPermissions = arrayListOf<String>()



    /**
     * Only the denied entries are requested, together in one XXPermissions call.
     */
    private val commonPermissions = arrayOf(

        android.Manifest.permission.WRITE_EXTERNAL_STORAGE, //读取和写入外部存储设备
        android.Manifest.permission.READ_EXTERNAL_STORAGE, //读取外部存储设备

        android.Manifest.permission.CAMERA, //使用照相机
        android.Manifest.permission.RECORD_AUDIO, //录音 音频采集接口
    )



    /**
     * 检测所有权限：先逐个申请特殊权限，再一起申请普通权限
     */
    fun checkAllPermission(context: Context,successObserver: () -> Unit) {

        //是否有权限未被授予（拒绝），
        val deniedSpecialPermission = XXPermissions.getDenied(context, specialPermissions)
        // Both denied lists are taken now, so the common list passed along the special chain is
        // this snapshot.
        val deniedCommonPermission = XXPermissions.getDenied(context, commonPermissions)

        // Special permissions come first; the common request runs only after the whole special
        // chain succeeds.
        if (deniedSpecialPermission.isNotEmpty()) {
            Log.d(TAG, "checkAllPermission: 有特殊权限未被授予，去一个个申请。。。" + getList2String(deniedSpecialPermission))
            requestSpecialPermission(
                context,
                deniedSpecialPermission,
                deniedCommonPermission,
                successObserver
            )
        } else if (deniedCommonPermission.isNotEmpty()) {
            Log.d(TAG, "checkAllPermission: 有普通权限未被授予，一起申请。。。" + getList2String(deniedCommonPermission))
            requestCommonPermission(context, deniedCommonPermission, successObserver)
        }else{
            // Nothing is denied, so the callback runs at once and no request is made.
            successObserver()
        }

    }

    /**
     * 申请普通权限
     */
    private fun requestCommonPermission(
        context: Context,
        deniedCommonPermission: MutableList<String>,
        successObserver: () -> Unit
    ) {
        // The special chain can arrive here with an empty common list; success is then reported
        // without another request.
        if (deniedCommonPermission.isEmpty()) {
            successObserver()
        }else{
            requestPermission(context, deniedCommonPermission,
                {
                    successObserver()
                },
                {
                    // The message is a hint such as "相机、麦克风权限", and the dialog's button exits the
                    // app.
                    showRemindAndCloseActivityDialog(it)
                })
        }
    }

    /**
     *  申请特殊权限
     */
    private fun requestSpecialPermission(
        context: Context,
        deniedSpecialPermission: MutableList<String>,
        deniedCommonPermission: MutableList<String>,
        successObserver: () -> Unit
    ) {
        // Needs a non-empty list; callers guarantee it. With [A, B], A is requested and removed,
        // then the method recurses with [B], and when the list is empty it moves on to the common
        // permissions.
        val currentPermission = deniedSpecialPermission[0]
        ToastUtils.showShort("前往系统页面获取${getPermissionHint(listOf(currentPermission))}")
        requestPermission(context, listOf(currentPermission),
            {
                // This removes from the shared mutable list, which is how each recursion advances
                // by one.
                deniedSpecialPermission.remove(currentPermission)
                if(deniedSpecialPermission.size > 0){
                    requestSpecialPermission(context, deniedSpecialPermission, deniedCommonPermission, successObserver);
                }else{
                    requestCommonPermission(context,deniedCommonPermission,successObserver)
                }
            },
            {

                // Any failure stops the chain, so the remaining special permissions and all common
                // permissions are never requested.
                showRemindAndCloseActivityDialog(it)
            })
    }

    private fun showRemindAndCloseActivityDialog(msg:String) {
        CommonDialogHelper.getInstance()
            .setMsgContent("${msg}未授予，请退出应用重新授予权限。")
            .setFirstButtonText(Utils.getString(R.string.confirm))
            .setSingleLine(false)
            .setCallBackListener(object : CommonDialogHelper.IDialogButtonOnClickListener {
                override fun firstButtonClick() {
                    // This is the dialog's only action, so a refused permission always ends the
                    // app.
                    ExitApp.exitApp()
                }
                override fun secButtonClick() {}
            }).showSingleDialog(false)
    }

    /**
     * 自己封装的权限请求方法
     */
    private fun requestPermission(
        context: Context,
        permissions: List<String>,
        successObserver: () -> Unit,
        failureObserver: (String) -> Unit
    ) {
        HLog.d(TAG, "requestPermission: ${getList2String(permissions)}")
        // Kept because onGranted's parameter shadows permissions with only the granted subset.
        val requested = permissions
        XXPermissions.with(context)
            .permission(permissions)
            .request(object : OnPermissionCallback {
                // Set when onDenied runs first with a non-permanent denial, so onGranted's partial
                // branch skips a second failure call; onGranted resets it afterwards.
                var isPartDenied = false;
                //授予权限：all 表示请求的权限是否全部授予
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {

                    if (all) {
                        successObserver()
                    } else {
                        //部分权限未授予，弹出框：权限被拒绝（列出未授予的权限）
                        if (!isPartDenied) {
                            // This is a list difference; for example, requesting [CAMERA,
                            // RECORD_AUDIO] with only CAMERA granted gives [RECORD_AUDIO], which
                            // becomes "麦克风权限".
                            failureObserver(getPermissionHint(requested - permissions))
                        }
                        isPartDenied = false

                    }
                }

                //拒绝权限：auto 表示权限是否被永久拒绝
                override fun onDenied(permissions: MutableList<String>, auto: Boolean) {

                    // On a permanent denial neither observer is called, so successObserver never
                    // runs from this request.
                    if (auto) {
                        ToastUtils.showLong("权限已被禁止，请在应用权限系统设置页面打开相关权限")
                        // 如果是被永久拒绝就跳转到应用权限系统设置页面
                        XXPermissions.startPermissionActivity(context, permissions)
                    } else {
                        isPartDenied = true
                        //弹出框：权限被拒绝
                        failureObserver(getPermissionHint(permissions))
                    }
                }
            })

    }

    /**
     * Used for logging only; [CAMERA] becomes "0android.permission.CAMERA--", and a null list
     * gives an empty string.
     */
    private fun getList2String(permissions: List<String>?): String {
        var sb = StringBuilder()
        permissions?.apply {
            for (index in indices) {
                sb.append(index)
                sb.append(permissions[index])
                sb.append("--")
            }
        }
        return sb.toString()
    }


    /**
     * 判断传入的权限是否被永久拒绝
     * @param activity 调用方法时传入当前的Activity
     * @param perms 要检测的权限
     */
    fun hasPermission(activity: Activity, vararg perms: String): Boolean{
     // Returns true when XXPermissions reports the permissions as permanently denied, not when
     // they are granted.
     return XXPermissions.isPermanentDenied(activity, perms)
    }



    fun getPermissionHint(permissions: List<String>): String {

        var hint = ""
        val hasActuallyNeededPermission =  ArrayList<String>()

        //遍历拒绝的权限，去除重复描述，未知权限不加入描述
        for (permission in permissions) {
            // Both storage permissions map to "存储" and are merged by addToList; an unmapped
            // permission hits continue and adds no label.
            val relatedPermissionHint =  when(permission) {
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE ->"存储"
                android.Manifest.permission.READ_EXTERNAL_STORAGE ->"存储"

                android.Manifest.permission.CAMERA->"相机"
                android.Manifest.permission.RECORD_AUDIO ->"麦克风"

                android.Manifest.permission.SYSTEM_ALERT_WINDOW ->"悬浮窗"
                android.Manifest.permission.REQUEST_INSTALL_PACKAGES ->"安装应用"

                android.Manifest.permission.READ_PHONE_STATE ->"电话"
                android.Manifest.permission.BODY_SENSORS ->"身体传感器"
                android.Manifest.permission.WRITE_SETTINGS ->"系统设置"
                else -> continue
            }

            addToList(hasActuallyNeededPermission,relatedPermissionHint)

        }

        val size = hasActuallyNeededPermission.size
        //拼接成描述  如：相机、麦克风权限
        for ((index,permissionHint) in hasActuallyNeededPermission.withIndex()) {

           // Inside the loop index never reaches size, so a separator goes before every label
           // except the first.
           if( index != 0 && index != size){
               hint+= "、"
           }

            hint += permissionHint
        }
        // For example, ["相机", "麦克风"] gives "相机、麦克风权限", and an empty list gives just "权限".
        hint += "权限"
        return hint
    }

    /**
     * Skips duplicates and keeps labels in first-seen order.
     */
    private fun addToList(permissionHintList:MutableList<String>,permissionHint:String){

        if(!permissionHintList.contains(permissionHint)){
            permissionHintList.add(permissionHint)
        }
    }
}
