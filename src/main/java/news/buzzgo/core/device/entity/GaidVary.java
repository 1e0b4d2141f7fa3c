/*
 * Pairs the advertising id before and after a change with the user it belongs to. With no getters,
 * its values leave the object only through Gson, under the annotated keys.
 */
package news.buzzgo.core.device.entity;

import com.google.gson.annotations.SerializedName;

/** A change of the advertising id, reported to the install server. */
public class GaidVary {
    @SerializedName("oldGaid")
    private String oldGaid;
    @SerializedName("newGaid")
    private String newGaid;
    @SerializedName("user")
    private String user;

    public GaidVary(String oldGaid, String newGaid, String user) {
        this.oldGaid = oldGaid;
        this.newGaid = newGaid;
        this.user = user;
    }
}
