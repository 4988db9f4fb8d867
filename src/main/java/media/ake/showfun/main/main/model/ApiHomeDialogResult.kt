/*
 * Holds the parsed reply of the home dialog request: Gson fills the four ApiResult envelope fields
 * and the optional dialog payload by their @SerializedName names. equals, hashCode and toString
 * all use the same five fields, so equal replies match as keys in hash-based collections.
 */
package media.ake.showfun.main.main.model

import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult
import app.base.main.page.home.model.HomeDialogData

class ApiHomeDialogResult : ApiResult() {
    @SerializedName("status")
    override lateinit var status: String

    @SerializedName("message")
    override lateinit var message: String

    @SerializedName("timestamp")
    override var timestamp: Int = 0

    @SerializedName("errorCode")
    override var errorCode: Int = 0

    @SerializedName("data")
    var data: HomeDialogData? = null

    override fun equals(other: Any?): Boolean {
     return  if (this===other){
         true
     }else if (other !is ApiHomeDialogResult){
         false
     }else if (status != other.status||message != other.message||timestamp != other.timestamp||errorCode != other.errorCode||data != other.data){
         false
     }else{
         true
     }
    }

    override fun hashCode(): Int {
        // Folds the fields in the order equals checks them, times 31 per step; with timestamp 0,
        // errorCode 0 and null data this gives 923521·status.hashCode() +
        // 29791·message.hashCode(), wrapping on Int overflow.
        var result = status.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + timestamp
        result = 31 * result + errorCode
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ApiHomeDialogResult(status=$status, message=$message, timestamp=$timestamp, errorCode=$errorCode, data=$data)"
    }
}
