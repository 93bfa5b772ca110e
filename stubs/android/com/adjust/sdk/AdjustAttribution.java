// Stand-in for Adjust's attribution record, which can't be had here: the network and campaign fields read by the app.
package com.adjust.sdk;

public class AdjustAttribution {

    public String network;
    public String campaign;
}
