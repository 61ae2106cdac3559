// Stand-in for the app's server API (content, comparison, smart-home, shop cart, upload and media endpoints), answered from the data file.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a request the way the app sends it (multipart parts, form fields, a JSON body or the
 * query) into fields, routes it by host and path, and answers in the app's envelope
 * {"code":200,"msg":"ok","data":...}; bad input gets a 4xx code and a message, without data.
 */
final class Api {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String CONTENT_HOST = "api.mishow.mi.com";
    private static final String SHOP_HOST = "store-backend.example";
    private static final List<String> HOSTS = Arrays.asList(CONTENT_HOST, "cn-gw.zg.mi.com", "sgp-api.buy.mi.com", SHOP_HOST);
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Map<String, String> MEDIA_TYPES = new HashMap<>();

    static {
        MEDIA_TYPES.put("png", "image/png");
        MEDIA_TYPES.put("jpg", "image/jpeg");
        MEDIA_TYPES.put("webp", "image/webp");
        MEDIA_TYPES.put("gif", "image/gif");
        MEDIA_TYPES.put("mp4", "video/mp4");
        MEDIA_TYPES.put("html", "text/html; charset=utf-8");
    }

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** Bad input: the message goes back with the code, in the envelope. */
    private static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Cart {
        final String id;
        final String orgId;
        final Map<String, JsonObject> items = new LinkedHashMap<>();
        JsonObject customer;
        JsonObject order;
        int version;

        Cart(String id, String orgId) {
            this.id = id;
            this.orgId = orgId;
        }
    }

    private final JsonObject data;
    private final File mediaDir;
    private final Map<String, Cart> carts = new HashMap<>();
    private final JsonArray uploads = new JsonArray();
    private Cart lastCart;
    private String message;
    private int cartCount;
    private int itemCount;

    Api(String dataPath) throws IOException {
        File file = new File(dataPath).getAbsoluteFile();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        mediaDir = new File(file.getParentFile(), "media");
    }

    static boolean serves(String host) {
        return host != null && HOSTS.contains(host.toLowerCase(Locale.ROOT));
    }

    synchronized Reply handle(String scheme, String host, String method, URI uri, String contentType, byte[] body) {
        if (uri.getHost() != null) {
            host = uri.getHost();
        } else if (host != null && host.contains(":")) {
            host = host.substring(0, host.indexOf(':'));
        }
        host = host == null ? "" : host.toLowerCase(Locale.ROOT);
        String path = uri.getPath() == null ? "/" : uri.getPath().replaceAll("/{2,}", "/");
        if (!serves(host)) {
            return text(404, "unknown host " + host);
        }
        if (path.equals("/standin/uploads")) {
            return new Reply(200, "application/json; charset=utf-8", GSON.toJson(uploads).getBytes(StandardCharsets.UTF_8));
        }
        if (path.startsWith("/media/") && "https".equals(scheme)) {
            return media(path.substring("/media/".length()));
        }
        String route = route(host, path);
        try {
            message = "ok";
            JsonElement answer = route == null ? null : answer(route, fields(uri.getRawQuery(), contentType, body), host, path);
            if (answer == null) {
                return envelope(404, 404, "unknown path " + path, null);
            }
            return envelope(200, 200, message, answer);
        } catch (Failure failure) {
            return envelope(200, failure.code, failure.getMessage(), null);
        }
    }

    /** "api:", "new:" or "shop:" followed by the endpoint; the region segment is dropped. */
    private static String route(String host, String path) {
        String rest;
        String kind;
        if (host.equals(SHOP_HOST)) {
            return "shop:" + path.substring(1);
        } else if (host.equals(CONTENT_HOST)) {
            rest = path.substring(1);
            kind = "api:";
        } else if (path.startsWith("/mishow/api/")) {
            rest = path.substring("/mishow/api/".length());
            kind = "new:";
        } else {
            return null;
        }
        int slash = rest.indexOf('/');
        return slash <= 0 ? null : kind + rest.substring(slash + 1);
    }

    private JsonElement answer(String route, Map<String, String> f, String host, String path) {
        String endpoint = route.substring(route.indexOf(':') + 1);
        String kind = endpoint.startsWith("pad/") ? "pad" : "phone";
        switch (route) {
            case "new:phone/models/check":
            case "new:pad/models/check":
                return new JsonPrimitive(String.valueOf(model(f, kind).get("newVersion").getAsBoolean()));
            case "new:phone/models/detail":
            case "new:pad/models/detail":
                return find(model(f, kind), "detail", "detail for model " + f.get("model"));
            case "new:phone/content/sync":
            case "new:pad/content/sync":
                return find(model(f, kind), "page", "page data for model " + f.get("model"));
            case "new:phone/models/ifOpenPreInstalledProtect":
                return model(f, kind).get("preInstallProtect");
            case "new:phone/version/get-version":
            case "new:pad/version/get-version":
                model(f, kind);
                need(f, "version_code");
                return find(find(data, "versions", "versions"), kind, "version");
            case "new:phone/department/list":
            case "new:pad/department/list":
                return data.getAsJsonObject("departments").get(kind);
            case "new:phone/models/compare":
            case "new:phone/models/compareDetail":
                return compare("phoneCompare", model(f, kind), need(f, "compareContentId"));
            case "new:pad/models/compare":
                return compare("padCompare", model(f, kind), need(f, "product_id"));
            case "new:phone/models/get-compare-list":
            case "new:phone/models/compareList": {
                JsonElement list = data.getAsJsonObject("phoneCompare").getAsJsonObject("lists").get(need(f, "contentId"));
                return list != null ? list : fail(404, "unknown contentId " + f.get("contentId"));
            }
            case "new:pad/models/get-compare-list": {
                JsonArray list = new JsonArray();
                for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("padCompare").getAsJsonObject("products").entrySet()) {
                    list.add(pick(e.getValue().getAsJsonObject(), "product_id", "product_name"));
                }
                return list;
            }
            case "api:app/MobileContent":
                return find(model(f, null), "content", "content for model " + f.get("model"));
            case "api:app/syncmobile":
                return syncMobile(f);
            case "api:app/mobileprice":
                return find(model(f, null), "price", "price for model " + f.get("model"));
            case "api:phone/comparewith": {
                String id = need(f, "product_id");
                JsonObject out = new JsonObject();
                out.add(id, pick(find(mall(), id, "product " + id), "compare_product_id"));
                return out;
            }
            case "api:app/synccompare":
                return syncCompare(f);
            case "api:phone/compare":
                return mallList();
            case "api:phone/param": {
                JsonArray compare = new JsonArray();
                for (String id : need(f, "product_id").split(",")) {
                    compare.add(find(mall(), id.trim(), "product " + id.trim()));
                }
                JsonObject out = new JsonObject();
                out.add("compare", compare);
                return out;
            }
            case "api:sync/behavior":
                need(f, "imei");
                need(f, "behavior");
                return upload(host, path, f);
            case "api:app/requesttime":
                need(f, "url");
                need(f, "data");
                return upload(host, path, f);
            case "api:miot/productinfo":
                return bySku("products", f);
            case "api:miot/productsimple": {
                JsonObject product = bySku("products", f);
                JsonObject info = product.getAsJsonObject("product_info");
                JsonObject out = pick(info, "name", "product_id");
                out.add("img", product.getAsJsonArray("gallery_view").get(0).getAsJsonObject().get("img_url"));
                return out;
            }
            case "api:miot/commenttags":
                return commentTags(f);
            case "api:miot/comments":
                return comments(f);
            case "api:miot/categorys":
                return data.get("categories");
            case "api:miot/devices":
                return devices(f, null);
            case "api:miot/devicelist":
                return devices(f, need(f, "id"));
            case "shop:series/getList":
                return data.getAsJsonObject("shop").get("series");
            case "shop:series/getSuitList": {
                String id = need(f, "sId");
                return find(data.getAsJsonObject("shop").getAsJsonObject("suits"), id, "series " + id);
            }
            case "shop:cart/create": {
                Cart cart = new Cart(String.valueOf(1000 + ++cartCount), need(f, "orgId"));
                carts.put(cart.id, cart);
                lastCart = cart;
                return cartData(cart);
            }
            case "shop:cart/info":
                if (lastCart == null) {
                    fail(404, "no cart");
                }
                return cartData(lastCart);
            case "shop:cart/add":
                return cartAdd(cart(f), need(f, "addInfo"));
            case "shop:cart/update":
                return cartUpdate(cart(f), json(need(f, "updateInfo")));
            case "shop:cart/delete": {
                Cart cart = cart(f);
                item(cart, need(f, "itemId"));
                cart.items.remove(f.get("itemId"));
                cart.version++;
                return cartData(cart);
            }
            case "shop:cart/select":
                return cartSelect(cart(f), json(need(f, "itemIdList")), need(f, "action"));
            case "shop:cart/flush": {
                Cart cart = cart(f);
                cart.items.clear();
                cart.version++;
                return cartData(cart);
            }
            case "shop:cart/saveCustomer":
                return saveCustomer(cart(f), json(need(f, "customerInfo")), f.get("orderInfo"));
            default:
                return null;
        }
    }

    // ---- content ----

    private JsonObject model(Map<String, String> f, String kind) {
        String name = need(f, "model");
        JsonObject model = find(data.getAsJsonObject("models"), name, "model " + name);
        if (kind != null && !kind.equals(model.get("kind").getAsString())) {
            fail(404, "unknown " + kind + " model " + name);
        }
        return model;
    }

    /** Content and setting always go back; the message says whether either is newer than the app's. */
    private JsonElement syncMobile(Map<String, String> f) {
        JsonObject sync = find(model(f, null), "sync", "sync data for model " + f.get("model"));
        long content = number(f, "content_last_modify", 0);
        long setting = number(f, "setting_last_modify", 0);
        boolean changed = content != sync.getAsJsonObject("content").get("last_time").getAsLong()
                || setting != sync.getAsJsonObject("setting").get("last_time").getAsLong();
        message = changed ? "ok" : "not modified";
        return sync;
    }

    /** The model's own card (by its detail's productId) against the requested product. */
    private JsonElement compare(String table, JsonObject model, String otherId) {
        JsonObject products = data.getAsJsonObject(table).getAsJsonObject("products");
        String ownId = find(model, "detail", "detail").get("productId").getAsString();
        JsonArray compare = new JsonArray();
        compare.add(find(products, ownId, "product " + ownId));
        compare.add(find(products, otherId, "product " + otherId));
        JsonObject out = new JsonObject();
        out.add("compare", compare);
        return out;
    }

    private JsonElement syncCompare(Map<String, String> f) {
        JsonObject table = data.getAsJsonObject("syncCompare");
        JsonArray defaults = new JsonArray();
        for (String side : new String[]{"left", "right"}) {
            String phone = need(f, "compare_phone_" + side);
            String version = need(f, "compare_version_" + side);
            boolean known = false;
            for (JsonElement p : table.getAsJsonArray("phones")) {
                if (p.getAsJsonObject().get("name").getAsString().equals(phone)) {
                    for (JsonElement v : p.getAsJsonObject().getAsJsonArray("version_list")) {
                        known |= v.getAsJsonObject().get("name").getAsString().equals(version);
                    }
                }
            }
            if (!known) {
                fail(404, "unknown phone " + phone + " " + version);
            }
            JsonObject pair = new JsonObject();
            pair.addProperty("phone", phone);
            pair.addProperty("version", version);
            defaults.add(pair);
        }
        JsonObject out = new JsonObject();
        out.add("last_time", table.get("last_time"));
        out.addProperty("current_phone", f.get("compare_phone_left"));
        out.add("default", defaults);
        out.add("phone_list", table.get("phones"));
        return out;
    }

    private JsonObject mall() {
        return data.getAsJsonObject("mall").getAsJsonObject("products");
    }

    /** The mall products grouped by their category, in the data's order. */
    private JsonElement mallList() {
        Map<String, JsonObject> categories = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : mall().entrySet()) {
            JsonObject product = e.getValue().getAsJsonObject();
            String id = product.get("category_id").getAsString();
            JsonObject category = categories.get(id);
            if (category == null) {
                category = pick(product, "category_id", "category_name");
                category.add("list", new JsonArray());
                categories.put(id, category);
            }
            category.getAsJsonArray("list").add(pick(product, "product_id", "product_name"));
        }
        JsonArray list = new JsonArray();
        for (JsonObject category : categories.values()) {
            list.add(category);
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        return out;
    }

    // ---- smart-home products, comments and devices ----

    private JsonObject bySku(String table, Map<String, String> f) {
        String sku = need(f, "sku");
        return find(data.getAsJsonObject(table), sku, "sku " + sku);
    }

    /** The top_tags most used tags, each counted over the comments, and the share of good grades. */
    private JsonElement commentTags(Map<String, String> f) {
        JsonObject comments = bySku("comments", f);
        JsonArray list = comments.getAsJsonArray("list");
        List<JsonObject> tags = new ArrayList<>();
        for (JsonElement t : comments.getAsJsonArray("tags")) {
            JsonObject tag = t.getAsJsonObject().deepCopy();
            int count = 0;
            for (JsonElement c : list) {
                count += c.getAsJsonObject().getAsJsonArray("tag_ids").contains(tag.get("tag_id")) ? 1 : 0;
            }
            tag.addProperty("profile_num", count);
            tags.add(tag);
        }
        tags.sort((a, b) -> b.get("profile_num").getAsInt() - a.get("profile_num").getAsInt());
        long top = number(f, "top_tags", tags.size());
        JsonArray out = new JsonArray();
        for (int i = 0; i < tags.size() && i < top; i++) {
            out.add(tags.get(i));
        }
        int good = 0;
        for (JsonElement c : list) {
            good += c.getAsJsonObject().get("comment_grade").getAsInt() >= 4 ? 1 : 0;
        }
        JsonObject result = new JsonObject();
        result.addProperty("comments_total", list.size());
        result.addProperty("satisfy_per", (list.size() == 0 ? 0 : Math.round(100.0 * good / list.size())) + "%");
        result.add("comment_tags", out);
        return result;
    }

    /** One page of the comments with tag_id (0 or none: all), page_total from the page size. */
    private JsonElement comments(Map<String, String> f) {
        long tag = number(f, "tag_id", 0);
        long page = number(f, "page", 1);
        long size = number(f, "pageSize", 10);
        if (page < 1 || size < 1) {
            fail(400, "bad page or pageSize");
        }
        JsonArray matching = new JsonArray();
        for (JsonElement c : bySku("comments", f).getAsJsonArray("list")) {
            if (tag == 0 || c.getAsJsonObject().getAsJsonArray("tag_ids").contains(new JsonPrimitive(tag))) {
                JsonObject comment = c.getAsJsonObject().deepCopy();
                comment.remove("tag_ids");
                matching.add(comment);
            }
        }
        JsonArray slice = new JsonArray();
        for (long i = (page - 1) * size; i < matching.size() && i < page * size; i++) {
            slice.add(matching.get((int) i));
        }
        JsonObject out = new JsonObject();
        out.addProperty("total_count", matching.size());
        out.addProperty("page_current", page);
        out.addProperty("page_total", (matching.size() + size - 1) / size);
        out.add("comments", slice);
        return out;
    }

    /** The store's devices, of one category when categoryId is given. */
    private JsonElement devices(Map<String, String> f, String categoryId) {
        String ip = need(f, "store_ip");
        JsonArray out = new JsonArray();
        for (JsonElement s : data.getAsJsonArray("stores")) {
            String storeIp = s.getAsJsonObject().get("ip").getAsString();
            if (storeIp.equals(ip) || storeIp.equals("local") && isOwnAddress(ip)) {
                for (JsonElement d : s.getAsJsonObject().getAsJsonArray("devices")) {
                    if (categoryId == null || d.getAsJsonObject().get("category_id").getAsString().equals(categoryId)) {
                        out.add(d);
                    }
                }
                if (out.size() == 0) {
                    fail(404, categoryId == null ? "no devices in store " + ip : "no devices in category " + categoryId);
                }
                return out;
            }
        }
        return fail(404, "unknown store_ip " + ip);
    }

    /** A store marked "local" is the one at this machine's own addresses (the app runs beside the stand-in). */
    private static boolean isOwnAddress(String ip) {
        try {
            for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(n.getInetAddresses())) {
                    if (a.getHostAddress().equals(ip)) {
                        return true;
                    }
                }
            }
        } catch (SocketException e) {
            return false;
        }
        return false;
    }

    private JsonElement upload(String host, String path, Map<String, String> f) {
        JsonObject record = new JsonObject();
        record.addProperty("host", host);
        record.addProperty("path", path);
        record.addProperty("time", System.currentTimeMillis());
        record.add("fields", GSON.toJsonTree(f));
        uploads.add(record);
        JsonObject out = new JsonObject();
        out.addProperty("saved", uploads.size());
        return out;
    }

    // ---- shop cart ----

    private Cart cart(Map<String, String> f) {
        Cart cart = carts.get(need(f, "cartId"));
        if (cart == null) {
            fail(404, "unknown cartId " + f.get("cartId"));
        }
        return cart;
    }

    private static JsonObject item(Cart cart, String itemId) {
        JsonObject item = cart.items.get(itemId);
        if (item == null) {
            fail(404, "unknown itemId " + itemId);
        }
        return item;
    }

    /** addInfo: [{goodsId, goodsQuantity}] (or one such object); goods already in the cart add up. */
    private JsonElement cartAdd(Cart cart, String addInfo) {
        JsonElement parsed = json(addInfo);
        JsonArray adds = parsed.isJsonArray() ? parsed.getAsJsonArray() : new JsonArray();
        if (parsed.isJsonObject()) {
            adds.add(parsed);
        }
        if (adds.size() == 0) {
            fail(400, "empty addInfo");
        }
        JsonObject allGoods = data.getAsJsonObject("shop").getAsJsonObject("goods");
        for (JsonElement a : adds) {
            JsonObject add = a.isJsonObject() ? a.getAsJsonObject() : fail(400, "bad addInfo");
            String goodsId = add.has("goodsId") ? add.get("goodsId").getAsString() : "";
            find(allGoods, goodsId, "goodsId " + goodsId);
            if (add.has("goodsQuantity") && add.get("goodsQuantity").getAsInt() < 1) {
                fail(400, "bad goodsQuantity");
            }
        }
        for (JsonElement a : adds) {
            String goodsId = a.getAsJsonObject().get("goodsId").getAsString();
            int quantity = a.getAsJsonObject().has("goodsQuantity") ? a.getAsJsonObject().get("goodsQuantity").getAsInt() : 1;
            JsonObject item = null;
            for (JsonObject existing : cart.items.values()) {
                if (existing.get("goodsId").getAsString().equals(goodsId)) {
                    item = existing;
                }
            }
            if (item == null) {
                item = allGoods.getAsJsonObject(goodsId).deepCopy();
                item.addProperty("itemId", cart.id + "-" + ++itemCount);
                item.addProperty("goodsId", goodsId);
                item.addProperty("type", "goods");
                item.addProperty("goodsQuantity", 0);
                item.addProperty("isSelected", 1);
                cart.items.put(item.get("itemId").getAsString(), item);
            }
            item.addProperty("goodsQuantity", item.get("goodsQuantity").getAsInt() + quantity);
        }
        cart.version++;
        return cartData(cart);
    }

    /** updateInfo is the app's UpdateCartModel: itemId, goodsQuantity, isSelected. */
    private JsonElement cartUpdate(Cart cart, JsonElement updateInfo) {
        JsonObject update = updateInfo.isJsonObject() ? updateInfo.getAsJsonObject() : fail(400, "bad updateInfo");
        JsonObject item = item(cart, update.has("itemId") ? update.get("itemId").getAsString() : "");
        if (update.has("goodsQuantity")) {
            if (update.get("goodsQuantity").getAsInt() < 1) {
                fail(400, "bad goodsQuantity");
            }
            item.add("goodsQuantity", update.get("goodsQuantity"));
        }
        if (update.has("isSelected")) {
            item.addProperty("isSelected", update.get("isSelected").getAsInt() == 1 ? 1 : 0);
        }
        cart.version++;
        return cartData(cart);
    }

    private JsonElement cartSelect(Cart cart, JsonElement itemIdList, String action) {
        JsonArray itemIds = itemIdList.isJsonArray() ? itemIdList.getAsJsonArray() : fail(400, "bad itemIdList");
        if (!action.equals("0") && !action.equals("1")) {
            fail(400, "bad action " + action);
        }
        for (JsonElement id : itemIds) {
            item(cart, id.getAsString());
        }
        for (JsonElement id : itemIds) {
            cart.items.get(id.getAsString()).addProperty("isSelected", Integer.parseInt(action));
        }
        cart.version++;
        return cartData(cart);
    }

    /** orderInfo (optional) is the app's OrderInfo: who took the order (employeeId), from where. */
    private JsonElement saveCustomer(Cart cart, JsonElement customerInfo, String orderInfo) {
        JsonObject customer = customerInfo.isJsonObject() ? customerInfo.getAsJsonObject() : new JsonObject();
        for (String field : new String[]{"name", "tel"}) {
            JsonElement value = customer.get(field);
            if (value == null || value.isJsonNull() || value.getAsString().trim().isEmpty()) {
                fail(400, "missing customerInfo." + field);
            }
        }
        JsonElement order = orderInfo == null ? null : json(orderInfo);
        if (order != null && !order.isJsonObject()) {
            fail(400, "bad orderInfo");
        }
        cart.customer = customer;
        if (order != null) {
            cart.order = order.getAsJsonObject();
        }
        cart.version++;
        return cartData(cart);
    }

    /** The cart in the CartData shape; the totals count the selected items. */
    private static JsonObject cartData(Cart cart) {
        JsonObject list = new JsonObject();
        int quantity = 0;
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject item : cart.items.values()) {
            BigDecimal sum = new BigDecimal(item.get("goodsPrice").getAsString())
                    .multiply(BigDecimal.valueOf(item.get("goodsQuantity").getAsInt()));
            item.addProperty("totalGoodsPrice", price(sum));
            if (item.get("isSelected").getAsInt() == 1) {
                quantity += item.get("goodsQuantity").getAsInt();
                total = total.add(sum);
            }
            list.add(item.get("itemId").getAsString(), item);
        }
        JsonObject info = new JsonObject();
        info.addProperty("cartId", cart.id);
        info.addProperty("cartVersion", String.valueOf(cart.version));
        info.addProperty("totalQuantity", quantity);
        info.addProperty("totalPrice", price(total));
        info.addProperty("totalGoodsPrice", price(total));
        info.addProperty("totalShipmentPrice", "0.00");
        info.add("cartList", list);
        JsonObject order = cart.order == null ? new JsonObject() : cart.order.deepCopy();
        order.addProperty("orgId", cart.orgId);
        JsonObject out = new JsonObject();
        out.add("cartInfo", info);
        out.add("orderInfo", order);
        if (cart.customer != null) {
            out.add("customerInfo", cart.customer);
        }
        return out;
    }

    private static String price(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    // ---- requests and replies ----

    private static Map<String, String> fields(String rawQuery, String contentType, byte[] body) {
        Map<String, String> f = new LinkedHashMap<>();
        form(rawQuery, f);
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("multipart/form-data")) {
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE).matcher(contentType);
            if (boundary.find()) {
                String raw = new String(body, StandardCharsets.ISO_8859_1);
                for (String part : raw.split(Pattern.quote("--" + boundary.group(1)))) {
                    int head = part.indexOf("\r\n\r\n");
                    Matcher name = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
                    if (name.find()) {
                        String value = part.substring(head + 4);
                        value = value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
                        f.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                    }
                }
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            form(text, f);
        } else if (type.startsWith("application/json") && !text.trim().isEmpty()) {
            JsonElement json = json(text);
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    if (!e.getValue().isJsonNull()) {
                        f.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                    }
                }
            }
        }
        return f;
    }

    private static void form(String encoded, Map<String, String> f) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        try {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                f.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonElement json(String text) {
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return fail(400, "bad JSON: " + text);
        }
    }

    private static String need(Map<String, String> f, String name) {
        String value = f.get(name);
        if (value == null || value.trim().isEmpty()) {
            fail(400, "missing " + name);
        }
        return value.trim();
    }

    private static long number(Map<String, String> f, String name, long fallback) {
        String value = f.get(name);
        try {
            return value == null || value.trim().isEmpty() ? fallback : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            fail(400, "bad " + name + " " + value);
            return fallback;
        }
    }

    private static JsonObject find(JsonObject in, String key, String what) {
        JsonElement value = in.get(key);
        if (value == null || !value.isJsonObject()) {
            fail(404, "unknown " + what);
        }
        return value.getAsJsonObject();
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys) {
            out.add(key, from.get(key));
        }
        return out;
    }

    private static <T> T fail(int code, String message) {
        throw new Failure(code, message);
    }

    private static Reply envelope(int status, int code, String msg, JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("msg", msg);
        if (data != null) {
            out.add("data", data);
        }
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private Reply media(String name) {
        File file = new File(mediaDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
            return text(404, "no media " + name);
        }
        String type = MEDIA_TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        try {
            return new Reply(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
