// Stand-in: the DorvaDor ad server (getAd, ad trackers) and the DorvaDor analytics endpoint.
// getAd answers from the ad inventory (stubs/data/dorvador/inventory.json: placement id -> ad unit
// id -> ads) by the request's placement_id and adunit_id, handing out the unit's ads in turn; a unit
// without ads gets "no fill". Tracker calls and uploaded analytics events are recorded. register()
// points the system property dorvador.analytics.url, which AnalyticsRestAdapterImpl reads, at it.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DorvaDorAdServer {

    /** Uploaded analytics events (JSON objects), in arrival order. */
    public static final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /** Tracker calls, as "kind?query". */
    public static final List<String> trackers = new CopyOnWriteArrayList<>();

    private static final Map<String, Integer> served = new HashMap<>();

    private DorvaDorAdServer() {
    }

    public static void register(StandInServer server) {
        server.handle("/dorvador/getAd", exchange -> {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            JSONObject reply = new JSONObject();
            try {
                JSONObject inventory = new JSONObject(server.readData("dorvador/inventory.json"));
                JSONArray ads = inventory.optJSONObject(query.getOrDefault("placement_id", "")) == null ? null
                        : inventory.getJSONObject(query.get("placement_id")).optJSONArray(query.getOrDefault("adunit_id", ""));
                JSONArray answer = new JSONArray();
                if (ads != null && ads.length() > 0) {
                    String unit = query.get("placement_id") + "/" + query.get("adunit_id");
                    int index;
                    synchronized (served) {
                        index = served.getOrDefault(unit, 0);
                        served.put(unit, index + 1);
                    }
                    answer.put(ads.getJSONObject(index % ads.length()));
                }
                reply.put("success", true).put("ads", answer);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            StandInServer.send(exchange, 200, "application/json", reply.toString());
        });
        server.handle("/dorvador/track/", exchange -> {
            trackers.add(exchange.getRequestURI().getPath().substring("/dorvador/track/".length())
                    + "?" + exchange.getRequestURI().getRawQuery());
            StandInServer.send(exchange, 200, "text/plain", "");
        });
        server.handle("/dorvador/analytics/events", exchange -> {
            try {
                JSONArray batch = new JSONArray(StandInServer.body(exchange));
                for (int i = 0; i < batch.length(); i++) {
                    events.add(batch.getJSONObject(i));
                }
            } catch (Exception e) {
                StandInServer.send(exchange, 400, "text/plain", String.valueOf(e));
                return;
            }
            StandInServer.send(exchange, 200, "application/json", "{}");
        });
        System.setProperty("dorvador.analytics.url", server.baseUrl() + "/dorvador/analytics/");
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (raw == null) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8.name());
            values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8.name()));
        }
        return values;
    }
}
