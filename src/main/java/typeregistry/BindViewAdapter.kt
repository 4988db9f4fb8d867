package typeregistry

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder

/**
 * A row binder of a type-registered list (MultiType): it creates its holder and binds an item,
 * and a bind with payloads binds the whole item again unless the subclass handles the payload.
 */
abstract class BindViewAdapter<VH : RecyclerView.ViewHolder, T> : ItemViewBinder<T, VH>() {
    abstract fun onCreatePlainViewHolder(inflater: LayoutInflater, parent: ViewGroup): VH

    abstract fun onBindItem(holder: VH, item: T)

    open fun onBindPayloadsItem(holder: VH, item: T, payloads: List<Any>) {
        onBindItem(holder, item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): VH =
        onCreatePlainViewHolder(inflater, parent)

    override fun onBindViewHolder(holder: VH, item: T) = onBindItem(holder, item)

    override fun onBindViewHolder(holder: VH, item: T, payloads: List<Any>) =
        onBindPayloadsItem(holder, item, payloads)
}
