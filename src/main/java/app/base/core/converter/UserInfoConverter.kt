package app.base.core.converter

import app.base.core.net.NetAccountInfo
import app.shared.core.db.AccountInfo

/**
 * Turns the server's user into the row that AccountManager keeps.
 */
object UserInfoConverter {
    fun convert(info: NetAccountInfo): AccountInfo =
        AccountInfo(userId = info.userId, nickName = info.nickName, avatarUrl = info.avatarUrl,
            gender = info.gender, birthday = info.birthday, intro = info.intro)
}
