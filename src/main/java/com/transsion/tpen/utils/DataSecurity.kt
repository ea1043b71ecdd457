/*
 * Encrypts data with Rc4 and carries the result as text. encrypt writes the byte array in
 * Arrays.toString form, and decrypt parses that form back before calling Rc4.decrypt. The key is
 * set once, in the object's initializer.
 */
package com.transsion.tpen.utils

import com.transsion.tpen.encryption.Rc4
import java.util.Arrays

/**
 * rc4算法简单实现数据的加密和解密
 */
object DataSecurity {

    //Rc4实际使用的密钥经异或混淆后存放在这里
    private const val ALIAS =
        "d58XVqBBPYeenUrnsj9jTnGZYwobou459CCxl8EhJEsQabivvJyNR82fNH0r9K03pFNxF47S6dYtM27KcMkJaZlZbQdSLoYLOJfMvpDcH4RwFID2za9QruVvDG5pwmIvMRM8sQ9Q1yvGEc7ViGLLyH9pvXUUcMZpkY6QJqAVNylvTICjZE7K7UIgQoZnj5Ebfz1aVbs1EjIvcJHEiVVhZXjrDUSY9dGCClQGQnU9QJC1o16khmPzsYxMaMhadNkj"

    init {
        // This runs before any member of the object is used, so encrypt and decrypt always have a
        // key.
        Rc4.generateKey(encryptKey())
    }

    fun encrypt(data: String): String {
        val bytes = Rc4.encrypt(data)
        return Arrays.toString(bytes)
    }

    fun decrypt(data: String): String? {
        return Rc4.decrypt(byteStringToArray(data))
    }

    //private methods

    private fun byteStringToArray(byteString: String): ByteArray {
        var byteString = byteString
        byteString = byteString.replace('[', ' ')
        byteString = byteString.replace(']', ' ')
        val array: Array<String> = byteString.split(",").toTypedArray()
        // Expects the "[1, -2, 3]" form; any other text makes toByte throw NumberFormatException.
        return array.map { it.trim().toByte() }.toByteArray()
    }

    private fun encryptKey(): String {
        return xorEncrypt(
            ALIAS.toCharArray(), ALIAS.length
        )
    }

    private fun xorEncrypt(bytes: CharArray, length: Int): String {
        // Each char is XORed with the string's length; ALIAS.toCharArray() gives a fresh array, so
        // the constant itself is never changed.
        for (i in bytes.indices) {
            bytes[i] = (bytes[i].code xor length).toChar()
        }
        return String(bytes)
    }

}
