/*
 * Serializable pair of a user name and a password. The name is fixed at construction, so it
 * identifies the entry, while the password can be replaced in place without building a new entry.
 */
package com.symetia.ceibaii.entity;

import java.io.Serializable;

/**
 * One saved account of a server in the login history (kept inside ServerEntity, which is
 * Java-serialized into the preferences).
 */
public class UserEntity implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 4127690331804452017L;

    /**
     * No setter, so an entry's name never changes after construction.
     */
    private String userName;

    private String password;

    public UserEntity(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
