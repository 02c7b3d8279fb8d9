/*
 * Reads whole files into memory after existence and readability checks, and writes SignInfo seal
 * records to a key file. saveSignInfos builds a text block made of a UNITINFO header and one
 * Storage line per record. Each field is Base64-encoded with the record's SignSn as Base64Util's
 * third argument. The text is then AES-encrypted and overwrites the file at the first record's key
 * URL.
 */
package com.kg.lang;

import com.kg.commons.AES;
import com.kg.commons.KgCommonsError;
import com.kg.commons.KgException;
import com.kg.commons.utils.Base64Util;
import com.kg.commons.utils.KgConstants;
import com.kg.services.sign.impl.SignInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.Security;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class KgFileUtils {

	/**
	 * 读取文件数据
	 * @param url
	 * @return
	 */
	public static byte[] readFileToByteArray(String url){
		byte[] file = null;
		try {
			File target = new File(url);
			if(!target.exists()){
				// A missing path and a later IOException both report KEYFILE_NOFOUND_ERROR, so
				// callers see one code for an unreadable key file.
				throw new KgException(KgCommonsError.KEYFILE_NOFOUND_ERROR,url);
			}
			file = readFileToByteArray(target);
			// A zero-length file is rejected as a format error instead of being returned.
			if(file == null || file.length == 0){
				throw new KgException(new RuntimeException(url),KgCommonsError.KEYFILE_FORMART_ERROR,url);
			}
		} catch (IOException e) {
			throw new KgException(e,KgCommonsError.KEYFILE_NOFOUND_ERROR,url);
		}
		return file;
	}
	
	/**
	 * 读取文件数据
	 * @param file
	 * @return
	 * @throws IOException 
	 */
	public static byte[] readFileToByteArray(File file) throws IOException {
        InputStream in = null;
        try {
            in = openInputStream(file);
            // The file length is passed as the expected size of the read.
            return KgIOUtils.toByteArray(in, file.length());
        } finally {
            KgIOUtils.closeQuietly(in);
        }
    }
	
	/**
	 * 打开可读的文件输入流
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static FileInputStream openInputStream(File file) throws IOException {
        // A directory or unreadable path becomes an IOException with a clear message before
        // FileInputStream is opened.
        if (file.exists()) {
            if (file.isDirectory()) {
                throw new IOException("File '" + file + "' exists but is a directory");
            }
            if (file.canRead() == false) {
                throw new IOException("File '" + file + "' cannot be read");
            }
        } else {
            throw new FileNotFoundException("File '" + file + "' does not exist");
        }
        return new FileInputStream(file);
    }
	
	/**
	 * 更新USBKEY签章文件
	 * @param sis
	 */
	public static void saveSignInfos(List<SignInfo> sis,String charset){
		// The first record supplies the header and the target path, so the list must hold at least
		// one entry.
		SignInfo si = sis.get(0);
		String userinfo=null;
		RandomAccessFile ra;
		try {
			// For SignSn "S1" the header reads "UNITINFO=S1" followed by the unit name encoded
			// with "S1".
			userinfo = "UNITINFO="+si.getSignSn()+Base64Util.encode(si.getUnitName().getBytes(charset),charset,si.getSignSn());
		} catch (UnsupportedEncodingException e) {
			throw new KgException(e,KgCommonsError.SYSTEM_ERROR);
		}
		try {
			// Opened with "rw", so a missing file is created; it is cut to the new content below.
			ra = new RandomAccessFile(si.getKeyUrl(),"rw");
		} catch (FileNotFoundException e) {
			throw new KgException(e,KgCommonsError.KEYFILE_NOFOUND_ERROR);
		}
		String content = userinfo+"\r\n";
		for(int i=0;i<sis.size();i++){
			SignInfo signInfo = sis.get(i);
			String b64 = signInfo.getSignSn();
			try {
				String img = Base64Util.encode(signInfo.getSignData(),KgConstants.KEYFILE_ENCODE,b64);
				// Record 0 yields
				// "Storage0=0;<sn>;<user>;<name>;<pwd>;<ext>;<width>;<height>;<image>", with each
				// field encoded using that record's own SignSn.
				String line = "Storage"+i+"="+i+";"+b64+";"+
				encode(signInfo.getUserName(),b64)+";"+
				encode(signInfo.getSignName(),b64)+";"+
				encode(signInfo.getSignPwd(),b64)+";"+
				encode(signInfo.getSignExt(),b64)+";"+
				encode(signInfo.getSignWidth(),b64)+";"+
				encode(signInfo.getSignHeight(),b64)+";"+
				img;
				// Lines are joined with CRLF and there is no trailing CRLF after the last record.
				if(i<sis.size()-1){
					line+="\r\n";
				}
				content+=line;
			} catch (UnsupportedEncodingException e) {
				throw new KgException(e,KgCommonsError.SYSTEM_ERROR);
			}
		}
		try {
			// The provider is added on every call; adding an already installed provider has no
			// effect.
			Security.addProvider(new BouncyCastleProvider());
			byte[] buf = AES.encrypt(content,AES.PATTERN);
			ra.write(buf);
			ra.setLength(buf.length);
		} catch (IOException e) {
			throw new KgException(e,KgCommonsError.KEYFILE_UPDATE_ERROR);
		} catch (Exception e) {
			throw new KgException(e,KgCommonsError.KEYFILE_FORMART_ERROR);
		} finally {
			KgIOUtils.closeQuietly(ra);
		}
	}
	
	public static String encode(String str,String base64) throws UnsupportedEncodingException{
		// Text fields are turned into GBK bytes before encoding, to match the key-file charset.
		return Base64Util.encode(str.getBytes(KgConstants.KEYFILE_ENCODE), KgConstants.KEYFILE_ENCODE,base64);
	}
}
