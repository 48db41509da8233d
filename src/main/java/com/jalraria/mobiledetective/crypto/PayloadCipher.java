package com.jalraria.mobiledetective.crypto;

import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM for the server conversation. Text is sealed as "iv,ciphertext" in Base64. The request
 * key travels to the server wrapped with the server's RSA key (RemotePublicKey) and signed with
 * the device's key pair (LocalKeyPair); the session key comes back sealed under the request key.
 */
public final class PayloadCipher {

    private final SharedPreferences config;

    private byte[] key;

    public PayloadCipher(SharedPreferences config) {
        this.config = config;
    }

    static String seal(byte[] key, byte[] plain) throws Exception {
        byte[] iv = OpenSSLFIPS.getInstance().randomBytes(12);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return Base64.encodeToString(iv, Base64.NO_WRAP) + "," + Base64.encodeToString(cipher.doFinal(plain), Base64.NO_WRAP);
    }

    private static byte[] open(byte[] key, byte[] iv, byte[] sealed) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher.doFinal(sealed);
    }

    static byte[] open(byte[] key, String sealed) throws Exception {
        String[] parts = sealed.split(",");
        return open(key, Base64.decode(parts[0], Base64.DEFAULT), Base64.decode(parts[1], Base64.DEFAULT));
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    /**
     * The key wrapped for the server, a colon, and the device's signature over the wrapped key.
     */
    public String getEncodedKey() {
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, OpenSSLFIPS.publicKey(config.getString("RemotePublicKey", "")));
            String wrapped = Base64.encodeToString(rsa.doFinal(key), Base64.NO_WRAP);
            return wrapped + ":" + OpenSSLFIPS.getInstance().sign(config.getString("LocalKeyPair", ":"), wrapped);
        } catch (CryptoException e) {
            throw e;
        } catch (Exception e) {
            throw new CryptoException("The server key is not usable.");
        }
    }

    public String encrypt(String text) {
        try {
            return seal(key, text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new CryptoException("Encryption failed.");
        }
    }

    private byte[] decryptBytes(String sealed) {
        try {
            return open(key, sealed);
        } catch (Exception e) {
            throw new CryptoException("Server response could not be decrypted.");
        }
    }

    /**
     * Opens the session key with the current key; it then replaces that key.
     */
    public void setSessionKey(String sealed) {
        key = decryptBytes(sealed);
    }

    public String decrypt(String sealed) {
        return new String(decryptBytes(sealed), StandardCharsets.UTF_8);
    }

    public byte[] decryptResponse(EncryptedResponse response) {
        try {
            return open(key, Base64.decode(response.iv, Base64.DEFAULT), response.body);
        } catch (Exception e) {
            throw new CryptoException("Server response could not be decrypted.");
        }
    }
}
