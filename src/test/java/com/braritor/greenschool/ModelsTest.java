/*
 * Tests of SafeJSONObject and SafeJSONArray, which answer bad text and missing or mistyped keys
 * with empty or default values instead of throwing, and of PostRequest2 still calling back when
 * its request fails.
 */
package com.braritor.greenschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braritor.greenschool.background.PostRequest2;
import com.braritor.models.SafeJSONArray;
import com.braritor.models.SafeJSONObject;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

	@Test
	public void safeObjectGivesEmptyValuesForBadTextAndMissingOrMistypedKeys() {
		// Null, empty, invalid and array text all give an object whose string lookups and nested
		// object and array lookups come back empty.
		for (String text : new String[] { null, "", "not json", "[1]" }) {
			SafeJSONObject obj = new SafeJSONObject(text);
			assertEquals("", obj.getString("message"));
			assertEquals(0, obj.getJSONObject("response").getJSONArray("alerts").length());
		}
		// Mistyped keys: a string read as an array or object gives an empty one, "x" read as an
		// int gives 0, and a missing boolean gives false.
		SafeJSONObject obj = new SafeJSONObject("{\"response\":\"text\",\"n\":\"x\",\"ok\":true}");
		assertEquals(0, obj.getJSONArray("response").length());
		assertEquals("", obj.getJSONObject("response").getString("message"));
		assertEquals(0, obj.getInt("n"));
		assertFalse(obj.getBoolean("missing"));
		assertTrue(obj.getBoolean("ok"));
	}

	@Test
	public void safeArrayGivesEmptyValuesForBadTextAndMissingItems() {
		// Text that is not a JSON array, including an object, gives an empty array.
		for (String text : new String[] { null, "", "{}", "not json" }) {
			assertEquals(0, new SafeJSONArray(text).length());
		}
		SafeJSONArray array = new SafeJSONArray("[\"a\", 5]");
		// Index 7 is past the end and index 0 holds a string, not an object; both still give empty
		// values.
		assertEquals("", array.getString(7));
		assertEquals("", array.getJSONObject(0).getString("p_Message"));
		assertEquals("", array.getJSONObject(9).getString("p_Message"));
	}

	@Test
	public void removeSafeJsonStringDropsOnlyExactMatches() {
		// Both "Art" entries go and "Art-Club" stays, because removal compares whole strings; for
		// the same reason "Year" removes nothing from "Year-7".
		SafeJSONArray from = new SafeJSONArray("[\"Art\",\"Art-Club\",\"Year-7\",\"Art\"]");
		SafeJSONArray left = from.removeSafeJsonString("Art", from);
		assertEquals("[\"Art-Club\",\"Year-7\"]", left.toString());
		assertEquals("[\"Year-7\"]", left.removeSafeJsonString("Art-Club", left).toString());
		assertEquals(left.toString(), left.removeSafeJsonString("Year", left).toString());
	}

	@Test
	public void itemChangedWithPutBooleanIsReadBackThroughTheArray() {
		SafeJSONArray array = new SafeJSONArray();
		array.addJSONObject(new SafeJSONObject("{\"p_CustomChannels\":\"Year-7\"}"));
		// The object returned by getJSONObject must be backed by the array's item, so a putBoolean
		// on it shows up on the next read.
		array.getJSONObject(0).putBoolean("isChecked", true);
		assertTrue(array.getJSONObject(0).getBoolean("isChecked"));
		array.getJSONObject(0).putBoolean("isChecked", false);
		assertFalse(array.getJSONObject(0).getBoolean("isChecked"));
		assertEquals("Year-7", array.getJSONObject(0).getString("p_CustomChannels"));
	}

	@Test
	public void failedRequestStillReachesItsCallback() throws Exception {
		final AtomicReference<String> answer = new AtomicReference<String>();
		PostRequest2 request = new PostRequest2(RuntimeEnvironment.getApplication(), response -> answer.set(response));
		request.setParam("txtObjectID", "x");
		// This request is expected to fail; the callback must still be called, with an empty
		// string.
		request.execute("http://www.schoolapps.example:9/ws/x.php");
		ScreenDriver.waitUntil(() -> answer.get() != null);
		assertEquals("", answer.get());
	}
}
