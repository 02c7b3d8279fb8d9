/*
 * Small stream helpers: closing without raising IOException, and reading an exact number of bytes.
 */
package com.kg.lang;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class KgIOUtils {

	/**
	 * 关闭流或文件，忽略null和关闭时的异常
	 * @param closeable
	 */
	public static void closeQuietly(Closeable closeable){
		try {
			if(closeable!=null){
				closeable.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * 读取size个字节
	 * @param input
	 * @param size
	 * @return
	 * @throws IOException 流中的字节少于size时
	 */
	public static byte[] toByteArray(InputStream input,long size) throws IOException{
		byte[] data = new byte[(int)size];
		int offset = 0;
		int read = 0;
		// read may return fewer bytes than asked, so this loops until the array is full or the
		// stream ends.
		while(offset<data.length&&(read=input.read(data,offset,data.length-offset))!=-1){
			offset+=read;
		}
		// A stream that ends early throws, e.g. "read 10 bytes of 16", instead of returning a
		// part-filled array.
		if(offset!=data.length){
			throw new IOException("read "+offset+" bytes of "+size);
		}
		return data;
	}
}
