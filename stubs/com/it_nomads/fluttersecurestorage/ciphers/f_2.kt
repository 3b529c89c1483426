// Stands in for the secure-storage plugin's storage cipher contract; the short names are the
// plugin's own: b encrypts, e decrypts, c deletes the cipher's key.
package com.it_nomads.fluttersecurestorage.ciphers

import android.content.Context

interface f_2 {
    fun b(input: ByteArray): ByteArray

    fun c(context: Context)

    fun e(input: ByteArray): ByteArray
}
