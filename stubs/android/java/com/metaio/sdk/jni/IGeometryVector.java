/* Stand-in for the Metaio SDK's IGeometryVector: a list of IGeometry (size(), get(i)). */
package com.metaio.sdk.jni;

import java.util.ArrayList;

public class IGeometryVector extends ArrayList<IGeometry> {
}
