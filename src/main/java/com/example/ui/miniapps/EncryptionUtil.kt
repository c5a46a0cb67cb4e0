/*
 * Encrypts and decrypts streams with AES in CBC mode with PKCS5 padding, using a key made by
 * hashing a fixed PIN with SHA-256. encrypt writes a random 16-byte IV before the ciphertext, and
 * both decrypt methods read those 16 bytes back first, so they accept only data in that layout.
 * Each call builds its own Cipher, so calls share no mutable state.
 */
package com.example.ui.miniapps

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.InputStream
import java.io.OutputStream
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object EncryptionUtil {
    private const val ALGORITHM = "AES"
    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
    
    // Default PIN for encryption
    private const val DEFAULT_PIN = "000"

    /**
     * The hash input never changes, so every call yields the same 32-byte key.
     */
    private fun deriveKey(): SecretKeySpec {
        val sha = MessageDigest.getInstance("SHA-256")
        val key = sha.digest(DEFAULT_PIN.toByteArray()) // 256-bit key
        return SecretKeySpec(key, ALGORITHM)
    }

    fun encrypt(inputStream: InputStream, outputStream: OutputStream) {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        val iv = ByteArray(16)
        // A fresh IV each call makes two encryptions of the same data differ.
        SecureRandom().nextBytes(iv)
        val ivSpec = IvParameterSpec(iv)
        
        cipher.init(Cipher.ENCRYPT_MODE, deriveKey(), ivSpec)
        
        // The IV is written raw, before the cipher stream wraps the output, so the decrypt methods
        // can read it back unencrypted.
        outputStream.write(iv)
        val cipherOut = CipherOutputStream(outputStream, cipher)
        // Closing cipherOut writes the final padded block and also closes outputStream.
        cipherOut.use { inputStream.copyTo(it) }
    }

    fun decryptToStream(inputStream: InputStream, outputStream: OutputStream) {
        val iv = ByteArray(16)
        // Only one read is made; if it returns fewer than 16 bytes, such as -1 on empty input, the
        // data counts as invalid.
        val read = inputStream.read(iv)
        if (read != 16) throw IllegalArgumentException("Invalid encrypted file")
        
        val cipher = Cipher.getInstance(TRANSFORMATION)
        val ivSpec = IvParameterSpec(iv)
        
        cipher.init(Cipher.DECRYPT_MODE, deriveKey(), ivSpec)
        
        val cipherIn = CipherInputStream(inputStream, cipher)
        // Closing cipherIn also closes inputStream, but outputStream stays open.
        cipherIn.use { it.copyTo(outputStream) }
    }

    fun decryptToBitmap(inputStream: InputStream): Bitmap? {
        val iv = ByteArray(16)
        val read = inputStream.read(iv)
        // Returns null instead of throwing when the IV header is short.
        if (read != 16) return null
        
        val cipher = Cipher.getInstance(TRANSFORMATION)
        val ivSpec = IvParameterSpec(iv)
        
        cipher.init(Cipher.DECRYPT_MODE, deriveKey(), ivSpec)
        
        val cipherIn = CipherInputStream(inputStream, cipher)
        // decodeStream returns null when the decrypted bytes are not a decodable image.
        return cipherIn.use { BitmapFactory.decodeStream(it) }
    }
}
