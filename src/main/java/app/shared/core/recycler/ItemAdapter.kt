/*
 * Dispatches a RecyclerView's mixed items to binders registered per class: an item's view type is
 * the index of the first registered class it is an instance of, and that index picks the binder
 * that creates and binds its holder.
 */
package app.shared.core.recycler

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewDelegate
import kotlin.reflect.KClass

/**
 * A list of items of several kinds, each shown by the binder registered for its class.
 */
class ItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items: MutableList<Any> = ArrayList()
    /**
     * Parallel to binders: index i pairs a class with its binder.
     */
    private val classes = ArrayList<Class<*>>()
    private val binders = ArrayList<ItemViewDelegate<Any, RecyclerView.ViewHolder>>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> register(clazz: KClass<T>, binder: ItemViewDelegate<T, *>) {
        classes.add(clazz.java)
        binders.add(binder as ItemViewDelegate<Any, RecyclerView.ViewHolder>)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // The first match wins, so a subclass registered after its superclass is shown by the
        // superclass's binder.
        val type = classes.indexOfFirst { it.isInstance(item) }
        check(type >= 0) { "no binder for ${item.javaClass.name}" }
        return type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        binders[viewType].onCreateViewHolder(parent.context, parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        binders[holder.itemViewType].onBindViewHolder(holder, items[position])
    }
}
