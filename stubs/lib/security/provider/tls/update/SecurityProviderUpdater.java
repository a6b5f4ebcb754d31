package lib.security.provider.tls.update;

import android.content.Context;

/**
 * Stand-in for Play services' security provider installer: this machine's TLS needs no update.
 */
public final class SecurityProviderUpdater {
    public static void install(Context context) {
        // Nothing to install
    }
}
