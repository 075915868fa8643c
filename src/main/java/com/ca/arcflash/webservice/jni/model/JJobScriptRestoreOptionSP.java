/*
 * Mutable holder for one long and four String values. Each value is read and written through a
 * plain getter and setter pair with no checks or defaults, so fields that are never set stay 0 or
 * null. The setters store exactly what they are given, and the getters return the stored reference
 * or value unchanged.
 */
package com.ca.arcflash.webservice.jni.model;

public class JJobScriptRestoreOptionSP
{
    /**
     * Kept as a long so any 64-bit value passes through unchanged; this class never interprets its
     * bits.
     */
    private long ulOptions;
    private String pwszUser;
    /**
     * Held as an ordinary String and returned as-is by its getter.
     */
    private String pwszUserPW;
    private String pwszDestFolder;
    private String pwszDestNodeUrl;

    public String getPwszDestNodeUrl() {
	    return pwszDestNodeUrl;
    }

    public void setPwszDestNodeUrl(String pwszDestNodeUrl) {
	    this.pwszDestNodeUrl = pwszDestNodeUrl;
    }

    public String getPwszDestFolder() {
	    return pwszDestFolder;
    }

    public void setPwszDestFolder(String pwszDestFolder) {
	    this.pwszDestFolder = pwszDestFolder;
    }

    public long getUlOptions()
    {
        return ulOptions;
    }

    public void setUlOptions(long ulOptions)
    {
        this.ulOptions = ulOptions;
    }

    public String getPwszUser()
    {
        return pwszUser;
    }

    public void setPwszUser(String pwszUser)
    {
        this.pwszUser = pwszUser;
    }

    public String getPwszUserPW()
    {
        return pwszUserPW;
    }

    public void setPwszUserPW(String pwszUserPW)
    {
        this.pwszUserPW = pwszUserPW;
    }
}
