/*
 * Wraps a MyCenterRecommendItem so the nested grid can route it by class to RecommendItemDelegate.
 */
package mine.recommend

import com.sysato.comic.person.model.MyCenterRecommendItem

class RecommendItemWrapper(val recommendItem: MyCenterRecommendItem)
