/*
 * Holds an error code and encryption data: a single key and type, an AES key, and lists of indexed
 * AES and RSA secret keys.
 */
package com.symetia.ceibaii.entity

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class EncryptEntity {
    var errorcode = 0
    var data = Data()

    class Data {
        // Gson maps the capitalized names EncryptionKey and AESKey onto these properties; the
        // other fields use their own names.
        @SerializedName("EncryptionKey")
        var encryptionKey = ""
        var type = 0
        @SerializedName("AESKey")
        var aesKey = ""
        var aesSecretKey = ArrayList<AesSecretKey>()
        var rsaSecretKey = ArrayList<RsaSecretKey>()
    }

    class AesSecretKey {
        var aesSecretType = 0
        var secretKeyIndex = ""
        var secretKey = ""
    }

    class RsaSecretKey {
        var secretKeyIndex = ""
        var secretKey = ""
    }
}
