/*
 * Names two app type choices, ZH and EN, as enum constants.
 */
package com.sysato.comic.i18n

enum class AppTypeConfig {
		ZH,
		EN;

}
