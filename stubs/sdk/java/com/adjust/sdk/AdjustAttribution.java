// Stand-in for the Adjust SDK's AdjustAttribution: where the install came from.
package com.adjust.sdk;

public class AdjustAttribution {

    /** Adjust device id the attribution belongs to. */
    public final String adid;
    /** "Organic": no tracker link exists here. */
    public final String network;

    AdjustAttribution(String adid, String network) {
        this.adid = adid;
        this.network = network;
    }
}
