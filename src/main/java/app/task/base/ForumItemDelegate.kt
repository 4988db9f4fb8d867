/*
 * Shows one forum-post row in a detail list. Binding fills in a cover frame, an avatar, text
 * fields and up to three thumbnails from the task's DetailForumResult. It then stores the
 * EpisodeListTask as the tag of both the row container and the "more" view, with the holder as
 * their shared click listener. onClick chooses a branch by view id. Each branch reports an spm
 * click and a watch event, then routes to a URL: the post's url for the row, or more_url for the
 * "more" view.
 */
package app.task.base

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.evaluation.ComicRouter
import app.comic.util2.SpmReporter
import app.comic.util2.TimeFormatUtils
import app.task.EpisodeListTask
import com.sysato.comic.models.ApiDetailForumResult
import app.track2.WatchTrackApi
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.apps.detail.view.SquareImageView
import com.sysato.comic.detail.R
import de.hdodenhof.circleimageview.CircleImageView
import image.loader.ImageTaskManager
import com.drakeet.multitype.ItemViewBinder

class ForumItemDelegate : ItemViewBinder<EpisodeListTask, ForumItemDelegate.ForumItemViewHolder>() {
    public override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ForumItemViewHolder {
        return ForumItemViewHolder(inflater.inflate(R.layout.detail_info_forum, parent, false))
    }

    public override fun onBindViewHolder(holder: ForumItemViewHolder, item: EpisodeListTask) {
        holder.bindData(item)
    }

    class ForumItemViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val itemContainer: ConstraintLayout
        private val coverImage: SimpleDraweeView
        private val avatarImage: CircleImageView
        private val titleView: TextView
        private val dateView: TextView
        private val authorView: TextView
        private val summaryView: TextView
        private val firstImage: SquareImageView
        private val secondImage: SquareImageView
        private val thirdImage: SquareImageView
        private val moreView: TextView

        init {
            itemContainer = itemView.findViewById(R.id.w)
            coverImage = itemView.findViewById(R.id.j0)
            avatarImage = itemView.findViewById(R.id.s)
            titleView = itemView.findViewById(R.id.y)
            dateView = itemView.findViewById(R.id.A)
            authorView = itemView.findViewById(R.id.B)
            summaryView = itemView.findViewById(R.id.z)
            firstImage = itemView.findViewById(R.id.t)
            secondImage = itemView.findViewById(R.id.u)
            thirdImage = itemView.findViewById(R.id.v)
            moreView = itemView.findViewById(R.id.x)
        }

        /**
         * A holder is reused across posts, so every optional view has its visibility set in both
         * branches; skipping one would leave a previous post's image visible.
         */
        fun bindData(task: EpisodeListTask) {
            val item: ApiDetailForumResult.DetailForumResult = task.episode

            // 显示封面图
            if (!TextUtils.isEmpty(item.coverFrameUrl)) {
                coverImage.visibility = View.VISIBLE
                coverImage.setImageURI(item.coverFrameUrl)
            } else {
                // INVISIBLE instead of GONE keeps the cover's space in the layout when there is no
                // cover URL, including when it is null or empty.
                coverImage.visibility = View.INVISIBLE
            }

            // The avatar is always loaded. The default head drawable is passed as the third
            // argument, while the thumbnails below pass -1 there.
            ImageTaskManager.loadBitmapInto(item.user_image_url, avatarImage, R.drawable.base_ui_person_head_image_none)

            // 显示昵称
            titleView.text = item.nickname

            // 显示发贴日期
            dateView.text = TimeFormatUtils.formatRelativeTime(itemView.context, item.created_at)

            // 显示标题
            authorView.text = item.title

            // 显示描述
            summaryView.text = item.intro

            // 显示不同数量的图片
            if (item.images == null || item.images.isEmpty()) {
                // 隐藏所有图片组件
                firstImage.visibility = View.GONE
                secondImage.visibility = View.GONE
                thirdImage.visibility = View.GONE
            } else {
                // The size is at least 1 here, because null and empty lists were handled above.
                // For example, 5 images fall into else and only images[0..2] are shown, while 2
                // images show the first two and hide the third.
                when (item.images.size) {
                    1 -> {
                        firstImage.visibility = View.VISIBLE
                        ImageTaskManager.loadBitmapInto(item.images[0], firstImage, -1)
                        secondImage.visibility = View.GONE
                        thirdImage.visibility = View.GONE
                    }

                    2 -> {
                        firstImage.visibility = View.VISIBLE
                        ImageTaskManager.loadBitmapInto(item.images[0], firstImage, -1)
                        secondImage.visibility = View.VISIBLE
                        ImageTaskManager.loadBitmapInto(item.images[1], secondImage, -1)

                        thirdImage.visibility = View.GONE
                    }

                    else -> {
                        firstImage.visibility = View.VISIBLE
                        ImageTaskManager.loadBitmapInto(item.images[0], firstImage, -1)
                        secondImage.visibility = View.VISIBLE
                        ImageTaskManager.loadBitmapInto(item.images[1], secondImage, -1)
                        thirdImage.visibility = View.VISIBLE
                        ImageTaskManager.loadBitmapInto(item.images[2], thirdImage, -1)
                    }
                }
            }

            // The "more" view and the container both get the task as their tag. This lets the
            // single onClick serve both views, which it tells apart by id.
            moreView.tag = task
            moreView.setOnClickListener(this)

            itemContainer.tag = task
            itemContainer.setOnClickListener(this)
        }

        public override fun onClick(view: View?) {
            view ?: return

            // Only the container (R.id.w) and the "more" view (R.id.x) are given this listener in
            // bindData, so any other id reaching here throws.
            when (view.id) {
                R.id.w -> {
                    val task = view.tag as EpisodeListTask

                    // 上报打点
                    SpmReporter.reportClick("detail.post.item")
                    // The watch event for a row click carries the model id and the post url. The
                    // "more" branch sends more_url and a different final numeric argument.
                    WatchTrackApi.reportWatchData(
                        itemView.context, 15, task.model.id, task.episode.url, 4, null
                    )

                    // 跳转
                    ComicRouter.openUrl(
                        itemView.context, task.episode.url, SpmReporter.buildMainSpm("detail.post.item")
                    )
                }

                // The "more" branch repeats the same steps as the row branch, in the same order:
                // report the spm click, send the watch event, then open the URL. Only the spm key,
                // the URL field and the numeric argument differ.
                R.id.x -> {
                    val task = view.tag as EpisodeListTask

                    // 上报打点
                    SpmReporter.reportClick("detail.post.more")
                    // The context comes from itemView rather than the clicked view. Both views
                    // live in the same row, so they share the same context.
                    WatchTrackApi.reportWatchData(
                        itemView.context, 15, task.model.id, task.episode.more_url, 15, null
                    )

                    // 跳转
                    ComicRouter.openUrl(
                        itemView.context, task.episode.more_url, SpmReporter.buildMainSpm("detail.post.more")
                    )
                }

                else -> throw IllegalStateException("Must handle click event.")
            }
        }
    }
}
