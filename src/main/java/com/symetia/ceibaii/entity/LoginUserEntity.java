/*
 * Mutable holder for the fields of one login session. Every field except port has a setter, and
 * each getter returns whatever was last set, or null. The class itself enforces no link between
 * the server text, its host part and the host name; callers keep them consistent.
 */
package com.symetia.ceibaii.entity;

/**
 * The account of the running login: the server as the user entered it (serverAddress), the host
 * part that requests go to (serverIpAndDomain), the user and the advanced host name.
 */
public class LoginUserEntity {

    private String serverAddress;

    /**
     * Set separately from serverAddress; nothing here derives one from the other.
     */
    private String serverIpAndDomain;

    private String userName;

    private String password;

    /**
     * Only a string here; it is not checked against serverIpAndDomain.
     */
    private String hostName;

    private String port;

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public String getServerIpAndDomain() {
        return serverIpAndDomain;
    }

    public void setServerIpAndDomain(String serverIpAndDomain) {
        this.serverIpAndDomain = serverIpAndDomain;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    /**
     * No caller sets the port, so this is null (the login history stores a null port).
     */
    public String getPort() {
        return port;
    }
}
