/*
 * Checks that Capacity.SDCard() gives the usable space of Robolectric's external storage directory
 * in whole megabytes.
 */
package com.branelin;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CapacityTest {

	@Test
	public void sdCardReportsUsableSpaceInWholeMegabytes() {
		long usable = Environment.getExternalStorageDirectory().getUsableSpace();
		// Integer division drops the remainder, so 1,572,864 bytes gives 1, not 1.5.
		assertEquals(usable / (1024 * 1024), new Capacity().SDCard());
	}
}
