package com.sysato.comic.person.model

import com.sysato.comic.models.PurchaseRecordResult.PurchaseRecord

/** The old "Me" page's data: the reader's latest purchase records (null when none came). */
class PersonDataResult(val data: ArrayList<PurchaseRecord>?)
