package com.bridatro.guarda.model.response;

import java.util.Map;

/**
 * The result Map of Alipay's PayTask.payV2: keys resultStatus ("9000" = paid) and result.
 */
public class ResPayResult {
    private String resultStatus;
    private String result;

    public ResPayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
