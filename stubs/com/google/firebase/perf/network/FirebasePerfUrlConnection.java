// Stands in for Firebase Performance Monitoring's FirebasePerfUrlConnection (not served here): the
// one member the app calls, which hands the connection back unmeasured.
package com.google.firebase.perf.network;

import java.io.IOException;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
