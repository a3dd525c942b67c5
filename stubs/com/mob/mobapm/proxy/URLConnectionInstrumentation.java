// Plain stand-in for mob APM's URLConnectionInstrumentation: measures nothing and hands back the connection URL.openConnection() made.
package com.mob.mobapm.proxy;

import java.net.URLConnection;

public final class URLConnectionInstrumentation {
    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
