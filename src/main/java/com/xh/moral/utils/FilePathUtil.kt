/*
 * Builds per-user storage paths under external storage from the school id, the package name and
 * the user id held in UserInfoBean. getXueHaiFileBasePath composes
 * external/xuehai/schoolId/filebases/package/userId. Most other getters append a subfolder to it
 * and sometimes a file name. getDbPath uses databases in place of filebases. Only
 * getOperationLogPath creates its folder; the others just return strings. Every path reads
 * UserInfoBean when it is called, so results follow the current user, and the start presenter asks
 * for the log path only after its login check succeeds.
 */
package com.xh.moral.utils

import android.os.Environment
import com.xh.moral.base.UserInfoBean
import com.xh.xhcore.common.util.XHAppUtil
import com.xh.xhcore.common.util.XHLog
import java.io.File

object FilePathUtil {
    private const val PATH_XUEHAI = "xuehai"
    private const val FILE_BASE = "filebases"
    private const val PATH_DATABASE = "databases"
    //用户行为日志
    private const val OPERATION_LOG = "oper_log"
    //浏览器缓存
    private const val CACHE_FILE = "browser_cache"
    /**
     * The only folder name here that code outside this object can use.
     */
    const val DOWNLOADRES = "xhmoralapp_resource"

    /**
     * 用于区分不同用户的UserId，未获取到时返回0
     */
    fun getUserIdByPackage() = UserInfoBean.mUserId?.toInt() ?: 0

    /**
     *
     * XueHaiFile根目录全路径
     */
    fun getXueHaiFileBasePath(): String {
        // Inside a string template a null school id becomes the text "null", while a null user id
        // becomes 0 through getUserIdByPackage. For example, school 12 and user 34 give
        // .../xuehai/12/filebases/package/34.
        return "${Environment.getExternalStorageDirectory().absoluteFile.path}${File.separator}${PATH_XUEHAI}${File.separator}${UserInfoBean.mSchoolId?.toInt()}${File.separator}${FILE_BASE}${File.separator}${XHAppUtil.getPackageName()}${File.separator}${getUserIdByPackage()}"
    }

    fun getDbPath(): String {
        // Uses the same layout as the file base but under databases, and ends with a separator so
        // a file name can be appended directly.
        return "${Environment.getExternalStorageDirectory().absoluteFile.path}${File.separator}${PATH_XUEHAI}${File.separator}${UserInfoBean.mSchoolId?.toInt()}${File.separator}${PATH_DATABASE}${File.separator}${XHAppUtil.getPackageName()}${File.separator}${getUserIdByPackage()}${File.separator}"
    }

    /**
     * 获取用户行为日志路径
     * @return 日志目录路径
     */
    fun getOperationLogPath():String{
        val path = getXueHaiFileBasePath()+File.separator+ OPERATION_LOG
        val dir=File(path)
        // mkdirs also creates any missing parents, such as the whole per-user base folder on first
        // use.
        if(!dir.exists()){
            dir.mkdirs()
        }
        XHLog.d("xhhyj","getOperationLogPath:$path")
        return path
    }

    /**
     * 获取本地缓存文件夹路径
     * @return 缓存目录路径
     */
    fun getCachePath():String{
        // Returns the path only; the folder is not created here.
        return getXueHaiFileBasePath()+File.separator+ CACHE_FILE
    }
    /**
     * 获取本地单词音频缓存路径
     * @param audioUrl string type,音频地址
     * @return  string type,目标路径地址
     */
    fun getWordAudioLocalPath(audioUrl: String): String {
        // Takes the text between the last slash and the last dot, so "a/b/word.mp3" gives "word".
        // A URL with no dot, or with its last dot before the last slash, makes substring throw
        // StringIndexOutOfBoundsException.
        val name =
            audioUrl.substring(audioUrl.lastIndexOf("/") + 1, audioUrl.lastIndexOf("."))
        // The stored name has no extension, so the local file has none either.
        val audioDir = getXueHaiFileBasePath() + File.separator + "word_audio"
        return audioDir + File.separator + name
    }

    /**
     * 下载路径, 一般用于校验本地的文件完整性
     * @return String type.
     */
    fun getDownLoadPath(): String {
        // Ends with a separator, unlike the cache and log paths.
        return getXueHaiFileBasePath() + File.separator + DOWNLOADRES + File.separator
    }
    /**
     * Folder shared by the cloud download path and its temp-file variant.
     */
    private const val CLOUD_SAMPLE_VIDEO ="sample_video"
    /**
     * 获取朗读数据下载路径
     * @param fileName String type,文件名称
     * @return String type.
     */
    fun getCloudBeanDownloadPath(fileName: String): String {
        // The file lies in the "sample_video" folder, so "a.mp4" gives ".../sample_video/a.mp4".
        return (getXueHaiFileBasePath() + File.separator + CLOUD_SAMPLE_VIDEO + File.separator
                + fileName)
    }
    /**
     * 获取朗读临时文件路径
     * @param fileName String type,文件名称
     * @return  String type.
     */
    fun getCloudBeanDownloadTempPath(fileName: String): String {
        // The download path plus "temp", so "a.mp4" gives ".../sample_video/a.mp4temp".
        return (getXueHaiFileBasePath() + File.separator + CLOUD_SAMPLE_VIDEO + File.separator
                + fileName + "temp")
    }
}
