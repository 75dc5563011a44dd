/* Stand-in for the Metaio SDK's visual search states. The stand-in has no camera picture to send, so a search
 * ends at once and reports EVSS_IDLE. */
package com.metaio.sdk.jni;

public enum EVISUAL_SEARCH_STATE {
	EVSS_IDLE
}
