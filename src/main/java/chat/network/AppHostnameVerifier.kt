package chat.network

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSession

import okhttp3.internal.tls.OkHostnameVerifier

/** Checks the server certificate against the host name, as browsers do. */
object AppHostnameVerifier : HostnameVerifier {
    /**
     * Returns true only when the session's certificate covers this hostname.
     */
    override fun verify(hostname: String, session: SSLSession): Boolean =
        OkHostnameVerifier.verify(hostname, session)
}
