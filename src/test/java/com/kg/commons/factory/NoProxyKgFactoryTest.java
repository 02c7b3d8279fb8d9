package com.kg.commons.factory;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.kg.commons.factory.impl.KeySealImage;
import com.kg.services.sign.ISignManager;
import com.kg.services.sign.impl.KeySignManager;

import org.junit.Test;

public class NoProxyKgFactoryTest {
	/**
	 * 名称不以I开头, 中间有I
	 */
	public interface SealImage {
	}

	@Test
	public void classNameGivesOneSharedInstance() {
		// Asking twice by class name must return the very same instance, so implementations are
		// shared between callers.
		ISignManager manager = NoProxyKgFactory.getManager(ISignManager.class, "com.kg.services.sign.impl.KeySignManager");
		assertTrue(manager instanceof KeySignManager);
		assertSame(manager, NoProxyKgFactory.getManager(ISignManager.class, "com.kg.services.sign.impl.KeySignManager"));
	}

	@Test
	public void onlyALeadingIIsDroppedFromTheImplementationName() {
		assertTrue(NoProxyKgFactory.getManager(SealImage.class, ISignManager.SealType.KEY) instanceof KeySealImage);
		// KgFactory must also resolve the same lookup.
		assertNotNull(KgFactory.getManager(SealImage.class, ISignManager.SealType.KEY));
	}
}
