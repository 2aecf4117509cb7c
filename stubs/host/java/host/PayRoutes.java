/*
 * The backend stand-in's pay paths: the product catalogue (backend/data.json, section "products"),
 * orders it creates (a new id each, amounts from the catalogue) and marks with the result the
 * client reports, the purchase log uploads it keeps, the list of paid orders the client has not
 * yet seen (orders paid outside the game, e.g. on the recharge centre), the products a user's
 * unconsumed purchases are to be consumed for, the last order of a Google product and the short
 * links of the payment centre.
 */
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PayRoutes {

    /** An order the server knows; status 0 new, then as reported (1 paid, 2 failed, 3 cancelled). */
    public static final class Order {
        public final String orderId;
        public final String userId;
        public final String productId;
        public final String channel;
        public String serverId = "";
        public String gameUserId = "";
        public int status;
        /** Reported to the client by order_list and confirmed by clt_status_done. */
        public boolean seen;

        public Order(String orderId, String userId, String productId, String channel) {
            this.orderId = orderId;
            this.userId = userId;
            this.productId = productId;
            this.channel = channel;
        }
    }

    /** The orders by id, oldest first. */
    public static final Map<String, Order> orders = new LinkedHashMap<>();
    /** Each purchase log the client uploaded. */
    public static final List<String> logs = new ArrayList<>();
    /** Per user id: when the server last ordered a consume, and the Google products to consume. */
    private static final Map<String, JsonObject> finished = new LinkedHashMap<>();

    private PayRoutes() {
    }

    static void register() {
        Backend.route("/v6/pay/products.do", params -> {
            JsonObject json = Backend.answer(200, "success");
            json.add("productList", Backend.data("products").get("productList"));
            return json;
        });
        Backend.route("/v7/pay/create_order.do", PayRoutes::createOrder);
        Backend.route("/v7/pay/pay_result.do", params -> {
            Order order;
            synchronized (orders) {
                order = orders.get(params.get("orderId"));
                if (order == null) return Backend.answer(4040, "Order not found");
                order.status = Integer.parseInt(params.get("status"));
            }
            JsonObject json = Backend.answer(200, "success");
            json.addProperty("status", order.status);
            return json;
        });
        Backend.route("/v1/client_purchase_log.do", params -> {
            synchronized (logs) {
                logs.add(params.get("logInfo"));
            }
            JsonObject json = new JsonObject();
            json.addProperty("code", 200);
            json.addProperty("message", "success");
            return json;
        });
        Backend.route("/v2/pay/order_list.do", params -> {
            JsonArray list = new JsonArray();
            synchronized (orders) {
                for (Order order : orders.values()) {
                    if (!order.userId.equals(params.get("userId")) || order.status != 1 || order.seen || "GOOGLE".equals(order.channel)) continue;
                    JsonObject product = product(order.productId);
                    JsonObject item = new JsonObject();
                    item.addProperty("orderId", order.orderId);
                    item.addProperty("productName", product.get("productName").getAsString());
                    item.addProperty("defaultAmountMicros", product.get("defaultAmountMicro").getAsLong());
                    item.addProperty("defaultCurrency", product.get("defaultCurrency").getAsString());
                    item.addProperty("channel", order.channel);
                    item.addProperty("gameAmount", product.get("gameCurrencyAmount").getAsLong());
                    item.addProperty("gameCurrency", product.get("virtualCurrency").getAsString());
                    list.add(item);
                }
            }
            JsonObject json = Backend.answer(200, "success");
            json.add("orderIdList", list);
            return json;
        });
        Backend.route("/v2/pay/clt_status_done.do", params -> {
            synchronized (orders) {
                for (String id : params.get("orderIds").split(",")) {
                    Order order = orders.get(id);
                    if (order == null) return Backend.answer(4040, "Order not found: " + id);
                    order.seen = true;
                }
            }
            return Backend.answer(200, "success");
        });
        Backend.route("/v1/pay/get_finish_products.do", params -> {
            JsonObject json = Backend.answer(200, "success");
            synchronized (finished) {
                JsonObject order = finished.get(params.get("userId"));
                json.addProperty("time", order == null ? 0 : order.get("time").getAsLong());
                if (order != null) json.add("productIds", order.get("productIds"));
            }
            return json;
        });
        Backend.route("/v1/pay/last_order.do", params -> {
            Order last = null;
            synchronized (orders) {
                for (Order order : orders.values()) {
                    if (order.userId.equals(params.get("userId")) && "GOOGLE".equals(order.channel)
                            && params.get("channelProductId").equals(channelProductId(order.productId, "GOOGLE"))) last = order;
                }
            }
            if (last == null) return Backend.answer(4074, "No last order");
            JsonObject json = orderJson(last);
            json.addProperty("serverId", last.serverId);
            json.addProperty("gameUserId", last.gameUserId);
            return json;
        });
        Backend.route("/v2/link/get.do", params -> {
            if (UserRoutes.find(params.get("userId"), params.get("ghwToken")) == null) return Backend.answer(4014, "Token invalid");
            JsonObject json = Backend.answer(200, "success");
            json.addProperty("shortUrl", "https://rtx.link/" + Integer.toHexString(params.get("longUrl").hashCode()));
            return json;
        });
    }

    static void reset() {
        synchronized (orders) {
            orders.clear();
        }
        synchronized (logs) {
            logs.clear();
        }
        synchronized (finished) {
            finished.clear();
        }
    }

    /** The server orders the user's unconsumed purchases of these Google products consumed. */
    public static void finishProducts(String userId, String... skus) {
        JsonObject order = new JsonObject();
        order.addProperty("time", System.currentTimeMillis());
        JsonArray ids = new JsonArray();
        Arrays.stream(skus).forEach(ids::add);
        order.add("productIds", ids);
        synchronized (finished) {
            finished.put(userId, order);
        }
    }

    private static JsonObject createOrder(Map<String, String> params) {
        String userId = params.get("userId");
        String channel = params.get("channel");
        if (userId == null || userId.isEmpty() || "-1".equals(userId) || channel == null) return Backend.answer(400, "Parameters error");
        JsonObject product = product(params.get("productId"));
        if (product == null || channelProductId(params.get("productId"), channel) == null) {
            return Backend.answer(4067, "Product not for sale on " + channel);
        }
        Order order;
        synchronized (orders) {
            order = new Order("RTX" + (100001 + orders.size()), userId, params.get("productId"), channel);
            order.serverId = params.get("serverId");
            order.gameUserId = params.get("gameUserId");
            orders.put(order.orderId, order);
        }
        JsonObject json = orderJson(order);
        json.addProperty("extInfo", params.get("extInfo"));
        return json;
    }

    private static JsonObject orderJson(Order order) {
        JsonObject product = product(order.productId);
        JsonObject json = Backend.answer(200, "success");
        json.addProperty("orderId", order.orderId);
        json.addProperty("productId", order.productId);
        json.addProperty("productName", product.get("productName").getAsString());
        json.addProperty("defaultCurrency", product.get("defaultCurrency").getAsString());
        json.addProperty("defaultAmountMicro", product.get("defaultAmountMicro").getAsLong());
        json.addProperty("virtualCurrency", product.get("virtualCurrency").getAsString());
        json.addProperty("virtualCoinAmount", product.get("gameCurrencyAmount").getAsLong());
        return json;
    }

    private static JsonObject product(String productId) {
        for (JsonElement e : Backend.data("products").getAsJsonArray("productList")) {
            if (e.getAsJsonObject().get("productId").getAsString().equals(productId)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The product's id on that channel, where the channel sells it (status 1). */
    private static String channelProductId(String productId, String channel) {
        JsonObject product = product(productId);
        if (product == null) return null;
        for (JsonElement e : product.getAsJsonArray("payChannel")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("name").getAsString().equals(channel) && c.get("status").getAsInt() == 1) return c.get("channelProductId").getAsString();
        }
        return null;
    }
}
