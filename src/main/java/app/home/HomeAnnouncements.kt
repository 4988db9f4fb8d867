/*
 * Keeps home-screen announcement dialogs as one JSON array string in Preferences under
 * HOME_ANNOUNCEMENT_KEY. loadAnnouncements parses that string into HomeNormalDialog objects.
 * addAnnouncement swaps in an entry by sub_id and removeExpiredAnnouncements drops entries whose
 * end_time has passed, and both write the list back through saveAnnouncements and toJsonArray. The
 * key names written by toJsonArray must match those read by loadAnnouncements, or a field is lost
 * on the next load. The remaining helpers set a status-bar view's height, read and write int
 * preferences, and send the user to the mission screen or a login dialog.
 */
package app.home

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentManager
import app.account.AccountApi
import app.comic.util2.FastLoginDialogHelper
import app.navigate.Navigator
import app.navigation2.RouteLauncher
import app.storage.Preferences
import com.gyf.immersionbar.ImmersionBar
import com.sysato.comic.home.home.model.HomeNormalDialog
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object HomeAnnouncements {
    /**
     * activity!! throws on null. A height of 0 or less leaves the view's current layout height
     * unchanged.
     */
    @JvmStatic
    fun setStatusBarHeight(activity: Activity?, statusBarView: View) {
        val statusBarHeight = ImmersionBar.getStatusBarHeight(activity!!)
        if (statusBarHeight > 0) {
            statusBarView.layoutParams.height = statusBarHeight
        }
    }

    @JvmStatic
    fun loadAnnouncements(context: Context?): ArrayList<HomeNormalDialog>? {
        return try {
            // A missing or empty stored string returns null rather than an empty list, and so does
            // any JSON parse error.
            val json = Preferences.getString(HOME_ANNOUNCEMENT_KEY, null)
            if (!TextUtils.isEmpty(json)) {
                val list = ArrayList<HomeNormalDialog>()
                val array = JSONArray(json)
                var index = 0
                val size = array.length()
                while (index < size) {
                    val item = array.optJSONObject(index)
                    if (item != null) {
                        // optJSONObject skips non-object elements. Missing ints become 0 and
                        // missing strings become "". count and day are set after construction as
                        // showCount and day.
                        val dialog = HomeNormalDialog(
                            item.optInt("id"),
                            item.optString("image"),
                            item.optString("url"),
                            item.optInt("all_count"),
                            item.optInt("intervalOneDay"),
                            item.optLong("end_time")
                        ).apply {
                            showCount = item.optInt("count")
                            day = item.optInt("day")
                        }
                        list.add(dialog)
                    }
                    index++
                }
                list
            } else {
                null
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Returns -1 when the key has no stored value.
     */
    @JvmStatic
    fun getIntPref(context: Context?, key: String?): Int {
        return Preferences.getInt(key, -1)
    }

    @JvmStatic
    fun removeExpiredAnnouncements(context: Context) {
        val announcements = loadAnnouncements(context)
        if (announcements != null && announcements.size > 0) {
            // end_time is compared in seconds. With end_time 1000, a current time of 1001 removes
            // the entry, while 1000 keeps it.
            val currentTime = System.currentTimeMillis() / 1000
            var changed = false
            val iterator = announcements.iterator()
            while (iterator.hasNext()) {
                if (currentTime > iterator.next().end_time) {
                    iterator.remove()
                    changed = true
                }
            }
            // Writes back only when at least one entry was removed, which avoids rewriting an
            // unchanged list.
            if (changed) {
                saveAnnouncements(context, announcements)
            }
        }
    }

    /**
     * A non-null caller list is changed in place. At most the first entry with a matching sub_id
     * is removed, and the new entry is appended, so an updated announcement moves to the end.
     */
    @JvmStatic
    fun addAnnouncement(context: Context?, result: HomeNormalDialog, list: ArrayList<HomeNormalDialog>?) {
        var announcements = list
        if (announcements != null && announcements.size > 0) {
            val iterator = announcements.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().sub_id == result.sub_id) {
                    iterator.remove()
                    break
                }
            }
        } else {
            // A null or empty list is replaced, so the saved list then holds only result.
            announcements = ArrayList()
        }
        announcements.add(result)
        saveAnnouncements(context, announcements)
    }

    @JvmStatic
    fun setIntPref(context: Context?, key: String?, value: Int) {
        Preferences.setInt(key, value)
    }

    @JvmStatic
    fun setMissionNumber(context: Context?, number: Int) {
        Preferences.setInt("mission_number", number)
    }

    @JvmStatic
    fun openMissionOrLogin(context: Context?, manager: FragmentManager) {
        if (AccountApi.isLoggedIn(context)) {
            RouteLauncher.launchHome(context)
            // A logged-in user is sent home first, and the type-13 page is then opened over it
            // with -1.
            Navigator.openType13(context, -1)
        } else {
            FastLoginDialogHelper.showFastLoginDialogAt(manager)
        }
    }

    private fun saveAnnouncements(context: Context?, list: ArrayList<HomeNormalDialog>) {
        val array = toJsonArray(list)
        // If serialization fails nothing is written, and the previously stored announcements stay.
        if (array != null) {
            Preferences.putString(HOME_ANNOUNCEMENT_KEY, array.toString())
        }
    }

    private fun toJsonArray(list: ArrayList<HomeNormalDialog>): JSONArray? {
        try {
            val array = JSONArray()
            val size = list.size
            for (index in 0 until size) {
                val dialog = list[index]
                val item = JSONObject()
                // The keys mirror loadAnnouncements: sub_id goes under "id", count under
                // "all_count" and showCount under "count".
                item.put("id", dialog.sub_id)
                item.put("image", dialog.image_url)
                item.put("url", dialog.link_url)
                item.put("all_count", dialog.count)
                item.put("intervalOneDay", dialog.interval_one_day)
                item.put("day", dialog.day)
                item.put("count", dialog.showCount)
                item.put("end_time", dialog.end_time)
                // Indices run 0..size-1 in order, so put(index, item) appends, just as put(item)
                // would.
                array.put(index, item)
            }
            return array
        } catch (e: JSONException) {
            e.printStackTrace()
            return null
        }
    }

    private const val HOME_ANNOUNCEMENT_KEY = "home_announcement"
}
