// Stand-in for the app's REST backend: its data (stubs/server/data/catalog.json and the files
// beside it) and the JSON it turns them into, in the field names the app's payload classes read.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class Catalog {

    static final int PAGE_SIZE = 2;

    final Path dataDir;
    final JsonObject root;
    final JsonObject flavour;
    final Map<Integer, JsonObject> tasks = new LinkedHashMap<>();
    /** Content id to its task. */
    final Map<Integer, JsonObject> taskOfContent = new LinkedHashMap<>();
    final Map<Integer, JsonObject> contents = new LinkedHashMap<>();
    /** Every category, sub-categories included, by id. */
    final Map<Integer, JsonObject> categories = new LinkedHashMap<>();
    final Map<Integer, JsonObject> brands = new LinkedHashMap<>();
    final Map<String, JsonObject> inAppItems = new LinkedHashMap<>();
    final Map<String, JsonObject> vouchers = new LinkedHashMap<>();

    Catalog(Path dataDir, String serverRoot) throws IOException {
        this.dataDir = dataDir;
        String text = new String(Files.readAllBytes(dataDir.resolve("catalog.json")), StandardCharsets.UTF_8)
                .replace("${server}", serverRoot);
        root = JsonParser.parseString(text).getAsJsonObject();
        flavour = root.getAsJsonObject("flavour");
        for (JsonElement e : root.getAsJsonArray("tasks")) {
            JsonObject t = e.getAsJsonObject();
            tasks.put(t.get("id").getAsInt(), t);
            for (JsonElement c : t.getAsJsonArray("contents")) {
                contents.put(c.getAsJsonObject().get("id").getAsInt(), c.getAsJsonObject());
                taskOfContent.put(c.getAsJsonObject().get("id").getAsInt(), t);
            }
        }
        for (JsonElement e : root.getAsJsonArray("categories")) {
            indexCategory(e.getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("brands")) {
            brands.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("inAppPurchaseCodes")) {
            inAppItems.put(e.getAsJsonObject().get("code").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("vouchers")) {
            vouchers.put(e.getAsJsonObject().get("code").getAsString().toUpperCase(Locale.ROOT), e.getAsJsonObject());
        }
    }

    private void indexCategory(JsonObject c) {
        categories.put(c.get("id").getAsInt(), c);
        for (JsonElement sub : c.getAsJsonArray("subCategories")) {
            indexCategory(sub.getAsJsonObject());
        }
    }

    // ------------------------------------------------------------------ helpers

    static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int integer(JsonObject o, String key, int fallback) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return fallback;
        try {
            return e.getAsNumber().intValue();
        } catch (RuntimeException ex) {
            return fallback;
        }
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static List<Integer> ints(JsonObject o, String key) {
        List<Integer> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (!x.isJsonNull()) out.add(x.getAsInt());
            }
        }
        return out;
    }

    static String normalize(String s) {
        if (s == null) return "";
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    /** The task with this id, or else the task of the content with this id; null if neither. */
    JsonObject taskOfTaskOrContent(int id) {
        return tasks.containsKey(id) ? tasks.get(id) : taskOfContent.get(id);
    }

    boolean isFree(JsonObject task) {
        return bool(task, "free");
    }

    /** Whether the account may open the task's contents. */
    boolean allowed(Account a, JsonObject task, long now) {
        return isFree(task) || a.hasPaidAccess(now);
    }

    /** The percent of a content the account may consume: all when allowed, else its trialPortion (a sample). */
    int portion(Account a, JsonObject task, JsonObject content, long now) {
        return allowed(a, task, now) ? 100 : integer(content, "trialPortion", 0);
    }

    /** Whether a paid task offers a sample of some content to accounts without paid access. */
    boolean hasTrial(JsonObject task) {
        for (JsonElement c : task.getAsJsonArray("contents")) {
            if (integer(c.getAsJsonObject(), "trialPortion", 0) > 0) return true;
        }
        return false;
    }

    /** The category and all its sub-categories. */
    List<Integer> categoryTree(int id) {
        List<Integer> out = new ArrayList<>();
        JsonObject c = categories.get(id);
        if (c != null) {
            out.add(id);
            for (JsonElement sub : c.getAsJsonArray("subCategories")) {
                out.addAll(categoryTree(sub.getAsJsonObject().get("id").getAsInt()));
            }
        }
        return out;
    }

    List<String> contentTypes(JsonObject task) {
        List<String> out = new ArrayList<>();
        for (JsonElement c : task.getAsJsonArray("contents")) {
            out.add(c.getAsJsonObject().get("type").getAsString());
        }
        return out;
    }

    String brandName(JsonObject task) {
        JsonObject b = brands.get(integer(task, "brand", 0));
        return b == null ? null : str(b, "name");
    }

    // ------------------------------------------------------------------ featured items (ContentsDetailsPayload / FeaturedItemResponsePayload)

    JsonObject taskItem(JsonObject task) {
        List<String> types = contentTypes(task);
        String action = "CONTENT_DETAILS";
        if (types.size() == 1 && types.get(0).equals("EPUB")) action = "EPUB_DETAIL";
        if (types.size() == 1 && types.get(0).equals("AUDIO")) action = "AUDIO_DETAIL";
        return item(str(task, "name"), brandName(task), types.size() == 1 ? types.get(0) : "COURSE", action,
                String.valueOf(task.get("id").getAsInt()), types.size());
    }

    JsonObject categoryItem(JsonObject category) {
        int id = category.get("id").getAsInt();
        // The app opens a CONTENT_LIST item as the list of the category its parameters name (FeaturedModel, ShopListFragment).
        return item(str(category, "name"), str(category, "description"), "CATEGORY", "CONTENT_LIST",
                String.valueOf(id), tasksOfCategoryOrBrand(id).size());
    }

    JsonObject brandItem(JsonObject brand) {
        int id = brand.get("id").getAsInt();
        return item(str(brand, "name"), str(brand, "description"), "BRAND", "BRAND_LIST",
                String.valueOf(id), tasksOfCategoryOrBrand(id).size());
    }

    /** An item of a featured row in the data: a task, a category, a brand, or spelled out. */
    JsonObject featuredItem(JsonObject spec) {
        if (spec.has("task")) return taskItem(tasks.get(spec.get("task").getAsInt()));
        if (spec.has("category")) return categoryItem(categories.get(spec.get("category").getAsInt()));
        if (spec.has("brand")) return brandItem(brands.get(spec.get("brand").getAsInt()));
        int count = "CONTENT_FILTER".equals(str(spec, "action")) ? filter(str(spec, "parameters")).size() : 0;
        return item(str(spec, "title"), str(spec, "subTitle"), str(spec, "tag"), str(spec, "action"),
                str(spec, "parameters"), count);
    }

    /** One item (FeaturedItemResponsePayload), without image and with status 0. */
    private static JsonObject item(String title, String subTitle, String tag, String action, String parameters, int contents) {
        JsonObject item = new JsonObject();
        item.addProperty("title", title);
        item.addProperty("subTitle", subTitle);
        item.addProperty("tag", tag);
        item.addProperty("image", "");
        item.addProperty("action", action);
        item.addProperty("parameters", parameters);
        item.addProperty("contents", contents);
        item.addProperty("status", 0);
        return item;
    }

    JsonArray featuredRows() {
        JsonArray rows = new JsonArray();
        for (JsonElement e : root.getAsJsonArray("featured")) {
            JsonObject spec = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("id", spec.get("id").getAsInt());
            row.addProperty("title", str(spec, "title"));
            row.addProperty("type", str(spec, "type"));
            row.add("subItems", array(featuredItems(spec)));
            row.add("sections", spec.get("sections"));
            row.addProperty("action", str(spec, "action"));
            rows.add(row);
        }
        return rows;
    }

    /** Items of the featured row whose action this is, or null when no row has it. */
    List<JsonObject> featuredRowItems(String action) {
        for (JsonElement e : root.getAsJsonArray("featured")) {
            JsonObject spec = e.getAsJsonObject();
            if (action != null && action.equals(str(spec, "action"))) {
                return featuredItems(spec);
            }
        }
        return null;
    }

    /** The items of a featured row in the data. */
    private List<JsonObject> featuredItems(JsonObject spec) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement i : spec.getAsJsonArray("items")) {
            items.add(featuredItem(i.getAsJsonObject()));
        }
        return items;
    }

    // ------------------------------------------------------------------ lists

    /** Tasks of a category (with its sub-categories) or, when no category has the id, of a brand. */
    List<JsonObject> tasksOfCategoryOrBrand(int id) {
        List<JsonObject> out = new ArrayList<>();
        if (categories.containsKey(id)) {
            List<Integer> tree = categoryTree(id);
            for (JsonObject t : tasks.values()) {
                for (int c : ints(t, "categories")) {
                    if (tree.contains(c)) {
                        out.add(t);
                        break;
                    }
                }
            }
        } else if (brands.containsKey(id)) {
            for (JsonObject t : tasks.values()) {
                if (integer(t, "brand", 0) == id) out.add(t);
            }
        }
        return out;
    }

    /** Sort ids as the app sends them: 1 most recent, 2 name, 3 most read; anything else the data's order. */
    static void sort(List<JsonObject> list, int sort) {
        switch (sort) {
            case 1:
                list.sort(Comparator.comparing((JsonObject t) -> str(t, "creation")).reversed());
                break;
            case 2:
                list.sort(Comparator.comparing((JsonObject t) -> normalize(str(t, "name"))));
                break;
            case 3:
                list.sort(Comparator.comparingInt((JsonObject t) -> integer(t, "popularity", 0)).reversed());
                break;
            default:
                break;
        }
    }

    /**
     * Tasks that pass every condition of a filter rule such as "type=AUDIO" or
     * "category=2&amp;free=true" (keys type, category, brand, free; ':' works as '=' too).
     */
    List<JsonObject> filter(String rule) {
        List<JsonObject> out = new ArrayList<>(tasks.values());
        if (rule == null || rule.trim().isEmpty()) return out;
        for (String cond : rule.split("[&;,]")) {
            String[] kv = cond.split("[=:]", 2);
            String key = kv[0].trim().toLowerCase(Locale.ROOT);
            String value = kv.length > 1 ? kv[1].trim() : "";
            out.removeIf(t -> !matches(t, key, value));
        }
        return out;
    }

    private boolean matches(JsonObject t, String key, String value) {
        switch (key) {
            case "type":
                return contentTypes(t).contains(value.toUpperCase(Locale.ROOT));
            case "category":
                try {
                    return tasksOfCategoryOrBrand(Integer.parseInt(value)).contains(t);
                } catch (NumberFormatException e) {
                    return false;
                }
            case "brand":
                return String.valueOf(integer(t, "brand", 0)).equals(value);
            case "free":
                return isFree(t) == Boolean.parseBoolean(value);
            default:
                return false;
        }
    }

    /** Tasks whose name, description, authors, brand, categories or contents hold every word of the text. */
    List<JsonObject> search(String text) {
        List<JsonObject> out = new ArrayList<>();
        String q = normalize(text).trim();
        if (q.isEmpty()) return out;
        for (JsonObject t : tasks.values()) {
            StringBuilder hay = new StringBuilder();
            hay.append(str(t, "name")).append(' ').append(str(t, "description")).append(' ').append(brandName(t));
            for (JsonElement a : t.getAsJsonArray("authors")) hay.append(' ').append(a.getAsString());
            for (int c : ints(t, "categories")) {
                if (categories.containsKey(c)) hay.append(' ').append(str(categories.get(c), "name"));
            }
            for (JsonElement c : t.getAsJsonArray("contents")) hay.append(' ').append(str(c.getAsJsonObject(), "name"));
            String h = normalize(hay.toString());
            boolean all = true;
            for (String word : q.split("\\s+")) {
                if (!h.contains(word)) {
                    all = false;
                    break;
                }
            }
            if (all) out.add(t);
        }
        return out;
    }

    /** A ContentsDetailsPayload of task items, one page of them when page is not null. */
    JsonObject taskPage(List<JsonObject> list, Integer page) {
        List<JsonObject> items = new ArrayList<>();
        boolean last = true;
        if (page == null) {
            for (JsonObject t : list) items.add(taskItem(t));
        } else {
            int from = Math.max(0, page) * PAGE_SIZE;
            for (int i = from; i < Math.min(list.size(), from + PAGE_SIZE); i++) items.add(taskItem(list.get(i)));
            last = from + PAGE_SIZE >= list.size();
        }
        return itemsPayload(items, last);
    }

    static JsonObject itemsPayload(List<JsonObject> items, boolean lastPage) {
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.add("contents", array(items));
        o.addProperty("lastPage", lastPage);
        return o;
    }

    // ------------------------------------------------------------------ details (ContentShopPayload)

    long taskSize(JsonObject task, java.util.function.ToLongFunction<JsonObject> sizeOfContent) {
        long size = 0;
        for (JsonElement c : task.getAsJsonArray("contents")) size += sizeOfContent.applyAsLong(c.getAsJsonObject());
        return size;
    }

    JsonObject details(Account a, JsonObject task, long size, long now) {
        JsonObject c = new JsonObject();
        int id = task.get("id").getAsInt();
        c.addProperty("idTaskReference", id);
        c.addProperty("name", str(task, "name"));
        c.addProperty("description", str(task, "description"));
        c.addProperty("image", "");
        c.add("categories", task.get("categories"));
        double rating = task.has("rating") ? task.get("rating").getAsDouble() : 0;
        JsonObject review = new JsonObject();
        review.addProperty("rating", rating);
        JsonObject counters = new JsonObject();
        int total = rating > 0 ? integer(task, "popularity", 0) : 0;
        int five = (int) Math.round(total * Math.max(0, rating - 4));
        int four = total - five;
        counters.addProperty("oneStars", 0);
        counters.addProperty("twoStars", 0);
        counters.addProperty("threeStars", 0);
        counters.addProperty("fourStars", four);
        counters.addProperty("fiveStars", five);
        counters.addProperty("total", total);
        review.add("counters", counters);
        c.add("review", review);
        c.addProperty("contents", task.getAsJsonArray("contents").size());
        boolean ok = allowed(a, task, now);
        boolean trial = !ok && hasTrial(task);
        c.addProperty("action", ok || trial ? "GoAhead" : "PayWall");
        c.addProperty("actionParams", ok ? "" : trial ? "TRIAL" : "BLOCKED");
        List<JsonObject> related = new ArrayList<>();
        for (JsonObject t : tasks.values()) {
            if (t == task) continue;
            for (int cat : ints(t, "categories")) {
                if (ints(task, "categories").contains(cat)) {
                    related.add(taskItem(t));
                    break;
                }
            }
        }
        c.add("related", array(related));
        c.addProperty("brand", integer(task, "brand", 0));
        c.addProperty("size", size);
        JsonObject metadata = new JsonObject();
        metadata.addProperty("length", String.valueOf(size));
        c.add("metadata", metadata);
        c.add("authors", task.get("authors"));
        c.add("publishers", task.get("publishers"));
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.add("content", c);
        return o;
    }

    // ------------------------------------------------------------------ context (SystemContextResponsePayload)

    JsonArray categoriesJson() {
        return root.getAsJsonArray("categories").deepCopy();
    }

    JsonArray brandsJson() {
        return root.getAsJsonArray("brands").deepCopy();
    }

    JsonArray sectionsJson() {
        return root.getAsJsonArray("sections").deepCopy();
    }

    JsonArray inAppJson() {
        return root.getAsJsonArray("inAppPurchaseCodes").deepCopy();
    }

    static JsonElement nullable(String s) {
        return s == null ? JsonNull.INSTANCE : new JsonPrimitive(s);
    }
}
