/* Stand-in for the Metaio SDK's IGeometry: a loaded model. The stand-in renderer draws no model, so none is
 * ever rendered. */
package com.metaio.sdk.jni;

public class IGeometry {

	public boolean getIsRendered() {
		return false;
	}
}
