/*
 * Checks that KgUtils.valueOf gives back the default for a null value, for both float and double
 * defaults.
 */
package com.kg.lang;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KgUtilsTest {

	@Test
	public void nullGivesTheDefault() {
		assertEquals(1.5f, KgUtils.valueOf(null, 1.5f), 0f);
		assertEquals(2.5d, KgUtils.valueOf(null, 2.5d), 0d);
	}
}
