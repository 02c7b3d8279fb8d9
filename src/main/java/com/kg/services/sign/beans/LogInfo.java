/*
 * Carries one log entry for a sign action: the key and sign it concerns, its severity and kind,
 * the client IP, the server address and the document involved. ServerSignManager.saveLog copies
 * each of these fields into a request parameter.
 */
package com.kg.services.sign.beans;

import com.kg.commons.KgObject;

public class LogInfo extends KgObject {
    /**
     * Values for logType that name the action logged: sign deletion, signing, sign withdrawal, and
     * document lock or unlock.
     */
    public static final String SIGN_DELETE = "12";
    public static final String SIGNED = "13";
    public static final String SIGN_BACKOUT = "14";
    public static final String DOCUMENT_LOCK = "15";
    public static final String DOCUMENT_UNLOCK = "16";
    /**
     * Values for logSort, in the range noted on that field: message, warning and error.
     */
    public static final String MESSAGE = "00";
    public static final String WARNING = "01";
    public static final String ERROR = "02";
    private static final long serialVersionUID = 4996585639175761030L;
    private String keySN;// 所要写日志的key的编号
    private String signSN;// 所要写日志的印章的编号
    private String logSort;// 取值范围：00、01、02，从左到右分别表示提示、警告、错误
    /**
     * Holds one of the action codes above, such as SIGNED.
     */
    private String logType;
    private String logIP;// 写日志的客户端IP
    private String serverUrl;// 签章系统地址
    /**
     * Free text that is sent to the server as LOGMEMO.
     */
    private String logMemo;
    /**
     * These identify the document acted on and are sent as DOCUMENTID and DOCUMENTNAME.
     */
    private String documentId;
    private String documentName;

    public String getKeySN() {
        return keySN;
    }

    public void setKeySN(String keySN) {
        this.keySN = keySN;
    }

    public String getSignSN() {
        return signSN;
    }

    public void setSignSN(String signSN) {
        this.signSN = signSN;
    }

    public String getLogSort() {
        return logSort;
    }

    public void setLogSort(String logSort) {
        this.logSort = logSort;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getLogIP() {
        return logIP;
    }

    public void setLogIP(String logIP) {
        this.logIP = logIP;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getLogMemo() {
        return logMemo;
    }

    public void setLogMemo(String logMemo) {
        this.logMemo = logMemo;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }
}
