package com.sysato.comic.person.item

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.sysato.comic.R
import com.sysato.comic.adapters.RecordAdapter

/** A purchase row of the old "Me" page, shown as the records page shows it. */
class OrderViewBinder : ItemViewBinder<OrderItem, OrderViewBinder.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder =
        Holder(inflater.inflate(R.layout.record_item, parent, false))

    override fun onBindViewHolder(holder: Holder, item: OrderItem) {
        RecordAdapter.bindRecord(holder.itemView, item.record)
    }
}
