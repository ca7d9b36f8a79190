package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the payment backend (products, Alipay and WeChat order creation). Orders are kept
 * in memory and stay unpaid: no payment platform calls back here, so nothing marks an order paid
 * or makes a user VIP (only a test's own StubServer.setVip does).
 */
final class PayApi {

    static final class Order {
        String orderNo, cid, proId, channel, price;
        boolean paid;
    }

    static void install(StubServer s) {
        final String[][] products = {
                {"p1", "1个月会员", "18.00", "false"},
                {"p3", "3个月会员", "45.00", "true"},
                {"p12", "12个月会员", "128.00", "false"},
        };
        final Map<String, Order> orders = new ConcurrentHashMap<>();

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

        s.rawRoute("/html/payment_agreement.html", r -> new StubServer.Raw("text/html; charset=utf-8",
                ("<html><body><h3>会员服务协议</h3><p>会员在有效期内可查看关心的人的实时位置与历史轨迹。"
                        + "付款成功后会员即时生效，有效期按所购商品计算。</p></body></html>")
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8)));

        s.route("alipay/create_trade", r -> {
            Order order = newOrder(s, r, products, "alipay", orders);
            // An app-pay order string as the Alipay SDK takes it; unsigned, so it can never be paid.
            JSONObject biz = new JSONObject();
            biz.put("out_trade_no", order.orderNo);
            biz.put("total_amount", order.price);
            biz.put("subject", order.proId);
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            return "app_id=0&method=alipay.trade.app.pay&charset=utf-8&version=1.0"
                    + "&biz_content=" + urlEncode(biz.toJSONString()) + "&sign=";
        });

        s.route("wxpay/create_trade", r -> {
            Order order = newOrder(s, r, products, "wxpay", orders);
            JSONObject o = new JSONObject();
            o.put("partnerid", "0");
            o.put("prepayid", order.orderNo);
            o.put("package", "Sign=WXPay");
            o.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            o.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            o.put("sign", "");
            return o;
        });
    }

    private static Order newOrder(StubServer s, StubServer.Req r, String[][] products, String channel,
                                  Map<String, Order> orders) throws StubServer.ApiError {
        StubServer.User me = r.me();
        String pid = r.param("pid");
        for (String[] p : products) {
            if (p[0].equals(pid)) {
                Order order = new Order();
                order.orderNo = channel + s.nextId();
                order.cid = me.cid;
                order.proId = pid;
                order.channel = channel;
                order.price = p[2];
                orders.put(order.orderNo, order);
                return order;
            }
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
