/*
 * Checks that ErrorCode.parseCode turns login result codes into the string resource ids the login
 * screens show. Old-server and new-server codes for the same failure must give one message, and
 * codes it does not know must fall back to the connection-failure message.
 */
package com.symetia.ceibaii.common;

import static org.junit.Assert.assertEquals;

import com.symetia.ceibaii.R;

import org.junit.Test;

/** Login result codes of old and new servers map to the messages the login screens show. */
public class ErrorCodeTest {

    @Test
    public void codesMapToTheirMessages() {
        // 206 and 2 are two codes for one failure, so both must give the same message; 205 and 3
        // below are paired the same way.
        assertEquals(R.string.login_tip_userpwd_error, ErrorCode.parseCode(206));
        assertEquals(R.string.login_tip_userpwd_error, ErrorCode.parseCode(2));
        assertEquals(R.string.login_tip_user_expire, ErrorCode.parseCode(205));
        assertEquals(R.string.login_tip_user_expire, ErrorCode.parseCode(3));
        assertEquals(R.string.login_tip_password_expired, ErrorCode.parseCode(219));
        assertEquals(R.string.license_overdue, ErrorCode.parseCode(224));
        assertEquals(R.string.api_unauthorized, ErrorCode.parseCode(225));
        assertEquals(R.string.api_limit, ErrorCode.parseCode(226));
    }

    @Test
    public void code218FollowsTheVersionAndUnknownCodesAreConnectFailures() {
        // this build's login settings do not start authorization, so 218 reads as a locked account
        assertEquals(R.string.login_tip_account_locked, ErrorCode.parseCode(218));
        // A negative code, 221 and even 200 have no message of their own, so each falls back to
        // the connection-failure text.
        assertEquals(R.string.login_tip_connect_fail, ErrorCode.parseCode(-1));
        assertEquals(R.string.login_tip_connect_fail, ErrorCode.parseCode(221));
        assertEquals(R.string.login_tip_connect_fail, ErrorCode.parseCode(200));
    }
}
