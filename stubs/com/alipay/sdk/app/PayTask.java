// Stand-in for Alipay's PayTask (billing): Alipay pays through its own servers, which are not here.
// Every payment always answers unpaid ("6001").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", orderInfo);
        result.put("memo", "unpaid: the payment service is not here");
        return result;
    }
}
