/* Stand-in for the Metaio SDK's VisualSearchResponseVector: a list of VisualSearchResponse (size(), get(i)). */
package com.metaio.sdk.jni;

import java.util.ArrayList;

public class VisualSearchResponseVector extends ArrayList<VisualSearchResponse> {
}
