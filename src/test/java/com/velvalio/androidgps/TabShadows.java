package com.velvalio.androidgps;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for TabActivity: lets the real TabHost and LocalActivityManager run, so that the
 * tabs' child activities start and getParent() answers as on a device.
 */
public final class TabShadows {
        @Implements(Activity.class)
        public static class ShadowActivityRealParent extends ShadowActivity {
            @Implementation
            @Override
            protected Activity getParent() {
                // mParent is set on an activity started as a tab's child. Top-level activities
                // fall back to the shadow's answer.
                Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
                return parent != null ? parent : super.getParent();
            }
        }

        /**
         * These subclasses replace Robolectric's own shadows of these classes, so the real methods
         * run and the parent lookup above still applies.
         */
        @Implements(ActivityGroup.class)
        public static class RealActivityGroup extends ShadowActivityRealParent {}

        @Implements(TabActivity.class)
        public static class RealTabActivity extends RealActivityGroup {}

        /**
         * Empty shadows let the real TabHost and TabSpec code run.
         */
        @Implements(TabHost.class)
        public static class RealTabHost extends ShadowViewGroup {}

        @Implements(TabHost.TabSpec.class)
        public static class RealTabSpec {}

        /*
         * LocalActivityManager.startActivity -> ActivityThread.startActivityNow -> performLaunchActivity calls
         * SdkSandboxActivityAuthority.isSdkSandboxActivityIntent(mSystemContext, intent) on SDK 35; under
         * Robolectric mSystemContext is null and IPackageManager.getSdkSandboxPackageName is unsupported.
         */
        @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
        public static class NoSdkSandboxActivities {
            @Implementation
            protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
                // No tab's intent counts as a sandbox activity, so each starts as an ordinary one.
                return false;
            }
        }
}
