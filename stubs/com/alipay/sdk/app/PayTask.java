// Stand-in for Alipay's PayTask (billing): Alipay pays through its own servers, which are not here.
// Every payment answers unpaid ("6001") unless a test's own call to answerForTests says otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String testResultStatus = null;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus that the next payments answer; null for unpaid. */
    public static void answerForTests(String resultStatus) {
        testResultStatus = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", testResultStatus == null ? "6001" : testResultStatus);
        result.put("result", orderInfo);
        result.put("memo", testResultStatus == null ? "unpaid: the payment service is not here" : "");
        return result;
    }
}
