package com.renmeza;

import java.io.File;

import server.VendorServer;

/**
 * Starts the vendor server stand-in once per test JVM on a free loopback port and points the
 * app's server settings at it, before the app reads them; no test reaches the given hosts. A
 * run given -Dvendor.server.url (a server started beforehand) uses that one instead.
 */
public final class ServerHost {
    private static String url;

    private ServerHost() {
    }

    public static synchronized String start() {
        if (url == null && System.getProperty("vendor.server.url") != null) {
            url = System.getProperty("vendor.server.url"); // a server started before the program
        }
        if (url == null) {
            try {
                int port = new VendorServer(new File("stubs/server/data")).start(0);
                url = "http://127.0.0.1:" + port + "/";
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("vendor.server.url", url);
            System.setProperty("vendor.sms.url", url + "sms/issued");
        }
        return url;
    }
}
