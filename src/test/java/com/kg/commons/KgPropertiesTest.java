/*
 * Checks that KgProperties.isUTF8 is false when the test classpath has no settings file.
 */
package com.kg.commons;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class KgPropertiesTest {

	/**
	 * 测试的类路径上没有 JavaSign.properties
	 */
	@Test
	public void missingSettingIsFalse() {
		assertFalse(KgProperties.isUTF8());
	}
}
