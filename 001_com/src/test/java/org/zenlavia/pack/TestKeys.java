package org.zenlavia.pack;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

/** Test helper: an RSA key pair like the server protocol's (1024 bits). */
public final class TestKeys {
    private TestKeys() {
    }

    public static KeyPair pair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    public static String publicKey(KeyPair pair) {
        return Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
    }
}
