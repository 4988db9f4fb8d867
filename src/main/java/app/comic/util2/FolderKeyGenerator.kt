/*
 * Builds a folder key by joining four zero-padded fields (device id, user id in hex, current time
 * in hex and a random number in hex), then returns the MD5 hex of that string.
 */
package app.comic.util2

import android.content.Context
import app.account2.UserSession
import app.auth.AppConfig
import com.blankj.utilcode.util.EncryptUtils
import kotlin.random.Random

/**
 *  * 文件夹命名规则：
 *  *   设备ID(32) + 用户ID(10) + 时间戳(13) + 随机数(4)，拼接后取 MD5
 *  * 未登录时用户ID部分以 0 填充。
 *  
 */
object FolderKeyGenerator {
    @JvmStatic
    fun computeFolderKey(
        context: Context
    ): String {
        val newFolderKeyBuilder = StringBuilder()
        val deviceId: String? = AppConfig.getInstance(context).getIdentifier()?.takeIf { it.isNotEmpty() }
        if (deviceId != null) {
            // Short ids are left-padded with zeros to 32 chars, while longer ids keep their last
            // 32 chars; for example, a 40-char id loses its first 8.
            if (deviceId.length <= 32) {
                val remaining = 32 - deviceId.length
                if (remaining > 0) {
                    repeat(remaining) { newFolderKeyBuilder.append("0") }
                }
                newFolderKeyBuilder.append(deviceId)
            } else {
                val sub = deviceId.substring(deviceId.length - 32)
                newFolderKeyBuilder.append(sub)
            }
        } else {
            newFolderKeyBuilder.append("00000000000000000000000000000000")
        }
        if (UserSession.hasAccessToken()) {
            val userIdHex = Integer.toHexString(UserSession.getInstance().userId)
            // For example, user id 255 gives hex ff, which is padded to 00000000ff.
            newFolderKeyBuilder.append(String.format("%10s", userIdHex).replace(' ', '0'))
        } else {
            newFolderKeyBuilder.append("0000000000")
        }
        val timestampHex = java.lang.Long.toHexString(System.currentTimeMillis())
        newFolderKeyBuilder.append(String.format("%13s", timestampHex).replace(' ', '0'))
        Random.nextInt(10000)
        Random.nextInt(10000).let { randInt ->
            val randomHex = Integer.toHexString(randInt)
            // nextInt(10000) is at most 9999, which is 270f in hex, so the hex always fits the
            // 4-digit pad.
            newFolderKeyBuilder.append(String.format("%4s", randomHex).replace(' ', '0'))
        }
        return EncryptUtils.encryptMD5ToString(newFolderKeyBuilder.toString())
    }
}
