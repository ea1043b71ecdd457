/*
 * Implements RC4: generateKey runs the key schedule once into shared state, and encrypt and
 * decrypt each run the keystream over a fresh copy of it. Because of that copy, decrypting
 * encrypt's output restores the original text.
 */
package com.transsion.tpen.encryption

object Rc4 {
    private const val BYTE_SIZE = 256

    private var sKeyArray: ByteArray? = null

    /**
     * Only the first successful call sets the state, so later keys are ignored; an empty key
     * leaves it null.
     */
    fun generateKey(key: String) {
        if (sKeyArray == null) {
            sKeyArray = initKey(key)
        }
    }

    fun encrypt(data: String): ByteArray? {
        return rc4Base(data.toByteArray())
    }

    fun decrypt(data: ByteArray): String? {
        return rc4Base(data)?.let { String(it) }
    }

    private fun initKey(aKey: String): ByteArray? {
        val bKey = aKey.toByteArray()
        if (bKey.isEmpty()) {
            return null
        }

        val state = ByteArray(BYTE_SIZE) { it.toByte() }
        var j = 0
        for (index in 0 until BYTE_SIZE) {
            // The 0xff mask wraps sums of signed bytes into 0..255, giving the same index unsigned
            // arithmetic would.
            j = ((j + bKey[index % bKey.size] + state[index]) and 0xff)
            //swap
            state[index] = state[j].also { state[j] = state[index] }
        }
        return state
    }


    private fun rc4Base(input: ByteArray): ByteArray? {

        // With no key set, encrypt and decrypt return null.
        val keyArray= sKeyArray?.clone()?: return null

        var i = 0
        var j = 0
        var xorIndex = 0
        val result = ByteArray(input.size)

        for (y in 0..input.size - 1) {
            i = (i + 1) and 0xff
            j = (j + keyArray[i]) and 0xff
            keyArray[i] =   keyArray[j].also { keyArray[j] = keyArray[i] }
            xorIndex = (keyArray[i] + keyArray[j]) and 0xff
            result[y] = (input[y].toInt() xor keyArray[xorIndex].toInt()).toByte()
        }
        return result

    }
}
