package com.kg.commons.factory.impl;

import com.kg.commons.factory.NoProxyKgFactoryTest;

/**
 * NoProxyKgFactoryTest.SealImage 按 SealType.KEY 的实现
 */
public class KeySealImage implements NoProxyKgFactoryTest.SealImage {
}
