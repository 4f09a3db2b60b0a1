/*
 * Reads PEM-style key text from an Android raw resource, and signs or verifies content with
 * SHA1withRSA. readKeyFromRaw drops the armor lines and joins the Base64 body, which is the form
 * that verify and encryptWithPrivateKey decode into X.509 public or PKCS#8 private keys. Each
 * method catches its exceptions, prints the trace, and reports failure as null or false instead of
 * throwing.
 */
package com.galnotra.sdk.common.util;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.regex.Pattern;

public final class RSAUtils {

    /**
     * 从raw中读取密钥
     * @param context context
     * @param resId resId
     * @return 密钥内容
     */
    public static final String readKeyFromRaw(Context context, int resId) {
        String key = null;
        // A null context or a resource id of zero or below returns null without opening anything.
        if (null == context || resId <= 0) {
            return key;
        }
        BufferedReader br = null;
        try {
            // Each pattern must match a whole line: a run of dashes, BEGIN or END, then letters,
            // digits, spaces or commas, then KEY and more dashes.
            Pattern begin = Pattern.compile("-+\\s*BEGIN[\\s,\\w]+KEY\\s*-+");
            Pattern end = Pattern.compile("-+\\s*END[\\s,\\w]+KEY\\s*-+");
            InputStream input =
                context.getResources().openRawResource(resId);
            br = new BufferedReader(new InputStreamReader(input));
            String line = null;
            StringBuilder sb = new StringBuilder("");
            while ((line = br.readLine()) != null) {
                // Header lines are skipped rather than ending the loop, so any lines before the
                // header are appended as well.
                if (begin.matcher(line).matches()) {
                    continue;
                }
                // Reading stops at the footer, and nothing after it is kept. Without a footer, the
                // whole resource is read.
                if (end.matcher(line).matches()) {
                    break;
                }
                // Trimming removes indentation and line-end whitespace, so the lines join into one
                // unbroken body.
                sb.append(line.trim());
            }
            // If reading throws before this point, key stays null. An empty resource gives an
            // empty string.
            key = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (null != br) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return key;
    }

    /**
     * 验证签名
     * @param content 内容
     * @param publicKey Base64编码的公钥
     * @param sign Base64编码的签名
     * @return 是否通过
     */
    public static boolean verify(String content, String publicKey, String sign){
    	boolean verify = false;
    	if (content == null || publicKey == null || sign == null) {
            return false;
        }

        try {
        	
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(publicKey,
                    Base64.DEFAULT));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = keyFactory.generatePublic(keySpec);
            Signature signature = Signature
                    .getInstance("SHA1WithRSA");
            signature.initVerify(pubKey);
            // Content is hashed as UTF-8 bytes, so the signing side must sign the same bytes.
            signature.update(content.getBytes("utf-8"));

            // A malformed key or signature throws, and it is reported as false, the same as a
            // mismatch.
            verify = signature.verify(Base64.decode(sign,
                    Base64.DEFAULT));
        } catch (Exception e) {
        	e.printStackTrace();
        }
    	return verify;
    }


    /**
     * Signs content with the PKCS#8 private key and returns the SHA1withRSA signature in Base64,
     * which verify can check. Returns null on null input or on any failure.
     */
    public static final String encryptWithPrivateKey(String content, String base64PrivateKey) {
        String result = null;
        if (null == content || null == base64PrivateKey) {
            return result;
        }
        try {

            PKCS8EncodedKeySpec keySpec =
                    new PKCS8EncodedKeySpec(Base64.decode(base64PrivateKey,
                            Base64.DEFAULT));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
            Signature signature = Signature
                    .getInstance("SHA1WithRSA");
            signature.initSign(privateKey);
            signature.update(content.getBytes("utf-8"));

            byte[] signed = signature.sign();
            // With Base64.DEFAULT, the output has a line break every 76 characters and a trailing
            // newline.
            result = new String(Base64.encode(signed, Base64.DEFAULT), "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}
