package com.velvalio.androidgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIns;

@RunWith(AppTestRunner.class)
@Config(shadows = { TabShadows.ShadowActivityRealParent.class, TabShadows.RealActivityGroup.class,
        TabShadows.RealTabActivity.class, TabShadows.RealTabHost.class, TabShadows.RealTabSpec.class,
        TabShadows.NoSdkSandboxActivities.class })
public class LoginTest {
    static StandIns servers;

    @BeforeClass
    public static void start() throws Exception {
        servers = Host.startServers();
    }

    @AfterClass
    public static void stop() {
        servers.stop();
    }

    @Test
    public void fleetLoginOpensTabsAndLogsInOverUdp() throws Exception {
        Tabs tabs = Host.openTabs("fleet", "fleet123");
        assertEquals(4, tabs.tabHost.getTabWidget().getTabCount());
        Host.waitFor(() -> "tab_list".equals(tabs.tabHost.getCurrentTabTag()));
    }
}
