package com.kg.commons.factory;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.kg.services.sign.ISignManager;
import com.kg.services.sign.impl.KeySignManager;

import org.junit.Test;

public class NoProxyKgFactoryTest {

	@Test
	public void classNameGivesOneSharedInstance() {
		ISignManager manager = NoProxyKgFactory.getManager(ISignManager.class, "com.kg.services.sign.impl.KeySignManager");
		assertTrue(manager instanceof KeySignManager);
		assertSame(manager, NoProxyKgFactory.getManager(ISignManager.class, "com.kg.services.sign.impl.KeySignManager"));
	}
}
