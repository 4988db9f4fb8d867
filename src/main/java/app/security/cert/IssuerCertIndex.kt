/*
 * Indexes trusted CA certificates so that the CA that signed a given certificate can be found. The
 * constructor groups the CAs into sets keyed by subject name. A lookup takes the set under the
 * certificate's issuer name and checks its signature against each candidate's public key. It
 * returns the first candidate that verifies, or null.
 */
package app.security.cert

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal
import okhttp3.internal.tls.TrustRootIndex

class IssuerCertIndex(vararg caCerts: X509Certificate) : TrustRootIndex {

    private val certsByIssuer = mutableMapOf<X500Principal, MutableSet<X509Certificate>>()

    init {
        for (caCert in caCerts) {
            // The key is the CA's subject, because that name appears as the issuer on the
            // certificates it signs.
            val issuer = caCert.subjectX500Principal;

            val set = certsByIssuer.get(issuer) ?: run {
                mutableSetOf<X509Certificate>().also {
                    certsByIssuer[issuer] = it
                }
            }
            // The same certificate passed twice is stored only once in its set.
            set.add(caCert)

        }
    }

    /**
     * Returns the trusted CA certificate that signed {@code cert}.
     */
    override fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate? {
        val issuer = cert.issuerX500Principal

        // Use the certsByIssuer map to get the candidates efficiently.
        val issuers: MutableSet<X509Certificate> =
                certsByIssuer.get(issuer) ?: return null


        // Verify the certificate's signature against each candidate.
        var result: X509Certificate? = null
        // mutableSetOf keeps insertion order, so among several CAs that verify, the one passed
        // first to the constructor wins.
        for (c in issuers) {
            try {
                // verify throws when the signature does not match, so any exception just skips
                // this candidate.
                cert.verify(c.publicKey)
                result = c
                break
            } catch (ignored: Exception) {
            }
        }
        return result
    }

    /**
     * Two indexes are equal when they map the same subjects to equal certificate sets.
     */
    override fun equals(other: Any?): Boolean {
        return other === this ||
                other is IssuerCertIndex &&
                other.certsByIssuer == certsByIssuer
    }

    override fun hashCode(): Int {
        return certsByIssuer.hashCode()
    }


}
