package com.melsatra.common.webapi.pojo.user;

/**
 * The account's login data kept by the key manager. passhash is the MD5 of the password.
 */
public class NVUserCredential {

    public Long userID;
    public String username;
    public String passhash;
    public String email;

    public NVUserCredential() {
    }

    public NVUserCredential(Long userID, String username, String passhash, String email) {
        this.userID = userID;
        this.username = username;
        this.passhash = passhash;
        this.email = email;
    }
}
