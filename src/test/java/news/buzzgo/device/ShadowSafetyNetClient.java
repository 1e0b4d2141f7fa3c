/*
 * Builds the attestation token itself and returns it in an already completed task. The nested
 * response shadow holds the token: attest reaches it with Shadow.extract, and getJwsResult hands
 * it back.
 */
package news.buzzgo.device;

import android.util.Base64;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * The device's SafetyNet service (Play services): attests any nonce with a JWS whose payload
 * carries it (base64, as the service does) and a passing verdict. Unsigned.
 */
@Implements(SafetyNetClient.class)
public class ShadowSafetyNetClient {

    @Implementation
    protected Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        JsonObject payload = new JsonObject();
        // The nonce uses standard base64 without line breaks, while the token parts below use the
        // URL-safe form.
        payload.addProperty("nonce", Base64.encodeToString(nonce, Base64.NO_WRAP));
        payload.addProperty("timestampMs", System.currentTimeMillis());
        payload.addProperty("ctsProfileMatch", true);
        payload.addProperty("basicIntegrity", true);
        SafetyNetApi.AttestationResponse response = new SafetyNetApi.AttestationResponse();
        ((ShadowAttestationResponse) Shadow.extract(response)).jws = part("{\"alg\":\"none\"}") + "."
                + part(payload.toString()) + ".";
        // A task already complete with the response, so nothing is computed later.
        return Tasks.forResult(response);
    }

    private static String part(String json) {
        // URL-safe, with no wrapping and no padding, the encoding that JWS parts use.
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    @Implements(SafetyNetApi.AttestationResponse.class)
    public static class ShadowAttestationResponse {
        String jws;

        @Implementation
        protected String getJwsResult() {
            return jws;
        }
    }
}
