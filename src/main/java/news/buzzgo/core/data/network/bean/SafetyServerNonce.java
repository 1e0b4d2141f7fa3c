/*
 * A read-only holder of the nonce. serverNonce stays null unless something sets it reflectively.
 */
package news.buzzgo.core.data.network.bean;

/**
 * The server's nonce for a SafetyNet attestation.
 */
public class SafetyServerNonce {
    private String serverNonce;

    public String getServerNonce() {
        return serverNonce;
    }
}
