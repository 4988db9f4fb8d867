package com.sysato.comic.person.model

/** The row closing the level page's list of explanations. */
class FooterItem
