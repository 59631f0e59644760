/*
 * Encrypts, decrypts and hashes strings through an ScpDbAgent bound to one settings path, and
 * applies that encryption or decryption to chosen String fields of arbitrary objects by
 * reflection. The DTO methods copy the requested field names into a set, then walk every field
 * declared on the object's class and its superclasses, transforming each named, non-null,
 * non-empty String. The copy variants first build a fresh instance through a no-arg constructor
 * and shallow-copy all instance fields into it, so only the copy receives transformed values;
 * without such a constructor they fall back to changing the original.
 */
package com.lorrivel;

import com.lormerex.scpdb.ScpDbAgent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class Cryptor {
    private final ScpDbAgent scp;
    /**
     * Passed unchanged as the first argument of every agent call.
     */
    private final String iniPath;
    public Cryptor(ScpDbAgent scp, String iniPath) {
        this.scp = scp; this.iniPath = iniPath;
    }

    /**
     * The same "KEY1" label is used by the DTO methods, so DecryptB64 and revealDto undo what
     * EncryptB64 and secureDto produce.
     */
    public String EncryptB64(String plain) { return scp.ScpEncB64(iniPath, "KEY1", plain); }
    public String DecryptB64(String b64) { return scp.ScpDecB64(iniPath, "KEY1", b64); }
    /**
     * Both hash methods pass the same fixed number 0x47 to the agent.
     */
    public String Hash(String plain) { return scp.ScpHashStr(iniPath, 0x47, plain); }
    public String HashB64(String plain) { return scp.ScpHashB64(iniPath, 0x47, plain); }


    /** Encrypt @Builder/POJO in-place */
    public <T> T secureDto(T dto, Collection<String> encFields) {
        Objects.requireNonNull(dto, "dto");
        // Copying into a HashSet gives one lookup per field and collapses duplicate names; a null
        // collection fails here with a message naming it.
        Set<String> targets = new HashSet<>(Objects.requireNonNull(encFields, "encFields"));
        try {
            processSecure(dto, dto, targets);
            return dto;
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            throw new RuntimeException("DTO processing failed", e);
        }
    }


    /** Encrypt 복사본 반환: 가능한 경우 새 인스턴스에 암호화 값 주입, 불가능하면 in-place */
    public <T> T secureCopyDto(T dto, Collection<String> encFields) {
        Objects.requireNonNull(dto, "dto");
        Set<String> targets = new HashSet<>(Objects.requireNonNull(encFields, "encFields"));
        try {
            Object newInst = newInstanceOrNull(dto.getClass());
            // On this path the caller's own object is changed and returned.
            if (newInst == null) return secureDto(dto, targets); // 기본 생성자 불가 → in-place
            // Copying first carries every untouched field over; processSecure then reads plaintext
            // from the original and overwrites only target fields in the copy.
            shallowCopy(dto, newInst);
            processSecure(dto, newInst, targets);
            return (T) newInst;
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            throw new RuntimeException("DTO processing failed", e);
        }
    }

    /** Decrypt @Builder/POJO in-place */
    public <T> T revealDto(T dto, Collection<String> decFields) {
        Objects.requireNonNull(dto, "dto");
        Set<String> targets = new HashSet<>(Objects.requireNonNull(decFields, "decFields"));
        // With no names given, the input is returned as is without reflection work.
        if (targets.isEmpty()) return dto;
        try {
            processRevealInto(dto, dto, targets);
            return dto;
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            throw new RuntimeException("DTO reveal (decrypt) failed", e);
        }
    }

    /** Decrypt 복사본 반환 */
    public <T> T revealCopyDto(T dto, Collection<String> decFields) {
        Objects.requireNonNull(dto, "dto");
        Set<String> targets = new HashSet<>(Objects.requireNonNull(decFields, "decFields"));
        // An empty set returns the original object itself, not a copy.
        if (targets.isEmpty()) return dto;
        try {
            Object newInst = newInstanceOrNull(dto.getClass());
            if (newInst == null) return revealDto(dto, targets); // 불가하면 in-place
            shallowCopy(dto, newInst);
            processRevealInto(dto, newInst, targets);
            return (T) newInst;
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            throw new RuntimeException("DTO revealCopy (decrypt) failed", e);
        }
    }

    /* =========================
     * 내부 구현
     * ========================= */

    private void processSecure(Object src, Object dst, Set<String> targets) throws Exception {
        for (Field f : allFields(src.getClass())) {
            // Needed before reading because target fields are commonly private.
            f.setAccessible(true);
            final String name = f.getName();
            // Matching is by simple name, so a name declared in both a class and its superclass
            // matches both fields.
            if (!targets.contains(name)) continue;

            Object v = f.get(src);
            if (v == null) continue;

            if (v instanceof String) {
                String s = (String) v;
                // For example, a target field holding "" keeps "", so blank values never become
                // ciphertext.
                if (!s.equals("")) {
                    s = scp.ScpEncB64(iniPath, "KEY1", s);
                    f.set(dst, s);
                }
            } else {
                // Fields processed earlier in the loop stay changed, so an in-place call can leave
                // the object partly encrypted.
                throw new IllegalArgumentException("지원하지 않는 타입: '" + name + "' -> " + f.getType().getName() + " (String/byte[]만 지원)");
            }
        }
    }

    private void processRevealInto(Object src, Object dst, Set<String> targets) throws Exception {
        for (Field f : allFields(src.getClass())) {
            f.setAccessible(true);
            final String name = f.getName();
            if (!targets.contains(name)) continue;

            Object v = f.get(src);
            if (v == null) continue;

            if (v instanceof String) {
                String s = (String) v;
                if (!s.equals("")) {
                    s = scp.ScpDecB64(iniPath, "KEY1", s);
                    f.set(dst, s);
                }
            } else {
                throw new IllegalArgumentException("Unsupported field type for decrypt '" + name + "': " + f.getType().getName() + " (only String/byte[] supported)");
            }
        }
    }

    /** 기본 생성자가 있으면 인스턴스 생성, 아니면 null */
    private static Object newInstanceOrNull(Class<?> cls) {
        try {
            // Any failure, such as a missing no-arg constructor, an abstract class or a throwing
            // constructor, yields null.
            Constructor<?> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (Exception ignore) {
            return null;
        }
    }

    /** 클래스와 상위 클래스에 선언된 필드 */
    private static List<Field> allFields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        // Walks up to and including Object, gathering private and static fields of every level.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) fields.addAll(Arrays.asList(c.getDeclaredFields()));
        return fields;
    }

    /** 필드 값 얕은 복사 */
    private static void shallowCopy(Object src, Object dst) throws Exception {
        for (Field f : allFields(src.getClass())) {
            // Static fields belong to the class, not to either instance.
            if (Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            // References are copied, so nested objects are shared between original and copy.
            f.set(dst, f.get(src));
        }
    }
}
