package com.sysato.comic.person.item

import com.sysato.comic.models.PurchaseRecordResult.PurchaseRecord

/** One of the reader's latest purchases on the old "Me" page. */
class OrderItem(val record: PurchaseRecord)
