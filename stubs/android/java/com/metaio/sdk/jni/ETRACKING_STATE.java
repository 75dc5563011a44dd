/* Stand-in for the Metaio SDK's tracking states. The stand-in camera sees nothing, so its state is always
 * ETS_NOT_TRACKING. */
package com.metaio.sdk.jni;

public enum ETRACKING_STATE {
	ETS_NOT_TRACKING, ETS_TRACKING, ETS_LOST
}
