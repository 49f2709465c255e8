/*
 * Stand-in for the AdColony SDK's app options; the stand-in takes none.
 */
package com.adcolony.sdk;

public class AdColonyAppOptions {
}
