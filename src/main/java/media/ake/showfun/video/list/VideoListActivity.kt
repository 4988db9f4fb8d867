/*
 * Hosts a video list opened through any of three routed links and picks one of two paths. A link
 * with a provider hash key goes straight to VideoListFragment with the raw link. Any other link is
 * parsed by VideoUriParser and handed to the view model. The fragment is added only once a
 * LiveData reports success, with a fetch URL built from the link and the returned data.
 * CommonLayout shows Loading, Empty or Error along the way, and its retry runs loadVideoList
 * again.
 */
package media.ake.showfun.video.list

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.fragment.app.commit
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import media.ake.showfun.analytics.Analytics
import app.common.core.fetch.VideoFetchFactory
import media.ake.showfun.state.PageState
import app.common.core.video.fetch.param.EpisodeParams
import app.common.core.video.fetch.param.VideoListParams
import app.common.core.video.uri.VideoUriParser
import lib.report.source.ReportSource
import com.bravovio.router.annotation.Router
import com.bravovio.router.annotation.Routers
import media.ake.showfun.base.ImmersiveBaseActivity
import media.ake.showfun.video.R
import media.ake.showfun.widget.CommonLayout

@Routers(
    routers = [
        Router(path = "/video/video_list", scheme = "showfun", host = "app"),
        Router(path = "/web/share/video", host = "www.videoshare.example", scheme = "http"),
        Router(path = "/web/share/video", host = "www.videoshare.example", scheme = "https")
    ],
    desc = "视频列表页面 example:" +
            "showfun://app/video/video_list?videos=1,2,3,4" +
            "http|https://www.videoshare.example/web/share/video?video=1&episode=0",
    interceptors = []
)
class VideoListActivity : ImmersiveBaseActivity(), ReportSource {

    /**
     * Source types returned by resolveSourceType and matched in loadVideoList.
     */
    companion object {
        const val LIST_SOURCE_SHARE = 0
        const val LIST_SOURCE_PAGE = 1
    }

    /**
     * Fetched lazily from an activity-scoped ViewModelProvider, so the same view model instance is
     * returned after a configuration change.
     */
    private val viewModel: VideoListViewModel by lazy {
        ViewModelProvider(this).get(VideoListViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_activity_video_list)

        setSupportActionBar(findViewById(R.id.tool_bar))
        // The back arrow is tinted white with SRC_ATOP before it becomes the up indicator;
        // pressing it finishes the activity in onOptionsItemSelected.
        val navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_toolbar_back)
        navigationIcon?.let {
            it.setColorFilter(
                ContextCompat.getColor(this, android.R.color.white),
                PorterDuff.Mode.SRC_ATOP
            )
        }
        supportActionBar?.apply {
            setHomeAsUpIndicator(navigationIcon)
            setDisplayHomeAsUpEnabled(true)
            title = ""
        }

        // Retry reruns the whole resolve-and-load flow, not just the last request.
        findViewById<CommonLayout>(R.id.common_layout).setRetryCallback {
            loadVideoList()
        }
        loadVideoList()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun getSpmId(): String {
        return Analytics.formatSpmId("video_list.0.0")
    }

    private fun showVideoListFragment(uri: String) {
        // Adds the fragment only when the container is empty, so later success emissions, retries
        // or a fragment restored by the FragmentManager do not stack a second one.
        if (supportFragmentManager.findFragmentById(R.id.container) == null) {
            val fragmentFactory = VideoListFragment.Companion
            val fragment = fragmentFactory.newInstance(
                uri,
                intent?.let {
                    if (it.extras != null) {
                        Bundle().apply {
                            putAll(it.extras)
                        }
                    } else {
                        Bundle()
                    }
                } ?: Bundle()
            )
            supportFragmentManager.commit {
                add(R.id.container, fragment)
            }
        }
    }

    private fun loadVideoList() {
        when (resolveSourceType()) {
            LIST_SOURCE_SHARE -> {
                // The share path fetches nothing here: the layout goes to Empty and the fragment
                // gets the link itself. That link is non-null because resolveSourceType found a
                // non-empty query parameter on it.
                findViewById<CommonLayout>(R.id.common_layout).setCommonType(PageState.Empty)
                showVideoListFragment(intent?.data.toString())
            }
            LIST_SOURCE_PAGE -> {
                // status, videoListLiveData and episodeLiveData share the same codes: 0 switches
                // the layout to Empty and 1 to Error. Any other value, or a null pair, leaves the
                // layout unchanged.
                viewModel.status.observe(this@VideoListActivity, Observer {
                    when (it) {
                        0 -> {
                            findViewById<CommonLayout>(R.id.common_layout).setCommonType(
                                PageState.Empty
                            )
                        }
                        1 -> {
                            findViewById<CommonLayout>(R.id.common_layout).setCommonType(
                                PageState.Error
                            )
                        }
                    }
                })
                viewModel.videoListLiveData.observe(this@VideoListActivity, Observer { pair ->
                    when (pair?.first) {
                        0 -> {
                            findViewById<CommonLayout>(R.id.common_layout).setCommonType(
                                PageState.Empty
                            )
                            // On success the fragment URL is the original link extended by
                            // VideoFetchFactory with VideoListParams wrapping the pair's second
                            // element.
                            showVideoListFragment(
                                VideoFetchFactory.buildUrl(
                                    intent?.data.toString(),
                                    VideoListParams(pair.second)
                                )
                            )
                        }
                        1 -> {
                            findViewById<CommonLayout>(R.id.common_layout).setCommonType(
                                PageState.Error
                            )
                        }
                    }
                })
                viewModel.episodeLiveData.observe(this@VideoListActivity, Observer { pair ->
                    when (pair?.first) {
                        0 -> {
                            findViewById<CommonLayout>(R.id.common_layout).setCommonType(
                                PageState.Empty
                            )
                            // Same as the list case, but the URL carries EpisodeParams built from
                            // the pair's second element.
                            showVideoListFragment(
                                VideoFetchFactory.buildUrl(
                                    intent?.data.toString(),
                                    EpisodeParams(pair.second)
                                )
                            )
                        }
                        1 -> {
                            findViewById<CommonLayout>(R.id.common_layout).setCommonType(
                                PageState.Error
                            )
                        }
                    }
                })
                // The observers are set up first, and a request is sent only when the parser
                // returns at least one entry; otherwise nothing is requested and the layout keeps
                // its current state.
                val decode = VideoUriParser.parse(intent?.data)
                if (decode.size > 0) {
                    findViewById<CommonLayout>(R.id.common_layout).setCommonType(PageState.Loading)
                    viewModel.getVideoList(decode)
                }
            }
            else -> {
                finish()
            }
        }
    }

    // A link carrying a provider hash key is shown directly; otherwise the list is loaded first
    private fun resolveSourceType(): Int {
        return if (!intent?.data?.getQueryParameter("provider_hash_key").isNullOrEmpty()) {
            LIST_SOURCE_SHARE
        } else {
            LIST_SOURCE_PAGE
        }
    }

}
