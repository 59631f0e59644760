/*
 * Builds one Cryptor from a settings path resolved against the working directory, then runs
 * encryption, decryption and both hashes on the first argument, and the four DTO calls on a Person
 * made from the first two arguments.
 */
import com.lorrivel.Cryptor;
import com.lormerex.scpdb.ScpDbAgent;

import java.util.List;

/** Shows each job of Cryptor once on the name and phone number given. */
public class Example {
    static class Person {
        String name;
        String phone;

        Person() {
        }

        public String toString() { return "name=" + name + ", phone=" + phone; }
    }

    /**
     * Needs at least two arguments, or the array access throws; with exactly one, the four string
     * results print before it fails.
     */
    public static void main(String[] args) {
        Cryptor cryptor = new Cryptor(new ScpDbAgent(), "stubs/scpdb.ini");
        String enc = cryptor.EncryptB64(args[0]);
        System.out.println("EncryptB64:    " + enc);
        System.out.println("DecryptB64:    " + cryptor.DecryptB64(enc));
        System.out.println("Hash:          " + cryptor.Hash(args[0]));
        System.out.println("HashB64:       " + cryptor.HashB64(args[0]));

        List<String> fields = List.of("name", "phone");
        Person person = new Person();
        person.name = args[0];
        person.phone = args[1];
        // Printing person after each copy call shows whether the original kept its plain values.
        System.out.println("secureCopyDto: " + cryptor.secureCopyDto(person, fields) + " (original: " + person + ")");
        System.out.println("secureDto:     " + cryptor.secureDto(person, fields));
        // The reveal calls run on person after secureDto, which CryptorTest expects to change
        // fields in place, so they act on the values it just produced.
        System.out.println("revealCopyDto: " + cryptor.revealCopyDto(person, fields) + " (original: " + person + ")");
        System.out.println("revealDto:     " + cryptor.revealDto(person, fields));
    }
}
