/*
 * Contract for sign managers: load one sign or all signs for a KgSignParam, check or change a
 * password, or write a log entry, with failures raised as KgException.
 */
package com.kg.services.sign;

import com.kg.commons.KgException;
import com.kg.services.base.beans.KgSignParam;
import com.kg.services.sign.beans.LogInfo;
import com.kg.services.sign.impl.SignInfo;

import java.util.List;

public interface ISignManager {
    public abstract SignInfo loadSignInfo(KgSignParam signParam) throws KgException;

    public abstract List<SignInfo> getSignInfos(KgSignParam signParam) throws KgException;

    public abstract boolean validatePwd(KgSignParam signParam) throws KgException;

    public abstract void changePwd(KgSignParam signParam, String pwd) throws KgException;

    public abstract void saveLog(LogInfo loginfo) throws KgException;

    /**
     * KEY marks signs read from a key file; SERVER marks signs fetched from a signature server.
     */
    public enum SealType {
        SERVER,
        KEY;
    }
}
