/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode using one fixed class key and IV, and
 * carries the ciphertext as Base64 through Base64Utils. It also signs request JSON with MD5. sign
 * reads appId, ctime and data from a JSON object, appends the key and hashes the result with
 * getMD5String, and verificationSign recomputes that hash and compares it. main shows the order
 * the calls expect: encrypt the payload JSON into data, sign the map that holds it, then add sign
 * and URL-encode all four fields into a page query string.
 */
package com.obrinor.thousands_home.utils;

import cn.hutool.core.util.URLUtil;

import com.alibaba.fastjson.JSON;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    private static final String KEY_ALGORITHM = "AES";
    /**
     * ISO10126 padding fills the last block with random bytes, so the same text encrypted twice
     * with this key and IV gives different final blocks; decryption removes the padding by reading
     * its length byte.
     */
    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/CBC/ISO10126Padding";//默认的加密算法
    private static final String DEFAULT_CHARSET = "UTF-8";
    /**
     * 加密模式密钥
     */
    private static final String KEY = "YOUR_AES_KEY_16B";
    /**
     * Its encoded bytes must be 16 long, the AES block size, or CBC init rejects it with
     * InvalidAlgorithmParameterException.
     */
    private static final String IV = "3FKH4BC95X2DXQ3F";

    /**
     * AES加密模式 CBC 密钥填充模式 ISO10126Padding
     *
     * @param text
     * @return
     * @throws UnsupportedEncodingException
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     */
    public static String encrypt(String text) throws UnsupportedEncodingException, NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException, InvalidKeyException {
        // A new Cipher is made on each call because Cipher instances keep state and are not meant
        // to be shared between threads.
        Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
        byte[] byteContent = text.getBytes(DEFAULT_CHARSET);
        // The key's byte length picks the AES variant: 16, 24 or 32 bytes give AES-128, -192 or
        // -256, and any other length fails in init with InvalidKeyException.
        SecretKeySpec secretKeySpec = new SecretKeySpec(KEY.getBytes(DEFAULT_CHARSET), KEY_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(IV.getBytes(DEFAULT_CHARSET)));
        // doFinal pads and encrypts in one step. For example, 20 bytes of text pad to 32 bytes
        // (two blocks), and 32 bytes encode to 44 Base64 characters.
        byte[] encrypt = cipher.doFinal(byteContent);
        return Base64Utils.encode(encrypt);
    }

    /**
     * AES解密
     *
     * @param text
     * @return
     * @throws Exception
     */
    public static String decrypt(String text) throws Exception {
        SecretKey key = new SecretKeySpec(KEY.getBytes(DEFAULT_CHARSET), KEY_ALGORITHM);
        Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(IV.getBytes()));
        // The Base64 text is decoded first. A corrupted string or a different key usually shows up
        // as BadPaddingException from doFinal, which passes to the caller.
        byte[] result = cipher.doFinal(Base64Utils.decode(text));
        return new String(result, DEFAULT_CHARSET);
    }

    /**
     * MD5 签名
     *
     * @return
     */
    public static String sign(String text) {
        Map<String,Object> signMap = JSON.parseObject(text,Map.class);
        StringBuffer sb = new StringBuffer();
        // The order is fixed as appId, ctime, data, then the key, with no separators, and a
        // missing field appends the text null. The signer and the verifier must build exactly this
        // string from the values' toString forms, so a ctime of 1500 contributes 1500.
        sb.append(signMap.get("appId")).append(signMap.get("ctime")).append(signMap.get("data")).append(KEY);
        return getMD5String(sb.toString());
    }

    /**
     * 签名验证
     *
     * @param text
     * @param sign
     * @return
     */
    public static boolean verificationSign(String text, String sign) {
        // expected is null only when MD5 could not be computed, and verification then returns
        // false.
        String expected = sign(text);
        // MessageDigest.isEqual compares every byte of both arrays instead of stopping at the
        // first mismatch.
        return expected != null && MessageDigest.isEqual(sign.getBytes(StandardCharsets.UTF_8), expected.getBytes(StandardCharsets.UTF_8));
    }

    public static String getMD5String(String org) {
        try {

            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() without a charset uses the platform default encoding.
            md.update(org.getBytes());

            // Signum 1 reads the 16 digest bytes as a positive number. toString(16) writes
            // lowercase hex with no leading zeros, so a digest that starts with 0x0a yields 31
            // characters, not 32.
            return new BigInteger(1,md.digest()).toString(16);

        } catch (Exception e) {
            // Any failure is printed to stderr and reported to the caller as null.
            e.printStackTrace();
            return null;
        }
    }

    public static void main(String[] args) throws NoSuchPaddingException, InvalidKeyException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        Map<String,Object> map = new HashMap<>();
        map.put("appId","aaa");
        map.put("ctime",System.currentTimeMillis());
        Map<String,Object> reqData = new HashMap<>();
        reqData.put("userName","张三");
        reqData.put("idcardNo","34000000000000000000");
        reqData.put("tel","13800000000");
        reqData.put("businessId","123456");
        reqData.put("callBackUrl","http://baidu.com");
        // data holds the Base64 ciphertext of the payload JSON, so the signature covers the
        // ciphertext, not the plain fields.
        map.put("data",AESUtils.encrypt(JSON.toJSONString(reqData)));
        String sign = AESUtils.sign(JSON.toJSONString(map));
        // sign is added only after signing; sign reads just appId, ctime and data, so this field
        // would be ignored anyway.
        map.put("sign",sign);


        StringBuffer sb = new StringBuffer();
        // Each value is URL-encoded because Base64 ciphertext can contain +, / and = characters
        // that a query string would otherwise change.
        StringBuffer condition = sb
                .append("appId=" + URLUtil.encode(String.valueOf(map.get("appId"))) + "&")
                .append("ctime=" + URLUtil.encode(String.valueOf(map.get("ctime"))) + "&")
                .append("data=" + URLUtil.encode(String.valueOf(map.get("data"))) + "&")
                .append("sign=" + URLUtil.encode(String.valueOf(map.get("sign"))));
        System.out.println("跳转地址：" + "\n" + "/pages/index/index?" + condition.toString());
    }
}
