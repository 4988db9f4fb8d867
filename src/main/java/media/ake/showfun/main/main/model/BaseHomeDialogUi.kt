/*
 * Models the two kinds of home dialog the server can send, a text dialog with buttons and an image
 * dialog. Each is built either by Gson from the JSON names in @SerializedName or from a Parcel, so
 * it can be passed between Android components. Raw nullable id, key and expiry are kept private
 * and read through defaulting getters. Each class writes its fields to a Parcel in the same order
 * its Parcel constructor reads them back.
 */
package media.ake.showfun.main.main.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Sealed, so a when over a dialog needs only the text and image cases listed here.
 */
sealed class BaseHomeDialogUi {
    /**
     * Text dialog with a title, body, two button labels, an action link and tracking strings for
     * showing and for cancelling.
     */
    class HomeDialogUiText(
        @SerializedName(value = "id") private val _id: Int?,
        @SerializedName(value = "key") private val _key: String?,
        @SerializedName(value = "expired_time") private val _expiredTime: Long?,
        @SerializedName(value = "title") val title: String?,
        @SerializedName(value = "content") val content: String?,
        @SerializedName(value = "cancel_button_label") val cancelButtonLabel: String?,
        @SerializedName(value = "confirm_button_label") val confirmButtonLabel: String?,
        @SerializedName(value = "action_url") val actionUrl: String?,
        @SerializedName(value = "track_data") val trackData: String?,
        @SerializedName(value = "cancel_track_data") val cancelTrackData: String?
                         ) : BaseHomeDialogUi(), Parcelable {
        /**
         * A JSON reply or Parcel without an id leaves _id null, and this getter then reports 0.
         */
        val id: Int get() = _id ?: 0
        /**
         * A missing key reads back as an empty string rather than null.
         */
        val key: String get() = _key ?: ""

        /**
         * Reads fields in exactly the order writeToParcel writes them; readValue returns null for
         * a stored null, and the as? cast also gives null for any non-Int value.
         */
        constructor(parcel: Parcel) : this(parcel.readValue(Int::class.java.classLoader) as? Int,
                                           parcel.readString(),
                                           parcel.readValue(Long::class.java.classLoader) as? Long,
                                           parcel.readString(),
                                           parcel.readString(),
                                           parcel.readString(),
                                           parcel.readString(),
                                           parcel.readString(),
                                           parcel.readString(),
                                           parcel.readString())

        /**
         * writeValue is used for the boxed id and expiry so that null can be stored, which plain
         * writeInt or writeLong could not hold.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(_id)
            parcel.writeString(_key)
            parcel.writeValue(_expiredTime)
            parcel.writeString(title)
            parcel.writeString(content)
            parcel.writeString(cancelButtonLabel)
            parcel.writeString(confirmButtonLabel)
            parcel.writeString(actionUrl)
            parcel.writeString(trackData)
            parcel.writeString(cancelTrackData)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Compares the raw private fields, so a null id and an id of 0 count as different even
         * though both read as id 0.
         */
        override fun equals(other: Any?): Boolean {
         return   if (this===other){
             true
         }else if (other !is HomeDialogUiText){
             false
         }else if (_id != other._id||_key != other._key||_expiredTime != other._expiredTime||title != other.title||content != other.content||cancelButtonLabel != other.cancelButtonLabel||confirmButtonLabel != other.confirmButtonLabel||actionUrl != other.actionUrl||trackData != other.trackData||cancelTrackData != other.cancelTrackData){
             false
         }else{
             true
         }
        }

        /**
         * Uses the same ten fields as equals, with 0 standing for each null, so objects that are
         * equal also share a hash.
         */
        override fun hashCode(): Int {
            var result = _id?.hashCode() ?: 0
            result = 31 * result + (_key?.hashCode() ?: 0)
            result = 31 * result + (_expiredTime?.hashCode() ?: 0)
            result = 31 * result + (title?.hashCode() ?: 0)
            result = 31 * result + (content?.hashCode() ?: 0)
            result = 31 * result + (cancelButtonLabel?.hashCode() ?: 0)
            result = 31 * result + (confirmButtonLabel?.hashCode() ?: 0)
            result = 31 * result + (actionUrl?.hashCode() ?: 0)
            result = 31 * result + (trackData?.hashCode() ?: 0)
            result = 31 * result + (cancelTrackData?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "HomeDialogUiText(_id=$_id, _key=$_key, _expiredTime=$_expiredTime, title=$title, content=$content, cancelButtonLabel=$cancelButtonLabel, confirmButtonLabel=$confirmButtonLabel, actionUrl=$actionUrl, trackData=$trackData, cancelTrackData=$cancelTrackData)"
        }
        /**
         * Android looks up this static CREATOR when it rebuilds a HomeDialogUiText from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<HomeDialogUiText> {
            override fun createFromParcel(parcel: Parcel): HomeDialogUiText {
                return HomeDialogUiText(parcel)
            }

            /**
             * Gives an array with every slot null, for the framework to fill.
             */
            override fun newArray(size: Int): Array<HomeDialogUiText?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Image dialog: a single picture with an action link and tracking strings, without title or
     * buttons.
     */
    class HomeDialogUiImage(
        @SerializedName(value = "id") private val _id: Int?,
        @SerializedName(value = "key") private val _key: String?,
        @SerializedName(value = "expired_time") private val _expiredTime: Long?,
        @SerializedName(value = "image_url") val image: String?,
        @SerializedName(value = "action_url") val actionUrl: String?,
        @SerializedName(value = "track_data") val trackData: String?,
        @SerializedName(value = "cancel_track_data") val cancelTrackData: String?
                           ) : BaseHomeDialogUi(), Parcelable {
        val id: Int get() = _id ?: 0
        val key: String get() = _key ?: ""

        /**
         * Seven reads that mirror the seven writes in writeToParcel; adding a field means adding
         * it at the same position in both.
         */
        constructor(parcel: Parcel) : this(parcel.readValue(Int::class.java.classLoader) as? Int,
                                           parcel.readString(),
                                           parcel.readValue(Long::class.java.classLoader) as? Long,
                                           parcel.readString(),
                                           parcel.readString(),
                                           parcel.readString(),
                                           parcel.readString())

        /**
         * Id and expiry go through writeValue so that null values survive the round trip.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(_id)
            parcel.writeString(_key)
            parcel.writeValue(_expiredTime)
            parcel.writeString(image)
            parcel.writeString(actionUrl)
            parcel.writeString(trackData)
            parcel.writeString(cancelTrackData)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Checks the seven fields in full, with the private raw values rather than the defaulting
         * getters.
         */
        override fun equals(other: Any?): Boolean {
          return  if (this===other){
              true
          }else if (other !is HomeDialogUiImage){
              false
          }else if (_id != other._id||_key != other._key||_expiredTime != other._expiredTime||image != other.image||actionUrl != other.actionUrl||trackData != other.trackData||cancelTrackData != other.cancelTrackData){
              false
          }else{
              true
          }
        }

        /**
         * Hashes the same seven fields that equals compares, in the same order, with 0 for each
         * null.
         */
        override fun hashCode(): Int {
            var result = _id?.hashCode() ?: 0
            result = 31 * result + (_key?.hashCode() ?: 0)
            result = 31 * result + (_expiredTime?.hashCode() ?: 0)
            result = 31 * result + (image?.hashCode() ?: 0)
            result = 31 * result + (actionUrl?.hashCode() ?: 0)
            result = 31 * result + (trackData?.hashCode() ?: 0)
            result = 31 * result + (cancelTrackData?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "HomeDialogUiImage(_id=$_id, _key=$_key, _expiredTime=$_expiredTime, image=$image, actionUrl=$actionUrl, trackData=$trackData, cancelTrackData=$cancelTrackData)"
        }
        /**
         * Creator that Android uses to unparcel HomeDialogUiImage instances.
         */
        companion object CREATOR : Parcelable.Creator<HomeDialogUiImage> {
            override fun createFromParcel(parcel: Parcel): HomeDialogUiImage {
                return HomeDialogUiImage(parcel)
            }

            override fun newArray(size: Int): Array<HomeDialogUiImage?> {
                return arrayOfNulls(size)
            }
        }

    }
}
