/*
 * Pairs a SignInfo with the plain password read from the key file, so KeySignManager can rewrite
 * the file from the original text while the SignInfo exposes only the MD5 hash.
 */
package com.kg.services.sign.impl;

class SignInfoEx {
    private SignInfo signInfo;
    private String oriPwd;

    public SignInfoEx(SignInfo signInfo, String oriPwd) {
        this.signInfo = signInfo;
        this.oriPwd = oriPwd;
    }

    public SignInfo getSignInfo() {
        return signInfo;
    }

    public void setSignInfo(SignInfo signInfo) {
        this.signInfo = signInfo;
    }

    public String getOriPwd() {
        return oriPwd;
    }

    public void setOriPwd(String oriPwd) {
        this.oriPwd = oriPwd;
    }

    @Override
    public String toString() {
        // The password is masked so that printing an entry does not reveal it.
        return "SignInfoEx [signInfo=" + signInfo + ", oriPwd=******]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((signInfo == null) ? 0 : signInfo.hashCode());
        return result;
    }

    /**
     * Equality, like hashCode, depends only on signInfo, so two wrappers of equal SignInfo objects
     * match whatever their oriPwd.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SignInfoEx other = (SignInfoEx) obj;
        if (signInfo == null) {
            if (other.signInfo != null)
                return false;
        } else if (!signInfo.equals(other.signInfo))
            return false;
        return true;
    }
}
