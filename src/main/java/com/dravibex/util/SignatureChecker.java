package com.dravibex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Tamper check on the app's signing certificate.
 */
public class SignatureChecker {

    /**
     * MD5 digest of the release signing certificate.
     */
    private static final String RELEASE_SIGNATURE = "8e:c8:fa:ab:35:22:8e:c6:f1:9f:81:4b:4e:d9:66:c2";

    /**
     * The digest as lower-case hex bytes joined by colons, e.g. "8e:c8:fa".
     */
    public static String digest(byte[] bytes, String algorithm) throws NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance(algorithm).digest(bytes);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < hash.length; i++) {
            if (i > 0) {
                builder.append(':');
            }
            builder.append(Character.forDigit((hash[i] >> 4) & 0xf, 16))
                    .append(Character.forDigit(hash[i] & 0xf, 16));
        }
        return builder.toString();
    }

    /**
     * The MD5 digest of the app's first signing certificate, or null when there is none.
     */
    public static String getSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            return digest(info.signatures[0].toByteArray(), "MD5");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * True only when the digest is the release certificate's.
     */
    public static boolean verifySignature(Context context, String signature) {
        return RELEASE_SIGNATURE.equals(signature);
    }
}
