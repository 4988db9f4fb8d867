/*
 * Wraps a MyCenterRecommend so the outer list routes it by class to RecommendSectionDelegate.
 */
package mine.recommend

import com.sysato.comic.person.model.MyCenterRecommend

class RecommendModel(val itemResult: MyCenterRecommend)
