/*
 * Builds a fixed set of bank payment parameters and logs them as a key=value query string, next to
 * a result listener that logs a success map entry by entry or a failure message. onCreate binds
 * the button first, then runs initView and initListener in that order, so btn is set before
 * initListener uses it.
 */
package com.obrinor.thousands_home.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.ccb.ccbnetpay.message.CcbPayResultListener;
import com.obrinor.thousands_home.R;

import java.util.HashMap;
import java.util.Map;

public class Main2Activity extends AppCompatActivity {
    public static String TAG = "Main2Activity";
    private Context mContext = null;
    private String Ip = "";
    private StringBuffer stringBuffer;
    private Button btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        mContext = this;
        btn = findViewById(R.id.bt_wx);
        initView();
        initListener();

    }

    private void initView() {
        CcbPayResultListener ccbPayResultListener = new CcbPayResultListener() {
            @Override
            public void onSuccess(Map<String, String> content) {
                Log.e(TAG, "接口请求成功 --" + content);
                // Each returned field is logged on its own line so single keys can be read.
                for (Map.Entry<String, String> entry : content.entrySet()) {
                    Log.e(TAG, "key --" + entry.getKey() + "  value --" + entry.getValue());
                }

            }

            @Override
            public void onFailed(String errInfo) {

                Log.e(TAG, "接口请求失败 --" + errInfo);
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("BRANCHID", "320000000");
        params.put("CURCODE", "01");
        params.put("GATEWAY", "0");
        params.put("MAC", "320000000");
        params.put("MERCHANTID", "YOUR_MERCHANT_ID");
        params.put("ORDERID", "zd-20210506-2760-01");
        params.put("PAYMENT", "5376.48");
        params.put("POSID", "052917584");
        params.put("TXCODE", "530550");
        params.put("TYPE", "1");

        // HashMap iteration order is unspecified, so the pairs come out in no fixed order and need
        // not match the order of the put calls.
        String paramsStr = "";
        // Each pair is appended with a trailing '&', e.g. "TYPE=1&CURCODE=01&", and the last '&'
        // is cut off afterwards; the map always holds ten entries here, so the string is never
        // empty when it is trimmed.
        for (String key : params.keySet()) {
            paramsStr += key + "=" + params.get(key) + "&";
        }
        // 去除最后的&符号
        paramsStr = paramsStr.substring(0, paramsStr.length() - 1);
        Log.e(TAG, paramsStr + "");
    }

    private void initListener() {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }


}
