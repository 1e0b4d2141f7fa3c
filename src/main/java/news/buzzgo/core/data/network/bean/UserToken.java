/*
 * A token bean whose fields take the snake_case JSON names through Gson's SerializedName, so
 * renaming a Java field leaves the wire format unchanged. Every field has a setter, so callers can
 * also build or patch a token locally.
 */
package news.buzzgo.core.data.network.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The app server's OAuth token (convert-token and refresh answers).
 */
public class UserToken {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("token_type")
    private String tokenType;
    /**
     * An Integer rather than an int, so a missing expires_in stays null instead of becoming 0.
     * Callers must check for null before unboxing.
     */
    @SerializedName("expires_in")
    private Integer expires;
    @SerializedName("refresh_token")
    private String refreshToken;
    /**
     * Kept as the raw scope string; this class does not split it.
     */
    @SerializedName("scope")
    private String scope;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public Integer getExpires() {
        return expires;
    }

    public void setExpires(Integer expires) {
        this.expires = expires;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
