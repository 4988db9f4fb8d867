/*
 * Identifies the local menu entries, one constant for each entry type.
 */
package com.sysato.comic.person.binder

enum class PersonLocalItemType {
    LOCAL_ITEM_RECHARGE,
    LOCAL_ITEM_MESSAGE,
    LOCAL_ITEM_MY_TICKET,
    LOCAL_ITEM_MISSION,
    LOCAL_ITEM_WELFARE,
    LOCAL_ITEM_PURCHASE_RECORD,
    LOCAL_ITEM_INVITE_FRIENDS,
    LOCAL_ITEM_FEEDBACK,
    LOCAL_ITEM_GOOD_COMMENT
}
