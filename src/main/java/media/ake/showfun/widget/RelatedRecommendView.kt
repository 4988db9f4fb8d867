/*
 * Displays a recommendation card with an image, a title, some text and up to two action rows,
 * filled from a RelatedRecommend record that Gson can build from JSON. The init block styles the
 * card and inflates layout_related_recommend into it, and then the field initializers look up the
 * child views. bind copies the record's values into those views and wires each visible action row
 * to hand its URL to the caller's callback.
 */
package media.ake.showfun.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmOverloads
import media.ake.showfun.ui.R

class RelatedRecommendView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : CardView(context, attrs, defStyle) {
    init {
        isClickable = true
        radius = resources.getDimension(R.dimen.base_ui_radius_small)
        // Elevation reuses the small radius dimension, so the shadow depth equals the corner
        // radius.
        cardElevation = resources.getDimension(R.dimen.base_ui_radius_small)
        setCardBackgroundColor(Color.TRANSPARENT)
        // This must stay above the view fields below: init blocks and property initializers run in
        // declaration order, and those findViewById calls need the inflated children to exist.
        LayoutInflater.from(context).inflate(R.layout.layout_related_recommend, this)
    }

    private val imageView: SimpleDraweeView = findViewById(R.id.sdv_image)
    private val titleView: TextView = findViewById(R.id.tv_title)
    private val contentView: TextView = findViewById(R.id.tv_content)

    private val action1Layout: ConstraintLayout = findViewById(R.id.cl_action1)
    private val action1Text: TextView = findViewById(R.id.tv_action1)

    private val action2Layout: ConstraintLayout = findViewById(R.id.cl_action2)
    private val action2Text: TextView = findViewById(R.id.tv_action2)

    /**
     * The same view can be bound again with new data, because every call sets each action row's
     * visibility and overwrites its click listener when shown, so rows from earlier data do not
     * linger.
     */
    fun bind(relatedRecommend: RelatedRecommend, actionCallback1: (String) -> Unit, actionCallback2: (String) -> Unit) {
        imageView.setImageURI(relatedRecommend.getImageUrl())
        titleView.text = relatedRecommend.getTitle()
        contentView.text = relatedRecommend.getContent()

        // A row is shown only when both its URL and its label are non-empty; because the getters
        // turn null into an empty string, a non-empty action_url1 with a null action_label1 hides
        // row 1.
        if (relatedRecommend.getActionUrl1().isNotEmpty() && relatedRecommend.getActionLabel1().isNotEmpty()) {
            action1Layout.visibility = View.VISIBLE
            action1Text.text = relatedRecommend.getActionLabel1()
            // The callback receives the action URL, not the label.
            action1Layout.setOnClickListener {
                actionCallback1.invoke(relatedRecommend.getActionUrl1())
            }
        } else {
            action1Layout.visibility = View.GONE
        }

        if (relatedRecommend.getActionUrl2().isNotEmpty() && relatedRecommend.getActionLabel2().isNotEmpty()) {
            action2Layout.visibility = View.VISIBLE
            action2Text.text = relatedRecommend.getActionLabel2()
            action2Layout.setOnClickListener {
                actionCallback2.invoke(relatedRecommend.getActionUrl2())
            }
        } else {
            action2Layout.visibility = View.GONE
        }
    }

    /**
     * Gson fills the private nullable fields by their JSON keys, and callers read them only
     * through the getters, each of which maps null to an empty string so the view never receives
     * null.
     */
    data class RelatedRecommend(
        @SerializedName("image_url")
        private val _image_url: String?,
        @SerializedName("title")
        private val _title: String?,
        @SerializedName("content")
        private val _content: String?,
        @SerializedName("action_url1")
        private val _action_url1: String?,
        @SerializedName("action_label1")
        private val _action_label1: String?,
        @SerializedName("track_data1")
        private val _track_data1: String?,
        @SerializedName("action_url2")
        private val _action_url2: String?,
        @SerializedName("action_label2")
        private val _action_label2: String?,
        @SerializedName("track_data2")
        private val _track_data2: String?
    ) {
        fun getImageUrl(): String {
            return _image_url ?: ""
        }

        fun getTitle(): String {
            return _title ?: ""
        }

        fun getContent(): String {
            return _content ?: ""
        }

        fun getActionUrl1(): String {
            return _action_url1 ?: ""
        }

        fun getActionLabel1(): String {
            return _action_label1 ?: ""
        }

        fun getTrackData1(): String {
            return _track_data1 ?: ""
        }

        fun getTrackData2(): String {
            return _track_data2 ?: ""
        }

        fun getActionUrl2(): String {
            return _action_url2 ?: ""
        }

        fun getActionLabel2(): String {
            return _action_label2 ?: ""
        }
    }
}
