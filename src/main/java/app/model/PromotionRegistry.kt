/*
 * Collects promotion items from registered GroupLoader factories and changes their selection
 * through onSelect and onReset. getAllPromotions calls each factory's buildItems on every call,
 * and every query here walks that result.
 */
package app.model

import android.content.Context
import group.CourseType
import group.GroupItem
import group.GroupLoader

class PromotionRegistry(private val context: Context, private val settings: AppSettings) {
    private val factories = mutableListOf<GroupLoader>()

    fun getEnabledPromotions(): Array<GroupItem> {
        val result = mutableListOf<GroupItem>()
        getAllPromotions().forEach { item ->
            if (item.isVisible()) {
                item.onSelect()
                result.add(item)
            }
        }
        return result.toTypedArray()
    }

    fun getPromotionsByMask(mask: Int, update: Boolean = true): Array<GroupItem> {
        val result = mutableListOf<GroupItem>()
        getAllPromotions().forEach { item ->
            if (update && item.isVisible() && item.isEnabled()) item.onReset()
            // An item matches only when all bits of its non-zero order lie within mask. Order
            // 0b0110 passes mask 0b0111 but not mask 0b0100, and order 0 never matches.
            if (item.getOrder() != 0 && (item.getOrder() and mask) == item.getOrder()) {
                if (!item.isVisible() && update) item.onSelect()
                result.add(item)
            }
        }
        return result.toTypedArray()
    }

    fun disablePromotion(item: GroupItem?): Boolean {
        if (item != null && item.isVisible()) {
            item.onReset()
            return true
        }
        return false
    }

    fun enablePromotion(item: GroupItem?) = item?.apply { if (!isVisible()) onSelect() }

    fun findPromotion(promotionName: String): GroupItem? {
        // Name format: <course>-<id>[-<flavor>]
        val parts = promotionName.split('-', limit = 3)
        if (parts.size < 2) return null
        val courseType = CourseType.fromId(parts[0])
        val flavorId = parts.getOrNull(2).orEmpty()
        getAllPromotions().forEach { item ->
            if (item.isMatch(courseType, parts[1], flavorId)) {
                // Only the first matching item is selected and returned.
                item.onSelect()
                return item
            }
        }
        return null
    }

    fun getActivePromotions() = getAllPromotions().filter { it.isVisible() }.toList()

    fun getAllPromotions() = factories.map { it.buildItems(context, settings) }
        .flatMap { it.asList() }.toTypedArray()

    fun registerFactory(factory: GroupLoader) {
        // One factory per concrete class; a second instance of the same class is dropped.
        if (factories.find { f -> f::class.java == factory::class.java } == null)
            factories.add(factory)
    }
}
