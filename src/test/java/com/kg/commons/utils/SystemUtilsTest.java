package com.kg.commons.utils;

import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Test;

public class SystemUtilsTest {

	/**
	 * SystemRoot is the build folder (pom.xml), which holds no licence file: a fresh build is in its trial
	 */
	@Test
	public void freshBuildWithoutLicenceIsInTrial() {
		// This guards the precondition; if a licence file is present here, the next assert no
		// longer covers the trial case.
		assertFalse(new File(SystemUtils.getLicPath(), "iPdf.lic").exists());
		assertFalse(SystemUtils.valid().isError());
	}
}
