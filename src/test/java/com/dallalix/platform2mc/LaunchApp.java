/*
 * Launches the app, lets 2.5 simulated seconds pass the splash, and prints the screen reached.
 */
package com.dallalix.platform2mc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start: `mvn -q test -Dtest=LaunchApp` launches it past the splash and prints the screen reached. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	@Test
	public void start() throws Exception {
		AppDriver phone = new AppDriver();
		phone.launch();
		phone.advance(2500);
		System.out.println(phone.screen());
	}
}
