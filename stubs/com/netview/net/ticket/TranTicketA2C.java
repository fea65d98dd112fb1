/*
 * Stand-in for the maker's shared networking library (com.netview.net), which is not available.
 * Only the members this app and the camera stand-in call are declared.
 */
package com.netview.net.ticket;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A transfer ticket issued by the app server for the client. On the wire it is encrypted with the
 * device key: AES-128-GCM (so a wrong key is detected), key = first 16 bytes of SHA-256(device key),
 * the 12-byte IV in front.
 */
public class TranTicketA2C {

    public String rawdata;

    public TranTicketA2C(String rawdata) {
        this.rawdata = rawdata;
    }

    /** Encrypts a ticket with the device key (the app server's side). */
    public static byte[] encode(String rawdata, byte[] key) {
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(rawdata.getBytes(StandardCharsets.UTF_8));
            byte[] ticket = Arrays.copyOf(iv, 12 + sealed.length);
            System.arraycopy(sealed, 0, ticket, 12, sealed.length);
            return ticket;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts a ticket with the device key; null when it does not open with that key. */
    public static String decode(byte[] ticket, byte[] key) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(ticket, 12)).doFinal(ticket, 12, ticket.length - 12),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, byte[] key, byte[] iv) throws Exception {
        byte[] aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key), 16);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
