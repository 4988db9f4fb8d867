/*
 * Serves a cached response while it is younger than maxAge; otherwise it fetches from the chain
 * and stores the result, using the cache and rule held in cachePair. Cache lookups and stores use
 * a copy of the request rebuilt with "_network", while the chain always receives the original
 * request. The state field persists across calls: 0 becomes 1 the first time a rule is present,
 * and any other value passes straight through.
 */
package net.quameren;

import android.util.Pair;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import l9.D_2;
import l9.c_2;
import l9.w_2;

import m9.d_2;

import o9.b_2;

import net.solsalio.h_2;

import z9.B_2;
import z9.E_2;
import z9.e_2;
import z9.f_2;
import z9.g_2;
import z9.q_2;

public class CacheInterceptor implements w_2 {
    private Pair cachePair;

    private int state;

    private int maxAge;

    private TimeUnit timeUnit;

    public CacheInterceptor(Pair cachePair, int state, int maxAge, TimeUnit timeUnit) {
        this.cachePair = cachePair;
        this.state = state;
        this.maxAge = maxAge;
        this.timeUnit = timeUnit;
    }

    // Copies the network body into the cache while the caller reads it.
    private D_2 teeResponse(b_2 cacheRequest, D_2 response) {
        // With no cacheRequest, or no body to write into, the response goes out unchanged and
        // nothing is cached.
        if (cacheRequest == null) {
            return response;
        }
        B_2 cacheBody = cacheRequest.body();
        if (cacheBody == null) {
            return response;
        }
        g_2 source = response.d().source();
        f_2 cacheSink = q_2.c(cacheBody);
        z9.D_2 cacheWritingSource = new z9.D_2() {
            // Set once cacheRequest.a() or cacheSink.close() has run, so that neither runs twice
            // and neither runs after the other.
            boolean done;

            public long read(e_2 sink, long byteCount) {
                try {
                    long bytesRead;
                    try {
                        bytesRead = source.read(sink, byteCount);
                    } catch (IOException e) {
                        if (!this.done) {
                            this.done = true;
                            cacheRequest.a();
                        }

                        throw e;
                    }

                    if (bytesRead == -1L) {
                        if (!this.done) {
                            this.done = true;
                            cacheSink.close();
                        }

                        return -1L;
                    } else {
                        // The bytes just read are the last bytesRead bytes of sink, so the copy
                        // starts at sink.size() - bytesRead. For example, reading 10 bytes into a
                        // sink that then holds 30 copies from offset 20.
                        sink.q(cacheSink.A(), sink.size() - bytesRead, bytesRead);
                        cacheSink.I();
                        return bytesRead;
                    }
                } catch (Throwable t) {
                    throw rethrow(t);
                }
            }

            public void close() throws IOException {
                // On close, cacheRequest.a() is called only when the end was not reached and
                // d_2.s(this, 100 ms) returns false; source is closed either way.
                if (!this.done && !d_2.s(this, 100, TimeUnit.MILLISECONDS)) {
                    this.done = true;
                    cacheRequest.a();
                }

                source.close();
            }

            public E_2 timeout() {
                return source.timeout();
            }

            // Rethrows checked exceptions without declaring them.
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        };
        String contentType = response.r("Content-Type");
        long contentLength = response.d().contentLength();
        // The new body keeps the original content type and length but reads through
        // cacheWritingSource, so the caller's reads fill the cache.
        return response.b0().b(new h_2(contentType, contentLength, q_2.d(cacheWritingSource))).c();
    }

    private l9.B_2 markNetworkRequest(l9.B_2 request) {
        return request.i().l(request.k().k().s("_network").c()).b();
    }

    private D_2 withNetworkRequest(l9.B_2 request, D_2 response) {
        return response.b0().r(request).c();
    }

    private boolean isFresh(D_2 response) {
        // A negative maxAge turns freshness off, so every request reaches the chain.
        if (this.maxAge < 0) {
            return false;
        } else {
            long expiresAt = response.y0();
            // maxAge 5 in SECONDS adds 5000 ms, so the response stays fresh for up to 5000 ms
            // after the time response.y0() returns.
            expiresAt += TimeUnit.MILLISECONDS.convert((long) this.maxAge, this.timeUnit);
            return System.currentTimeMillis() <= expiresAt;
        }
    }

    private D_2 stripCacheBody(D_2 response) {
        return response != null && response.d() != null ? response.b0().b(null).c() : response;
    }

    @Override
    public D_2 intercept(w_2.a_2 chain) {
        if (this.cachePair == null) {
            return chain.a(chain.a0());
        }
        z7.a_2 cacheRule = (z7.a_2) this.cachePair.second;

        c_2 cache = (c_2) this.cachePair.first;

        l9.B_2 networkRequest = this.markNetworkRequest(chain.a0());
        // Computed before state changes, so it can be true only on a call that finds state 0, and
        // only when cacheRule.a rejects the tagged request.
        boolean notifyResponse = this.state == 0 && cacheRule != null && !cacheRule.a(networkRequest);
        if (this.state == 0) {
            if (cacheRule == null) {
                return chain.a(chain.a0());
            }
            this.state = 1;
        }

        if (this.state == 1) {
            D_2 response;
            if (cache == null) {
                response = chain.a(chain.a0());
                return response;
            }
            response = cache.b(networkRequest);
            if (response != null && this.isFresh(response)) {
                return response.b0().d(this.stripCacheBody(response)).c();
            }
            response = chain.a(chain.a0());
            // cache.i receives the response tagged with the tagged request, but the untagged
            // response is the one wrapped and returned.
            D_2 taggedResponse = this.withNetworkRequest(networkRequest, response);
            b_2 cacheRequest = cache.i(taggedResponse);
            response = this.teeResponse(cacheRequest, response);
            if (notifyResponse) {
                cacheRule.b(response);
            }
            return response;
        }
        return chain.a(chain.a0());
    }
}
