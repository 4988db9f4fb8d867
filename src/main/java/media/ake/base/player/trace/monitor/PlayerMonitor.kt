package media.ake.base.player.trace.monitor

import java.io.IOException
import java.net.InetAddress
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Response

/**
 * The player's verbose network log: each step of a stream request goes into the episode's network
 * trace, and a request that fails sends the trace (NetworkTraceManager keeps it on disk if that fails).
 */
class PlayerMonitor(private var videoId: String?, private var episodeId: String?) : EventListener() {

    fun update(videoId: String?, episodeId: String?) {
        this.videoId = videoId
        this.episodeId = episodeId
    }

    private fun key() = "$videoId-$episodeId"

    private fun add(event: String, vararg messages: Pair<String, String>) {
        NetworkTraceManager.getOrCreateEvents(key())?.events?.add(NetworkEvents.NetworkEvent.create(event, *messages))
    }

    override fun callStart(call: Call) {
        NetworkTraceManager.getOrCreateEvents(key())?.apply {
            videoId = this@PlayerMonitor.videoId
            episodeId = this@PlayerMonitor.episodeId
            url = call.request().url.toString()
        }
        add("call_start", "url" to call.request().url.toString())
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        add("dns_end", "host" to domainName, "addresses" to inetAddressList.joinToString { it.hostAddress ?: "" })
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        add("response_headers", "code" to response.code.toString())
    }

    override fun callEnd(call: Call) {
        add("call_end")
    }

    override fun callFailed(call: Call, ioe: IOException) {
        add("call_failed", "error" to ioe.toString())
        NetworkTraceManager.uploadTrace(key())
    }
}
