/*
 * Replaces Robolectric's shadows of TabHost, TabSpec, ActivityGroup and TabActivity with shadows
 * that override nothing, so the platform's own methods run. It also makes the SDK sandbox check
 * always answer no, so tab intents are not taken for sandbox activities.
 */
package cuida.llamada.android.deqtechnologies.com;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of the tab classes only record the tabs; these empty ones let the
 * platform's code run, so each tab's activity is really created, as on a phone.
 */
public class TabShadows {

	/**
	 * This Host is the TabHost shadow, a different class from the test helper Host.
	 */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	/**
	 * Extends Group so that the ActivityGroup part of a TabActivity is also left to the platform.
	 */
	@Implements(TabActivity.class)
	public static class Tabs extends Group {
	}

	/**
	 * Named by string with isInAndroidSdk set to false because this class is not part of the
	 * public SDK.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SandboxAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false, so every activity intent is handled as an ordinary one.
			return false;
		}
	}
}
