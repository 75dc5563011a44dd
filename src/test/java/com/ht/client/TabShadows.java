/*
 * Registers shadows that put the framework's tab and activity-group code back in place of
 * Robolectric's own shadows, adjust parent lookup and finish for child activities, and answer the
 * SDK sandbox check with a fixed false.
 */
package com.ht.client;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets a TabActivity run its tabs' screens under Robolectric (SDK 35) as on a device; registered for every test in
 * robolectric.properties.
 * <ul>
 * <li>Robolectric's own shadows of ActivityGroup, TabActivity, TabHost and TabHost.TabSpec fake them (getTabHost()
 * gives a new TabHost outside the layout, addTab() only keeps the spec, no tab starts its activity). The empty shadows
 * below take their place, so the framework's own code runs.</li>
 * <li>The LocalActivityManager then starts a tab's activity through ActivityThread.startActivityNow and
 * performLaunchActivity, which on SDK 35 asks SdkSandboxActivityAuthority.isSdkSandboxActivityIntent(mSystemContext,
 * intent). Robolectric's ActivityThread has no system context (null: the NPE) and its package manager does not answer
 * getSdkSandboxPackageName. No activity here belongs to the SDK sandbox, which is the answer given below.</li>
 * <li>Robolectric's ShadowActivity answers getParent() from its own field (setParent()) only, and its finish() only
 * marks the activity itself. A tab's activity gets the parent the framework gave it (HTUtil.getTopActivity looks for
 * the TabActivity that way), and its finish() finishes the parent, as Activity.finish does for a child.</li>
 * </ul>
 * So shadowOf() of a TabActivity takes it as an Activity: {@code shadowOf((Activity) tabs)}.
 */
public class TabShadows {
	@Implements(Activity.class)
	public static class RealParent extends ShadowActivity {
		@RealObject
		private Activity activity;

		@Implementation
		@Override
		protected Activity getParent() {
			// Prefers a parent set through setParent(), else the one the framework stored in
			// Activity's mParent field.
			Activity set = super.getParent();
			return set != null ? set : ReflectionHelpers.getField(activity, "mParent");
		}

		@Implementation
		@Override
		protected void finish() {
			// A child activity finishes through its parent's finishFromChild, as Activity.finish
			// does; only a top-level activity is marked finished by the shadow itself.
			Activity parent = ReflectionHelpers.getField(activity, "mParent");
			if (parent != null)
				parent.finishFromChild(activity);
			else
				super.finish();
		}
	}

	/**
	 * Empty subclasses register the same parent and finish handling for ActivityGroup and
	 * TabActivity, in place of Robolectric's own shadows for those classes.
	 */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealParent {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	/**
	 * Extends ShadowViewGroup so TabHost keeps the ordinary view-group shadow handling while the
	 * framework's TabHost code runs.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * The class is not in the public SDK, so it is named by string with isInAndroidSdk = false.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
