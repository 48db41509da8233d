package com.jalraria.mobiledetective.crypto;

/**
 * The secure channel to the server could not be trusted (TLS handshake failure or a non-AES
 * cipher suite). Unchecked, and no CryptoException, so both can be caught apart.
 */
public class CryptoSessionException extends Error {

    public CryptoSessionException(String message) {
        super(message);
    }
}
