/*
 * Shared Ashley entity families and component lists for the danmaku engine, built once when the
 * object is first accessed.
 */
package app.danmaku.engine

import com.badlogic.ashley.core.Family
import com.kuaishou.akdanmaku.ecs.component.FilterResultComponent
import com.kuaishou.akdanmaku.ecs.component.ItemDataComponent
import com.kuaishou.akdanmaku.ecs.component.LayoutComponent
import com.kuaishou.akdanmaku.ecs.component.action.ActionComponent

object EntityFamilies {
    val itemDataFamily: Family =
        Family.all(ItemDataComponent::class.java).get()
    /**
     * These are the same two classes that layoutActionFamily requires, given as a plain array.
     */
    val itemFamilyTypes: Array<Class<*>> =
        arrayOf(ItemDataComponent::class.java, FilterResultComponent::class.java)
    /**
     * Matches entities that have both ItemDataComponent and FilterResultComponent and have neither
     * LayoutComponent nor ActionComponent.
     */
    val layoutActionFamily: Family =
        Family.all(ItemDataComponent::class.java, FilterResultComponent::class.java)
            .exclude(LayoutComponent::class.java, ActionComponent::class.java)
            .get()
}
