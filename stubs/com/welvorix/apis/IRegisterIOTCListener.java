/*
 * Stand-in for the listener interface of the platform session SDK (com.welvorix.apis, a native library that no
 * registry serves). Only the member the code implements.
 */
package com.welvorix.apis;

public interface IRegisterIOTCListener {
  /** One session message: msgId as the SDK numbers them, msg UTF-8 JSON of which the first len bytes count. */
  void receviceSessionInfo(int msgId, byte[] msg, int len);
}
