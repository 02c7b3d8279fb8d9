/*
 * Pairs a four-int rectangle with text entries mapped to font metric lists, which are iterated in
 * insertion order.
 */
package com.kg.commons.utils;

import com.kg.services.base.beans.KgTextInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class KgRectangle {
	public int[] rectangle = new int[4];
	public Map<KgTextInfo,List<KgFontMetrics>> maps = new LinkedHashMap<KgTextInfo,List<KgFontMetrics>>();
}
