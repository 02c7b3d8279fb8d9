/*
 * Mutable holder of one seal's data, with plain getters and setters and no checks. Example fills
 * one for each seal it saves in a .key file and prints signIndex, the names and the signData
 * length of those read back.
 */
package com.kg.services.sign.impl;

import com.kg.commons.KgObject;
import com.kg.services.sign.ISignManager;

/**
 * 电子印章
 */
public class SignInfo extends KgObject {
    private static final long serialVersionUID = 7436402285622158401L;
    private String unitName;// 单位名称
    private String keySn;// key的编号
    private String userName;// 印章所有人
    private String signName;// 印章名称
    private String keyPwd;// key口令,读出的印章中为其MD5值
    private String signPwd;// 印章口令,读出的印章中为其MD5值
    private String signExt;// 图片扩展名
    /**
     * Kept as text, e.g. "160" in Example; nothing here parses it.
     */
    private String signWidth;// 印章宽度
    private String signHeight;// 印章高度
    /**
     * For example, "BCD…/A=" in Example: the standard alphabet rotated, with '=' as the 65th
     * character, which is the layout Base64Util takes as its table argument.
     */
    private String signSn;// 印章编号,.key文件和签章服务器的印章中为其65个字符的Base64码表
    /**
     * Example sets the absolute path of the .key file, the same value for every seal saved in it.
     */
    private String keyUrl;// .key文件地址或签章服务器地址
    private String fileName;// 文件名
    /**
     * Example prints it for each seal read back and never sets it.
     */
    private int signIndex;// 印章序号
    /**
     * Typed by ISignManager.SealType, the enum also used to choose the manager in
     * KgFactory.getManager.
     */
    private ISignManager.SealType sealType;// 印章来源
    private byte[] signData;// 印章图片

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getKeySn() {
        return keySn;
    }

    public void setKeySn(String keySn) {
        this.keySn = keySn;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSignName() {
        return signName;
    }

    public void setSignName(String signName) {
        this.signName = signName;
    }

    public String getKeyPwd() {
        return keyPwd;
    }

    public void setKeyPwd(String keyPwd) {
        this.keyPwd = keyPwd;
    }

    public String getSignPwd() {
        return signPwd;
    }

    public void setSignPwd(String signPwd) {
        this.signPwd = signPwd;
    }

    public String getSignExt() {
        return signExt;
    }

    public void setSignExt(String signExt) {
        this.signExt = signExt;
    }

    public String getSignWidth() {
        return signWidth;
    }

    public void setSignWidth(String signWidth) {
        this.signWidth = signWidth;
    }

    public String getSignHeight() {
        return signHeight;
    }

    public void setSignHeight(String signHeight) {
        this.signHeight = signHeight;
    }

    public String getSignSn() {
        return signSn;
    }

    public void setSignSn(String signSn) {
        this.signSn = signSn;
    }

    public String getKeyUrl() {
        return keyUrl;
    }

    public void setKeyUrl(String keyUrl) {
        this.keyUrl = keyUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getSignIndex() {
        return signIndex;
    }

    public void setSignIndex(int signIndex) {
        this.signIndex = signIndex;
    }

    public ISignManager.SealType getSealType() {
        return sealType;
    }

    public void setSealType(ISignManager.SealType sealType) {
        this.sealType = sealType;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show in this object.
     */
    public byte[] getSignData() {
        return signData;
    }

    /**
     * Keeps the caller's array without copying; Example gives each seal its own copy from
     * toByteArray.
     */
    public void setSignData(byte[] signData) {
        this.signData = signData;
    }
}
