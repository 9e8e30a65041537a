// Stand-in: the public IP lookup service (api.ipify.org) that DorvaDor's analytics asks for the
// device's address. GET /ip answers, as plain text, the address the request came from. register()
// points the system property dorvador.ip.url, which AdIdentifierHelper reads, at it.
package standin;

public final class IpLookup {

    private IpLookup() {
    }

    public static void register(StandInServer server) {
        // Unlike ipify, local callers get a loopback address, not public.
        server.handle("/ip", exchange -> StandInServer.send(exchange, 200, "text/plain",
                exchange.getRemoteAddress().getAddress().getHostAddress()));
        System.setProperty("dorvador.ip.url", server.baseUrl() + "/ip");
    }
}
