/*
 * Reads signs from an AES-encrypted key file, optionally caches them per file, and checks or
 * rewrites their passwords. _getSignMap decodes a file into a map in which each sign appears
 * twice, under an index key and under a name key, each built from the SignMethod ordinal, "!" and
 * the value. loadSignInfo and changePwd build the same kind of key from the caller's method and
 * value. _getSignInfos decides between the shared cache and a fresh read. Passwords are held as
 * MD5 hashes, and the plain originals are kept in SignInfoEx.
 */
package com.kg.services.sign.impl;

import com.kg.commons.AES;
import com.kg.commons.KgCommonsError;
import com.kg.commons.KgException;
import com.kg.commons.utils.Base64Util;
import com.kg.commons.utils.KgConstants;
import com.kg.commons.utils.MD5Util;
import com.kg.lang.KgFileUtils;
import com.kg.services.base.beans.KgSignParam;
import com.kg.services.base.beans.enums.SignMethod;
import com.kg.services.sign.ISignManager;
import com.kg.services.sign.beans.LogInfo;

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class KeySignManager implements ISignManager {
    /**
     * Charset used to turn decrypted bytes and decoded fields into text, and to hash passwords
     * with MD5.
     */
    private String keyCharset = KgConstants.KEYFILE_ENCODE;
    /**
     * When true, parsed files stay in fileMap for the life of this instance, and changePwd edits
     * those cached entries in place.
     */
    private boolean enableCache = KgConstants.KEYFILE_ENABLE_CACHE;
    /**
     * Cache keyed by key-file URL, holding each file's index-and-name map; it is read and written
     * only inside blocks synchronized on this map.
     */
    private Map<String, Map<String, SignInfoEx>> fileMap = new HashMap<String, Map<String, SignInfoEx>>();

    /**
     * The stored signPwd is an MD5 hash, so the caller's plain password is hashed with keyCharset
     * before the string comparison. An unknown key raises SYSTEM_NOSIGN_ERROR, and a mismatch
     * raises SYSTEM_PWD_ERROR.
     */
    public SignInfo loadSignInfo(KgSignParam signParam) {
        SignInfoEx si = _getSignInfos(signParam).get(signParam.getSignMethod().ordinal() + "!" + signParam.getSignVal());
        if (si == null) {
            throw new KgException(KgCommonsError.SYSTEM_NOSIGN_ERROR, signParam);
        }
        if (!si.getSignInfo().getSignPwd().equals(MD5Util.stringToMD5(signParam.getSignPwd(), keyCharset))) {
            throw new KgException(KgCommonsError.SYSTEM_PWD_ERROR, signParam);
        }
        return si.getSignInfo();
    }

    /**
     * 验证电子签章的口令与电子签章是否存在
     *
     * @param signParam
     * @return
     * @throws KgException
     */
    public boolean validatePwd(KgSignParam signParam) {
        // loadSignInfo throws on a missing sign or a wrong password, so reaching the return means
        // both checks passed.
        SignInfo si = loadSignInfo(signParam);
        if (si == null) {
            throw new KgException(KgCommonsError.SYSTEM_NOSIGN_ERROR, signParam);
        }
        return true;
    }

    /**
     * Parses one key file into a new insertion-ordered map and leaves the cache untouched. The
     * first line holds the unit name shared by all signs, and each later line is one sign,
     * numbered from zero in file order.
     */
    protected Map<String, SignInfoEx> _getSignMap(KgSignParam signParam) {
        Map<String, SignInfoEx> signMap = new LinkedHashMap<String, SignInfoEx>();
        byte[] file = KgFileUtils.readFileToByteArray(signParam.getKeyUrl());
        // Registers BouncyCastle before AES decryption; the JCA ignores the call when a provider
        // with that name is already installed.
        Security.addProvider(new BouncyCastleProvider());
        BufferedReader bufferedReader = null;
        if (file == null) {
            throw new KgException(KgCommonsError.KEYFILE_NOFOUND_ERROR, signParam);
        }
        try {
            byte[] buf = AES.decrypt(file, AES.PATTERN);
            bufferedReader = new BufferedReader(new StringReader(new String(buf, keyCharset)));
        } catch (UnsupportedEncodingException e) {
            throw new KgException(e, KgCommonsError.SYSTEM_ERROR, signParam);
        } catch (Exception e) {
            throw new KgException(e, KgCommonsError.KEYFILE_FORMART_ERROR, signParam, AES.PATTERN);
        }
        try {
            // After the first '=', the next 65 characters form the base64 alphabet table and the
            // rest is the encoded unit name.
            String _userInfo = bufferedReader.readLine();
            _userInfo = _userInfo.substring(_userInfo.indexOf("=") + 1);
            String signBase64 = _userInfo.substring(0, 65);
            _userInfo = _userInfo.substring(65);
            String unitName = new String(Base64Util.decode(_userInfo, keyCharset, signBase64), keyCharset);
            String _sign_str = null;
            int signIndex = 0;
            while ((_sign_str = bufferedReader.readLine()) != null) {
                SignInfo signinfo = new SignInfo();
                int pos = _sign_str.indexOf("=");
                _sign_str = _sign_str.substring(pos + 1);
                // Everything up to the last ';' is metadata, and what follows it is the encoded
                // image. Field 1 is this line's table, and fields 2 to 7 are the user name, sign
                // name, password, extension, width and height, each decoded with that table.
                pos = _sign_str.lastIndexOf(";");
                String sign_message = _sign_str.substring(0, pos + 1);
                String[] sign_messages = sign_message.split(";");
                signBase64 = sign_messages[1];
                String oriPwd = new String(Base64Util.decode(sign_messages[4], keyCharset, signBase64), keyCharset);
                signinfo.setUnitName(unitName);
                signinfo.setKeySn(signParam.getKeySn());
                signinfo.setUserName(new String(Base64Util.decode(sign_messages[2], keyCharset, signBase64), keyCharset));
                signinfo.setSignName(new String(Base64Util.decode(sign_messages[3], keyCharset, signBase64), keyCharset));
                // SignInfo exposes only the MD5 of the password, while the plain text stays in
                // SignInfoEx so that changePwd can rewrite the file.
                signinfo.setKeyPwd(MD5Util.stringToMD5(oriPwd, keyCharset));
                signinfo.setSignExt(new String(Base64Util.decode(sign_messages[5], keyCharset, signBase64), keyCharset));
                signinfo.setSignWidth(new String(Base64Util.decode(sign_messages[6], keyCharset, signBase64), keyCharset));
                signinfo.setSignHeight(new String(Base64Util.decode(sign_messages[7], keyCharset, signBase64), keyCharset));
                signinfo.setSignIndex(signIndex);
                signinfo.setSealType(SealType.KEY);
                signinfo.setSignPwd(signinfo.getKeyPwd());
                signinfo.setSignSn(signBase64);
                signinfo.setKeyUrl(signParam.getKeyUrl());
                sign_message = _sign_str.substring(pos + 1);
                signinfo.setSignData(Base64Util.decode(sign_message, keyCharset, signBase64));
                SignInfoEx ex = new SignInfoEx(signinfo, oriPwd);
                // Both keys point to the same SignInfoEx. A later sign with a repeated name
                // replaces the earlier one under the name key but keeps its own index key. For
                // example, the third sign line gets index 2.
                signMap.put(SignMethod.GETSIGN_BY_INDEX.ordinal() + "!" + signinfo.getSignIndex(), ex);
                signMap.put(SignMethod.GETSIGN_BY_NAME.ordinal() + "!" + signinfo.getSignName(), ex);
                signIndex++;
            }
            return signMap;
        } catch (Exception e) {
            throw new KgException(e, KgCommonsError.KEYFILE_FORMART_ERROR, signParam);
        }
    }

    /**
     * With caching on, the first caller for a URL parses the file inside the lock, and later
     * callers share that same map object. With caching off, each call parses the file again.
     */
    protected Map<String, SignInfoEx> _getSignInfos(KgSignParam signParam) {
        String name = signParam.getKeyUrl();
        Map<String, SignInfoEx> _signMap = null;
        if (enableCache) {
            // 是否启用缓存机制
            synchronized (fileMap) {
                _signMap = fileMap.get(name);
                if (_signMap == null) {
                    _signMap = _getSignMap(signParam);
                    fileMap.put(name, _signMap);
                }
            }
        } else {
            _signMap = _getSignMap(signParam);
        }
        return _signMap;
    }

    /**
     * The contains check skips repeats, because each sign sits under both an index key and a name
     * key.
     */
    public List<SignInfo> getSignInfos(KgSignParam signParam) {
        Map<String, SignInfoEx> _signMap = _getSignInfos(signParam);
        Set<Map.Entry<String, SignInfoEx>> sets = _signMap.entrySet();
        List<SignInfo> signinfoList = new ArrayList<SignInfo>();
        for (Map.Entry<String, SignInfoEx> obj : sets) {
            SignInfo _si = obj.getValue().getSignInfo();
            if (!signinfoList.contains(_si)) {
                signinfoList.add(_si);
            }
        }
        return signinfoList;
    }

    /**
     * Checks the old password, then writes the file from a list in which the target sign carries
     * the new plain password and every other sign carries its original plain password from oriPwd.
     */
    public void changePwd(KgSignParam signParam, String pwd) {
        // 如果启用缓存机制,则从缓存获取
        Map<String, SignInfoEx> signinfoMap = _getSignInfos(signParam);
        SignInfoEx si = signinfoMap.get(signParam.getSignMethod().ordinal() + "!" + signParam.getSignVal());
        if (si == null) {
            // A missing sign is reported here as KEYFILE_NOFOUND_ERROR, whereas loadSignInfo
            // reports SYSTEM_NOSIGN_ERROR.
            throw new KgException(KgCommonsError.KEYFILE_NOFOUND_ERROR, signParam);
        } else {
            String md5_old_pwd = MD5Util.stringToMD5(signParam.getSignPwd(), keyCharset);
            if (si.getSignInfo().getSignPwd().equals(md5_old_pwd)) {
                if (enableCache) {
                    // The cached SignInfo objects themselves are edited, so this work runs under
                    // the lock that guards the cache.
                    synchronized (fileMap) {
                        Set<Map.Entry<String, SignInfoEx>> sets = signinfoMap.entrySet();
                        List<SignInfo> signinfoList = new ArrayList<SignInfo>();
                        for (Map.Entry<String, SignInfoEx> obj : sets) {
                            SignInfoEx _ex = obj.getValue();
                            SignInfo _si = obj.getValue().getSignInfo();
                            if (_ex.equals(si)) {
                                _si.setSignPwd(pwd);
                                _si.setKeyPwd(pwd);
                            } else {
                                _si.setSignPwd(_ex.getOriPwd());
                                _si.setKeyPwd(_ex.getOriPwd());
                            }
                            if (!signinfoList.contains(_si)) {
                                signinfoList.add(_si);
                            }
                        }
                        KgFileUtils.saveSignInfos(signinfoList, keyCharset);
                        // 缓存中的印章改为文件中现在的口令及其MD5值
                        si.setOriPwd(pwd);
                        for (SignInfoEx _ex : signinfoMap.values()) {
                            _ex.getSignInfo().setKeyPwd(MD5Util.stringToMD5(_ex.getOriPwd(), keyCharset));
                            _ex.getSignInfo().setSignPwd(_ex.getSignInfo().getKeyPwd());
                        }
                    }
                } else {
                    // 不启用缓存机制
                    Set<Map.Entry<String, SignInfoEx>> sets = signinfoMap.entrySet();
                    List<SignInfo> signinfoList = new ArrayList<SignInfo>();
                    for (Map.Entry<String, SignInfoEx> obj : sets) {
                        SignInfoEx _ex = obj.getValue();
                        SignInfo _si = obj.getValue().getSignInfo();
                        if (_ex.equals(si)) {
                            _si.setSignPwd(pwd);
                            _si.setKeyPwd(pwd);
                        } else {
                            _si.setSignPwd(_ex.getOriPwd());
                            _si.setKeyPwd(_ex.getOriPwd());
                        }
                        if (!signinfoList.contains(_si)) {
                            signinfoList.add(_si);
                        }
                    }
                    KgFileUtils.saveSignInfos(signinfoList, keyCharset);
                }
            } else {
                // An old-password mismatch raises SYSTEM_PWD_ERROR and leaves the file unchanged.
                throw new KgException(KgCommonsError.SYSTEM_PWD_ERROR, signParam);
            }
        }
    }

    public void saveLog(LogInfo loginfo) {
    }
}
