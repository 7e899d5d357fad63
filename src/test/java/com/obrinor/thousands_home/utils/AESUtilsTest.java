/*
 * Checks AESUtils in three ways: the mini-program path that main prints, the encrypt/decrypt round
 * trip, and that a signature over a JSON string fails once the string changes.
 */
package com.obrinor.thousands_home.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

/** On a plain JVM: AESUtils needs no Android. */
public class AESUtilsTest {

    @Test
    public void mainPrintsTheMiniProgramPath() throws Exception {
        // Swaps System.out for a UTF-8 buffer and restores it in finally, even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            AESUtils.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Expects appId aaa, a numeric ctime, a data value without whitespace and a lowercase hex
        // sign.
        assertTrue(printed.toString("UTF-8").matches("(?s)跳转地址：\\s+/pages/index/index\\?appId=aaa&ctime=\\d+&data=\\S+&sign=[0-9a-f]+\\s*"));
    }

    @Test
    public void encryptDecryptAndSign() throws Exception {
        String text = "{\"userName\":\"张三\",\"tel\":\"13800000000\"}";
        String encrypted = AESUtils.encrypt(text);
        assertFalse(encrypted.contains("张三"));
        assertEquals(text, AESUtils.decrypt(encrypted));

        Map<String, Object> map = new HashMap<>();
        map.put("appId", "aaa");
        map.put("ctime", 1700000000000L);
        map.put("data", encrypted);
        String signed = JSON.toJSONString(map);
        String sign = AESUtils.sign(signed);
        assertTrue(AESUtils.verificationSign(signed, sign));
        // Appending one character to data changes the JSON, so the old sign must no longer verify.
        map.put("data", encrypted + "x");
        assertFalse(AESUtils.verificationSign(JSON.toJSONString(map), sign));
    }
}
