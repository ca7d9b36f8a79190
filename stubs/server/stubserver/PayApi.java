package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the payment backend (products, Alipay and WeChat order creation). Each order is
 * made unpaid: no payment platform calls back here, so nothing marks an order paid or makes a
 * user VIP (only a test's own StubServer.setVip does).
 */
final class PayApi {

    static void install(StubServer s) {
        final String[][] products = {
                {"p1", "1个月会员", "18.00", "false"},
                {"p3", "3个月会员", "45.00", "true"},
                {"p12", "12个月会员", "128.00", "false"},
        };

        s.route("payment", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (String[] p : products) {
                JSONObject o = new JSONObject();
                o.put("pro_id", p[0]);
                o.put("name", p[1]);
                o.put("price", p[2]);
                o.put("recommend", Boolean.parseBoolean(p[3]));
                list.add(o);
            }
            return list;
        });

        s.route("alipay/create_trade", r -> {
            String[] p = product(r, products);
            // An app-pay order string as the Alipay SDK takes it; unsigned, so it can never be paid.
            JSONObject biz = new JSONObject();
            biz.put("out_trade_no", "alipay" + s.nextId());
            biz.put("total_amount", p[2]);
            biz.put("subject", p[1]);
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            return "app_id=0&method=alipay.trade.app.pay&charset=utf-8&version=1.0"
                    + "&biz_content=" + urlEncode(biz.toJSONString()) + "&sign=";
        });

        s.route("wxpay/create_trade", r -> {
            product(r, products);
            JSONObject o = new JSONObject();
            o.put("partnerid", "0");
            o.put("prepayid", "wxpay" + s.nextId());
            o.put("package", "Sign=WXPay");
            o.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            o.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            o.put("sign", "");
            return o;
        });
    }

    /** The logged-in user's chosen product (param pid). */
    private static String[] product(StubServer.Req r, String[][] products) throws StubServer.ApiError {
        r.me();
        for (String[] p : products) {
            if (p[0].equals(r.param("pid"))) return p;
        }
        throw new StubServer.ApiError(1010, "商品不存在");
    }

    private static String urlEncode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
