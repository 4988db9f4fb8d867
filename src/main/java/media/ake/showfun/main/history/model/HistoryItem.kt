package media.ake.showfun.main.history.model

import app.shared.core.db.entity.HistoryRecord

/**
 * A row of the history list: its record, and whether the list is being edited and the row picked.
 */
class HistoryItem(private var editing: Boolean, private var selected: Boolean, private val record: HistoryRecord) {
    fun isEditing() = editing

    fun setEditing(editing: Boolean) {
        this.editing = editing
    }

    fun isSelected() = selected

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    fun record() = record
}
