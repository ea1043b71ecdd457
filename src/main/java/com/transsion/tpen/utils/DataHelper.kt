/*
 * Saving turns an EditEntry into JSON with Gson, passes it through DataSecurity.encrypt and writes
 * the UTF-8 bytes to a temp file, which is then renamed to the target. Loading reverses this with
 * readFile, DataSecurity.decrypt and Gson. getContinuation wraps a BiConsumer callback as a
 * Continuation so that Java code can call the suspend functions. readFile can block the calling
 * thread for a second.
 */
@file:JvmName("DataHelper")

package com.transsion.tpen.utils

import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.transsion.tpen.data.EditEntry
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.util.function.BiConsumer
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

private const val TAG = "DataHelper"

/**
 * Any Exception or OutOfMemoryError while serializing, encrypting or writing gives false; the
 * result is true only when the rename succeeds.
 */
suspend fun saveEditToGson(data: EditEntry, outPath: String): Boolean {
    return try {
        val gson = GsonBuilder().create()
        val json = gson.toJson(data, EditEntry::class.java)
        val encryptMsg = DataSecurity.encrypt(json)
        val outBuffer = encryptMsg.toByteArray(Charsets.UTF_8)
        saveBytesToFile(outBuffer, outPath)
    } catch (e: Exception) {
        e.printStackTrace()
        false
    } catch (oomE: OutOfMemoryError) {
        Log.d(TAG, "saveEditToGson : " + oomE.message)
        false
    }
}

/**
 * A missing or unreadable file gives null, but errors from decrypting or parsing are not caught
 * and reach the caller.
 */
fun loadPaintPath(path: String): EditEntry? {
    val encryptMsg = readFile(path)
    return if (encryptMsg.isNotEmpty()) {
        val json = DataSecurity.decrypt(encryptMsg)
        val gson = GsonBuilder().create()
        // The anonymous TypeToken subclass keeps the generic type available to Gson at runtime.
        val type = object : TypeToken<EditEntry?>() {}.type
        gson.fromJson<EditEntry>(json, type)
    } else {
        Log.w(TAG, "loadPaintPath: readFile fail")
        null
    }
}

/**
 * @param onFinished 异步结束回调
 *
 * @param dispatcher 在哪个线程运行
 */
@JvmOverloads
fun <R> getContinuation(
    onFinished: BiConsumer<R?, Throwable?>,
    dispatcher: CoroutineDispatcher = Dispatchers.Default
): Continuation<R> {
    return object : Continuation<R> {
        override val context: CoroutineContext = dispatcher

        override fun resumeWith(result: Result<R>) {
            // A failure arrives as (null, exception) and a success as (value, null), so a success
            // whose value is null also arrives as (null, null).
            onFinished.accept(
                if (result.isFailure) null else result.getOrThrow(),
                result.exceptionOrNull()
            )
        }
    }
}

suspend fun saveBytesToFile(bytes: ByteArray, outPath: String): Boolean {
    // The bytes go to a file beside the old one, which a failed write leaves whole.
    val tmpFile = File("$outPath.tmp")
    return try {
        // This call mainly creates the parent directories; its boolean is ignored, and a real
        // failure shows up as the stream's exception.
        createFile(tmpFile)
        FileOutputStream(tmpFile).use { fs ->
            fs.write(bytes, 0, bytes.size)
            fs.flush()
        }
        tmpFile.renameTo(File(outPath))
    } catch (e: Exception) {
        e.printStackTrace()
        tmpFile.delete()
        false
    }
}

/**
 * Returns an empty string if the file is still missing after one retry or if reading throws.
 */
fun readFile(fileName: String, retry: Boolean = true): String {
    val sb = StringBuilder()
    val buffLen = 1024 * 4
    val cbuf = CharArray(buffLen)
    var nReadIn: Long = 0
    val file = File(fileName)
    if (!file.exists()) {
        return if (retry) {
            // 文件不存在时等待1秒后再读一次
            Thread.sleep(1000)
            readFile(fileName, false)
        } else {
            ""
        }
    }
    val size = file.length()
    try {
        FileReader(fileName).use { fin ->
            while (true) {
                val readSize = fin.read(cbuf)
                if (readSize < 0) {
                    break
                }
                nReadIn += readSize.toLong()
                sb.append(cbuf, 0, readSize)
                // Compares chars read with the byte length: a 10-byte file of one-byte characters
                // reads as 10 chars and stops here without another read, while multibyte text
                // stays below the length and ends at -1.
                if (nReadIn >= size) {
                    break
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // Part of a file is no drawing.
        sb.setLength(0)
    }
    return sb.toString()
}

/**
 * Returns true when the file already exists or was created, and false on an exception.
 */
suspend fun createFile(file: File): Boolean {
    return try {
        if (!file.exists()) {
            file.parentFile?.mkdirs()
            file.createNewFile()
        } else {
            true
        }
    } catch (e: Exception) {
        false
    }
}

suspend fun close(c: Closeable?) {
    try {
        c?.close()
    } catch (e: IOException) {
        e.printStackTrace()
    }
}
