package com.kg.services.base.beans;

import com.kg.commons.KgObject;
import com.kg.commons.utils.StringUtils;
import com.kg.services.base.beans.enums.ServerType;
import com.kg.services.base.beans.enums.SignMethod;
import com.kg.services.sign.ISignManager;

/**
 * 参数配置类
 * 
 *
 */
public class KgSignParam extends KgObject {

	private static final long serialVersionUID = 2903693191010174865L;

	/**
	 * pfx文件url
	 */
	private String keyUrl;

	private ServerType serverType;

	/**
	 * key的唯一编号
	 */
	private String keySn;

	private SignMethod signMethod;

	/**
	 * 用户签章数据：根据签名的方式，决定签名数据
	 */
	private String signVal = "0";

	/**
	 * 印章密码
	 */
	private String signPwd;

	/**
	 * 文档名
	 */
	private String documentName;

	/**
	 * 文档id
	 */
	private String documentId;

	/**
	 * 插件名字
	 */
	private String appName;

	/**
	 * Defaults to KEY, which makes getKeySn parse keyUrl until a server setter switches this to
	 * SERVER.
	 */
	private ISignManager.SealType getSignType = ISignManager.SealType.KEY;
	
	
	/**
	 * 通过服务器签章
	 *      可是使用先设置 signVal = 1 具体的印章关键字 ，再签章
	 *     也可直接使用，使用系统自带的默认印章
	 * 
	 * @param url
	 *            印章地址
	 * @param serverType
	 *            服务器类型
	 * @param keysn
	 *            key的sn码
	 * @param documentId
	 *            文档ID  ；可生成随机 UUID
	 * @param documentName
	 *            文档名字 ；签题文件什么名字
	 *            
	 *            
	 */
	public KgSignParam setByServer(String url, ServerType serverType, String keysn, String documentId,
			String documentName) {
		this.setServerType(serverType);
		this.setKeyUrl(url);
		this.setKeySn(keysn);
		// signMethod is not set here, so it keeps whatever an earlier call left, or null on a
		// fresh object.
		this.setGetSignType(ISignManager.SealType.SERVER);
		this.setDocumentId(documentId);
		this.setDocumentName(documentName);
		return this;
	}

	/**
	 * 通过.key获取印章  ，只支持单个印章.key文件
	 * @param keyPath
	 *  			key文件路径
	 */
	public KgSignParam setByKey(String keyPath) {
		this.setKeyUrl(keyPath);
		this.setSignMethod(SignMethod.GETSIGN_BY_NAME);
		this.setGetSignType(ISignManager.SealType.KEY);
		return this;
	}

	/**
	 * 通过索引获取印章
	 * 
	 * @param url
	 *            印章地址
	 * @param serverType
	 *            服务器类型
	 * @param keysn
	 *            key的sn码
	 * @param pwd
	 *            印章密码
	 * @param signIndex
	 *            印章索引
	 * @param documentId
	 *            文档ID
	 * @param documentName
	 *            文档名字 ；签题文件什么名字
	 */
	public KgSignParam setWithIndexByServer(String url, ServerType serverType, String keysn, String pwd, int signIndex,
			String documentId, String documentName) {
		this.setServerType(serverType);
		this.setKeyUrl(url);
		this.setKeySn(keysn);
		this.setSignPwd(pwd);
		this.setSignMethod(SignMethod.GETSIGN_BY_INDEX);
		// The index is stored as text in signVal, the same field that holds a seal name for
		// GETSIGN_BY_NAME.
		this.setSignVal(String.valueOf(signIndex));
		this.setGetSignType(ISignManager.SealType.SERVER);
		this.setDocumentId(documentId);
		this.setDocumentName(documentName);
		return this;
	}

	/**
	 * 通过印章名字
	 * 
	 * @param url
	 *            印章地址
	 * @param serverType
	 *            服务器类型
	 * @param keysn
	 *            key的sn码
	 * @param pwd
	 *            印章密码
	 * @param signName
	 *            印章名字
	 */
	public KgSignParam setWithNameByServer(String url, ServerType serverType, String keysn, String pwd, String signName,String documentId, String documentName) {
		this.setServerType(serverType);
		this.setKeyUrl(url);
		this.setKeySn(keysn);
		this.setSignPwd(pwd);
		this.setSignMethod(SignMethod.GETSIGN_BY_NAME);
		this.setSignVal(signName);
		this.setGetSignType(ISignManager.SealType.SERVER);
		this.setDocumentId(documentId);
		this.setDocumentName(documentName);
		return this;
	}
	
	/**
	 * 通过印章名字
	 * @param keyPath
	 * 			key文件地址
	 * @param pwd
	 * 			印章密码
	 * @param signName
	 * 			印章名称
	 * @return
	 */
	public KgSignParam setWithNameByKey(String keyPath, String pwd ,String signName){
		this.setKeyUrl(keyPath);
		this.setSignPwd(pwd);
		this.setSignMethod(SignMethod.GETSIGN_BY_NAME);
		this.setSignVal(signName);
		this.setGetSignType(ISignManager.SealType.KEY);
		return this;
	}

	
	/**
	 * 通过印章索引
	 * @param keyPath
	 * 			key文件地址
	 * @param pwd
	 * 			印章密码
	 * @param signIndex
	 * 			印章索引
	 * @return
	 */
	public KgSignParam setWithIndexByKey(String keyPath, String pwd , int signIndex){
		this.setKeyUrl(keyPath);
		this.setSignPwd(pwd);
		this.setSignMethod(SignMethod.GETSIGN_BY_INDEX);
		this.setSignVal(String.valueOf(signIndex));
		this.setGetSignType(ISignManager.SealType.KEY);
		return this;
	}
	
	
 
	public String getKeyUrl() {
		return keyUrl;
	}

	public void setKeyUrl(String keyUrl) {
		this.keyUrl = keyUrl;
	}
 

	
	
	public String getKeySn() {
		// For KEY seals the sn is always taken from the key file name, whatever setKeySn stored;
		// e.g. "a/b/seal01.key" gives "seal01".
		if(this.keyUrl!=null && this.getSignType.equals(ISignManager.SealType.KEY) ){
			// This getter also rewrites keyUrl in place with the cleaned path, so the field
			// changes after the first read.
			this.keyUrl=StringUtils.cleanPath(this.keyUrl);
			int index=this.keyUrl.lastIndexOf("/");
			int pfxinx=this.keyUrl.lastIndexOf(".");
			// A name after the last slash with no dot is taken whole.
			if(pfxinx<=index)
				pfxinx=this.keyUrl.length();
			return this.keyUrl.substring(index+1, pfxinx);
		}
		return keySn;
	}

	public void setKeySn(String keysn) {
		this.keySn = keysn;
	}

	public ServerType getServerType() {
		return serverType;
	}

	public void setServerType(ServerType serverType) {
		this.serverType = serverType;
	}

	public SignMethod getSignMethod() {
		return signMethod;
	}

	public void setSignMethod(SignMethod signMethod) {
		this.signMethod = signMethod;
	}

	public String getSignVal() {
		return signVal;
	}

	/**
	 * set用户签章数据：根据签名的方式，决定签名数据 签名顺序 ：印章密码-- 签名方式--印章名字或者索引值
	 * 
	 * @param signVal
	 */
	public void setSignVal(String signVal) {
		this.signVal = signVal;
	}

	public String getSignPwd() {
		return signPwd;
	}

	public void setSignPwd(String signPwd) {
		this.signPwd = signPwd;
	}

	public String getDocumentName() {
		return documentName;
	}

	/**
	 * 文档名字；签题文件什么名字
	 * 
	 * @param documentName
	 */
	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public String getDocumentId() {
		return documentId;
	}

	/**
	 * 文档id;可生成随机 UUID
	 * 
	 * @param documentId
	 */
	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public ISignManager.SealType getGetSignType() {
		return getSignType;
	}

	public void setGetSignType(ISignManager.SealType getSignType) {
		this.getSignType = getSignType;
	}
	

 	@Override
	public String toString() {
		// signPwd is masked, so a logged parameter or exception does not show the password.
		return "KgSignParam [keyUrl=" + keyUrl + ", serverType=" + serverType + ", keySn=" + keySn + ", signMethod="
				+ signMethod + ", signVal=" + signVal + ", signPwd=******, documentName=" + documentName
				+ ", documentId=" + documentId + ", appName=" + appName + ", getSignType=" + getSignType + "]";
	}
	
	
}
