package databinding

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerControlView

/**
 * The views of the portrait player overlay (layout_player_overlay_portrait), found by the overlay
 * itself.
 */
class PlayerOverlayBinding(
    val comment: AppCompatImageView,
    val commentNum: AppCompatTextView,
    val commentShadow: AppCompatImageView,
    val danmuContainer: ConstraintLayout,
    val danmuSwitcher: AppCompatImageView,
    val danmuSwitcherContainer: FrameLayout,
    val descTop: View,
    val episodeTitle: AppCompatTextView,
    val fakeSeekBar: DefaultTimeBar,
    val favorite: AppCompatImageView,
    val favoriteShadow: AppCompatImageView,
    val globalVolume: AppCompatImageView,
    val like: AppCompatImageView,
    val likeNum: AppCompatTextView,
    val likeShadow: AppCompatImageView,
    val overlay: FrameLayout,
    val overlayContainer: ConstraintLayout,
    val playBtn: AppCompatImageView,
    val playlist: AppCompatImageView,
    val realSeekbar: PlayerControlView,
    val related: SimpleDraweeView,
    val reward: AppCompatImageView,
    val seekBarContainer: FrameLayout,
    val seekDuration: AppCompatTextView,
    val seekPos: AppCompatTextView,
    val seekSeparate: AppCompatTextView,
    val share: AppCompatImageView,
    val shareShadow: AppCompatImageView,
    val title: AppCompatTextView
)
