// Stand-in: the belbelix ad server, on the stand-in server. It answers ad requests from the
// inventory of the placement that a request names (stubs/data/belbelix/placements/<name>.json),
// serves layout templates with ETag, 304 and max-age, draws solid images of the size and colour in
// their path, answers tracker hits (the stand-in server records them) and keeps the log batches
// posted to it. Its register() points the SDK at it through the system properties
// belbelix.adRequestUrl and belbelix.loggerUrl.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class BelbelixAdServer {

    private static final Pattern IMAGE_PATH = Pattern.compile("/belbelix/images/(\\d+)x(\\d+)/([0-9a-fA-F]{6})\\.png");

    private static BelbelixAdServer current;

    private final StandInServer server;
    private final AtomicInteger requestCount = new AtomicInteger();
    /** The layout templates are served by a plain socket listener, as the JDK server would rename the ETag header. */
    private final ServerSocket templates;
    /** Every batch of log events posted to the log endpoint, in arrival order. */
    public final List<JsonArray> logBatches = new CopyOnWriteArrayList<>();

    private BelbelixAdServer(StandInServer server) throws IOException {
        this.server = server;
        templates = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serveTemplates, "stand-in-templates");
        thread.setDaemon(true);
        thread.start();
        server.handle("/belbelix/requests", this::adRequest);
        server.handle("/belbelix/images/", this::image);
        server.handle("/belbelix/track/", exchange -> StandInServer.send(exchange, 200, "text/plain", ""));
        server.handle("/belbelix/logs", exchange -> {
            logBatches.add(JsonParser.parseString(StandInServer.body(exchange)).getAsJsonArray());
            StandInServer.send(exchange, 204, "text/plain", "");
        });
        System.setProperty("belbelix.adRequestUrl", server.baseUrl() + "/belbelix/requests");
        System.setProperty("belbelix.loggerUrl", server.baseUrl() + "/belbelix/logs");
    }

    /** Adds the belbelix handlers to the stand-in server. */
    static void register(StandInServer server) throws IOException {
        current = new BelbelixAdServer(server);
    }

    public static BelbelixAdServer get() {
        return current;
    }

    /** The address of the template listener, such as http://127.0.0.1:40124. */
    public String templatesUrl() {
        return "http://127.0.0.1:" + templates.getLocalPort();
    }

    /** The log events posted so far, all batches together. */
    public List<JsonObject> logEvents() {
        List<JsonObject> events = new CopyOnWriteArrayList<>();
        for (JsonArray batch : logBatches) {
            for (JsonElement event : batch) {
                events.add(event.getAsJsonObject());
            }
        }
        return events;
    }

    private String readPlacementData(String path) throws IOException {
        return server.readData(path).replace("${TEMPLATES}", templatesUrl());
    }

    /**
     * Answers with the configuration and layout of the placement named in the request and with as
     * many ads from its inventory as the request's slots ask for.
     */
    private void adRequest(HttpExchange exchange) throws IOException {
        JsonObject placement = JsonParser.parseString(StandInServer.body(exchange)).getAsJsonObject()
                .getAsJsonObject("placement");
        String name = placement.get("name").getAsString();
        int slots = placement.has("slots") ? placement.get("slots").getAsInt() : 1;
        if (!name.matches("[\\w.-]+") || !server.dataFile("belbelix/placements/" + name + ".json").isFile()) {
            StandInServer.send(exchange, 404, "application/json", "{\"message\":\"unknown placement\"}");
            return;
        }
        JsonObject data = JsonParser.parseString(readPlacementData("belbelix/placements/" + name + ".json")).getAsJsonObject();
        JsonObject answer = new JsonObject();
        answer.addProperty("requestId", "r" + requestCount.incrementAndGet());
        answer.addProperty("message", "");
        if (data.has("configuration")) {
            answer.add("configuration", data.get("configuration"));
        }
        if (data.has("placement")) {
            answer.add("placement", data.get("placement"));
        }
        JsonArray inventory = data.getAsJsonArray("inventory");
        JsonArray ads = new JsonArray();
        for (int i = 0; i < Math.min(slots, inventory.size()); i++) {
            ads.add(inventory.get(i));
        }
        answer.add("ads", ads);
        StandInServer.send(exchange, 200, "application/json", answer.toString());
    }

    /** A solid image, such as /belbelix/images/300x150/1e88e5.png. */
    private void image(HttpExchange exchange) throws IOException {
        Matcher matcher = IMAGE_PATH.matcher(exchange.getRequestURI().getPath());
        if (!matcher.matches()) {
            StandInServer.send(exchange, 404, "text/plain", "not found");
            return;
        }
        BufferedImage image = new BufferedImage(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
                BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Integer.parseInt(matcher.group(3), 16)).getRGB();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        StandInServer.send(exchange, 200, "image/png", png.toByteArray());
    }

    private void serveTemplates() {
        while (!templates.isClosed()) {
            try (Socket socket = templates.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                String requestLine = in.readLine();
                String ifNoneMatch = null;
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("if-none-match:")) {
                        ifNoneMatch = line.substring(line.indexOf(':') + 1).trim();
                    }
                }
                String path = requestLine.split(" ")[1];
                server.requests.add("GET " + path);
                socket.getOutputStream().write(template(path, ifNoneMatch));
            } catch (IOException | RuntimeException e) {
                // one failed connection doesn't stop the listener
            }
        }
    }

    /**
     * The layouts of belbelix/templates/NAME.json ({"maxAge": seconds, "layouts": [...]}) for
     * /templates/NAME, with an ETag of their content, or 304 when the request holds that ETag.
     */
    private byte[] template(String path, String ifNoneMatch) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String head;
        byte[] body = new byte[0];
        if (!path.startsWith("/templates/") || !name.matches("[\\w.-]+")
                || !server.dataFile("belbelix/templates/" + name + ".json").isFile()) {
            head = "HTTP/1.1 404 Not Found\r\n";
        } else {
            JsonObject data = JsonParser.parseString(readPlacementData("belbelix/templates/" + name + ".json")).getAsJsonObject();
            String layouts = data.getAsJsonArray("layouts").toString();
            String etag = "\"" + Integer.toHexString(layouts.hashCode()) + "\"";
            head = "ETag: " + etag + "\r\nCache-Control: max-age=" + data.get("maxAge").getAsInt() + "\r\n";
            if (etag.equals(ifNoneMatch)) {
                head = "HTTP/1.1 304 Not Modified\r\n" + head;
            } else {
                head = "HTTP/1.1 200 OK\r\nContent-Type: application/json\r\n" + head;
                body = layouts.getBytes(StandardCharsets.UTF_8);
            }
        }
        head += "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        return out.toByteArray();
    }
}
