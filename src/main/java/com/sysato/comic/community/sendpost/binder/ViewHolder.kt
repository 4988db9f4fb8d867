/*
 * Holds one label row and passes the LabelItem stored in a clicked view's tag to the listener
 * given at construction.
 */
package com.sysato.comic.community.sendpost.binder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import label.LabelItem
import com.sysato.comic.community.R

class ViewHolder(private val view: View,val listener: (LabelItem)->Unit) :RecyclerView.ViewHolder(view), View.OnClickListener {

    private val mLabelText: TextView by lazy {
        view.findViewById<TextView>(R.id.cartoon_label_text)
    }

    override fun onClick(v: View?) {
        v?.let {
            // Views with no tag, or a tag of another type, are ignored.
            it.tag?.let { tag->
                if (tag is LabelItem)listener(tag)
            }
        }
    }
}
