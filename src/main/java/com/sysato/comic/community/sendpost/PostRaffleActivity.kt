/*
 * Implements a form screen for setting up a post raffle: a unit price, a winner count, an end
 * time, and one or more of three participation patterns. Input comes in as a JSON extra and is
 * parsed into a ChapterProgress. Editing any field drops the submit button back to its unconfirmed
 * state, and the totals and pattern summary are refreshed as the user types. On submit the values
 * are validated and written into the ChapterProgress. The result is then serialized back to JSON
 * and returned to the caller in the same extra key. Times are kept in epoch seconds throughout.
 */
package com.sysato.comic.community.sendpost

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import androidx.constraintlayout.widget.ConstraintLayout
import api.ApiUrls
import app.account2.UserSession
import app.community.CommunityRouter
import app.comic.util2.SpmReporter
import app.databinding.CommunityPostBinding
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.sysato.comic.activity.FloatButtonBaseActivity
import com.sysato.comic.community.CommunityInputHelper
import com.sysato.comic.community.R
import extras.PageSource
import java.util.Calendar
import sendpost.label.ChapterProgress
import org.json.JSONArray
import org.json.JSONObject
import com.sysato.comic.page.lifecycle.PageObserver as PageStatObserver

class PostRaffleActivity : FloatButtonBaseActivity(), PageSource {
    private lateinit var binding: CommunityPostBinding


    /**
     * Only RESULT_OK makes closeWithAnimation attach the serialized raffle; back navigation leaves
     * it canceled.
     */
    private var resultCode = Activity.RESULT_CANCELED

    /**
     * Holds the price in firstSeen, the winner count in lastSeen, the end time in elapsed and the
     * selected pattern indices in items; it stays null until a raffle is passed in or submitted.
     */
    private var raffle: ChapterProgress? = null

    /**
     * End time in epoch seconds, as shown in subtitleText and checked by validateRaffle.
     */
    private var endTime: Long = 0

    /**
     * Reference point in epoch seconds for the 1 to 7 day window; it is reset on entry and each
     * time the date picker opens.
     */
    private var baseTime: Long = 0

    /**
     * The array position is the pattern id that is stored in items and sent in partakePatterns, so
     * the order must match patternNames.
     */
    private val patternLayouts: Array<ConstraintLayout> by lazy {
        arrayOf(binding.footerLayout, binding.headerLayout, binding.bodyLayout)
    }

    private val patternNames: Array<String> by lazy {
        arrayOf(
            resources.getString(R.string.raffle_pattern_first),
            resources.getString(R.string.raffle_pattern_second),
            resources.getString(R.string.raffle_pattern_third)
        )
    }


    companion object {

        /**
         * The caller receives the result in onActivityResult under the same "post_raffle_data"
         * key.
         */
        fun launch(activity: Activity, requestCode: Int, raffleStr: String?) {
            val intent = Intent(activity, PostRaffleActivity::class.java)
            intent.putExtra("post_raffle_data", raffleStr)
            activity.startActivityForResult(intent, requestCode)
        }

    }


    override fun getSpmId(): String {
        return SpmReporter.buildMainSpm("post_raffle.0.0")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CommunityPostBinding.inflate(layoutInflater)
        setContentView(binding.rootView)
        //去除悬浮球
        hideFloatImage()
        setupToolbar()
        title = "${getString(R.string.raffle_title)}"
        // This runs before setupListeners, so the setText calls made while restoring do not
        // trigger the watchers that reset the submit button.
        initFromIntent()
        setupStatusBar()


        bindSubmitClick()
        setupListeners()
        // A restored raffle starts in the confirmed state, so tapping the button right away clears
        // it.
        updateSubmitButton(raffle != null)
        updateTotalPrice()

        //记录页面PV
        lifecycle.addObserver(PageStatObserver(this, "55"))
    }


    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)

        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            closeWithAnimation()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupStatusBar() {
        ImmersionBar.with(this).transparentStatusBar()
            .statusBarDarkFont(false).init()
    }

    private fun initFromIntent() {
        //获取传输过来的抽奖数据
        val raffleStr = intent.getStringExtra("post_raffle_data")
        if (raffleStr != null && raffleStr.isNotEmpty()) {

            // baseTime is set before restoring so later validation measures the window from the
            // moment the screen opened.
            baseTime = System.currentTimeMillis() / 1000
            raffle = parseRaffle(raffleStr)
            restoreRaffle()
        } else {
            baseTime = System.currentTimeMillis() / 1000
            // The default end is 72 hours ahead. For example, baseTime 1000 gives endTime 1000 +
            // 259200 = 260200, inside the 24 h to 7 day window.
            endTime = baseTime + 60 * 60 * 72
            updateEndTime(endTime, true)
        }

    }

    //负责处理点击事件
    private fun bindSubmitClick() {
        // The same button has two roles, chosen by its selected state as set in
        // updateSubmitButton.
        binding.tagText.setOnClickListener { view ->
            //已确认时再次点击则清除抽奖数据并返回
            if (view.isSelected) {
                resultCode = Activity.RESULT_OK
                // With raffle null, toJson returns an empty string, so the caller gets RESULT_OK
                // with "" to signal the raffle was removed.
                raffle = null
                closeWithAnimation()
                return@setOnClickListener
            }
            // Both readers return -1 for empty or non-numeric text, and validateRaffle then
            // rejects the value as non-positive.
            val price = readUnitPrice()
            val number = readRaffleNumber()
            val selectedPatterns = getSelectedPatterns()
            if (!validateRaffle(price, number, endTime, selectedPatterns)) {
                return@setOnClickListener
            }
            if (raffle == null) {
                raffle = ChapterProgress()
            }
            // An existing raffle object is updated in place, so fields not written here keep the
            // values they were parsed with.
            raffle!!.firstSeen = price
            raffle!!.lastSeen = number
            raffle!!.elapsed = endTime
            raffle!!.items = selectedPatterns
            resultCode = Activity.RESULT_OK
            closeWithAnimation()

        }
    }


    //负责重置确认按钮状态、点击事件
    private fun setupListeners() {
        //设置单价监听事件
        binding.raffleUnitPrice.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                //重置提交按钮
                updateSubmitButton(false)
                //更新总价
                updateTotalPrice()
            }
        })
        //设置抽奖数量监听事件
        binding.raffleNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                updateSubmitButton(false)
                // Values above 50 are clamped. Calling setText inside afterTextChanged runs this
                // watcher again with "50", which then passes through without clamping.
                if (readRaffleNumber() > 50) {
                    binding.raffleNumber.setText("50")
                }
                updateTotalPrice()
            }
        })


        for (layout in patternLayouts) {
            layout.setOnClickListener { view ->
                //重置提交按钮的状态
                updateSubmitButton(false)
                // Each pattern layout toggles on its own, so any combination of the three can be
                // selected.
                view.isSelected = !view.isSelected
                updatePatternSummary()
            }
        }

        binding.titleText.setOnClickListener { view ->
            CommunityRouter.openWithSpmid(this, ApiUrls.sharedUrl, "")
        }

        binding.coverImage.setOnClickListener {
            updateSubmitButton(false)
            showDatePicker()
        }

        binding.subtitleText.setOnClickListener {
            updateSubmitButton(false)
            showDatePicker()
        }
    }


    //根据输入的信息转换为json字符串并提交给上一个页面
    override fun closeWithAnimation() {
        if (resultCode == Activity.RESULT_OK) {
            // The result reuses the launching intent, so any other extras it carried are returned
            // as well.
            intent.putExtra("post_raffle_data", toJson(raffle))
            setResult(Activity.RESULT_OK, intent)
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        super.closeWithAnimation()
    }


    //根据数据将抽奖信息转化为json字符串
    private fun toJson(raffle: ChapterProgress?): String {
        if (raffle == null) {
            return ""
        }
        val json = JSONObject()
        json.put("raffleUnitPrice", raffle.firstSeen)
        json.put("raffleNumber", raffle.lastSeen)
        json.put("raffleEndTime", raffle.elapsed)
        val jsonArray = JSONArray()
        // Patterns are written as their integer indices into patternLayouts.
        for (patternId in raffle.items) {
            jsonArray.put(patternId)
        }
        json.put("partakePatterns", jsonArray)
        return json.toString()
    }

    //恢复之前编辑的内容
    private fun restoreRaffle() {
        if (raffle != null) {
            binding.raffleUnitPrice.setText(raffle!!.firstSeen.toString())
            binding.raffleNumber.setText(raffle!!.lastSeen.toString())
            //更新总价
            updateTotalPrice()
            updateEndTime(raffle!!.elapsed, false)
            for (pattern in raffle!!.items) {
                // Indices outside 0..2 from the incoming JSON are skipped instead of failing.
                if (pattern >= 0 && pattern < patternLayouts.size) {
                    patternLayouts[pattern].isSelected = true
                }
            }
            updatePatternSummary()
        }
    }

    /**
     * The selected state is what bindSubmitClick reads to choose between submitting and clearing.
     */
    private fun updateSubmitButton(updateConfirm: Boolean) {
        if (updateConfirm) {
            //表示当前已经编辑完毕，需要重置为确认
            binding.tagText.isSelected = true
            binding.tagText.setText(R.string.raffle_confirmed)
        } else {
            //表示当前还未完毕，需要完成
            binding.tagText.isSelected = false
            binding.tagText.setText(R.string.raffle_confirm)
        }
    }

    private fun updateEndTime(endTime: Long, isBlack: Boolean) {
        this.endTime = endTime
        binding.subtitleText.text = CommunityInputHelper.formatTime("yy-MM-dd HH:mm", endTime)
        // isBlack is true only for the untouched default time; restored or picked times use the
        // selected color.
        if (isBlack) {
            binding.subtitleText.setTextColor(resources.getColor(com.sysato.comic.base.ui.R.color.end_time_default))
        } else {
            binding.subtitleText.setTextColor(resources.getColor(com.sysato.comic.base.ui.R.color.end_time_selected))
        }
    }

    /**
     * Returns -1 when the text is empty or does not parse as a Long, for example "" or "12a".
     */
    private fun readUnitPrice(): Long {
        val price = binding.raffleUnitPrice.text?.toString()
        var vp = -1L
        if (price != null && price.isNotEmpty()) {
            try {
                vp = price.toLong()
            } catch (ignore: NumberFormatException) {
            }
        }
        return vp
    }

    private fun readRaffleNumber(): Long {
        val number = binding.raffleNumber.text?.toString()
        var vn = -1L
        if (number != null && number.isNotEmpty()) {
            try {
                vn = number.toLong()
            } catch (ignore: NumberFormatException) {
            }
        }
        return vn
    }


    private fun getSelectedPatterns(): ArrayList<Int> {
        val selectedPatterns: ArrayList<Int> = arrayListOf()
        for (i in patternLayouts.indices) {
            if (patternLayouts[i].isSelected) {
                selectedPatterns.add(i)
            }
        }
        return selectedPatterns
    }


    //校验本次抽奖信息是否是规范的
    private fun validateRaffle(
        price: Long,
        raffleNumber: Long,
        endTime: Long,
        patterns: ArrayList<Int>
    ): Boolean {
        // The checks run in order and stop at the first failure, so only one toast is shown per
        // tap.
        if (price <= 0) {
            ToastUtils.showShort(getString(R.string.raffle_price_invalid))
            return false
        }


        if (raffleNumber <= 0 || raffleNumber > 50) {
            ToastUtils.showShort(getString(R.string.raffle_number_invalid))
            return false
        }

        val currentTime = System.currentTimeMillis() / 1000

        // The end time must be in the future and between 86400 and 604800 seconds after baseTime.
        // With baseTime 1000, a valid end lies between 87400 and 605800.
        if (endTime <= currentTime || endTime < baseTime + 60 * 60 * 24 || endTime > baseTime + 60 * 60 * 24 * 7) {
            ToastUtils.showShort(getString(R.string.raffle_end_time_invalid))
            return false
        }


        if (patterns.size == 0) {
            ToastUtils.showShort(getString(R.string.raffle_pattern_empty))
            return false
        }


        // The total cost is checked against the session balance at submit time, not only through
        // the label color.
        if (price * raffleNumber > UserSession.getInstance().balance) {
            ToastUtils.showShort(getString(R.string.raffle_balance_not_enough))
            return false
        }

        return true
    }

    //执行图案文字变化显示
    private fun updatePatternSummary() {
        val patterns = getSelectedPatterns()
        // getSelectedPatterns returns indices in ascending order, so names always appear in layout
        // order; zero selections clear the text.
        when (patterns.size) {
            1 -> {
                binding.summaryText.text =
                    resources.getString(R.string.raffle_pattern_summary_one, patternNames[patterns[0]])

            }

            2 -> {
                binding.summaryText.text = resources.getString(
                    R.string.raffle_pattern_summary_two,
                    patternNames[patterns[0]],
                    patternNames[patterns[1]]
                )

            }

            3 -> {
                binding.summaryText.text = resources.getString(
                    R.string.raffle_pattern_summary_three,
                    patternNames[patterns[0]],
                    patternNames[patterns[1]],
                    patternNames[patterns[2]]
                )

            }

            else -> {
                binding.summaryText.text = ""

            }
        }
    }


    private fun updateTotalPrice() {
        val price = readUnitPrice()
        val number = readRaffleNumber()
        // A total is shown only when both fields parse. Otherwise the balance label is compared
        // against 0, so it shows as sufficient unless the balance is negative.
        if (price != -1L && number != -1L) {
            val totalPrice = price * number
            binding.statusText.text = totalPrice.toString()
            updateBalanceLabel(totalPrice)
        } else {
            binding.statusText.text = ""
            updateBalanceLabel(0)
        }
    }

    private fun updateBalanceLabel(totalPrice: Long) {
        val balance = UserSession.getInstance().balance
        binding.badgeText.text =
            resources.getString(com.bravovio.comic.base.res.R.string.current_balance, balance)
        // 余额不足时切换字体颜色
        if (totalPrice > balance) {
            binding.badgeText.setTextColor(resources.getColor(R.color.balance_insufficient))
        } else {
            binding.badgeText.setTextColor(resources.getColor(R.color.balance_sufficient))
        }
    }

    /**
     * 选择抽奖结束日期
     */
    private fun showDatePicker() {
        baseTime = System.currentTimeMillis() / 1000
        val calendar = Calendar.getInstance()
        // The picker opens on the date one day after now, the earliest end the window allows.
        calendar.timeInMillis = (baseTime + 60 * 60 * 24) * 1000
        DatePickerDialog(
            this,
            { _, year, monthOfYear, dayOfMonth ->
                //弹出选择时间窗口
                TimePickerDialog(
                    this, { _, hourOfDay, minute ->
                        //设置调整后的时间
                        calendar[year, monthOfYear, dayOfMonth, hourOfDay] = minute
                        // This calls Calendar.set(year, month, day, hour, minute). The seconds and
                        // milliseconds from the initial timestamp are kept, and the value is then
                        // reduced to epoch seconds.
                        val time = calendar.timeInMillis / 1000
                        // An out-of-range pick is rejected with a toast and the previous endTime
                        // stays as it was; unlike validateRaffle, this check does not compare
                        // against the current time.
                        if (time < baseTime + 60 * 60 * 24 || time > baseTime + 60 * 60 * 24 * 7) {
                            ToastUtils.showShort(getString(R.string.raffle_end_time_invalid))
                            return@TimePickerDialog
                        }
                        updateEndTime(time, false)
                    }, calendar[Calendar.HOUR_OF_DAY],
                    calendar[Calendar.MINUTE], true
                ).show()
            },
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH]
        ).show()
    }


    //将社区的字符串转换为抽奖帖子的数据格式
    private fun parseRaffle(json: String): ChapterProgress {
        val raffle = ChapterProgress()
        val raffleObj = JSONObject(json)
        // getLong and getJSONArray throw JSONException if a key is missing or of the wrong type,
        // so the incoming JSON must contain all four keys.
        raffle.firstSeen = raffleObj.getLong("raffleUnitPrice")
        raffle.lastSeen = raffleObj.getLong("raffleNumber")
        raffle.elapsed = raffleObj.getLong("raffleEndTime")
        val jsonArray = raffleObj.getJSONArray("partakePatterns")
        // An empty pattern array leaves items empty, and the raffle is restored with no pattern
        // selected.
        if (jsonArray != null && jsonArray.length() > 0) {
            for (i in 0 until jsonArray.length()) {
                raffle.items.add(jsonArray.getInt(i))
            }
        }
        return raffle
    }

}
