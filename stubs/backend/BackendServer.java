// Stand-in for the app's backend, the REST API of com.ixdador.model.WolfeapivproductionClient,
// for the endpoints the app calls. It keeps users, progress and sessions in memory, answers from
// what it was sent (the leaderboard is computed from the scores it holds), sends no SMS or mail
// but prints them to its log, and answers unpaid: no paid course, no voice pack, no mails left.
// Under /storage/ it serves the files that the Firebase Storage stand-in downloads and stores the
// ones that the S3 TransferUtility stand-in uploads (PUT), in the folder that the
// rinapp.storage.dir setting names (none set: every file is missing and no upload is taken).
// The e-mail course keeps each user's mails left, none for every user, as nothing here buys it.
// Start it alone with: java -cp <class path> backend.BackendServer <port>
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendServer {
    private static final int[] PERCENTAGES = {5, 10, 20, 25, 30, 40, 50};
    private static final Map<String, String> CAREER_CODES = Map.of("General", "GE", "Retail", "RE",
            "Hospitality", "HO", "BPO", "BP", "Interview", "IN", "Banking", "BF", "Food", "FS",
            "Nursing", "NU", "Dressing", "DR", "Email", "EM");

    private final HttpServer server;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> progress = new HashMap<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, String> updatedAt = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, Integer> mailsLeft = new HashMap<>();
    private final Map<String, JsonArray> mails = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on http://127.0.0.1:" + backend.port());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        boolean head = exchange.getRequestMethod().equals("HEAD");
        if (path.startsWith("/storage/") && exchange.getRequestMethod().equals("PUT")) {
            store(exchange, path.substring("/storage/".length()));
            return;
        }
        if (path.startsWith("/storage/") && (head || exchange.getRequestMethod().equals("GET"))) {
            file(exchange, path.substring("/storage/".length()), head);
            return;
        }
        String id = path.substring(path.lastIndexOf('/') + 1);
        String route = (exchange.getRequestMethod() + " " + path)
                .replaceAll("^(PUT /(users|progress|sessions|course/email)|POST /sync)/[^/]+$", "$1/{id}");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonObject body = new JsonObject();
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement parsed = JsonParser.parseReader(reader);
            if (parsed.isJsonObject()) {
                body = parsed.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // no JSON body
        }
        JsonObject reply;
        switch (route) {
            case "POST /users": reply = usersPost(body); break;
            case "GET /users": reply = userReply(findUser("email", query.get("email"))); break;
            case "PUT /users/{id}": case "PUT /progress/{id}": case "PUT /sessions/{id}":
                reply = put(route.substring(4, route.indexOf("/{")), id, body);
                break;
            case "POST /sync/{id}": reply = sync(id, body); break;
            case "POST /generateotp": reply = generateOtp(body); break;
            case "POST /verifyotp": reply = verifyOtp(body); break;
            case "GET /leaderboard": reply = leaderboard(query.get("idUser"), query); break;
            case "GET /leaderboard/percentage":
                reply = success(new JsonObject());
                reply.getAsJsonObject("data").add("percentage", percentages());
                break;
            case "GET /course/email/status": reply = emailStatus(query.get("idUser")); break;
            case "PUT /course/email/{id}": reply = emailPut(id, body); break;
            case "POST /certificates/generate": reply = certificate(body); break;
            case "POST /interview/schedule":
                System.out.println("Mock interview booked: " + body);
                reply = success(null);
                break;
            case "POST /interview/game":
                System.out.println("Interview recording received: " + body);
                reply = success(body.has("level") ? data("level", body.get("level").getAsString()) : null);
                break;
            default:
                reply = null;
        }
        byte[] bytes = new Gson().toJson(reply != null ? reply : failure("Not found", "NotFound"))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply != null ? 200 : 404, head ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(bytes);
            }
        }
    }

    /**
     * The file downloads of the Firebase Storage stand-in: object BUCKET/PATH is the file
     * BUCKET/PATH under the folder that the rinapp.storage.dir setting names.
     */
    private static void file(HttpExchange exchange, String object, boolean head) throws IOException {
        String folder = System.getProperty("rinapp.storage.dir");
        Path file = folder == null ? null : Paths.get(folder, object);
        if (file == null || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, head ? -1 : Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                Files.copy(file, out);
            }
        }
    }

    /** An upload of the S3 stand-in: object BUCKET/KEY is stored as BUCKET/KEY under rinapp.storage.dir. */
    private static void store(HttpExchange exchange, String object) throws IOException {
        String folder = System.getProperty("rinapp.storage.dir");
        if (folder == null) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        Path file = Paths.get(folder, object);
        Files.createDirectories(file.getParent());
        try (InputStream in = exchange.getRequestBody()) {
            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
        }
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    private JsonObject put(String collection, String id, JsonObject body) {
        if (!users.containsKey(id)) {
            return failure("User not found", "NotFound");
        }
        Map<String, JsonObject> records = collection.equals("/progress") ? progress : sessions;
        merge(collection.equals("/users") ? users.get(id) : records.computeIfAbsent(id, key -> new JsonObject()), body);
        updatedAt.put(id, now());
        return success(commonData(id));
    }

    private JsonObject usersPost(JsonObject body) {
        JsonObject user = null;
        for (String key : new String[]{"phoneNumber", "idGoogle", "idFacebook", "email"}) {
            if (user == null && body.has(key) && !body.get(key).getAsString().isEmpty()) {
                user = findUser(key, body.get(key).getAsString());
            }
        }
        if (user == null) {
            if (!body.has("phoneNumber") || body.get("phoneNumber").getAsString().isEmpty()) {
                return failure("PhoneNumber required", "PhoneNumber required");
            }
            user = new JsonObject();
            user.addProperty("id", UUID.randomUUID().toString());
            users.put(user.get("id").getAsString(), user);
        }
        merge(user, body);
        updatedAt.put(user.get("id").getAsString(), now());
        return userReply(user);
    }

    private JsonObject findUser(String key, String value) {
        for (JsonObject user : users.values()) {
            if (value != null && user.has(key) && user.get(key).getAsString().equalsIgnoreCase(value)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject userReply(JsonObject user) {
        if (user == null) {
            return failure("User not found", "NotFound");
        }
        JsonObject data = new JsonObject();
        for (String key : new String[]{"id", "firstName", "email", "phoneNumber", "profilePic"}) {
            if (user.has(key)) {
                data.add(key, user.get(key));
            }
        }
        return success(data);
    }

    private JsonObject sync(String id, JsonObject body) {
        JsonObject user = users.get(id);
        if (user == null) {
            return failure("User not found", "NotFound");
        }
        JsonObject record = progress.getOrDefault(id, new JsonObject());
        JsonElement sent = body.has("data") ? body.getAsJsonObject("data").get("last_updated") : null;
        JsonObject data = new JsonObject();
        data.addProperty("last_updated", updatedAt.get(id));
        // needed when what it holds is newer than what the app last saved or was given
        data.addProperty("sync_required", sent == null || updatedAt.get(id).compareTo(sent.getAsString()) > 0);
        data.add("voice", new JsonArray());
        data.add("paidCourse", new JsonArray());
        JsonArray completed = new JsonArray();
        for (String list : new String[]{"tracks", "levels", "sets", "questionSet", "games", "comprehensions", "conversations"}) {
            for (JsonElement item : array(record, list)) {
                JsonObject entry = item.getAsJsonObject();
                if (!entry.has("iscomplete") || entry.get("iscomplete").getAsBoolean()) {
                    completed.add(entry.get("name"));
                }
            }
        }
        data.add("completed", completed);
        JsonArray progressValues = new JsonArray();
        if (record.has("placementLevel")) {
            progressValues.add("placement>" + record.get("placementLevel").getAsString());
        }
        for (Map.Entry<String, Integer> score : scores(id).entrySet()) {
            String name = score.getKey().equals("Other") ? "other" : CAREER_CODES.get(score.getKey());
            if (name != null) {
                progressValues.add(name + "_score>" + score.getValue());
            }
        }
        progressValues.add("total_score>" + total(id));
        data.add("Progress", progressValues);
        JsonArray details = new JsonArray();
        JsonObject appLevelInfo = user.has("appLevelInfo") ? user.getAsJsonObject("appLevelInfo") : new JsonObject();
        String[][] keys = {{"userName", "firstName"}, {"email", "email"}, {"gender", "gender"},
                {"idFacebook", "idFacebook"}, {"refCount", "noReferrals"}};
        for (String[] key : keys) {
            detail(details, key[0], user.get(key[1]));
        }
        detail(details, "language", appLevelInfo.get("language"));
        detail(details, "career", record.get("currentTrack"));
        data.add("UserDetails", details);
        data.add("Badges", array(record, "badges"));
        JsonObject skillGrammar = record.has("skillGrammar") ? record.getAsJsonObject("skillGrammar") : new JsonObject();
        data.add("aot", array(skillGrammar, "accuracyOverTime"));
        if (record.has("coinsEarned")) {
            data.add("coins_earned", record.get("coinsEarned"));
        }
        return success(data);
    }

    /** The time in the app's own format (Constants.getCurrentTime), so the two compare as text. */
    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static void detail(JsonArray details, String key, JsonElement value) {
        if (value != null && value.isJsonPrimitive() && !value.getAsString().isEmpty()) {
            details.add(key + ">" + value.getAsString());
        }
    }

    private JsonObject generateOtp(JsonObject body) {
        String mobile = body.has("mobile") ? body.get("mobile").getAsString() : "";
        if (mobile.isEmpty()) {
            return failure("Mobile number required", "Mobile required");
        }
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(mobile, otp);
        System.out.println("SMS to " + mobile + ": " + otp + " is your OTP");
        JsonObject reply = success(null);
        reply.addProperty("mobile", mobile);
        return reply;
    }

    private JsonObject verifyOtp(JsonObject body) {
        String mobile = body.has("mobile") ? body.get("mobile").getAsString() : "";
        String otp = body.has("otp") ? body.get("otp").getAsString() : "";
        if (otp.isEmpty() || !otp.equals(otps.get(mobile))) {
            return failure("Wrong OTP", "OTP");
        }
        otps.remove(mobile);
        JsonObject reply = success(null);
        reply.addProperty("mobile", mobile);
        reply.addProperty("otp", otp);
        reply.addProperty("signature", signature(otp, "success"));
        return reply;
    }

    /** What Constants.OTPCheckSuccess checks: the hex SHA-256 of the OTP and the status. */
    static String signature(String otp, String status) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest((otp + status).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user's latest score per name ("General", "Other", ...) from the progress it sent. */
    private Map<String, Integer> scores(String id) {
        Map<String, Integer> scores = new LinkedHashMap<>();
        for (JsonElement item : array(progress.getOrDefault(id, new JsonObject()), "scores")) {
            JsonObject score = item.getAsJsonObject();
            if (score.has("name") && score.has("value")) {
                scores.put(score.get("name").getAsString(), score.get("value").getAsInt());
            }
        }
        return scores;
    }

    private int total(String id) {
        return scores(id).values().stream().mapToInt(Integer::intValue).sum();
    }

    private String language(String id) {
        JsonObject user = users.get(id);
        return user != null && user.has("appLevelInfo") && user.getAsJsonObject("appLevelInfo").has("language")
                ? user.getAsJsonObject("appLevelInfo").get("language").getAsString() : "";
    }

    private String career(String id) {
        JsonObject record = progress.get(id);
        return record != null && record.has("currentTrack") ? record.get("currentTrack").getAsString() : "";
    }

    /** Users ranked by total score, best first; filter picks the board by the ranked user's id. */
    private List<String> ranked(java.util.function.Predicate<String> filter) {
        List<String> ids = new ArrayList<>();
        for (String id : users.keySet()) {
            if (filter.test(id)) {
                ids.add(id);
            }
        }
        ids.sort((a, b) -> Integer.compare(total(b), total(a)));
        return ids;
    }

    private JsonObject leaderboard(String id, Map<String, String> query) {
        if (id == null || !users.containsKey(id)) {
            return failure("User not found", "NotFound");
        }
        String fields = query.getOrDefault("fields", "all");
        int page = query.getOrDefault("page", "").isEmpty() ? 1 : Integer.parseInt(query.get("page"));
        int size = query.getOrDefault("pagesize", "").isEmpty() ? 10 : Integer.parseInt(query.get("pagesize"));
        List<String> friends = List.of(query.getOrDefault("facebookids", "").split(","));
        Map<String, List<String>> boards = new LinkedHashMap<>();
        boards.put("general", ranked(other -> true));
        boards.put("language", ranked(other -> language(other).equals(language(id))));
        boards.put("career", ranked(other -> career(other).equals(career(id))));
        boards.put("fbFriends", ranked(other -> other.equals(id) || (users.get(other).has("idFacebook")
                && friends.contains(users.get(other).get("idFacebook").getAsString()))));
        String[][] names = {{"general", "general", "rank"}, {"language", "languageList", "language"},
                {"career", "careerList", "career"}, {"fbFriends", "facebookList", "facebook"}};
        JsonObject data = new JsonObject();
        for (String[] name : names) {
            List<String> board = boards.get(name[0]);
            data.addProperty(name[2], board.indexOf(id) + 1);
            if (fields.equals("all") || fields.equals(name[0])) {
                JsonArray list = new JsonArray();
                for (String other : board.subList(Math.min((page - 1) * size, board.size()), Math.min(page * size, board.size()))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("idUser", other);
                    for (String key : new String[]{"firstName", "profilePic"}) {
                        if (users.get(other).has(key)) {
                            item.add(key, users.get(other).get(key));
                        }
                    }
                    item.addProperty("totalScore", total(other));
                    list.add(item);
                }
                data.add(name[1], list);
            }
        }
        return success(data);
    }

    /** The score it takes to be among the top 5, 10, ... 50 percent: overall, by career, by language. */
    private JsonObject percentages() {
        JsonObject result = new JsonObject();
        result.add("General", cutoffs(ranked(id -> true)));
        JsonObject careers = new JsonObject();
        JsonObject languages = new JsonObject();
        for (String id : users.keySet()) {
            careers.add(career(id), cutoffs(ranked(other -> career(other).equals(career(id)))));
            languages.add(language(id), cutoffs(ranked(other -> language(other).equals(language(id)))));
        }
        result.add("Career", careers);
        result.add("Language", languages);
        return result;
    }

    private JsonObject cutoffs(List<String> board) {
        JsonObject cutoffs = new JsonObject();
        for (int percentage : PERCENTAGES) {
            if (!board.isEmpty()) {
                int index = Math.max(0, (int) Math.ceil(board.size() * percentage / 100.0) - 1);
                cutoffs.addProperty(String.valueOf(percentage), total(board.get(index)));
            }
        }
        return cutoffs;
    }

    private JsonObject emailStatus(String id) {
        if (id == null || !users.containsKey(id)) {
            return failure("User not found", "NotFound");
        }
        JsonObject data = data("id", "email-" + id);
        data.addProperty("count", mailsLeft.getOrDefault(id, 0));
        return success(data);
    }

    /** A mail of the e-mail course "email-USER": kept and sent while the user has mails left. */
    private JsonObject emailPut(String courseId, JsonObject mail) {
        String id = courseId.replaceFirst("^email-", "");
        if (!users.containsKey(id)) {
            return failure("User not found", "NotFound");
        }
        int left = mailsLeft.getOrDefault(id, 0);
        if (left <= 0) {
            return failure("No mails left in the email course", "Premium");
        }
        mailsLeft.put(id, left - 1);
        mails.computeIfAbsent(id, key -> new JsonArray()).add(mail);
        System.out.println("Mail of the email course from user " + id + ": " + mail);
        JsonObject data = data("id", courseId);
        data.addProperty("count", left - 1);
        return success(data);
    }

    private JsonObject certificate(JsonObject body) {
        if (!body.has("email") || body.get("email").getAsString().isEmpty()) {
            return failure("Email required", "Email required");
        }
        System.out.println("Mail to " + body.get("email").getAsString() + ": certificate of the "
                + (body.has("level") ? body.get("level").getAsString() : "") + " for user "
                + (body.has("idUser") ? body.get("idUser").getAsString() : ""));
        return success(null);
    }

    private JsonObject commonData(String id) {
        JsonObject data = data("id", id);
        data.addProperty("updated_at", updatedAt.getOrDefault(id, now()));
        return data;
    }

    /**
     * Writes the sent fields into the stored record. A list of named objects (sets, scores,
     * sessions, ...) keeps one entry per name, the latest; a list of strings keeps each once.
     */
    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> entry : from.entrySet()) {
            JsonElement old = into.get(entry.getKey());
            JsonElement value = entry.getValue();
            if (value.isJsonObject() && old != null && old.isJsonObject()) {
                merge(old.getAsJsonObject(), value.getAsJsonObject());
            } else if (value.isJsonArray() && old != null && old.isJsonArray()) {
                for (JsonElement item : value.getAsJsonArray()) {
                    JsonArray list = old.getAsJsonArray();
                    int index = -1;
                    for (int i = 0; i < list.size(); i++) {
                        if (item.isJsonObject() && item.getAsJsonObject().has("name") && list.get(i).isJsonObject()
                                ? item.getAsJsonObject().get("name").equals(list.get(i).getAsJsonObject().get("name"))
                                : item.equals(list.get(i))) {
                            index = i;
                        }
                    }
                    if (index >= 0) {
                        list.set(index, item.deepCopy());
                    } else {
                        list.add(item.deepCopy());
                    }
                }
            } else if (!value.isJsonNull()) {
                into.add(entry.getKey(), value.deepCopy());
            }
        }
    }

    private static JsonArray array(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonArray() ? object.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonObject data(String key, String value) {
        JsonObject data = new JsonObject();
        data.addProperty(key, value);
        return data;
    }

    private static JsonObject success(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    private static JsonObject failure(String message, String type) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", type);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "failure");
        reply.add("error", error);
        return reply;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}
