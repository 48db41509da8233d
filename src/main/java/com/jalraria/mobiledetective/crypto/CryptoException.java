package com.jalraria.mobiledetective.crypto;

/**
 * A cryptographic or protocol failure whose message is shown to the user. Unchecked, and outside
 * the Exception tree, so callers catch it beside, not inside, their catch (Exception ...).
 */
public class CryptoException extends Error {

    public CryptoException(String message) {
        super(message);
    }
}
