/*
 * Checks DeviceFinderUtils2 before any update has been downloaded: the version check reports
 * not-latest, and both UpdateDownloadSetting overloads run without throwing.
 */
package com.melrolia.DeviceFinder;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The update-check helpers of DeviceFinderUtils2 before an update has been downloaded. */
public class DeviceFinderUtils2Test extends AppTestBase
{
    @Test
    public void nothingDownloadedIsNotTheLatestAndDownloadSettingsStillUpdate()
    {
        DeviceFinderUtils2 utils = DeviceFinderUtils2.GetInstance(app);
        assertFalse(utils.isLatestVersion("0123", false, "01"));
        utils.UpdateDownloadSetting(app, DeviceFinderUtils2.TYPE_WIMAX, "2");
        utils.UpdateDownloadSetting(app);
    }
}
