/*
 * Reads, stores and clears the saved user token row.
 */
package app.account.db.dao

import app.shared.core.db.TokenEntity

interface UserTokenDao {
    fun getToken(): TokenEntity?
    fun insertToken(token: TokenEntity)
    fun deleteAllTokens()
}
