package app.security.cert

import java.security.cert.Certificate
import javax.net.ssl.X509TrustManager
import pool.CertCleanerProvider

/**
 * 证书清洁
 */
abstract class CertificateCleaner {

    /**
     * Returns a cleaned up version of [chain] for [hostname].
     */

    abstract fun cleanChain(chain: List<Certificate>, hostname: String): List<Certificate>?

    companion object Factory {

        /**
         * Returns a certificate cleaner for {@code trustManager}.
         * 获取 X509TrustManager 对应的 证书处理类
         */
        fun create(trustManager: X509TrustManager): CertificateCleaner {

            // Which cleaner is returned is decided entirely by the provider.
            return CertCleanerProvider.get().buildCertificateCleaner(trustManager)
        }

    }


}
