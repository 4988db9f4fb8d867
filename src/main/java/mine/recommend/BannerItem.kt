package mine.recommend

import com.sysato.comic.person.model.MyCenterBanner

/**
 * The banner row, bound by BannerDelegate.
 */
class BannerItem(val banner: MyCenterBanner)
