/*
 * Pushes encryption settings into STManager and the network layer, and offers a matching pair of
 * AES-GCM helpers for strings. setDataEncrypt and setChannelAesInfo each ask ServerUtils for key
 * material through an asynchronous listener and parse the JSON reply with the shared Gson. They
 * then hand the result to the internal setters, which call STManager. On an error flag, an empty
 * body or a parse failure, most paths push an "off" or empty setting, so older keys are replaced
 * rather than kept. encryptWithAes256GCM and decryptWithAes256GCM build their cipher from the same
 * constant key and IV, so each one reads only what the other wrote.
 */
package com.symetia.ceibaii.utils

import android.util.Base64
import com.google.gson.Gson
import com.symetia.ceibaii.biz.NetBizImpl
import com.symetia.ceibaii.entity.ChannelAesInfo
import com.symetia.ceibaii.entity.EncryptEntity
import com.symetia.ceibaii.entity.HttpMsg
import com.symetia.ceibaii.network.ServerUtils
import com.symetia.ceibaii.tab.utils.ServerVersionUtil
import com.symetia.ceibaii.version.VersionManager
import com.symetia.manager.STManager
import com.symetia.rmmapdemo.utils.StringUtil
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONException
import org.json.JSONObject

object EncryptUtils {
    private val gson = Gson()
    private val TAG = EncryptUtils::class.java.simpleName

    private const val AES256GCM = "AES/GCM/NoPadding"
    private const val AES256GCM_UNIQUE_KEY = "AES256GCM_KEY_PLACEHOLDER_32BYTE"
    private const val AES256GCM_UNIQUE_IV = "AES256GCM_IV_PLACEHOLDER_32BYTES"

    fun setMediaTlsEncrypt(isOpen: Boolean) {
        STManager.setTlsEncrypt(if (isOpen) 1 else 0)
    }

    fun setPlatformTlsEncrypt(isOpen: Boolean) {
        NetBizImpl.getInstance().setTlsEncrypt(if (isOpen) 1 else 0)
    }

    /**
     * An empty key sends flag 0 with two empty strings. Any other value sends flag 1 with the key
     * as the third argument, and the second argument is always empty.
     */
    internal fun setAvEncrypt(data: String) {
        if (StringUtil.isEmpty(data)) {
            STManager.setAvEncrypt(0, "", "")
        } else {
            STManager.setAvEncrypt(1, "", data)
        }
    }

    /**
     * Called with no keys, for example setAllChannelAesInfo(0) after a failed request, it passes
     * both booleans as false. With one or more keys it passes both as true and spreads the keys as
     * trailing arguments.
     */
    internal fun setAllChannelAesInfo(aesType: Int, vararg realKey: String) {
        if (realKey.isEmpty()) STManager.setAllChannelAesInfo(aesType, false, false) else STManager.setAllChannelAesInfo(aesType, true, true, *realKey)
    }

    internal fun setDataEncryptKey(dataMap: Map<String, String>) {
        STManager.setDataEncryptKey(dataMap)
    }

    /**
     * Cb3 servers take the key-list flow, and all others take the single audio/video key flow.
     */
    fun setDataEncrypt() {
        if (ServerVersionUtil.isCb3Server()) {
            setDataEncryptKey()
        } else {
            setAvEncryption()
        }
    }

    private fun setAvEncryption() {
        // When the setup disables video encryption, nothing is requested and nothing, not even an
        // "off" value, is sent to STManager.
        if (!VersionManager.getSetup().openVideoEncrypt()) {
            return
        }
        ServerUtils.getInstance().getEncryptionKey(object : ServerUtils.OnHttpListener {
            override fun onHttpResponse(httpMsg: HttpMsg) {
                if (httpMsg.what == 1 || StringUtil.isEmpty(httpMsg.msg)) {
                    setAvEncrypt("")
                    return
                }
                LogUtils.d(TAG, "setAvEncryption msg== ${httpMsg.msg}")
                try {
                    // Only a JSON body that contains "errorcode" is read for a key; any other
                    // valid JSON clears the key. Malformed JSON is only logged, so STManager keeps
                    // whatever it had before.
                    if (JSONObject(httpMsg.msg).has("errorcode")) {
                        val entity: EncryptEntity? = gson.fromJson(httpMsg.msg, EncryptEntity::class.java)
                        // The key is pushed on an IO scheduler thread. A missing data object or
                        // key becomes "", which setAvEncrypt turns into flag 0.
                        Observable.fromCallable {
                            setAvEncrypt(entity?.data?.encryptionKey ?: "")
                            0
                        }.subscribeOn(Schedulers.io()).subscribe()
                    } else {
                        setAvEncrypt("")
                    }
                } catch (e: JSONException) {
                    LogUtils.d(TAG, "httpMsg == ${httpMsg.msg},err == ${e.localizedMessage}")
                }
            }
        })
    }

    private fun setDataEncryptKey() {
        ServerUtils.getInstance().getEncryptionKeyList(object : ServerUtils.OnHttpListener {
            override fun onHttpResponse(httpMsg: HttpMsg) {
                LogUtils.d(TAG, "setDataEncryptKey msg== ${httpMsg.msg}")
                if (httpMsg.what == 1 || StringUtil.isEmpty(httpMsg.msg)) {
                    setDataEncryptKey(HashMap())
                    return
                }

                // Every failure branch sends an empty map, so keys from an earlier call are
                // replaced rather than left in place.
                val dataMap = HashMap<String, String>()
                try {
                    val entity: EncryptEntity? = gson.fromJson(httpMsg.msg, EncryptEntity::class.java)
                    if (entity == null || entity.data == null || entity.data.rsaSecretKey == null || entity.data.rsaSecretKey.isEmpty()) {
                        setDataEncryptKey(HashMap())
                        return
                    }
                    // Each entry's secretKey becomes a map key and its secretKeyIndex the value.
                    // If two entries share a secretKey, the later entry overwrites the earlier
                    // one.
                    for (rsa in entity.data.rsaSecretKey) {
                        dataMap[rsa.secretKey] = rsa.secretKeyIndex
                    }
                } catch (e: Exception) {
                    LogUtils.e(TAG, "setDataEncryptKey err == ${e.localizedMessage}")
                    setDataEncryptKey(HashMap())
                    return
                }
                setDataEncryptKey(dataMap)
            }
        })
    }

    fun setChannelAesInfo() {
        if (!VersionManager.getSetup().openChannelAesInfo()) {
            return
        }
        ServerUtils.getInstance().getChannelAes(object : ServerUtils.OnHttpListener {
            override fun onHttpResponse(httpMsg: HttpMsg) {
                LogUtils.d(TAG, "setChannelAesInfo httpMsg msg == ${httpMsg.msg}")
                if (httpMsg.what == 1 || StringUtil.isEmpty(httpMsg.msg)) {
                    setAllChannelAesInfo(0)
                    return
                }
                dealDataAndSet(httpMsg)
            }
        })
    }

    /**
     * Reads ChannelAesInfo and sends its keys to STManager. An entry with empty channels applies
     * its key to all channels at once and ends the loop. Keys from entries that do have channels
     * are collected and sent together afterwards. Example: entries A (channels "1") then B
     * (channels ""): B's key is sent alone, the loop stops, and then {A} is sent. A null parse
     * result or any exception, which is logged, sends nothing.
     */
    internal fun dealDataAndSet(httpMsg: HttpMsg) {
        try {
            val info = gson.fromJson(httpMsg.msg, ChannelAesInfo::class.java) ?: return
            val realKeySet: MutableSet<String> = HashSet()
            var aesType = 0
            for (data in info.data) {
                // The Base64 key is decoded and its bytes are turned into a String using the
                // platform default charset.
                val aesKey = String(Base64.decode(data.key.toByteArray(), Base64.DEFAULT))
                // getAesType never returns 0, so the first entry's keyType fixes aesType for the
                // whole list.
                if (aesType == 0) aesType = getAesType(data.keyType)
                if (StringUtil.isEmpty(data.channels)) {
                    setAllChannelAesInfo(aesType, aesKey)
                    break
                } else {
                    realKeySet.add(aesKey)
                }
            }
            if (realKeySet.isEmpty()) {
                return
            }
            setAllChannelAesInfo(aesType, *realKeySet.toTypedArray())
        } catch (e: Exception) {
            LogUtils.e("setChannelAesInfo", "err == ${e.localizedMessage}")
        }
    }

    /**
     * keyType 1 gives 128 and 2 gives 192. Every other value, including 0 and unknown codes, gives
     * 256.
     */
    private fun getAesType(keyType: Int): Int {
        return when (keyType) {
            1 -> 128
            2 -> 192
            else -> 256
        }
    }

    /**
     * Encrypts the UTF-8 bytes of text. GCM appends a 128-bit tag, and the result is returned as
     * Base64.DEFAULT text, which may contain line breaks. The key constant must encode to 16, 24
     * or 32 bytes, or init throws InvalidKeyException. Checked crypto exceptions are rethrown as
     * RuntimeException.
     */
    fun encryptWithAes256GCM(text: String): String {
        try {
            val cipher = Cipher.getInstance(AES256GCM)
            val key = SecretKeySpec(AES256GCM_UNIQUE_KEY.toByteArray(Charset.forName("UTF-8")), "AES")
            val iv = AES256GCM_UNIQUE_IV.toByteArray(Charset.forName("UTF-8"))
            val gcmParameterSpec = GCMParameterSpec(128, iv)
            cipher.init(Cipher.ENCRYPT_MODE, key, gcmParameterSpec)
            val ciphertext = cipher.doFinal(text.toByteArray(StandardCharsets.UTF_8))
            return Base64.encodeToString(ciphertext, Base64.DEFAULT)
        } catch (e: UnsupportedEncodingException) {
            throw RuntimeException(e)
        } catch (e: NoSuchPaddingException) {
            throw RuntimeException(e)
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidAlgorithmParameterException) {
            throw RuntimeException(e)
        } catch (e: IllegalBlockSizeException) {
            throw RuntimeException(e)
        } catch (e: BadPaddingException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeyException) {
            throw RuntimeException(e)
        }
    }


    /**
     * Reverses encryptWithAes256GCM. Input that was altered, or that was not produced with the
     * same key and IV, fails the GCM tag check. That failure throws AEADBadTagException, a
     * BadPaddingException, which is rethrown as RuntimeException. The plaintext bytes are read
     * with the platform default charset.
     */
    fun decryptWithAes256GCM(base64String: String): String {
        try {
            val cipher = Cipher.getInstance(AES256GCM)
            val key = SecretKeySpec(AES256GCM_UNIQUE_KEY.toByteArray(Charset.forName("UTF-8")), "AES")
            val iv = AES256GCM_UNIQUE_IV.toByteArray(Charset.forName("UTF-8"))
            val gcmParameterSpec = GCMParameterSpec(128, iv)
            cipher.init(Cipher.DECRYPT_MODE, key, gcmParameterSpec)
            val ciphertextBytes = Base64.decode(base64String, Base64.DEFAULT)
            return String(cipher.doFinal(ciphertextBytes))
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: NoSuchPaddingException) {
            throw RuntimeException(e)
        } catch (e: InvalidAlgorithmParameterException) {
            throw RuntimeException(e)
        } catch (e: IllegalBlockSizeException) {
            throw RuntimeException(e)
        } catch (e: BadPaddingException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeyException) {
            throw RuntimeException(e)
        } catch (e: UnsupportedEncodingException) {
            throw RuntimeException(e)
        }
    }

}
