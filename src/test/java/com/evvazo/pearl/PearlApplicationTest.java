/*
 * Checks that booting the application alone, with no activity started, installs a CompositeLogger
 * as the Crashlytics logger and provides a CameraX configuration.
 */
package com.evvazo.pearl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import logging.CompositeLogger;
import logging.CrashlyticsLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PearlApplicationTest {
    @Test
    public void bootInstallsTheLoggerAndTheCameraConfig() {
        PearlApplication app = (PearlApplication) RuntimeEnvironment.getApplication();
        assertTrue(CrashlyticsLogger.getLogger() instanceof CompositeLogger);
        assertNotNull(app.getCameraXConfig());
    }
}
