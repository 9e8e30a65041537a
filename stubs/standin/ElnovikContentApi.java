// Stand-in: the app's content API (Soapbox posts, polls, votes and comments) under /api/ on the
// stand-in server. State is kept in memory, seeded from stubs/data/elnovik/content.json. Answers are
// computed from the request and that state: a vote changes the counts, a posted comment comes back
// in the next fetch. Registering it points the app's content host (system property
// "elnovik.content.host") at this server, through ContentHostFront, unless a run has set it.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ElnovikContentApi {
    private static final Pattern ITEM = Pattern.compile("/api/(?:[a-z]+/)?([a-z_]+?)(?:/(\\d+))?\\.json\\s*");

    private final long started = System.currentTimeMillis();
    private final JsonArray badWords;
    /** Users banned from commenting, with the ban's end (ms). */
    private final JsonObject banned;
    /** Posts and polls by "post/ID" or "poll/ID"; polls keep "votes" and "expiresAt" (ms, or -1). */
    private final Map<String, JsonObject> entries = new HashMap<>();
    /** The comment tree of each entry, by the same key. */
    private final Map<String, JsonArray> comments = new HashMap<>();
    /** Per entry or comment key, each user's vote: +1 or -1. */
    private final Map<String, Map<String, Integer>> votes = new HashMap<>();
    /** Per poll key, each voter's read token. */
    private final Map<String, Map<String, String>> pollVoters = new HashMap<>();
    private long nextId = 1000;

    public static void register(StandInServer server) {
        try {
            ElnovikContentApi api = new ElnovikContentApi(JsonParser.parseString(server.readData("elnovik/content.json")).getAsJsonObject());
            server.handle("/api/", api::handle);
            if (System.getProperty("elnovik.content.host") == null) {
                System.setProperty("elnovik.content.host", ContentHostFront.start(server));
            }
        } catch (IOException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException("elnovik content data missing", e);
        }
    }

    private ElnovikContentApi(JsonObject seed) {
        badWords = seed.getAsJsonArray("badWords");
        banned = seed.getAsJsonObject("banned");
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            entries.put("post/" + e.getAsJsonObject().get("postID").getAsLong(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("polls")) {
            JsonObject poll = e.getAsJsonObject();
            long open = poll.get("expirationDate").getAsLong();
            poll.addProperty("expiresAt", open < 0 ? -1 : started + open * 1000);
            entries.put("poll/" + poll.get("pollID").getAsLong(), poll);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("comments").entrySet()) {
            comments.put(e.getKey(), e.getValue().getAsJsonArray());
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher m = ITEM.matcher(path);
        if (!m.matches()) {
            StandInServer.send(exchange, 404, "text/plain", "not found");
            return;
        }
        String action = m.group(1);
        long id = m.group(2) == null ? -1 : Long.parseLong(m.group(2));
        JsonObject body = "POST".equals(exchange.getRequestMethod())
                ? JsonParser.parseString(StandInServer.body(exchange)).getAsJsonObject() : new JsonObject();
        // A signed-in user's request must carry the session key the sign-in gave.
        JsonObject who = who(body, body.has("reporter") ? "reporter" : "voter");
        boolean keyless = who.has("userName") && !who.get("userName").getAsString().isEmpty()
                && (!who.has("serverKey") || who.get("serverKey").getAsString().isEmpty());
        JsonElement answer = keyless ? failure("Bad authentication") : answer(action, id, body, exchange.getRequestURI().getQuery());
        if (answer == null) {
            StandInServer.send(exchange, 404, "text/plain", "not found");
        } else {
            StandInServer.send(exchange, 200, "application/json", answer.toString());
        }
    }

    private JsonElement answer(String action, long id, JsonObject body, String query) {
        switch (action) {
            case "get_post":
                return entries.containsKey("post/" + id) ? success("post", view("post/" + id)) : failure("Post not found");
            case "get_poll_results":
                return pollResults(id, query == null ? null : query.replaceFirst("^readToken=", ""));
            case "poll_get_comments":
            case "post_get_comments":
                return success("comments", commentsOf(action.substring(0, 4) + "/" + id));
            case "get_user_generated_content": {
                JsonArray all = new JsonArray();
                for (String key : entries.keySet()) all.add(view(key));
                return all;
            }
            case "cast_poll_vote":
                return castPollVote(body);
            case "post_up_vote": case "poll_up_vote": case "post_down_vote": case "poll_down_vote":
                return voteEntry(action.substring(0, 4) + "/" + id, action.contains("_up_"), user(body, null));
            case "create_post": case "create_poll":
                return create(action.substring(7), body);
            case "edit_post":
                return edit("post/" + id, body);
            case "delete_post": case "delete_poll":
                return owned(action.substring(7) + "/" + id, user(body, null)) ? remove(action.substring(7) + "/" + id) : failure("Not the author");
            case "post_report_abuse": case "poll_report_abuse": case "comment_report_abuse":
                return user(body, action.startsWith("comment") ? "reporter" : null).isEmpty() ? failure("Not logged in") : success(null, null);
            case "post_add_comment": case "poll_add_comment":
                return addComment(action.substring(0, 4) + "/" + id, body);
            case "comment_vote":
                return voteComment(id, body);
            case "delete_comment":
                return deleteComment(id, user(body, null));
            default:
                return null;
        }
    }

    /** An entry as the app reads it: counts computed, the poll's time left in seconds. */
    private JsonObject view(String key) {
        JsonObject entry = entries.get(key).deepCopy();
        entry.addProperty("commentsCount", count(comments.get(key)));
        if (entry.has("expiresAt")) {
            long expiresAt = entry.remove("expiresAt").getAsLong();
            entry.addProperty("expirationDate", expiresAt < 0 ? -1 : Math.max(0, (expiresAt - System.currentTimeMillis()) / 1000));
            int total = 0;
            for (Map.Entry<String, JsonElement> v : entry.getAsJsonObject("votes").entrySet()) total += v.getValue().getAsInt();
            entry.addProperty("totalVotes", total);
            entry.remove("votes");
        }
        return entry;
    }

    /** Results of a closed poll are public; an open poll's only for a voter's read token. */
    private JsonObject pollResults(long id, String readToken) {
        String key = "poll/" + id;
        if (!entries.containsKey(key)) return failure("Poll not found");
        JsonObject answer = success("poll", view(key));
        if (closed(key) || (readToken != null && voters(key).containsValue(readToken))) {
            answer.add("votes", entries.get(key).getAsJsonObject("votes").deepCopy());
        }
        return answer;
    }

    private JsonObject castPollVote(JsonObject body) {
        String user = user(body, "voter");
        JsonObject vote = body.getAsJsonObject("vote");
        String key = "poll/" + vote.get("forPoll").getAsLong();
        String option = vote.get("option").getAsString();
        if (user.isEmpty()) return failure("Not logged in");
        if (!entries.containsKey(key)) return failure("Poll not found");
        if (closed(key)) return failure("Poll is closed");
        JsonObject poll = entries.get(key);
        JsonObject counts = poll.getAsJsonObject("votes");
        if (!counts.has(option)) return failure("Unknown option");
        JsonObject answer;
        if (voters(key).containsKey(user)) {
            answer = failure("Can't vote twice");
        } else {
            counts.addProperty(option, counts.get(option).getAsInt() + 1);
            voters(key).put(user, UUID.randomUUID().toString());
            answer = success(null, null);
        }
        answer.add("votes", counts.deepCopy());
        answer.addProperty("readToken", voters(key).get(user));
        answer.add("upVotes", poll.get("upVotes"));
        answer.add("downVotes", poll.get("downVotes"));
        return answer;
    }

    /** Up or down; a second vote the same way is refused, a vote the other way moves the user's vote. */
    private JsonObject voteEntry(String key, boolean up, String user) {
        if (user.isEmpty()) return failure("Not logged in");
        JsonObject entry = entries.get(key);
        if (entry == null) return failure("Not found");
        if (user.equals(entry.get("authorNetworkID").getAsString())) return failure("Can't vote on your own entry");
        if (!applyVote(key, entry, user, up)) return failure("duplicate key value violates unique constraint");
        JsonObject answer = success(null, null);
        answer.add("upVotes", entry.get("upVotes"));
        answer.add("downVotes", entry.get("downVotes"));
        return answer;
    }

    private boolean applyVote(String key, JsonObject target, String user, boolean up) {
        Map<String, Integer> byUser = votes.computeIfAbsent(key, k -> new HashMap<>());
        Integer previous = byUser.get(user);
        if (previous != null && previous == (up ? 1 : -1)) return false;
        if (previous != null) bump(target, previous > 0 ? "upVotes" : "downVotes", -1);
        bump(target, up ? "upVotes" : "downVotes", 1);
        byUser.put(user, up ? 1 : -1);
        return true;
    }

    private JsonObject create(String kind, JsonObject body) {
        JsonObject author = body.getAsJsonObject("author");
        if (user(body, null).isEmpty()) return failure("Not logged in");
        JsonObject given = body.getAsJsonObject(kind);
        String bad = badWords(given.get("title").getAsString(), "Title");
        if (bad == null && given.has("body")) bad = badWords(given.get("body").getAsString(), "Body");
        if (bad == null && given.has("options")) {
            for (JsonElement o : given.getAsJsonArray("options")) if (bad == null) bad = badWords(o.getAsString(), "One of the options");
        }
        if (bad != null) return failure(bad);
        long id = nextId++;
        long now = System.currentTimeMillis();
        JsonObject entry = new JsonObject();
        entry.addProperty(kind + "ID", id);
        entry.addProperty("postTime", now);
        entry.addProperty("updateTime", now);
        entry.add("title", given.get("title"));
        entry.add("displayName", author.get("displayName"));
        entry.add("authorNetwork", author.get("network"));
        entry.add("authorNetworkID", author.get("userName"));
        entry.addProperty("upVotes", 0);
        entry.addProperty("downVotes", 0);
        if ("poll".equals(kind)) {
            entry.add("options", given.get("options"));
            JsonObject counts = new JsonObject();
            for (JsonElement o : given.getAsJsonArray("options")) counts.addProperty(o.getAsString(), 0);
            entry.add("votes", counts);
            entry.addProperty("expiresAt", now + given.get("expirationDate").getAsLong() * 1000);
        } else {
            entry.add("previewText", given.get("body"));
        }
        entries.put(kind + "/" + id, entry);
        comments.put(kind + "/" + id, new JsonArray());
        return success(kind + "ID", new Gson().toJsonTree(id));
    }

    private JsonObject edit(String key, JsonObject body) {
        if (!owned(key, user(body, null))) return failure("Not the author");
        JsonObject given = body.getAsJsonObject("post");
        String bad = badWords(given.get("title").getAsString(), "Title");
        if (bad == null) bad = badWords(given.get("body").getAsString(), "Body");
        if (bad != null) return failure(bad);
        JsonObject entry = entries.get(key);
        entry.add("title", given.get("title"));
        entry.add("previewText", given.get("body"));
        entry.addProperty("updateTime", System.currentTimeMillis());
        return success(null, null);
    }

    private JsonObject remove(String key) {
        entries.remove(key);
        comments.remove(key);
        return success(null, null);
    }

    private JsonObject addComment(String key, JsonObject body) {
        JsonObject author = body.getAsJsonObject("author");
        if (user(body, null).isEmpty()) return failure("Not logged in");
        if (!entries.containsKey(key)) return failure("Not found");
        if (banned.has(user(body, null))) {
            JsonObject answer = failure("banned");
            answer.add("bannedUntil", banned.get(user(body, null)));
            return answer;
        }
        JsonObject given = body.getAsJsonObject("comment");
        String bad = badWords(given.get("text").getAsString(), "Comment");
        if (bad != null) return failure(bad);
        JsonObject comment = new JsonObject();
        comment.addProperty("id", nextId++);
        comment.addProperty("time", System.currentTimeMillis());
        comment.add("text", given.get("text"));
        comment.add("displayName", author.get("displayName"));
        comment.add("authorNetwork", author.get("network"));
        comment.add("authorNetworkID", author.get("userName"));
        comment.addProperty("upVotes", 0);
        comment.addProperty("downVotes", 0);
        JsonArray siblings = comments.computeIfAbsent(key, k -> new JsonArray());
        if (given.has("inReplyTo")) {
            JsonObject parent = find(siblings, given.get("inReplyTo").getAsLong());
            if (parent == null) return failure("Comment not found");
            if (!parent.has("replies")) parent.add("replies", new JsonArray());
            siblings = parent.getAsJsonArray("replies");
        }
        siblings.add(comment);
        return success("comment", comment.deepCopy());
    }

    private JsonObject voteComment(long id, JsonObject body) {
        String user = user(body, "voter");
        if (user.isEmpty()) return failure("Not logged in");
        JsonObject comment = null;
        for (JsonArray tree : comments.values()) if (comment == null) comment = find(tree, id);
        if (comment == null) return failure("Comment not found");
        if (!applyVote("comment/" + id, comment, user, body.getAsJsonObject("vote").get("up").getAsBoolean())) {
            return failure("duplicate key value violates unique constraint");
        }
        JsonObject answer = success(null, null);
        answer.add("upVotes", comment.get("upVotes"));
        answer.add("downVotes", comment.get("downVotes"));
        return answer;
    }

    private JsonObject deleteComment(long id, String user) {
        for (JsonArray tree : comments.values()) {
            JsonArray holder = holderOf(tree, id);
            if (holder != null) {
                for (int i = 0; i < holder.size(); i++) {
                    JsonObject c = holder.get(i).getAsJsonObject();
                    if (c.get("id").getAsLong() == id) {
                        if (!c.get("authorNetworkID").getAsString().equals(user)) return failure("Not the author");
                        holder.remove(i);
                        return success(null, null);
                    }
                }
            }
        }
        return failure("Comment not found");
    }

    private JsonArray commentsOf(String key) {
        JsonArray tree = comments.get(key);
        return tree == null ? new JsonArray() : tree.deepCopy();
    }

    private static JsonObject find(JsonArray tree, long id) {
        JsonArray holder = holderOf(tree, id);
        if (holder != null) {
            for (JsonElement e : holder) if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonArray holderOf(JsonArray tree, long id) {
        for (JsonElement e : tree) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsLong() == id) return tree;
            if (c.has("replies")) {
                JsonArray found = holderOf(c.getAsJsonArray("replies"), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static int count(JsonArray tree) {
        int n = 0;
        if (tree != null) {
            for (JsonElement e : tree) {
                JsonObject c = e.getAsJsonObject();
                n += 1 + (c.has("replies") ? count(c.getAsJsonArray("replies")) : 0);
            }
        }
        return n;
    }

    private boolean closed(String key) {
        long expiresAt = entries.get(key).get("expiresAt").getAsLong();
        return expiresAt >= 0 && expiresAt <= System.currentTimeMillis();
    }

    private Map<String, String> voters(String key) {
        return pollVoters.computeIfAbsent(key, k -> new HashMap<>());
    }

    private boolean owned(String key, String user) {
        JsonObject entry = entries.get(key);
        return entry != null && !user.isEmpty() && user.equals(entry.get("authorNetworkID").getAsString());
    }

    private String badWords(String text, String what) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (JsonElement word : badWords) {
            if (lower.matches("(?s).*\\b" + Pattern.quote(word.getAsString()) + "\\b.*")) return what + " contains bad words";
        }
        return null;
    }

    /** The user name of the request's author (or of the given member: voter, reporter); "" if none. */
    private static String user(JsonObject body, String member) {
        JsonObject who = who(body, member);
        return who.has("userName") ? who.get("userName").getAsString() : "";
    }

    /** The request's author (or the given member: voter, reporter). */
    private static JsonObject who(JsonObject body, String member) {
        JsonObject who = member != null && body.has(member) ? body.getAsJsonObject(member) : body;
        return who.has("author") ? who.getAsJsonObject("author") : who;
    }

    private static void bump(JsonObject target, String field, int by) {
        target.addProperty(field, target.get(field).getAsInt() + by);
    }

    private static JsonObject success(String member, JsonElement value) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        if (member != null) answer.add(member, value);
        return answer;
    }

    private static JsonObject failure(String error) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("error", error);
        return answer;
    }
}
