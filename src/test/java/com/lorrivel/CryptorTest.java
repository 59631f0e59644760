/*
 * Checks Cryptor against the settings file read by ScpDbAgent: a round trip of string encryption,
 * the SHA-256 hashes of a known input in hex and Base64, and the four DTO calls that encrypt or
 * decrypt named String fields either on the object itself or on a new copy. Dto carries the
 * values, SubDto checks that fields declared on a superclass are found and that other fields carry
 * over, and NoDefault checks the copy call on a class without a no-argument constructor.
 */
package com.lorrivel;

import com.lormerex.scpdb.ScpDbAgent;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.*;

public class CryptorTest {
    static class Dto {
        /**
         * With email empty and memo null, the field list makes every call meet both, and the tests
         * expect them to stay as they are; age is an int, so naming it is the rejection case.
         */
        String name = "홍길동", phone = "010-1234-5678", email = "", memo;
        int age = 30;
    }

    static class SubDto extends Dto {
        static final long serialVersionUID = 1L;
    }

    static class NoDefault {
        String name;
        NoDefault(String name) { this.name = name; }
    }

    /**
     * Every test builds on this instance, so each one depends on stubs/scpdb.ini being found from
     * the working directory.
     */
    private final Cryptor cryptor = new Cryptor(new ScpDbAgent(), "stubs/scpdb.ini");
    private final List<String> fields = List.of("name", "phone", "email", "memo");

    @Test
    public void encryptsAndDecrypts() {
        String enc = cryptor.EncryptB64("홍길동");
        // The exact ciphertext is not asserted, only that it differs from the input and decrypts
        // back.
        assertNotEquals("홍길동", enc);
        assertEquals("홍길동", cryptor.DecryptB64(enc));
    }

    @Test
    public void hashes() {
        // Both expect the well-known SHA-256 digest of abc, first as lowercase hex, then the same
        // 32 bytes in Base64.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", cryptor.Hash("abc"));
        assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=", cryptor.HashB64("abc"));
    }

    @Test
    public void securesInPlace() {
        Dto dto = new Dto();
        assertSame(dto, cryptor.secureDto(dto, fields));
        assertNotEquals("홍길동", dto.name);
        assertEquals("홍길동", cryptor.DecryptB64(dto.name));
        assertEquals("010-1234-5678", cryptor.DecryptB64(dto.phone));
        assertEquals("", dto.email);
        assertNull(dto.memo);
        assertEquals(30, dto.age);
    }

    @Test
    public void securesCopy() {
        Dto dto = new Dto();
        Dto copy = cryptor.secureCopyDto(dto, fields);
        assertNotSame(dto, copy);
        assertEquals("홍길동", cryptor.DecryptB64(copy.name));
        assertEquals("010-1234-5678", cryptor.DecryptB64(copy.phone));
        assertEquals(30, copy.age);
        assertEquals("홍길동", dto.name);

        SubDto sub = new SubDto();
        sub.age = 40;
        SubDto subCopy = cryptor.secureCopyDto(sub, fields);
        assertEquals("홍길동", cryptor.DecryptB64(subCopy.name));
        assertEquals(40, subCopy.age);

        NoDefault noDefault = new NoDefault("홍길동");
        // With no no-argument constructor to copy into, secureCopyDto is expected to give back the
        // same object, encrypted in place, as the next assertion shows.
        assertSame(noDefault, cryptor.secureCopyDto(noDefault, fields));
        assertEquals("홍길동", cryptor.DecryptB64(noDefault.name));
    }

    @Test
    public void revealsInPlace() {
        Dto dto = cryptor.secureDto(new Dto(), fields);
        assertSame(dto, cryptor.revealDto(dto, fields));
        assertEquals("홍길동", dto.name);
        assertEquals("010-1234-5678", dto.phone);
    }

    @Test
    public void revealsCopy() {
        Dto dto = cryptor.secureDto(new Dto(), fields);
        String encName = dto.name;
        Dto copy = cryptor.revealCopyDto(dto, fields);
        assertEquals("홍길동", copy.name);
        assertEquals("010-1234-5678", copy.phone);
        // The secured source keeps its ciphertext, so revealCopyDto only writes the plain values
        // into the copy.
        assertEquals(encName, dto.name);

        SubDto sub = cryptor.revealCopyDto(cryptor.secureDto(new SubDto(), fields), fields);
        assertEquals("010-1234-5678", sub.phone);
    }

    @Test
    public void rejectsNonStringFieldAndNullDto() {
        // Naming an int field is expected to throw IllegalArgumentException in both directions,
        // and a null DTO a NullPointerException.
        assertThrows(IllegalArgumentException.class, () -> cryptor.secureDto(new Dto(), List.of("age")));
        assertThrows(IllegalArgumentException.class, () -> cryptor.revealDto(new Dto(), List.of("age")));
        assertThrows(NullPointerException.class, () -> cryptor.secureDto(null, fields));
    }
}
