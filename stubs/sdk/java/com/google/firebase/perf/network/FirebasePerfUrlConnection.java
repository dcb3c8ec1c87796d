// Stand-in for Firebase Performance's FirebasePerfUrlConnection: no monitoring, connection unchanged.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    /** Returns the connection it was given. */
    public static Object instrument(Object connection) {
        return connection;
    }
}
