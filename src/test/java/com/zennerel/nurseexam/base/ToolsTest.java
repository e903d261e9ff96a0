/*
 * Checks two Tools helpers: the base URL comes from the raw config unless the nurseexam.baseurl
 * system property overrides it, and a query parameter is matched by its whole name.
 */
package com.zennerel.nurseexam.base;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	@Test
	public void readsBaseUrlFromRawConfigUnlessSet() {
		Context c = RuntimeEnvironment.getApplication();
		System.clearProperty("nurseexam.baseurl");
		assertEquals("http://www.exam-server.example/app/", Tools.getPropertiesURL(c));
		System.setProperty("nurseexam.baseurl", "http://127.0.0.1:1/");
		try {
			assertEquals("http://127.0.0.1:1/", Tools.getPropertiesURL(c));
		} finally {
			// The property is cleared in finally so that a failed assertion does not leave the
			// override in place for later tests.
			System.clearProperty("nurseexam.baseurl");
		}
	}

	@Test
	public void valueByNameTakesTheWholeParameter() {
		assertEquals("A_12", Tools.getValueByName("http://x/y?id=3&name=A_12", "name"));
		// "names" must not match "name", so the helper may not match by prefix alone.
		assertEquals("", Tools.getValueByName("http://x/y?names=1", "name"));
	}
}
