// Stand-in for the pelleza account-link SDK (see com.pelleza.link.Plaid).
package com.pelleza.link.configuration

/** One link session to run: its link token, the link server it runs against, and the host's options. */
class LinkConfiguration(
    val token: String,
    val serverUrl: String,
    val extraParams: Map<String, Any?> = emptyMap()
)
