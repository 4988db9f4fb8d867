/*
 * Groups the optional Facebook, Facebook-story and TikTok share entries of a response and turns
 * them into share menu items. parseMenuInfo builds the list, and each item's action calls the
 * matching caller-supplied callback with a ShareBundle. Entries that lack usable media get no
 * item. The three entries are parceled as nested Parcelables.
 */
package com.sysato.comic.menu

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import app.context.AppContext
import com.sysato.comic.base.ui.R
import com.bravovio.thirdparty.ShareBundle

import java.util.ArrayList

@Keep
class ShareInfo() :Parcelable{

    @SerializedName("fb")
    var fb:ShareFb? = null

    @SerializedName("fb_story")
    var fbStory:ShareFb? = null

    @SerializedName("tiktok")
    var tiktok:ShareTiktok? = null


    /**
     * Reads the nested entries in the same order writeToParcel writes them, and any of them may
     * come back null.
     */
    constructor(parcel: Parcel) : this() {
        fb = parcel.readParcelable(ShareFb::class.java.classLoader)
        fbStory = parcel.readParcelable(ShareFb::class.java.classLoader)
        tiktok = parcel.readParcelable(ShareTiktok::class.java.classLoader)
    }

    /**
     * Facebook always comes first, then the story and TikTok items when they are present, so the
     * list has one to three items.
     */
    fun parseMenuInfo(url:String = "https://fanpage.example/comic/",
                      onFb:((bundle :ShareBundle)->Unit)? = null,
                      onFbStory:((bundle :ShareBundle)->Unit)? = null,
                      onTiktok: ((bundle :ShareBundle?)->Unit)? = null,
    ):ArrayList<Menu2.MenuItem2>{
        var menus = ArrayList<Menu2.MenuItem2>()
        menus.add(
            Menu2.ActionItem(
                title = AppContext.getApplication().getString(R.string.share_facebook),
                icon = R.drawable.ic_share_facebook,
                action = {
                    val fbUrl=fb?.link
                    if(fbUrl != null && fb!= null && !fbUrl.isBlank()){
                        // A non-blank saved link wins. fb and its link are read when the item is
                        // clicked, not when the list is built.
                        onFb?.invoke(ShareBundle.ShareBundleBuilder().setText( fbUrl).build())
                    }else{
                        // Covers a missing fb, a null link and blank text such as "  ", and shares
                        // the url argument instead.
                        onFb?.invoke(ShareBundle.ShareBundleBuilder().setText(url).build())
                    }
                }
            )
        )
        fbStory?.apply {
            // Both image URLs must be non-empty, which lets ShareFbStoryAction assert that they
            // are non-null.
            if(!stickerUrl.isNullOrEmpty() && !backgroundUrl.isNullOrEmpty()){
                menus.add(Menu2.ActionItem(
                    title = AppContext.getApplication().getString(R.string.share_facebook_story),
                    icon = R.drawable.ic_share_facebook_story,
                    action = ShareFbStoryAction(onFbStory, this)
                ))
            }
        }
        tiktok?.apply {
            // One non-empty list of pics or videos is enough; the action decides which of them to
            // share.
            if((!pics.isNullOrEmpty() || !videos.isNullOrEmpty())){
                menus.add(Menu2.ActionItem(
                    title = AppContext.getApplication().getString(R.string.share_tiktok),
                    icon = R.drawable.ic_share_tiktok,
                    action = ShareTiktokAction(onTiktok,this)
                ))
            }
        }
        return menus
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(fb, flags)
        parcel.writeParcelable(fbStory, flags)
        parcel.writeParcelable(tiktok, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShareInfo> {
        override fun createFromParcel(parcel: Parcel): ShareInfo {
            return ShareInfo(parcel)
        }

        override fun newArray(size: Int): Array<ShareInfo?> {
            return arrayOfNulls(size)
        }
    }
}
