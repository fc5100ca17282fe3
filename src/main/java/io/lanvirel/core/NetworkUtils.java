package io.lanvirel.core;

import androidx.annotation.NonNull;

import java.net.InetAddress;

public interface NetworkUtils {

    /**
     * Loopback, link-local, site-local and wildcard addresses are local.
     */
    static boolean isLocal(@NonNull InetAddress address) {
        return address.isLoopbackAddress() || address.isLinkLocalAddress()
                || address.isSiteLocalAddress() || address.isAnyLocalAddress();
    }
}
