/*
 * Fetches the signs of a virtual key from a signature server and checks, changes or logs against
 * that server. Each server call puts the operation in OPTION, passes the parameters and a result
 * map to SignatureServerHttpClient.sendMsg, and then reads the reply from the result map. Every
 * call except saveLog treats an "error" entry as a failure. getSignInfos builds SignInfo objects
 * from the delimited reply and hands each record to analyze, which decodes the image through
 * getImage; loadSignInfo, validatePwd and changePwd all start from that list.
 */
package com.kg.services.sign.impl;

import com.kg.commons.KgCommonsError;
import com.kg.commons.KgException;
import com.kg.commons.utils.Base64Util;
import com.kg.commons.utils.MD5Util;
import com.kg.commons.utils.SignatureServerHttpClient;
import com.kg.commons.utils.SystemParamter;
import com.kg.lang.KgStringUtils;
import com.kg.services.base.beans.KgSignParam;
import com.kg.services.base.beans.enums.ServerType;
import com.kg.services.base.beans.enums.SignMethod;
import com.kg.services.sign.ISignManager;
import com.kg.services.sign.beans.LogInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class ServerSignManager implements ISignManager {
    /**
     * An empty list throws iSSERVER_SIGNNOFIND_ERROR. GETSIGN_BY_INDEX parses signVal as a list
     * position, so a non-numeric or out-of-range value throws a runtime exception. Any other
     * method returns the first sign whose name equals signVal, or null if none does.
     */
    public SignInfo loadSignInfo(KgSignParam signParam) {
        List<SignInfo> sis = getSignInfos(signParam);
        SignInfo si = null;
        if (sis.size() == 0) {
            throw new KgException(KgCommonsError.iSSERVER_SIGNNOFIND_ERROR);
        }
        if (!signParam.getSignMethod().equals(SignMethod.GETSIGN_BY_INDEX)) {
            for (SignInfo signInfo : sis) {
                if (signInfo.getSignName().equals(signParam.getSignVal())) {
                    si = signInfo;
                    break;
                }
            }
        } else {
            si = sis.get(Integer.valueOf(signParam.getSignVal()));
        }
        return si;
    }

    /**
     * 获取所有的电子签章
     *
     * @param signParam
     *            签章参数
     * @return
     * @throws KgException
     */
    public List<SignInfo> getSignInfos(KgSignParam signParam) {
        List<SignInfo> sis = new ArrayList<SignInfo>();
        Map<String, Object> returnMap = new HashMap<String, Object>();
        // After sendMsg, the reply is read from returnMap under "error", USERINFO, haveKey,
        // NETFILESIGNATURES and isV8.
        returnMap.put("NETFILESIGNATURES", null);
        returnMap.put("USERINFO", null);
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("OPTION", "GETNETFILESIGNATURES");
        paraMap.put("iSignatureServerURL", signParam.getKeyUrl());
        paraMap.put("VIRTUALKEYNUMBER", signParam.getKeySn());
        paraMap.put("SIGNATURENAME", "");
        ServerType serverType = signParam.getServerType();
        // A missing server type is sent as the text "null", because String.valueOf turns a null
        // reference into that word.
        paraMap.put("haveKey", String.valueOf(serverType == null ? null : serverType.getServerType()));
        SignatureServerHttpClient.sendMsg(paraMap, returnMap);
        if (returnMap.containsKey("error")) {
            throw new KgException(new KgCommonsError(returnMap.get("error").toString(),
                    KgCommonsError.iSSERVER_ERROR.getCode()), signParam);
        }
        String userInfo = (String) returnMap.get("USERINFO");
        String haveKey = (String) returnMap.get("haveKey");
        // A blank USERINFO yields an empty list, which loadSignInfo turns into
        // iSSERVER_SIGNNOFIND_ERROR.
        if (KgStringUtils.isNotBlank(userInfo)) {
            // USERINFO positions are 0 key serial number, 1 user name, 2 unit name and 3 the
            // password as the server sends it, which validatePwd compares with an MD5 hash.
            String[] _userInfo = userInfo.split(",");
            String _signs = (String) returnMap.get("NETFILESIGNATURES");
            if (KgStringUtils.isBlank(_signs)) {
                throw new KgException(KgCommonsError.iSSERVER_NOSIGN_ERROR, signParam);
            }
            // Each ';'-separated record becomes one sign, indexed from zero in reply order, and
            // that index is the position loadSignInfo uses for GETSIGN_BY_INDEX.
            String[] signDataes = _signs.split(";");
            int i = 0;
            for (String string : signDataes) {
                SignInfo si = new SignInfo();
                si.setSealType(SealType.SERVER);
                si.setKeyUrl(signParam.getKeyUrl());
                si.setUnitName(_userInfo[2]);
                si.setKeySn(_userInfo[0]);
                si.setKeyPwd(_userInfo[3]);
                si.setSignPwd(_userInfo[3]);
                si.setUserName(_userInfo[1]);
                si.setSignIndex(i);
                analyze(string, haveKey, si, (Boolean) returnMap.get("isV8"));
                sis.add(si);
                i++;
            }

        }
        return sis;
    }

    public void changePwd(KgSignParam signParam, String pwd) {
        // The current password must match before any request is sent, and the new one is sent as
        // its MD5 hash in SystemParamter.CHARSET.
        boolean _result = validatePwd(signParam);
        if (_result) {
            Map<String, Object> returnMap = new HashMap<String, Object>();
            returnMap.put("RESULT", null);
            Map<String, String> paraMap = new HashMap<String, String>();
            paraMap.put("OPTION", "MODIFYVIRTUALPASSWORD");
            paraMap.put("iSignatureServerURL", signParam.getKeyUrl());
            paraMap.put("VIRTUALKEYNUMBER", signParam.getKeySn());
            paraMap.put("NEWPASSWORD", MD5Util.stringToMD5(pwd, SystemParamter.CHARSET));
            SignatureServerHttpClient.sendMsg(paraMap, returnMap);
            if (returnMap.containsKey("error")) {
                throw new KgException(new KgCommonsError(returnMap.get("error").toString(),
                        KgCommonsError.iSSERVER_CHANGEPWD_ERROR.getCode()), signParam);
            } else if (!"TRUE".equals(returnMap.get("RESULT"))) {
                throw new KgException(KgCommonsError.iSSERVER_CHANGEPWD_ERROR, signParam);
            }
        } else {
            throw new KgException(KgCommonsError.SYSTEM_PWD_ERROR, signParam);
        }
    }

    /**
     * Lets the server compare the plain password for the key serial number. Only a KEYSTATUS of
     * "01" counts as success, and any other status throws iSSERVER_KEYSN_INVALID_ERROR instead of
     * returning false.
     */
    public boolean _validatePwd(KgSignParam signParam) {
        Map<String, Object> returnMap = new HashMap<String, Object>();
        returnMap.put("KEYSTATUS", null);
        returnMap.put("RESULT", null);
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("OPTION", "COMPAREPASSWORD");
        paraMap.put("iSignatureServerURL", signParam.getKeyUrl());
        paraMap.put("KEYSN", signParam.getKeySn());
        paraMap.put("PASSWORD", signParam.getSignPwd());
        SignatureServerHttpClient.sendMsg(paraMap, returnMap);
        if (returnMap.containsKey("error")) {
            throw new KgException(new KgCommonsError(returnMap.get("error").toString(),
                    KgCommonsError.SYSTEM_PWD_ERROR.getCode()), signParam);
        }
        String keystatus = (String) returnMap.get("KEYSTATUS");
        if ("01".equals(keystatus)) {
            return true;
        } else {
            throw new KgException(KgCommonsError.iSSERVER_KEYSN_INVALID_ERROR, signParam);
        }
    }

    /**
     * Record fields by position are 0 serial number, 1 name, 2 extension, 3 width, 4 height and 5
     * encoded image. A blank record leaves only the fields the caller set. When haveKey equals the
     * SERVER_1 type, field 5 starts with a 65-character table; otherwise the three-argument
     * analyze parses it.
     */
    protected void analyze(String signData, String haveKey, SignInfo signinfo, boolean isV8) {
        String[] fields = null;
        String imageData = null;
        String base64Table = null;
        if (KgStringUtils.isNotBlank(signData)) {
            fields = signData.split(",");
            // The file name is the name plus the extension, for example name A and ".bmp" give
            // "A.bmp", so the extension carries its own dot.
            signinfo.setFileName(fields[1] + fields[2]);
            signinfo.setSignSn(fields[0]);
            signinfo.setSignName(fields[1]);
            signinfo.setSignExt(fields[2]);
            signinfo.setSignWidth(fields[3]);
            signinfo.setSignHeight(fields[4]);
            if (ServerType.SERVER_1.getServerType().equals(haveKey)) {
                base64Table = fields[5].substring(0, 65);
                imageData = fields[5].substring(65);
                // The table replaces the serial number that was set from field 0.
                signinfo.setSignSn(base64Table);
                signinfo.setSignData(getImage(fields[2], imageData, base64Table));
            } else {
                analyze(fields[5], fields[2], signinfo);
            }
        }
    }

    /**
     * Decodes the text with the given base64 alphabet. Only a .bmp extension, in any letter case,
     * is also inflated; other formats are returned as decoded.
     */
    protected byte[] getImage(String ext, String imageData, String base64Table) {
        byte[] data = Base64Util.decode(imageData, SystemParamter.CHARSET, base64Table);
        if (ext.equalsIgnoreCase(".bmp")) {
            // nowrap set to true expects raw deflate data without a zlib header or checksum.
            Inflater decompresser = new Inflater(true);
            // 设置解压缩数据源
            decompresser.setInput(data);
            // 声明一个内存输出流对象，将解压缩后的数据写入该输出流
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Output is drained in 102-byte chunks until the inflater reports that it is finished.
            byte[] result = new byte[102];
            try {
                while (!decompresser.finished()) {
                    // 解压缩数据
                    int count = decompresser.inflate(result);
                    // 数据不完整时没有更多输入可解压
                    if (count == 0 && decompresser.needsInput()) {
                        throw new DataFormatException("truncated");
                    }
                    // 将解压缩后的数据写入内存输出流
                    os.write(result, 0, count);
                }
            } catch (Exception e) {
                throw new KgException(e, KgCommonsError.iSSERVER_SEALPIC_ERROR, ext, imageData, base64Table);
            } finally {
                // end releases the inflater's native memory on both success and failure.
                decompresser.end();
            }

            return os.toByteArray();
        } else {
            return data;
        }
    }

    protected void analyze(String signData, String ext, SignInfo signinfo) {
        // This record format has 32 leading characters, then 65 table characters, then the image.
        String base64Table = signData.substring(32, 97);
        String imageData = signData.substring(97);
        signinfo.setSignSn(base64Table);
        signinfo.setSignData(getImage(ext, imageData, base64Table));
    }

    /**
     * Sends one log entry to the server named in the LogInfo; both extension parameters are always
     * empty, and the reply is not examined.
     */
    public void saveLog(LogInfo loginfo) {
        Map<String, Object> returnMap = new HashMap<String, Object>();
        returnMap.put("NETFILESIGNATURES", null);
        returnMap.put("USERINFO", null);
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("OPTION", "SAVELOG");
        paraMap.put("KEYSN", loginfo.getKeySN());
        paraMap.put("LOGIP", loginfo.getLogIP());
        paraMap.put("SIGNSN", loginfo.getSignSN());
        paraMap.put("LOGSORT", loginfo.getLogSort());
        paraMap.put("LOGTYPE", loginfo.getLogType());
        paraMap.put("LOGMEMO", loginfo.getLogMemo());

        paraMap.put("DOCUMENTID", loginfo.getDocumentId());
        paraMap.put("DOCUMENTNAME", loginfo.getDocumentName());
        paraMap.put("EXTPARAM1", "");
        paraMap.put("EXTPARAM2", "");
        paraMap.put("iSignatureServerURL", loginfo.getServerUrl());
        SignatureServerHttpClient.sendMsg(paraMap, returnMap);
    }

    public boolean validatePwd(KgSignParam signParam) throws KgException {
        SignInfo signinfo = loadSignInfo(signParam);
        if (signinfo == null) {
            throw new KgException(KgCommonsError.iSSERVER_NOSIGN_ERROR, signParam);
        }
        // A wrong password returns false here instead of throwing, while a name that matches no
        // sign raises iSSERVER_NOSIGN_ERROR.
        if (!signinfo.getSignPwd().equals(MD5Util.stringToMD5(signParam.getSignPwd(), SystemParamter.CHARSET))) {
            return false;
        }
        return true;
    }
}
