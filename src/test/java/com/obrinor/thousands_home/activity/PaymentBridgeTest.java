/*
 * Checks the payment bridge calls through what they log, toast or post. The mini-program path is
 * encrypted with AESUtils and signed, and no personal value appears in the logs. WeChat login and
 * pay reach the SDK, an Alipay request posts its answer back to the main thread, and Main2Activity
 * joins its order parameters with &. lastLog and query read those logged strings back.
 */
package com.obrinor.thousands_home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.obrinor.thousands_home.ali.alipay.PayResult;
import com.obrinor.thousands_home.utils.AESUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaymentBridgeTest {

    /**
     * Returns the message of the newest log entry for the tag; throws if the tag has logged
     * nothing.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    private static Map<String, String> query(String query) throws Exception {
        Map<String, String> values = new HashMap<>();
        for (String pair : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            // Splits at the first = only, and turns + into %2B before URL-decoding, so a base64
            // plus sign survives instead of becoming a space: "ab+c%3D" decodes to "ab+c=".
            values.put(keyValue[0], URLDecoder.decode(keyValue[1].replace("+", "%2B"), "UTF-8"));
        }
        return values;
    }

    @Test
    public void miniProgramPathIsEncryptedAndSigned() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        MainActivityTest.bridge(activity).jumpToMiniProgram("张三", "340000000000000000", "13800000000", "42");
        // The path is logged under the Main2Activity tag behind a "--------\n" marker, which is
        // removed before parsing.
        Map<String, String> path = query(lastLog("Main2Activity").replace("--------\n", ""));
        // No log message may contain the name, ID number or phone number in plain text.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(item -> item.msg.matches("(?s).*(张三|340000000000000000|13800000000).*")));

        JSONObject data = JSON.parseObject(AESUtils.decrypt(path.get("data")));
        assertEquals("张三", data.getString("userName"));
        assertEquals("340000000000000000", data.getString("idcardNo"));
        assertEquals("13800000000", data.getString("tel"));
        assertEquals("42", data.getString("businessId"));

        Map<String, Object> signed = new HashMap<>();
        signed.put("appId", path.get("appId"));
        // ctime is parsed to Long so the rebuilt JSON writes it as a number; the sign must verify
        // over appId, ctime and data.
        signed.put("ctime", Long.valueOf(path.get("ctime")));
        signed.put("data", path.get("data"));
        assertTrue(AESUtils.verificationSign(JSON.toJSONString(signed), path.get("sign")));
    }

    @Test
    public void huaweiWithoutWeChatGetsAToast() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        ShadowBuild.setManufacturer("HUAWEI");
        // checkActivities(true) makes starting an activity that nothing resolves fail, as on a
        // phone without WeChat, so the bridge falls back to the toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        MainActivityTest.bridge(activity).jumpToMiniProgram("张三", "1", "2", "3");
        assertEquals("检查到您手机没有安装微信，请安装后使用该功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatLoginAndPayReachTheSdk() throws Exception {
        MainActivity.jsInterface bridge = MainActivityTest.bridge(MainActivityTest.launch());
        bridge.wxLogin();
        bridge.wxPay("wxappid", "1900000109", "wx2017", "nonce", "1412000000", "Sign=WXPay", "C380BEC2");
        // WeChat is not installed here, so the SDK refuses each request it is handed.
        assertEquals(2, ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .filter(item -> item.msg.startsWith("sendReq failed")).count());
    }

    @Test
    public void aliPayAnswerReachesTheHandler() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        MainActivityTest.bridge(activity).AliPay("app_id=2021&biz_content=%7B%7D");
        // The answer comes from another thread, so the test polls every 50 ms, for up to 30
        // seconds, until the main looper has a pending message, then runs it.
        long deadline = System.currentTimeMillis() + 30000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idle();

        // Repeats the call directly to inspect the raw answer: the status must be one of the two
        // values accepted here, and the result part must be empty.
        String raw = new PayTask(activity).pay("app_id=2021&biz_content=%7B%7D", true);
        PayResult result = new PayResult(raw);
        assertTrue(raw, result.getResultStatus().matches("4000|5000"));
        assertTrue(raw.contains("resultStatus={" + result.getResultStatus() + "}"));
        assertEquals("", result.getResult());
    }

    @Test
    public void ccbParametersAreJoined() {
        Robolectric.buildActivity(Main2Activity.class).setup();
        String params = lastLog(Main2Activity.TAG);
        // The joined string must not end in a separator; ten distinct keys are expected, and
        // splitting at = assumes no value contains one.
        assertFalse(params.endsWith("&"));
        Map<String, String> pairs = new HashMap<>();
        for (String pair : params.split("&")) {
            pairs.put(pair.split("=")[0], pair.split("=")[1]);
        }
        assertEquals(10, pairs.size());
        assertEquals("5376.48", pairs.get("PAYMENT"));
        assertEquals("zd-20210506-2760-01", pairs.get("ORDERID"));
    }
}
