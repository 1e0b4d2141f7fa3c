/*
 * An immutable request body that pairs the advertising id with the package name. Its final fields
 * have no getters, so only reflection reads them.
 */
package news.buzzgo.core.data.network.bean;

/**
 * Asks the server for a SafetyNet nonce for this device and app.
 */
public class SafetyNetInfo {
    private final String gaid;
    private final String packageName;

    public SafetyNetInfo(String gaid, String packageName) {
        this.gaid = gaid;
        this.packageName = packageName;
    }
}
