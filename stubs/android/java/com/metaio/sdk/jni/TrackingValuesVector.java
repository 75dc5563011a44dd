/* Stand-in for the Metaio SDK's TrackingValuesVector: a list of TrackingValues (size(), get(i)). */
package com.metaio.sdk.jni;

import java.util.ArrayList;

public class TrackingValuesVector extends ArrayList<TrackingValues> {
}
