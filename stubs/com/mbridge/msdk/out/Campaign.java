// Stand-in for the Mintegral SDK (com.mbridge.msdk): one native ad ("campaign"), its texts made from its unit id.
package com.mbridge.msdk.out;

public class Campaign {
    private final String id;

    Campaign(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getAppName() {
        return "App " + id;
    }

    public String getAppDesc() {
        return "Description of " + id;
    }

    public String getAdCall() {
        return "Install";
    }

    public String getPackageName() {
        // Texts derive from the id; "u#1" gives package "com.example.u1".
        return "com.example." + id.replaceAll("[^A-Za-z0-9]", "");
    }
}
