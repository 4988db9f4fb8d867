package app.view.pooling

import android.view.View
import android.view.ViewGroup
import androidx.core.view.j0_2
import androidx.core.view.k0_2
import androidx.customview.poolingcontainer.R

/**
 * Tag key under which each view keeps its own PoolingContainerHolder.
 */
private val holderTagKey = R.id.b

internal fun View.releaseViews() {
  for (v in k0_2.a(this)) {
    // Reading holder creates and stores one if the view has none yet, then releases it.
    v.holder.release()
  }
}

internal fun ViewGroup.releaseChildren() {
  for (v in j0_2.a(this)) {
    v.holder.release()
  }
}

// Returns the holder stored in the view's tag, creating and storing one if absent.
private val View.holder: PoolingContainerHolder
  get() = (getTag(holderTagKey) as PoolingContainerHolder?) ?: run {
    // The new holder is stored on the view, so later reads on the same view return this same
    // instance.
    PoolingContainerHolder().also {
      setTag(holderTagKey, it)
    }
  }

private val ignoredTagKey = R.id.a

/**
 * Stores the ignored flag in the view's tag.
 */
internal fun View.setIgnored(ignored: Boolean) {
  setTag(ignoredTagKey, ignored)
}
