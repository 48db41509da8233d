package com.jalraria.mobiledetective.crypto;

/**
 * A reply body encrypted under the session key, with the IV the server sent in header "d".
 */
public final class EncryptedResponse {

    final byte[] body;
    final String iv;

    public EncryptedResponse(byte[] body, String iv) {
        this.body = body;
        this.iv = iv;
    }
}
