/*
 * Static pass-through that forwards password setting, encoding and decoding directly to
 * AESCrypter's methods of the same names.
 */
package dalvilia.eventbaseclasses.security;

public class Crypter {
    public static void setPassword(String password) {
        AESCrypter.setPassword(password);
    }

    public static String encode(String s) { return AESCrypter.encode(s); }

    public static String decode(String s) { return AESCrypter.decode(s); }
}
