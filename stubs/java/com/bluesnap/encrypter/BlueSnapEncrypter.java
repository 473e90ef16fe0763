// Stand-in for the card-payment provider's client-side encrypter (not served anywhere): encrypts
// with RSA when the key is a Base64 X.509 public key, else yields an empty value (never the raw data).
package com.bluesnap.encrypter;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class BlueSnapEncrypter {
    private PublicKey mKey;

    public BlueSnapEncrypter(String base64PublicKey) {
        try {
            mKey = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
        } catch (Exception e) {
            mKey = null;
        }
    }

    public String encrypt(String value) {
        if (mKey == null || value == null) return "";
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, mKey);
            return Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
