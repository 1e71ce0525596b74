/*
 * Handles both ends of a login. loginSocketServer picks the host and port and calls the network
 * layer. onLoginCompleted saves the server and user that just logged in to the remembered list,
 * then posts a login status event. The list lives in SharedPreferencesUtil as servers, each with a
 * user list; the latest login sits at index 0 at both levels.
 */
package com.symetia.ceibaii.login.utils;

import com.symetia.ceibaii.biz.INetBiz;
import com.symetia.ceibaii.biz.LoginBizImpl;
import com.symetia.ceibaii.biz.NetBizImpl;
import com.symetia.ceibaii.entity.LoginUserEntity;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.entity.ServerEntity;
import com.symetia.ceibaii.entity.UserEntity;
import com.symetia.ceibaii.eventbus.EventBusUtils;
import com.symetia.ceibaii.network.BalanceServer;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.version.VersionManager;

import java.util.ArrayList;
import java.util.List;

public class LoginUtils {

    private static final String TAG = LoginUtils.class.getSimpleName();

    private final INetBiz mNetBiz = NetBizImpl.getInstance();

    /**
     * A server matches on server name alone, or on both host and server name when advanced
     * settings are shown. Example: list [A, B], login to B gives [B, A] with the user first in B;
     * login to a new C gives [C, A, B]. Each remove inside the for-each is followed at once by
     * return, so the iterator never steps over the changed list.
     */
    private void writeLoginList(String serverUrl, String hostName, String port, String userName, String userPasWord) {
        LogUtils.INSTANCE.d(TAG, "add: server=" + serverUrl + " user=" + userName);
        List<ServerEntity> serverList = SharedPreferencesUtil.getInstance().getLoginList();
        UserEntity newUser = new UserEntity(userName, userPasWord);
        for (ServerEntity serverEntity : serverList) {
            if (VersionManager.INSTANCE.getLogin().showAdvanceSetting()) {
                if (serverEntity.getHostName().equals(hostName)
                        && serverEntity.getServerName().equals(serverUrl)) {
                    serverList.remove(serverEntity);
                    serverEntity.setServerName(serverUrl);
                    serverEntity.setHostName(hostName);
                    addFirstUser(newUser, serverEntity, updateUserList(newUser, serverEntity));
                    serverList.add(0, serverEntity);
                    SharedPreferencesUtil.getInstance().putLoginList(serverList);
                    return;
                }
            } else {
                if (serverEntity.getServerName().equals(serverUrl)) {
                    serverList.remove(serverEntity);
                    serverEntity.setServerName(serverUrl);
                    // Here only the server name matched, so a different host name replaces the
                    // stored one.
                    serverEntity.setHostName(hostName);
                    addFirstUser(newUser, serverEntity, updateUserList(newUser, serverEntity));
                    serverList.add(0, serverEntity);
                    SharedPreferencesUtil.getInstance().putLoginList(serverList);
                    return;
                }
            }
        }

        // Only a new entry records the port and IPv6 flag; a matched entry keeps its old port.
        ServerEntity serverEntity = new ServerEntity(serverUrl, port, null, hostName, LoginBizImpl.getInstance().isUseIpV6Ip());
        addFirstServer(serverEntity, newUser, serverList);
        LogUtils.INSTANCE.d(TAG, "writeLoginList() serverList.size()=" + serverList.size());
        SharedPreferencesUtil.getInstance().putLoginList(serverList);

    }

    private void addFirstServer(ServerEntity serverEntity, UserEntity newUser, List<ServerEntity> serverList) {
        List<UserEntity> userList = new ArrayList<>();
        userList.add(0, newUser);
        serverEntity.setUserList(userList);
        serverList.add(0, serverEntity);
    }

    /**
     * issame comes from updateUserList; a user already found has been moved to the front, so
     * adding it again would duplicate it.
     */
    private void addFirstUser(UserEntity newUser, ServerEntity serverEntity, boolean issame) {
        if (issame) {
            return;
        }
        if (serverEntity.getUserList() == null) {
            serverEntity.setUserList(new ArrayList<>());
        }
        serverEntity.getUserList().add(0, newUser);
    }

    /**
     * Returns true when a user with the same name exists; that user takes the new password and
     * moves to index 0. The break right after the remove and add stops the loop from stepping over
     * the changed list.
     */
    private boolean updateUserList(UserEntity newUser, ServerEntity serverEntity) {
        boolean issame = false;
        if (serverEntity.getUserList() == null || serverEntity.getUserList().isEmpty()) {
            return issame;
        }
        for (UserEntity userEntity : serverEntity.getUserList()) {
            if (userEntity.getUserName().equals(newUser.getUserName())) {
                updatePassWord(newUser.getPassword(), userEntity);
                serverEntity.getUserList().remove(userEntity);
                serverEntity.getUserList().add(0, userEntity);
                issame = true;
                break;
            }
        }
        return issame;
    }

    private void updatePassWord(String pass, UserEntity userEntity) {
        if (userEntity.getPassword().equals(pass)) {
            return;
        }
        userEntity.setPassword(pass);
    }

    /**
     * Returns loginServer's result unchanged. The port always comes from the client gate's
     * basePort; the host is the gate ip when the gate is in use, else the user's server address or
     * domain.
     */
    public long loginSocketServer(LoginUserEntity loginUserEntity) {
        LogUtils.INSTANCE.d(TAG, "loginBalanceServer");
        String devUrl = loginUserEntity.getServerIpAndDomain();
        UserEntity userEntity = new UserEntity(loginUserEntity.getUserName(), loginUserEntity.getPassword());
        BalanceServer balanceServer = SharedPreferencesUtil.getInstance().getBalanceServer();
        BalanceServer.ClientGate clientGate = balanceServer.clientGate;
        int port = clientGate.basePort();

        String requestServer = (clientGate.isUseClientGate()) ? clientGate.ip : devUrl;
        String[] errorReason = new String[1];
        return mNetBiz.loginServer(requestServer, port, 0, userEntity, errorReason);
    }


    /**
     * With no login user in LoginBizImpl the list is left alone, but the event is still posted.
     */
    public void onLoginCompleted() {
        LogUtils.INSTANCE.d(TAG, "onLoginCompleted");
        LoginUserEntity loginUserEntity = LoginBizImpl.getInstance().getLoginUserEntity();
        if (loginUserEntity != null) {
            writeLoginList(loginUserEntity.getServerAddress(), loginUserEntity.getHostName(), loginUserEntity.getPort(),
                    loginUserEntity.getUserName(), loginUserEntity.getPassword());
        }
        EventBusUtils.INSTANCE.eventBusPost(new MsgEvent.LoginStatus());
    }

}
