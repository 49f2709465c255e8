/*
 * Stand-in for the AdColony SDK's user metadata; the stand-in keeps none.
 */
package com.adcolony.sdk;

public class AdColonyUserMetadata {
}
