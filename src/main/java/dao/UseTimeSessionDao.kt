/*
 * Declares reading the newest session record and inserting one.
 */
package dao

import entity.AccountRequest

interface UseTimeSessionDao {
    fun getLatest(): AccountRequest?

    fun insert(counter: AccountRequest)
}
