package com.bridatro.guarda.model.response;

import android.text.TextUtils;

import java.util.Map;

/**
 * The result Map of Alipay's PayTask.payV2: keys resultStatus ("9000" = paid), result, memo.
 */
public class ResPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public ResPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
