/*
 * Carries the heading text of one recommendation section; the nested grid's span lookup gives it a
 * full row.
 */
package mine.recommend

class RecommendTitle(val title: String)
