/* Small replacement of fluffycommons' Views: findViewById with the result typed as the caller needs. */
package com.azcltd.fluffycommons.utils;

import android.app.Activity;
import android.view.View;

public class Views {
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(Activity activity, int id) {
		return (T) activity.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View view, int id) {
		return (T) view.findViewById(id);
	}
}
