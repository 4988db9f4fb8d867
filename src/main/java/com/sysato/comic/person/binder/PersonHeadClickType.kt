/*
 * Names the header areas a click can come from.
 */
package com.sysato.comic.person.binder

enum class PersonHeadClickType {
    TYPE_LOGIN, TYPE_HEAD_IMAGE, TYPE_RICE, TYPE_READ_COUPON
}
