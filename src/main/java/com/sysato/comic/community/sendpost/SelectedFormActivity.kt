/*
 * Lets the user pick forms from a server-fetched tag list and returns the picked ids to the
 * caller. onCreate sets up the view, reads the incoming id string, attaches listeners and requests
 * tags. The tags arrive in getTag, or a failure arrives in onRequestError, both on the main
 * thread. The selection lives in selectedFormIds: the launch extra seeds it, the tag listener
 * rewrites it, and closeWithAnimation hands it back as the result.
 */
package com.sysato.comic.community.sendpost

import api.ImageUploadApi
import org.greenrobot.eventbus.Subscribe
import app.activity.BaseToolbarActivity
import app.comic.util2.SpmReporter
import app.databinding.TagSelectionBinding
import app.model.CacheResponse
import app.model.CacheResponse.CacheItem
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.sysato.comic.community.R
import com.bravovio.web.ServiceError
import com.zhy.view.flowlayout.TagAdapter
import com.sysato.comic.page.lifecycle.PageObserver as PageStatObserver
import extras.PageSource
import com.zhy.view.flowlayout.FlowLayout as FlowLayoutParent
import org.greenrobot.eventbus.ThreadMode
import prefs.IdListUtils

class SelectedFormActivity : BaseToolbarActivity(), PageSource {
    private lateinit var binding: TagSelectionBinding
    /**
     * Stays null until getTag stores the fetched items; the select listener maps positions through
     * this list.
     */
    private var tags: List<CacheItem>? = null
    /**
     * Holds the joined id string. It starts as the launch extra and is replaced on every selection
     * change.
     */
    private var selectedFormIds: String? = null
    private lateinit var mFormAdapter: FormAdapter

    private fun initUI() {
        setTitle(getString(R.string.selected_form_title))
        // The binding must exist before initListeners and the event handlers touch it, so initUI
        // runs first in onCreate.
        binding = TagSelectionBinding.inflate(
            layoutInflater
        ).also {
            setContentView(it.rootView)
        }
        setPushEnabled(false)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        initHelper()
        showHomeButton()
    }

    private fun requestTags() {
        ImageUploadApi.fetchTags(this)
    }

    private fun initIntent() {
        selectedFormIds = intent.getStringExtra("selected_form_ids")
    }

    private fun initListeners() {
        // Rebuilds the full id string from the current set of positions, not from the change
        // alone. While tags is null, nothing is added.
        binding.tagLayout.setOnSelectListener { selectPosSet ->
            val selectedFormIdList = arrayListOf<String>()
            for (selectedIndex in selectPosSet) {
                val selectedForm: CacheItem? = tags?.get(selectedIndex)
                if (selectedForm != null) {
                    selectedFormIdList.add(selectedForm.itemId.toString())
                }
            }
            selectedFormIds = IdListUtils.join(selectedFormIdList)
        }
        // Tapping the title closes the screen, which also returns the current selection.
        binding.titleText.setOnClickListener { v -> closeWithAnimation() }
        // The header acts as a retry. onRequestError shows it, and tapping it hides it, shows the
        // footer and fetches again.
        binding.headerLayout.setOnClickListener { v ->
            binding.headerLayout.visibility = View.GONE
            binding.footerLayout.visibility = View.VISIBLE
            requestTags()
        }

    }

    override fun closeWithAnimation() {
        // The result is written onto the launch intent and always returned with RESULT_OK. It may
        // be the unchanged or null value if the user picked nothing.
        intent.putExtra("cartoon_selected_forms", selectedFormIds)
        setResult(RESULT_OK, intent)
        super.closeWithAnimation()
    }

    override fun getSpmId(): String {
        return SpmReporter.buildMainSpm("selected_form.0.0")
    }
    //获取标签成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getTag(tags: CacheResponse) {
        // A success hides both the retry header and the footer.
        binding.headerLayout.visibility = View.GONE
        binding.footerLayout.visibility = View.GONE
        this.tags = tags.items
        if (this.tags != null) {
            mFormAdapter = FormAdapter(this.tags!!)
            binding.tagLayout.adapter = mFormAdapter
            // Converts the stored ids back into positions. For example, with ids "3" and "7" and
            // items whose itemIds are 7, 3 and 9, the set becomes {1, 0}.
            val idSet = HashSet<Int>()
            val idList = IdListUtils.split(selectedFormIds)
            val max = tags.items!!.size
            for (itemIndex in 0 until max) {
                val form = tags.items!![itemIndex]
                idList?.forEach {
                    if (form.itemId.toString() == it) {
                        idSet.add(tags.items!!.indexOf(form))
                        // This ends only the current lambda call, so the remaining ids are still
                        // compared.
                        return@forEach
                    }
                }

            }
            // Preselection is applied only when at least one id matched.
            if (idSet.size > 0) {
                mFormAdapter.setSelectedList(idSet)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRequestError(error: ServiceError) {
        // A failure reveals the header so the user can tap it to retry.
        binding.headerLayout.visibility = View.VISIBLE
        binding.footerLayout.visibility = View.GONE

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initUI()
        initIntent()
        initListeners()
        requestTags()
        val pageStatObserver = PageStatObserver(this, "56")
        lifecycle.addObserver(pageStatObserver)

    }

    override fun onDestroy() {
        releaseHelper()
        super.onDestroy()
    }

    /**
     * An inner class, so each tag view is inflated fresh from item_form_tag. The name is set only
     * if the root of that layout is a TextView.
     */
    inner class FormAdapter(dataList: List<CacheItem>) : TagAdapter<CacheItem>(dataList) {


        override fun getView(parent: FlowLayoutParent, position: Int, o: CacheItem): View {
            return createItemView(parent, position, o)
        }

        fun createItemView(
            parent: FlowLayoutParent,
            position: Int,
            data: CacheItem
        ): View {
            val inflater = LayoutInflater.from(parent.context)
            val item = inflater.inflate(R.layout.item_form_tag, parent, false)
            if (item is TextView) {
                item.text = data.itemName
            }
            return item
        }

    }

    override fun enable(): Boolean {
        // Uses the PageSource implementation rather than the base activity's.
        return super<PageSource>.enable()
    }

    override fun getExtras(): Bundle {
        return super<PageSource>.getExtras()
    }

    /**
     * Callers read the result under "cartoon_selected_forms" in onActivityResult, using the
     * requestCode they passed here.
     */
    companion object Launcher {
        fun start(activity: Activity, requestCode: Int, selectedFormIds: String?) {
            val starter = Intent(activity, SelectedFormActivity::class.java)
            starter.putExtra("selected_form_ids", selectedFormIds)
            activity.startActivityForResult(starter, requestCode)
        }
    }
}
