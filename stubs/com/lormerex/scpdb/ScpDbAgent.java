/*
 * Stand-in for the vendor's commercial ScpDbAgent, which no registry serves.
 * It really encrypts (AES/GCM under a key from the settings file) and hashes (SHA-256),
 * with only the members that Cryptor calls; the vendor's library takes its place in use.
 */
package com.lormerex.scpdb;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Properties;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ScpDbAgent {
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    public ScpDbAgent() {
    }

    public String ScpEncB64(String iniPath, String keyName, String plain) {
        SecretKeySpec key = key(iniPath, keyName);
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] enc = cipher.doFinal(plain.getBytes(UTF_8));
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(IV_LENGTH + enc.length).put(iv).put(enc).array());
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Encryption under key '" + keyName + "' failed", e);
        }
    }

    public String ScpDecB64(String iniPath, String keyName, String b64) {
        SecretKeySpec key = key(iniPath, keyName);
        try {
            byte[] data = Base64.getDecoder().decode(b64);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new RuntimeException("Ciphertext does not decrypt under key '" + keyName + "'", e);
        }
    }

    public String ScpHashStr(String iniPath, int algId, String plain) {
        return HexFormat.of().formatHex(digest(algId, plain));
    }

    public String ScpHashB64(String iniPath, int algId, String plain) {
        return Base64.getEncoder().encodeToString(digest(algId, plain));
    }

    /** 0x47 = SHA-256 */
    private static byte[] digest(int algId, String plain) {
        if (algId != 0x47) throw new IllegalArgumentException("Unsupported hash algorithm id: 0x" + Integer.toHexString(algId));
        try {
            return MessageDigest.getInstance("SHA-256").digest(plain.getBytes(UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("SHA-256 unavailable", e);
        }
    }

    /** 설정 파일(iniPath)에서 keyName 의 키(Base64, 32바이트)를 읽음 */
    private static SecretKeySpec key(String iniPath, String keyName) {
        Properties props = new Properties();
        try (Reader in = Files.newBufferedReader(Path.of(iniPath), UTF_8)) {
            props.load(in);
        } catch (IOException e) {
            throw new RuntimeException("Settings file can't be read: " + iniPath, e);
        }
        String value = props.getProperty(keyName);
        if (value == null) throw new RuntimeException("Key '" + keyName + "' is not in " + iniPath);
        return new SecretKeySpec(Base64.getDecoder().decode(value.trim()), "AES");
    }
}
