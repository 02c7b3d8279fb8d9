/*
 * Posts a parameter map to a signature server as an iMsgServer message and copies the reply into a
 * map the caller supplies. sendMsg writes a fixed DBSTEP field plus every entry of paraMap, reads
 * the whole response through readPack, and parses it back into the same iMsgServer. The caller
 * picks which reply fields it receives by filling returnMap's keys beforehand. When the reply has
 * a blank error, only those keys are overwritten; otherwise an "error" entry is added. haveKey and
 * isV8 are set on every call that returns without an exception.
 */
package com.kg.commons.utils;

import com.kg.commons.KgCommonsError;
import com.kg.commons.KgException;
import com.kg.commons.iMsgServer;
import com.kg.lang.KgIOUtils;
import com.kg.lang.KgStringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Title:SignatureServerHttpClient.java
 * </p>
 * 
 * <p>
 * Description:SignatureServer签名服务器
 * </p>
 */
public class SignatureServerHttpClient {

	// BaseSignApi签名服务器请求方法
	public static void sendMsg(Map<String,String> paraMap,Map<String,Object> returnMap) {   
		
		URL objUrl = null;
		
		returnMap.put("isV8", false);
		
		HttpURLConnection urlConn = null;
		
		OutputStream outStream = null;
	
		InputStream inputStream = null;

		byte[] packData = null;
		
		iMsgServer msgServer = new iMsgServer();

		try {
			
			// 获取编码方式
			msgServer.setCharset(SystemParamter.CHARSET);
			// 创建URL
			objUrl = new URL(paraMap.get("iSignatureServerURL"));
			// 打开URL
			urlConn = (HttpURLConnection)objUrl.openConnection();
			// 设置访问方法
			urlConn.setRequestMethod("POST");
			// 打开输出流
			urlConn.setDoOutput(true);
			// 建立连接
			urlConn.connect();
			// 获取输出类
			outStream = urlConn.getOutputStream();
			// 发送IMSG协议
			msgServer.SetMsgByName("DBSTEP", "DBSTEP");
			
			//将paraMap中所有参数拼接上
			Set<Map.Entry<String, String>> entries = paraMap.entrySet();
			for (Map.Entry<String, String> entry : entries) {
				msgServer.SetMsgByName(entry.getKey(), entry.getValue());
			}
			
			// The serialized fields returned here become the whole POST body.
			byte[] databytes = msgServer.MsgVariant();
			
			outStream.write(databytes);
			// 更新流
			outStream.flush();
			// 获取返回数据
			inputStream = urlConn.getInputStream();
			// 读取返回数据
			packData = readPack(inputStream);
			// 解析返回信息
			msgServer.MsgTextClear();
			// The reply is parsed into the same object after the clear, so later GetMsgByName
			// calls read reply fields, not request fields.
			msgServer.MsgVariant(packData);
		} catch (MalformedURLException e) {
			// A bad URL and any other I/O failure map to separate error codes, so callers can tell
			// configuration faults from transport faults.
			throw new KgException(e,KgCommonsError.iSSERVER_URL_ERROR);
		} catch (IOException e) {
			throw new KgException(e,KgCommonsError.iSSERVER_ERROR);
		}finally{
			KgIOUtils.closeQuietly(outStream);
			KgIOUtils.closeQuietly(inputStream);
		}
		// 判断ERROR
		if (KgStringUtils.isBlank(msgServer.getError())) {
			if(returnMap != null){
				// Replacing values of existing keys is not a structural change, so putting while
				// iterating keySet is allowed. For example, keys {isV8, signData} each receive the
				// reply's value.
				Set<String> keys = returnMap.keySet();
				for (String key : keys) {
					returnMap.put(key, msgServer.GetMsgByName(key));
				}
			}
		} else {
			// On a server error the pre-seeded keys keep the values the caller gave them.
			returnMap.put("error", msgServer.getError());
		}
		String haveKey = msgServer.GetMsgByName("haveKey");
		// A blank haveKey in the response falls back to the caller's value, and isV8 is false
		// again, whatever the loop above read for it.
		if(KgStringUtils.isBlank(haveKey)){
			haveKey = paraMap.get("haveKey");
			returnMap.put("isV8", false);
		}else{
			returnMap.put("isV8", true);
		}
		returnMap.put("haveKey",haveKey);
	}

	//签名服务器返回值读取方法
	private static byte[] readPack(InputStream in) throws IOException {
        // Reads to end of stream in 1024-byte chunks; an empty body yields a zero-length array.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        BufferedInputStream bufferedInputStream = new BufferedInputStream(in);
        byte[] b = new byte[1024];
        int l = -1;
        while((l = bufferedInputStream.read(b))!=-1){
        	// read may fill less than the buffer, so only the l bytes just read are appended.
        	byteArrayOutputStream.write(b,0,l);
        }
        return byteArrayOutputStream.toByteArray();
	}
}
