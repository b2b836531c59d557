/*
 * Part of the stand-in tours server (a small working replacement, not the real service): the answers
 * of the tours API (categories, products, freetext, tour details), computed from tours-data.json and
 * the request: city by ETIPS_PREFIX/prefix or destId, category filter, sort order, currency rates,
 * language with "en" as fallback.
 */
package toursapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class ToursCatalog {

    private static final String[] DETAIL_TEXTS = {"title", "shortTitle", "shortDescription", "location", "duration",
            "departureTime", "returnDetails", "itinerary", "voucherRequirements", "termsAndConditions"};
    private static final String[] DETAIL_LISTS = {"exclusions", "inclusions", "additionalInfo", "salesPoints"};

    final String baseUrl;
    private final JsonObject data;

    ToursCatalog(JsonObject data, String baseUrl) {
        this.data = data;
        this.baseUrl = baseUrl;
    }

    String loginSecret() {
        return ToursServer.str(data, "loginSecret");
    }

    /** The links file, the same for every package. */
    JsonObject links() {
        return data.getAsJsonObject("links").deepCopy();
    }

    /** The categories of the city named by prefix (or, without one, by destId). */
    JsonObject categories(String lang, String prefix, String destId) {
        JsonObject city = city(prefix == null || prefix.isEmpty() ? destId : prefix);
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (city == null || !ToursServer.str(c, "city").equals(ToursServer.str(city, "prefix"))) continue;
            JsonObject item = new JsonObject();
            item.add("id", c.get("id"));
            item.add("categoryId", c.get("id"));
            item.addProperty("groupName", localized(c.getAsJsonObject("groupName"), lang));
            item.add("ETIPS_TYPE", c.get("ETIPS_TYPE"));
            out.add(item);
        }
        return envelope(out, out.size());
    }

    /** The city's tours, narrowed to catId when given, sorted, priced in currencyCode. */
    JsonObject products(String lang, JsonObject body) {
        List<JsonObject> tours = sorted(toursOf(cityOf(body), ToursServer.str(body, "catId")),
                ToursServer.str(body, "sortOrder"));
        Currency cur = currency(ToursServer.str(body, "currencyCode"));
        JsonArray out = new JsonArray();
        for (JsonObject t : tours) out.add(datum(t, lang, cur));
        return envelope(out, tours.size());
    }

    /** The city's tours whose title or short title holds the text, one page of the topX window. */
    JsonObject freetext(String lang, JsonObject body) {
        String text = ToursServer.str(body, "text").trim().toLowerCase(Locale.ROOT);
        JsonElement types = body.get("searchTypes");
        List<JsonObject> found = new ArrayList<>();
        if (types == null || !types.isJsonArray() || types.getAsJsonArray().contains(new JsonPrimitive("PRODUCT"))) {
            for (JsonObject t : toursOf(cityOf(body), "")) {
                String titles = (text(t, lang, "title") + "\n" + text(t, lang, "shortTitle") + "\n"
                        + text(t, "en", "title") + "\n" + text(t, "en", "shortTitle")).toLowerCase(Locale.ROOT);
                if (titles.contains(text)) found.add(t);
            }
        }
        found = sorted(found, ToursServer.str(body, "sortOrder"));
        int from = 0, to = found.size() - 1;
        String[] window = ToursServer.str(body, "topX").split("-");
        if (window.length == 2) {
            try {
                from = Integer.parseInt(window[0].trim());
                to = Math.min(to, Integer.parseInt(window[1].trim()));
            } catch (NumberFormatException ignored) {
                // no window: everything
            }
        }
        Currency cur = currency(ToursServer.str(body, "currencyCode"));
        JsonArray out = new JsonArray();
        for (int i = from; i <= to; i++) {
            JsonObject item = new JsonObject();
            item.add("data", datum(found.get(i), lang, cur));
            item.addProperty("searchType", "PRODUCT");
            item.addProperty("sortOrder", i + 1);
            out.add(item);
        }
        return envelope(out, found.size());
    }

    /** Returns {"<lang>":{…}} when the tour has that language, else {"en":{…}}; null for an unknown tour. */
    JsonObject details(String lang, String code, String currencyCode, String etipsType) {
        JsonObject tour = null;
        for (JsonElement e : data.getAsJsonArray("tours")) {
            if (ToursServer.str(e.getAsJsonObject(), "code").equals(code)) tour = e.getAsJsonObject();
        }
        if (tour == null || etipsType != null && !etipsType.isEmpty()
                && !etipsType.equalsIgnoreCase(ToursServer.str(tour, "ETIPS_TYPE"))) {
            return null;
        }
        String key = tour.getAsJsonObject("text").has(lang) ? lang : "en";
        JsonObject d = datum(tour, key, currency(currencyCode));
        for (String f : DETAIL_TEXTS) d.addProperty(f, text(tour, key, f));
        for (String f : DETAIL_LISTS) {
            JsonElement list = texts(tour, key).get(f);
            d.add(f, list != null && list.isJsonArray() ? list : new JsonArray());
        }
        JsonObject city = city(ToursServer.str(tour, "city"));
        d.addProperty("city", city == null ? "" : localized(city.getAsJsonObject("name"), key));
        d.add("reviews", tour.has("reviews") ? tour.get("reviews") : new JsonArray());
        JsonArray photos = new JsonArray();
        if (tour.has("photos")) {
            for (JsonElement p : tour.getAsJsonArray("photos")) {
                JsonObject photo = new JsonObject();
                photo.addProperty("photoMediumResURL", absolute(p.getAsString()));
                photos.add(photo);
            }
        }
        d.add("userPhotos", photos);
        JsonObject out = new JsonObject();
        out.add(key, d);
        return out;
    }

    private JsonObject datum(JsonObject t, String lang, Currency cur) {
        BigDecimal price = BigDecimal.valueOf(t.get("priceUSD").getAsDouble()).multiply(BigDecimal.valueOf(cur.rate))
                .setScale(2, RoundingMode.HALF_UP);
        JsonObject d = new JsonObject();
        d.addProperty("code", ToursServer.str(t, "code"));
        d.addProperty("title", text(t, lang, "title"));
        d.addProperty("shortTitle", text(t, lang, "shortTitle"));
        d.addProperty("price", price);
        d.addProperty("priceFormatted", cur.symbol + price.toPlainString());
        d.addProperty("currencyCode", cur.code);
        d.add("rating", t.get("rating"));
        d.add("reviewCount", t.get("reviewCount"));
        d.addProperty("thumbnailHiResURL", absolute(ToursServer.str(t, "image")));
        d.add("ETIPS_TYPE", t.get("ETIPS_TYPE"));
        d.addProperty("url", ToursServer.str(t, "url"));
        d.addProperty("webURL", ToursServer.str(t, "webURL"));
        d.add("catIds", t.get("catIds").deepCopy());
        return d;
    }

    private JsonObject cityOf(JsonObject body) {
        String prefix = ToursServer.str(body, "ETIPS_PREFIX");
        return city(prefix.isEmpty() ? ToursServer.str(body, "destId") : prefix);
    }

    private JsonObject city(String prefixOrDestId) {
        if (prefixOrDestId == null || prefixOrDestId.isEmpty()) return null;
        for (JsonElement e : data.getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            if (prefixOrDestId.equalsIgnoreCase(ToursServer.str(c, "prefix"))
                    || prefixOrDestId.equals(ToursServer.str(c, "destId"))) {
                return c;
            }
        }
        return null;
    }

    /** Tours of the city; catId (int or string) narrows to one category, blank means all. */
    private List<JsonObject> toursOf(JsonObject city, String catId) {
        List<JsonObject> out = new ArrayList<>();
        if (city == null) return out;
        for (JsonElement e : data.getAsJsonArray("tours")) {
            JsonObject t = e.getAsJsonObject();
            if (!ToursServer.str(t, "city").equals(ToursServer.str(city, "prefix"))) continue;
            boolean inCategory = catId.isEmpty();
            for (JsonElement c : t.getAsJsonArray("catIds")) inCategory |= c.getAsString().equals(catId.trim());
            if (inCategory) out.add(t);
        }
        return out;
    }

    private static List<JsonObject> sorted(List<JsonObject> tours, String sortOrder) {
        Comparator<JsonObject> byPrice = Comparator.comparingDouble(t -> t.get("priceUSD").getAsDouble());
        Comparator<JsonObject> byRating = Comparator.<JsonObject>comparingDouble(t -> t.get("rating").getAsDouble())
                .thenComparingInt(t -> t.get("reviewCount").getAsInt());
        Comparator<JsonObject> order;
        switch (sortOrder) {
            case "PRICE_FROM_A":
                order = byPrice;
                break;
            case "PRICE_FROM_D":
                order = byPrice.reversed();
                break;
            case "REVIEW_AVG_RATING_D":
                order = byRating.reversed();
                break;
            case "REVIEW_AVG_RATING_A":
                order = byRating;
                break;
            default: // TOP_SELLERS
                order = Comparator.<JsonObject>comparingInt(t -> t.get("bookings").getAsInt()).reversed();
        }
        List<JsonObject> out = new ArrayList<>(tours);
        out.sort(order.thenComparing(t -> ToursServer.str(t, "code")));
        return out;
    }

    private static JsonObject texts(JsonObject tour, String lang) {
        JsonObject all = tour.getAsJsonObject("text");
        JsonObject merged = all.getAsJsonObject("en").deepCopy();
        if (all.has(lang)) {
            for (String k : all.getAsJsonObject(lang).keySet()) merged.add(k, all.getAsJsonObject(lang).get(k));
        }
        return merged;
    }

    private static String text(JsonObject tour, String lang, String field) {
        return ToursServer.str(texts(tour, lang), field);
    }

    private static String localized(JsonObject names, String lang) {
        return ToursServer.str(names, names.has(lang) ? lang : "en");
    }

    private String absolute(String url) {
        return url.isEmpty() || url.startsWith("http://") || url.startsWith("https://") ? url : baseUrl + url;
    }

    private Currency currency(String code) {
        JsonObject rates = data.getAsJsonObject("currencies");
        String c = code == null ? "" : code.toUpperCase(Locale.ROOT);
        if (!rates.has(c)) c = "USD";
        JsonObject r = rates.getAsJsonObject(c);
        return new Currency(c, r.get("rate").getAsDouble(), ToursServer.str(r, "symbol"));
    }

    private static JsonObject envelope(JsonArray items, int total) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("data", items);
        o.addProperty("totalCount", total);
        return o;
    }

    private static final class Currency {
        final String code, symbol;
        final double rate;

        Currency(String code, double rate, String symbol) {
            this.code = code;
            this.rate = rate;
            this.symbol = symbol;
        }
    }
}
