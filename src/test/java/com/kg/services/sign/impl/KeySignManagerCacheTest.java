/*
 * Checks that, with the .key file cache on, a password change through ISignManager is seen by
 * later loads: the new password opens the seal, the old one is refused, and the other seal keeps
 * its own password.
 */
package com.kg.services.sign.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kg.commons.KgCommonsError;
import com.kg.commons.factory.KgFactory;
import com.kg.commons.utils.KgConstants;
import com.kg.services.base.beans.KgSignParam;
import com.kg.services.sign.ISignManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 在自己的JVM中运行(pom.xml 的 cache 执行),类路径上的 src/test/cache/JavaSign.properties 打开缓存
 */
public class KeySignManagerCacheTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void cacheHoldsWhatTheFileHoldsAfterPasswordChange() throws Exception {
		// Fails at once if the cache setting was not picked up, so the rest never runs with the
		// cache off.
		assertTrue(KgConstants.KEYFILE_ENABLE_CACHE);
		String url = KeySignManagerTest.writeKeyFile(folder.newFile("k001.key"), "111111", "222222");
		ISignManager manager = KgFactory.getManager(ISignManager.class, ISignManager.SealType.KEY);
		// Loads the seal once before the change, so the file's old content has already been read.
		manager.loadSignInfo(new KgSignParam().setWithNameByKey(url, "111111", "公章"));

		manager.changePwd(new KgSignParam().setWithNameByKey(url, "111111", "公章"), "333333");

		assertEquals("公章", manager.loadSignInfo(new KgSignParam().setWithNameByKey(url, "333333", "公章")).getSignName());
		KeySignManagerTest.assertError(KgCommonsError.SYSTEM_PWD_ERROR,
				() -> manager.loadSignInfo(new KgSignParam().setWithNameByKey(url, "111111", "公章")));
		assertEquals("合同章", manager.loadSignInfo(new KgSignParam().setWithNameByKey(url, "222222", "合同章")).getSignName());
	}
}
