package app.network3

import app.api.PersonApi
import app.result.ApiResponse
import app.user.follow.WatchRecentlyApi
import com.bravovio.web.PriorHostRules
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

/** The Retrofit side (HttpClientManager's services, the repositories' SafeCall) on the app's lines, one of them broken. */
@RunWith(RobolectricTestRunner::class)
class HostFallbackTest {
    private val brokenHits = AtomicInteger()
    private lateinit var broken: HttpServer

    @Before
    fun lines() {
        broken = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        broken.createContext("/") { exchange ->
            // Only this test's endpoint counts: a request an earlier class left running may reach the line too.
            if (exchange.requestURI.path.endsWith("/dormenix/historiesByUser")) brokenHits.incrementAndGet()
            exchange.sendResponseHeaders(500, -1)
            exchange.close()
        }
        broken.start()
        StubServer.start()
        val brokenBase = "http://" + InetAddress.getLoopbackAddress().hostAddress + ":" + broken.address.port
        PriorHostRules.registerRules(arrayOf(StubServer.lineName(), BROKEN),
            arrayOf(StubServer.lineRule(), arrayOf(StubServer.lineRule()[0], "$brokenBase/$1")))
        PriorHostRules.promoteHost(BROKEN)
    }

    @After
    fun stop() {
        // The broken line's rule no longer matches the app's hosts, so later requests go to the stand-in first.
        PriorHostRules.registerRules(arrayOf(BROKEN), arrayOf(arrayOf("^http://api\\.example", "")))
        PriorHostRules.promoteHost(StubServer.lineName())
        broken.stop(0)
        StubServer.stop()
    }

    @Test
    fun lineAnsweringAnErrorIsPassedForTheNextAndNoLineAnsweringGivesAFailure() = runBlocking {
        val api = WatchRecentlyApi(PersonApi.create())

        // A request that the app's start or an earlier class left running promotes the working line when it
        // succeeds; landing between the promotion and this call, it put that line first again, and the call then
        // never reached the broken line. The call is made again in that case.
        var tries = 0
        do {
            PriorHostRules.promoteHost(BROKEN)
            assertTrue(api.getWatchRecently(101) is ApiResponse.Success)
        } while (brokenHits.get() == 0 && ++tries < 5)
        assertEquals(1, brokenHits.get())
        assertEquals(StubServer.lineName(), PriorHostRules.getPriorHosts()[0])

        PriorHostRules.promoteHost(BROKEN)
        StubServer.stop()
        val failed = api.getWatchRecently(102)
        assertTrue(failed is ApiResponse.Failure)
        assertEquals("getWatchRecently error", (failed as ApiResponse.Failure).exception.message)
        assertEquals(2, brokenHits.get())
    }

    private companion object {
        const val BROKEN = "brokenline"
    }
}
