/*
 * Checks that Configuration.init takes its values from an asset and that a server.url system
 * property set before init wins over the asset. The finally block restores the earlier property
 * and re-runs init.
 */
package com.bribetor.icity.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigurationTest {

	@Test
	public void readsTheAssetAndLetsSystemPropertiesOverrideIt() {
		// clearProperty returns the earlier value, so the property is cleared and saved in one
		// step.
		String set = System.clearProperty("server.url");
		try {
			Configuration.init();
			assertEquals("http://127.0.0.1:18080/", Configuration.getServerUrl());
			assertEquals(10, Configuration.getPageSize());

			System.setProperty("server.url", "http://127.0.0.1:9/");
			Configuration.init();
			assertEquals("http://127.0.0.1:9/", Configuration.getServerUrl());
		} finally {
			System.clearProperty("server.url");
			if (set != null) {
				System.setProperty("server.url", set);
			}
			Configuration.init();
		}
	}
}
