/*
 * Holds one saved server entry with its user list, and exposes name and host through getters that
 * fall back to other fields. getServerName prefers serverDomainName and getHostName prefers
 * hostName, and each falls back to serverName when StringUtil reports the preferred value empty.
 */
package com.symetia.ceibaii.entity;

import com.symetia.rmmapdemo.utils.StringUtil;

import java.io.Serializable;
import java.util.List;

public class ServerEntity implements Serializable {

    /**
     * Fixing the UID keeps previously serialized entries readable after compatible field changes.
     */
    private static final long serialVersionUID = -6419593529382545180L;

    private String serverDomainName="";

    private String serverName;

    private String port;

    private List<UserEntity> userList;

    private String hostName;

    private boolean isChoice;

    private boolean isIpV6Ip;

    public ServerEntity() {
    }

    public ServerEntity(String serverName, String port, List<UserEntity> userList, String hostName, boolean isIpV6Ip) {
        this.serverName = serverName;
        this.port = port;
        this.userList = userList;
        this.hostName = hostName;
        this.isIpV6Ip = isIpV6Ip;
    }

    public String getServerName() {
        return !StringUtil.INSTANCE.isEmpty(serverDomainName) ? serverDomainName : serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public List<UserEntity> getUserList() {
        return userList;
    }

    public void setUserList(List<UserEntity> userList) {
        this.userList = userList;
    }

    public String getHostName() {
        return StringUtil.INSTANCE.isNotEmpty(hostName) ? hostName : this.serverName;
    }

    public void setHostName(String host) {
        // The fallback is taken at set time, not at read time: after setServerName("a"), a
        // setHostName call with a host StringUtil reports empty, then setServerName("b"),
        // getHostName still returns "a".
        this.hostName = StringUtil.INSTANCE.isNotEmpty(host) ? host : this.serverName;
    }

    public boolean isChoice() {
        return isChoice;
    }

    public void setChoice(boolean choice) {
        isChoice = choice;
    }

    public boolean isIpV6Ip() {
        return isIpV6Ip;
    }
}
