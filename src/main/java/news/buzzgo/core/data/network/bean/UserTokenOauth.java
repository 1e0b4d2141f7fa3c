/*
 * A single-field bean for the provider token; only access_token is mapped and any other JSON
 * fields are dropped.
 */
package news.buzzgo.core.data.network.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The sign-in provider's token, the answer to exchanging a server auth code.
 */
public class UserTokenOauth {
    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
