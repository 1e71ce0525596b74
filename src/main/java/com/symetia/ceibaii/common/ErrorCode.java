/*
 * Turns a numeric login result into the string resource id of the message to show. parseCode is a
 * single switch over constants grouped in the LoginCode annotation, and only one branch consults
 * runtime state, through VersionManager.
 */
package com.symetia.ceibaii.common;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.version.VersionManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ErrorCode {

    /**
     * Old and new server codes for the same condition share a message; for example, both 2 and 206
     * give login_tip_userpwd_error.
     */
    public static int parseCode(int error) {
        int errorStrId;
        switch (error) {
            case LoginCode.USER_EXPIRE_OLD:
            case LoginCode.USER_EXPIRE_NEW:
                errorStrId = R.string.login_tip_user_expire;
                break;
            case LoginCode.USERORPWD_ERROR_OLD:
            case LoginCode.USERORPWD_ERROR_NEW:
                errorStrId = R.string.login_tip_userpwd_error;
                break;
            case LoginCode.PASSWORD_EXPIRED:
                errorStrId = R.string.login_tip_password_expired;
                break;
            case LoginCode.AUTHORIZATIONEXPIRED_OR_ACCOUNTLOCKED:
                // Code 218 covers two cases, so the version's login settings decide: if
                // startAuthorization() is true the authorization-expired text is used, otherwise
                // the account-locked text.
                if (VersionManager.INSTANCE.getLogin().startAuthorization()) {
                    errorStrId = R.string.login_tip_authorization_expired;
                } else {
                    errorStrId = R.string.login_tip_account_locked;
                }
                break;
            case LoginCode.LICENSE_OVERDUE:
                errorStrId = R.string.license_overdue;
                break;
            case LoginCode.API_UNAUTHORIZED:
                errorStrId = R.string.api_unauthorized;
                break;
            case LoginCode.DEVICE_LIMIT:
                errorStrId = R.string.api_limit;
                break;
            // Any unlisted code lands here, including CONNECT_FAILED (-1), NEW_SERVER_SUCCESS
            // (200) and TWO_FACTORY (221), so parseCode(200) returns login_tip_connect_fail.
            default:
                errorStrId = R.string.login_tip_connect_fail;
                break;
        }
        return errorStrId;
    }

    /**
     * SOURCE retention drops the annotation after compiling. It serves only as a holder of int
     * constants, which are compile-time constants and so can be used as case labels.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoginCode {
        //连接异常
        int CONNECT_FAILED = -1;
        //登录成功
        int NEW_SERVER_SUCCESS = 200;
        //密码或账号错误
        int USERORPWD_ERROR_OLD = 2;
        int USERORPWD_ERROR_NEW = 206;
        //用户过期
        int USER_EXPIRE_OLD = 3;
        int USER_EXPIRE_NEW = 205;
        //密码已过期
        int PASSWORD_EXPIRED = 219;

        //授权过期或账号被锁
        int AUTHORIZATIONEXPIRED_OR_ACCOUNTLOCKED = 218;

        //授权过期
        int LICENSE_OVERDUE = 224;

        //该api接口无调用权限
        int API_UNAUTHORIZED = 225;
        //当前在线用户数上限
        int DEVICE_LIMIT = 226;

        //二次授权
        int TWO_FACTORY = 221;
    }
}
