/*
 * Stand-in for the AdColony SDK's ad options.
 */
package com.adcolony.sdk;

public class AdColonyAdOptions {
    private AdColonyUserMetadata mMetadata;

    public AdColonyAdOptions setUserMetadata(AdColonyUserMetadata metadata) {
        mMetadata = metadata;
        return this;
    }
}
