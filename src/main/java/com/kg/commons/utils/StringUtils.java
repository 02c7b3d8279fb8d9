/*
 * Normalises a path string without touching the file system.
 */
package com.kg.commons.utils;

import java.util.LinkedList;

public class StringUtils {

	/**
	 * 规范路径：分隔符统一为'/'，去掉"."并按".."回到上级目录
	 * @param path
	 * @return
	 */
	public static String cleanPath(String path){
		if(path==null){
			return null;
		}
		path = path.replace('\\', '/');
		boolean absolute = path.startsWith("/");
		LinkedList<String> parts = new LinkedList<String>();
		for (String part : path.split("/")) {
			if(part.length()==0||".".equals(part)){
				continue;
			}
			// ".." drops the last kept part unless that part is itself ".."; with nothing to drop,
			// it is kept for a relative path and discarded for an absolute one, so "../a/.." gives
			// ".." and "/../x" gives "/x".
			if("..".equals(part)&&!parts.isEmpty()&&!"..".equals(parts.getLast())){
				parts.removeLast();
			}else if(!"..".equals(part)||!absolute){
				parts.add(part);
			}
		}
		return (absolute?"/":"")+String.join("/", parts);
	}
}
