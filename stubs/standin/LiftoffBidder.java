// Stand-in: the Liftoff (Vungle) header-bidding endpoint. POST /liftoff/bid?adunit_id=<placement>,
// with the SDK's bidding token as {"vungle":{"token":...}}, gets one seat with one bid, its price
// and markup (adm) from the placement's entry in stubs/data/liftoff/bids.json; a placement without
// a bid, or a request without a token, gets 204, and one whose entry is empty gets a reply with no
// seat. register() points the system property liftoff.bid.url at it.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class LiftoffBidder {

    private LiftoffBidder() {
    }

    public static void register(StandInServer server) {
        server.handle("/liftoff/bid", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String placement = query == null || !query.startsWith("adunit_id=") ? ""
                    : URLDecoder.decode(query.substring("adunit_id=".length()), StandardCharsets.UTF_8.name());
            JSONObject reply;
            try {
                String token = new JSONObject(StandInServer.body(exchange)).getJSONObject("vungle").optString("token");
                JSONObject bid = new JSONObject(server.readData("liftoff/bids.json")).optJSONObject(placement);
                if (bid == null || token.isEmpty()) {
                    StandInServer.send(exchange, 204, "application/json", "");
                    return;
                }
                reply = bid.length() == 0 ? new JSONObject() : new JSONObject().put("seatbid", new JSONArray().put(new JSONObject()
                        .put("seat", "liftoff").put("bid", new JSONArray().put(bid))));
            } catch (Exception e) {
                StandInServer.send(exchange, 400, "text/plain", String.valueOf(e));
                return;
            }
            StandInServer.send(exchange, 200, "application/json", reply.toString());
        });
        System.setProperty("liftoff.bid.url", server.baseUrl() + "/liftoff/");
    }
}
