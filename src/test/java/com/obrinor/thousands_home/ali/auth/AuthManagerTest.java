/*
 * Drives AuthManager against a local HTTP server and checks AlipayUtils signing. The first test
 * sends the app's plain HTTP calls to MerchantServer through JVM proxy properties and reads each
 * auth outcome from the callback's err_msg. The second test signs with a fresh RSA key and
 * verifies the signature on its own.
 */
package com.obrinor.thousands_home.ali.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import merchant.MerchantServer;

@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {

    /**
     * Collects callback maps in a list and polls for up to 60 seconds, sleeping 50 ms and then
     * idling the main looper so that callbacks posted there run. The callback also asserts that it
     * runs on the main thread. If nothing arrives in time, get(0) throws and the test fails.
     */
    private static String authResult(AuthManager manager, String memcode) throws Exception {
        List<Map<String, String>> results = new ArrayList<>();
        manager.doAlipayAuth(memcode, data -> {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            results.add(data);
        });
        for (long deadline = System.currentTimeMillis() + 60000; results.isEmpty() && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.get(0).get("err_msg");
    }

    @Test
    public void alipayAuthAsksTheMerchantServerThenAlipay() throws Exception {
        // Port 0 lets the OS pick a free port. Only memcode M1001 gets merchant info; any other
        // memcode gets 404.
        MerchantServer server = new MerchantServer(0, "M1001");
        // These are cleared in finally so that later tests do not send HTTP through this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            AuthManager manager = AuthManager.getInstance(activity);
            // Alipay's AuthTask answers 4000 here, so the auth result never comes.
            assertEquals("获取授权结果失败", authResult(manager, "M1001"));
            assertEquals("获取商户信息失败，请联系客服", authResult(manager, "nobody"));
            // Repeats the unknown-merchant case after releaseResources to show that getInstance
            // still gives a working manager.
            manager.releaseResources();
            assertEquals("获取商户信息失败，请联系客服", authResult(AuthManager.getInstance(activity), "nobody"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop();
        }
    }

    @Test
    public void signSortsJoinsAndSignsWithRsa2() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        // Keys are in reverse order, so getSign must sort them to put app_id first, while
        // buildOrderParam keeps target_id first.
        Map<String, String> params = new TreeMap<>((a, b) -> b.compareTo(a));
        params.put("app_id", "2021");
        params.put("target_id", "a b&c");
        String sign = AlipayUtils.getSign(params, Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()), true);

        Signature verifier = Signature.getInstance("SHA256WithRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update("app_id=2021&target_id=a b&c".getBytes("UTF-8"));
        String encoded = sign.substring("sign=".length());
        // A 2048-bit signature is 256 bytes. Since 256 mod 3 is 1, its base64 ends in two '='
        // characters, which must appear URL-encoded.
        assertFalse(encoded.contains("="));
        assertTrue(verifier.verify(Base64.getDecoder().decode(URLDecoder.decode(encoded, "UTF-8"))));
        // Here the values are URL-encoded (space becomes +, & becomes %26), while the signed
        // content above used them raw.
        assertEquals("target_id=a+b%26c&app_id=2021", AlipayUtils.buildOrderParam(params));
    }
}
