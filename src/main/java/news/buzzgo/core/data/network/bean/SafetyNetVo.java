/*
 * An immutable holder of one attestation string; with no getter, only reflective readers see it.
 */
package news.buzzgo.core.data.network.bean;

/**
 * The SafetyNet attestation result (a JWS) sent to the server.
 */
public class SafetyNetVo {
    private final String jws;

    public SafetyNetVo(String jws) {
        this.jws = jws;
    }
}
