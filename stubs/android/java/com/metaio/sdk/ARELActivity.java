/* Stand-in for the Metaio SDK's ARELActivity: an ARViewActivity whose contents are the AREL scene named by
 * the intent extra "<package>.AREL_SCENE" (the scene's index.xml). The stand-in runs no scene script:
 * loadARELScene checks that the scene file is there and logs it; a URL the scene sends comes in through
 * fromAREL. */
package com.metaio.sdk;

import android.util.Log;

import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IMetaioSDKCallback;

import java.io.File;

public abstract class ARELActivity extends ARViewActivity {

	@Override
	protected void loadContents() {
		loadARELScene();
	}

	protected void loadARELScene() {
		String scene = getIntent().getStringExtra(getPackageName() + ".AREL_SCENE");
		if (scene != null && new File(scene).isFile()) {
			MetaioDebug.log("AREL scene loaded: " + scene);
		} else {
			MetaioDebug.log(Log.ERROR, "AREL scene not found: " + scene);
		}
	}

	protected void fromAREL(String url) {
		MetaioDebug.log("URL from the AREL scene: " + url);
	}

	@Override
	protected IMetaioSDKCallback getMetaioSDKCallbackHandler() {
		// the scene's own events come through fromAREL; AREL screens add no SDK callback
		return null;
	}

	@Override
	protected void onGeometryTouched(IGeometry geometry) {
		MetaioDebug.log("Geometry touched: " + geometry);
	}
}
