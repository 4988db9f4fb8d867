/*
 * Holds the parsed reply of the home groups request: Gson fills the ApiResult envelope fields and
 * an optional list of groups by their @SerializedName names. equals compares all five fields, and
 * the list part compares the groups in order, while hashCode mixes the same fields so that equal
 * replies hash alike.
 */
package media.ake.showfun.main.main.model

import com.google.gson.annotations.SerializedName
import com.bravovio.request.ApiResult
import app.base.main.page.home.model.HomeGroup

class ApiHomeGroupsResult : ApiResult() {
    @SerializedName("status")
    override lateinit var status: String

    @SerializedName("message")
    override lateinit var message: String

    @SerializedName("timestamp")
    override var timestamp: Int = 0

    @SerializedName("errorCode")
    override var errorCode: Int = 0

    @SerializedName("data")
    var data: List<HomeGroup>? = null

    override fun equals(other: Any?): Boolean {
      return  if (this===other){
          true
      }else if (other !is ApiHomeGroupsResult){
          false
      }else if (status != other.status||message != other.message||timestamp != other.timestamp||errorCode != other.errorCode||data != other.data){
          false
      }else{
          true
      }
    }

    override fun hashCode(): Int {
        var result = status.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + timestamp
        result = 31 * result + errorCode
        // A null list adds 0, so a reply without data hashes as if its list hash were 0.
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ApiHomeGroupsResult(status=$status, message=$message, timestamp=$timestamp, errorCode=$errorCode, data=$data)"
    }
}
