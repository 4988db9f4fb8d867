/*
 * Binds comment entries to list rows in a MultiType-based RecyclerView. onCreateViewHolder
 * inflates a row and CommentViewHolder looks up its child views once, and onBindViewHolder hands
 * each CommentItem to bind, which fills the views and sets their visibility. Click handling comes
 * in as five lambdas. Before wiring a clickable view, bind stores the CommentItem in that view's
 * tag, so each lambda gets only the clicked View and reads the item back from its tag. Rows are
 * recycled, so bind sets visibility in both branches of each optional view to keep state from
 * leaking between items.
 */
package comment.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.comic.util2.DraweeStyleUtils
import app.comic.util2.NumberFormatter
import app.comic.util2.TimeFormatUtils
import app.user.UserPrefs
import app.util2.ColorResolver
import app.util2.ResourceStrings
import com.blankj.utilcode.util.SpanUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.base.ui.R as BaseUiR
import com.sysato.comic.comment.R
import com.sysato.comic.comment.model.CommentItem
import com.bravovio.comic.base.res.R as BaseResR
import com.drakeet.multitype.ItemViewBinder

/**
 * Each constructor lambda is invoked with the clicked View, not the item, so callers must read the
 * CommentItem from View.tag.
 */
class CommentAdapter(
    private val itemClickListener: (View) -> Unit,
    private val coverClickListener: (View) -> Unit,
    private val likeClickListener: (View) -> Unit,
    private val menuClickListener: (View) -> Unit,
    private val reportClickListener: (View) -> Unit
) : ItemViewBinder<CommentItem, CommentAdapter.CommentViewHolder>() {

    /**
     * All binding work happens in the holder. There is no partial-payload path, so every rebind
     * redraws the whole row.
     */
    override fun onBindViewHolder(holder: CommentViewHolder, item: CommentItem) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): CommentViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // lets the row's layout params be resolved against it.
        val itemView = inflater.inflate(BaseUiR.layout.commentItem, parent, false)
        return CommentViewHolder(itemView)
    }

    /**
     * Declared inner so bind can reach the adapter's listener lambdas. The views are looked up
     * once per holder, not on every bind.
     */
    inner class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val coverFrame: SimpleDraweeView = itemView.findViewById(R.id.avatarBackground)
        private val avatar: SimpleDraweeView = itemView.findViewById(BaseUiR.id.avatar)
        private val role: ImageView = itemView.findViewById(R.id.role)
        private val nickname: TextView = itemView.findViewById(BaseUiR.id.nickname)
        private val level: TextView = itemView.findViewById(BaseUiR.id.level)
        private val medalIcon1: SimpleDraweeView = itemView.findViewById(R.id.medalIcon1)
        private val medalIcon2: SimpleDraweeView = itemView.findViewById(R.id.medalIcon2)
        private val medalIcon3: SimpleDraweeView = itemView.findViewById(R.id.medalIcon3)
        private val menu: ImageView = itemView.findViewById(BaseUiR.id.menu)
        private val time: TextView = itemView.findViewById(BaseUiR.id.time)
        private val content: TextView = itemView.findViewById(BaseUiR.id.content)
        private val like: TextView = itemView.findViewById(BaseUiR.id.like)
        private val commentCount: TextView = itemView.findViewById(BaseUiR.id.commentCount)
        private val episodeLabel: SimpleDraweeView = itemView.findViewById(BaseUiR.id.episodeLabel)
        private val episodeName: TextView = itemView.findViewById(BaseUiR.id.episodeName)
        private val reply: FrameLayout = itemView.findViewById(BaseUiR.id.reply)
        private val replyNickname: TextView = itemView.findViewById(BaseUiR.id.replyNickname)
        private val replyTime: TextView = itemView.findViewById(BaseUiR.id.replyTime)
        private val replyContent: TextView = itemView.findViewById(BaseUiR.id.replyContent)
        private val replyCount: TextView = itemView.findViewById(BaseUiR.id.replyCount)
        private val replyMenu: ImageView = itemView.findViewById(BaseUiR.id.replyMenu)

        init {
            // The rounded style is applied once in init because it stays on the view across
            // rebinds.
            DraweeStyleUtils.applyRoundedImageStyle(avatar)
        }

        fun bind(item: CommentItem) {
            // Item 点击
            itemView.tag = item
            // A new listener is set on every bind. The lambda only forwards the view, whose tag
            // was set to the current item just above.
            itemView.setOnClickListener { v ->
                itemClickListener(v)
            }

            // 头像挂件
            if (!item.coverFrameUrl.isNullOrEmpty()) {
                coverFrame.visibility = View.VISIBLE
                coverFrame.setImageURI(item.coverFrameUrl)
            } else {
                // INVISIBLE rather than GONE keeps the frame's layout space reserved when there is
                // no frame URL.
                coverFrame.visibility = View.INVISIBLE
            }

            // 头像
            if (!item.imageUrl.isNullOrEmpty()) {
                avatar.setImageURI(item.imageUrl)
            } else {
                // A null or empty imageUrl falls back to the default avatar, which also replaces
                // any image left over from a recycled row.
                avatar.setActualImageResource(BaseUiR.drawable.defaultAvatar)
            }
            avatar.tag = item
            avatar.setOnClickListener { v ->
                coverClickListener(v)
            }

            // 用户名
            nickname.text = item.nickname

            // 评论内容
            content.text = item.content
            // Only type 1 gets the highlight color. Every other value, including null, uses the
            // normal content color.
            if (item.type == 1) {
                content.setTextColor(ColorResolver.getColor(BaseResR.color.highlightTextColor))
            } else {
                content.setTextColor(ColorResolver.getColor(BaseUiR.color.contentColor))
            }

            // 等级
            level.text = ResourceStrings.getString(BaseResR.string.levelFormat, item.level)
            // A null level is passed as-is to the format string and gets the normal color. For
            // example, level 5 or higher uses levelHighColor, while level 4 uses levelColor.
            if (item.level != null && item.level!! >= 5) {
                level.setTextColor(ColorResolver.getColor(BaseUiR.color.levelHighColor))
            } else {
                level.setTextColor(ColorResolver.getColor(BaseUiR.color.levelColor))
            }

            // 角色
            when (item.role) {
                1 -> {
                    role.visibility = View.VISIBLE
                    role.setImageResource(BaseUiR.drawable.roleAuthor)
                }
                2 -> {
                    role.visibility = View.VISIBLE
                    role.setImageResource(BaseUiR.drawable.roleEditor)
                }
                3 -> {
                    role.visibility = View.VISIBLE
                    role.setImageResource(BaseUiR.drawable.roleModerator)
                }
                else -> {
                    role.visibility = View.GONE
                }
            }

            // 勋章
            val medals = item.medals
            // At most three medals are shown, in list order. For example, a list of five shows
            // medals[0], [1] and [2] and ignores the rest.
            if (medals.isNullOrEmpty()) {
                medalIcon1.visibility = View.GONE
                medalIcon2.visibility = View.GONE
                medalIcon3.visibility = View.GONE
            } else {
                if (medals.size == 1) {
                    medalIcon1.visibility = View.VISIBLE
                    medalIcon2.visibility = View.GONE
                    medalIcon3.visibility = View.GONE
                    medalIcon1.setImageURI(medals[0])
                } else if (medals.size == 2) {
                    medalIcon1.visibility = View.VISIBLE
                    medalIcon2.visibility = View.VISIBLE
                    medalIcon3.visibility = View.GONE
                    medalIcon1.setImageURI(medals[0])
                    medalIcon2.setImageURI(medals[1])
                } else {
                    medalIcon1.visibility = View.VISIBLE
                    medalIcon2.visibility = View.VISIBLE
                    medalIcon3.visibility = View.VISIBLE
                    medalIcon1.setImageURI(medals[0])
                    medalIcon2.setImageURI(medals[1])
                    medalIcon3.setImageURI(medals[2])
                }
            }

            // 自己的评论显示菜单
            if (UserPrefs.getUserId(itemView.context) == item.userId) {
                menu.visibility = View.VISIBLE
                menu.tag = item
                menu.setOnClickListener { v ->
                    menuClickListener(v)
                }
            } else {
                menu.visibility = View.GONE
            }

            // 章节标签
            if (!item.labelImage.isNullOrEmpty()) {
                episodeLabel.visibility = View.VISIBLE
                episodeLabel.setImageURI(item.labelImage)
            } else {
                episodeLabel.visibility = View.GONE
            }

            // 章节名
            if (!item.episodeName.isNullOrEmpty()) {
                episodeName.visibility = View.VISIBLE
                episodeName.text = ResourceStrings.getString(BaseResR.string.episodeNameFormat, item.episodeName)
            } else {
                episodeName.visibility = View.GONE
            }

            // 点赞
            like.text = NumberFormatter.formatCount(itemView.context, item.likeCount)
            // The liked state needs both isLiked() and a positive count. A liked item with
            // likeCount 0 is drawn as not liked. isSelected drives the view's selected state.
            if (item.isLiked() && item.likeCount > 0) {
                like.isSelected = true
                like.setTextColor(ColorResolver.getColor(BaseUiR.color.likedColor))
            } else {
                like.isSelected = false
                like.setTextColor(ColorResolver.getColor(BaseResR.color.likeNormalColor))
            }
            like.tag = item
            like.setOnClickListener { v ->
                likeClickListener(v)
            }

            // 发表时间
            time.text = TimeFormatUtils.formatRelativeTime(itemView.context, item.createdAt)

            // 楼中楼评论总数
            commentCount.text = NumberFormatter.formatCount(itemView.context, item.commentCount)
            // Tapping the reply count goes to the same itemClickListener as tapping the whole row.
            commentCount.tag = item
            commentCount.setOnClickListener { v ->
                itemClickListener(v)
            }

            // 举报
            replyMenu.tag = item
            // The report menu is wired on every bind, whether or not the reply block below is
            // shown.
            replyMenu.setOnClickListener { v ->
                reportClickListener(v)
            }

            // 二级评论
            val replyData = item.replyData
            // Only the first entry of replyData is shown. An empty or null collection hides the
            // whole reply block.
            if (replyData.isNullOrEmpty()) {
                reply.visibility = View.GONE
            } else {
                reply.visibility = View.VISIBLE
                // This local reply shadows the reply FrameLayout field, so below this line reply
                // means the reply data, not the view.
                val reply = replyData.elementAt(0)
                replyNickname.text = reply.nickname
                replyTime.text = TimeFormatUtils.formatRelativeTime(itemView.context, reply.createdAt)
                // 回复内容
                if (reply.content.isNullOrEmpty()) {
                    replyContent.visibility = View.GONE
                } else {
                    replyContent.visibility = View.VISIBLE
                    // When a replied-to nickname exists, the text is built as the replyTo string,
                    // then the nickname in bold, then the colon string, then the content. create()
                    // puts the result into replyContent.
                    if (!reply.beReplyNickname.isNullOrEmpty()) {
                        SpanUtils.with(replyContent)
                            .append(ResourceStrings.getString(BaseUiR.string.replyTo))
                            .append(reply.beReplyNickname!!).setBold()
                            .append(ResourceStrings.getString(BaseUiR.string.colon))
                            .append(reply.content!!)
                            .create()
                    } else {
                        replyContent.text = reply.content
                    }
                }
                // 楼中楼条数
                if (item.commentCount > 1) {
                    replyCount.visibility = View.VISIBLE
                    replyCount.text = ResourceStrings.getString(BaseUiR.string.commentCountFormat, item.commentCount)
                } else {
                    replyCount.visibility = View.GONE
                }
            }
        }
    }
}
