/* Stand-in for the Metaio SDK's IVisualSearchCallback: receives the results and the state of visual searches
 * asked for with IMetaioSDKAndroid.requestVisualSearch. */
package com.metaio.sdk.jni;

import com.metaio.sdk.MetaioDebug;

public abstract class IVisualSearchCallback {

	public abstract void onVisualSearchResult(VisualSearchResponseVector response, int errorCode);

	public abstract void onVisualSearchStatusChanged(EVISUAL_SEARCH_STATE state);

	/**
	 * This only logs here, while the SDK's delete frees the native object behind this one.
	 */
	public void delete() {
		MetaioDebug.log("Released " + getClass().getSimpleName());
	}
}
