/*
 * Stand-in for the CCB pay SDK's result listener (no registry serves the SDK).
 */
package com.ccb.ccbnetpay.message;

import java.util.Map;

public interface CcbPayResultListener {
    void onSuccess(Map<String, String> content);

    void onFailed(String errInfo);
}
