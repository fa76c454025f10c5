package com.norsavo.phoenixcrates.lib.common.utils.api.authentication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * Checks the grace period the licence server granted at the last login: it holds only until its
 * expiry, and only when its signature was made by the licence server over that expiry
 * (SHA256withRSA, checked with the server's public key shipped in the jar as
 * "licence/grace-period.pub", Base64 X.509). Without that key nothing verifies, so no grace period
 * is granted.
 */
public class GracePeriodVerification {

    private static final String PUBLIC_KEY_RESOURCE = "licence/grace-period.pub";

    private final byte[] signature;
    private final long expiry;

    public GracePeriodVerification(byte[] signature, long expiry) {
        this.signature = signature;
        this.expiry = expiry;
    }

    public boolean validate() {
        if (signature == null || signature.length == 0 || expiry <= System.currentTimeMillis()) return false;
        PublicKey key = loadPublicKey();
        if (key == null) return false;
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(key);
            verifier.update(Long.toString(expiry).getBytes(StandardCharsets.UTF_8));
            return verifier.verify(signature);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    private static PublicKey loadPublicKey() {
        try (InputStream input = GracePeriodVerification.class.getClassLoader().getResourceAsStream(PUBLIC_KEY_RESOURCE)) {
            if (input == null) return null;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            input.transferTo(bytes);
            byte[] der = Base64.getDecoder().decode(bytes.toString(StandardCharsets.US_ASCII).replaceAll("\\s", ""));
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    public long getExpiry() {
        return expiry;
    }
}
