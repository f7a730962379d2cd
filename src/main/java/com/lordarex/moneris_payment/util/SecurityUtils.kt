/*
 * Builds an in-memory KeyStore for trust decisions, either empty or filled with every issuer that
 * the platform's default X509 trust managers accept.
 */
package com.lordarex.moneris_payment.util

import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object SecurityUtils {
    /**
     * A loaded, empty trust store; with includeSystemCAs it holds every certificate authority the
     * platform trusts.
     */
    @JvmStatic
    fun createTrustStore(includeSystemCAs: Boolean): KeyStore {
        val trustStore = KeyStore.getInstance(KeyStore.getDefaultType())
        // A KeyStore must be loaded before entries can be set; null input creates it empty.
        trustStore.load(null, null)
        if (includeSystemCAs) {
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            factory.init(null as KeyStore?)
            factory.trustManagers.filterIsInstance<X509TrustManager>()
                .flatMap { it.acceptedIssuers.asList() }
                .forEach { ca: X509Certificate -> trustStore.setCertificateEntry(ca.subjectX500Principal.name, ca) }
        }
        return trustStore
    }
}
