package media.ake.showfun.main.collect.model

/**
 * A row of the collect tab: the collected video, and in edit mode its check box and whether it is
 * checked.
 */
class NewCollectItem(var isEditVisible: Boolean = false, var editSelected: Boolean = false, val data: CollectItem) {
    val collectItem: CollectItem
        get() = data

    var isEditing: Boolean
        get() = isEditVisible
        set(value) {
            isEditVisible = value
        }

    var isChecked: Boolean
        get() = editSelected
        set(value) {
            editSelected = value
        }
}
