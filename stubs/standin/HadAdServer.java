// Stand-in: the HAD (selvanex) ad server, on the stand-in server. GET /had/v2/ads/<placement id>
// answers {"status": "success", "ads": [ad]} with the placement's ads from stubs/data/had/ads.json
// (placement id -> ads) in turn, or {"status": "no_fill"} for a placement without ads. Beacon and
// click hits under /had/track/ are answered (the stand-in server records them). register() points
// the SDK's request URL at it through the system property selvanex.adRequestUrl.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class HadAdServer {

    private static final Map<String, Integer> served = new HashMap<>();

    private HadAdServer() {
    }

    public static void register(StandInServer server) {
        server.handle("/had/v2/ads/", exchange -> {
            String placement = exchange.getRequestURI().getPath().substring("/had/v2/ads/".length());
            JSONObject reply = new JSONObject();
            try {
                JSONArray ads = new JSONObject(server.readData("had/ads.json")).optJSONArray(placement);
                if (ads == null || ads.length() == 0) {
                    reply.put("status", "no_fill");
                } else {
                    int index;
                    synchronized (served) {
                        index = served.getOrDefault(placement, 0);
                        served.put(placement, index + 1);
                    }
                    reply.put("status", "success").put("ads", new JSONArray().put(ads.getJSONObject(index % ads.length())));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            StandInServer.send(exchange, 200, "application/json", reply.toString());
        });
        server.handle("/had/track/", exchange -> StandInServer.send(exchange, 200, "text/plain", ""));
        System.setProperty("selvanex.adRequestUrl", server.baseUrl() + "/had/v2/ads/");
    }
}
