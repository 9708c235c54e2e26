/*
 * Stand-in for the app's own server and for the face recognition web API, which cannot be had here: one small
 * HTTP server on 127.0.0.1 that holds its data in memory, loaded from seed.json beside this file (members,
 * categories and courses, activation codes, banner pictures from pics/), and does the work the app asks for:
 * banners, the exam list of the member named by the membertoken header, course activation, the face token,
 * face add and face search (a score computed from the pictures), facereg and facelog.
 * Own server: http://127.0.0.1:PORT/api/djgjapi/   face web API: http://127.0.0.1:PORT/rest/2.0/face/v3/
 * Start: mvn -q compile exec:java -Dexec.mainClass=server.StandInServer -Dserver.port=PORT
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public class StandInServer {
    /** facereg: membertoken → the log_id and face_token sent */
    public final Map<String, JsonObject> faceRegs = new ConcurrentHashMap<>();
    /** facelog: each status sent, as "membertoken:status" */
    public final List<String> faceLogs = Collections.synchronizedList(new ArrayList<>());
    /** each successful activation as sent, district fields included */
    public final List<JsonObject> activations = Collections.synchronizedList(new ArrayList<>());

    /** the own server's requests that need a known member in the membertoken header */
    private static final Set<String> MEMBER_PATHS = Set.of("examlist", "activatecourse", "facereg", "facelog");

    private final Path dir;
    private final JsonObject seed;
    private final Set<String> usedCodes = ConcurrentHashMap.newKeySet();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    /** face library: group id → user id → Base64 picture */
    private final Map<String, Map<String, String>> faceGroups = new ConcurrentHashMap<>();
    private final AtomicLong logIds = new AtomicLong(System.currentTimeMillis());
    private final HttpServer http;

    public StandInServer(Path dir, int port) throws IOException {
        this.dir = dir;
        seed = JsonParser.parseString(Files.readString(dir.resolve("seed.json"))).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Paths.get("stubs/server"), Integer.getInteger("server.port", 8080));
        System.out.println("own server: " + server.url() + "/api/djgjapi/  face API: " + server.url() + "/rest/2.0/face/v3/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.contains("/pics/")) {
                Path picture = dir.resolve("pics").resolve(Paths.get(name).getFileName());
                boolean found = Files.exists(picture);
                send(exchange, found ? 200 : 404, "image/png", found ? Files.readAllBytes(picture) : new byte[0]);
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            String query = exchange.getRequestURI().getQuery();
            String accessToken = query != null && query.startsWith("access_token=") ? query.substring(13) : "";
            JsonObject member = member(exchange.getRequestHeaders().getFirst("membertoken"));
            JsonObject answer = member == null && MEMBER_PATHS.contains(name) ? fail("请先登录") : answer(name, member, request, accessToken);
            if (answer == null) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** the answer to one request, or null for an unknown path */
    private JsonObject answer(String name, JsonObject member, JsonObject request, String accessToken) {
        switch (name) {
            case "banners":
                JsonArray banners = new JsonArray();
                for (JsonElement picture : seed.getAsJsonArray("banners")) {
                    JsonObject banner = new JsonObject();
                    banner.addProperty("pic", url() + "/pics/" + picture.getAsString());
                    banners.add(banner);
                }
                return ok(banners);
            case "examlist":
                return ok(examList(member));
            case "activatecourse":
                return activate(member, request);
            case "baiduaccesstoken":
                JsonObject token = new JsonObject();
                token.addProperty("access_token", UUID.randomUUID().toString());
                accessTokens.add(token.get("access_token").getAsString());
                return ok(token);
            case "add":
            case "search":
                return accessTokens.contains(accessToken) ? face(name, request) : faceError(110, "Access token invalid or no longer valid");
            case "facereg":
                faceRegs.put(member.get("membertoken").getAsString(), request);
                return ok(null);
            case "facelog":
                faceLogs.add(member.get("membertoken").getAsString() + ":" + request.get("status").getAsString());
                return ok(null);
            default:
                return null;
        }
    }

    private JsonObject member(String membertoken) {
        for (JsonElement member : seed.getAsJsonArray("members")) {
            if (member.getAsJsonObject().get("membertoken").getAsString().equals(membertoken)) {
                return member.getAsJsonObject();
            }
        }
        return null;
    }

    /** the member's categories, each course with course_status 1 when the member has activated it */
    private JsonArray examList(JsonObject member) {
        JsonArray activated = member.getAsJsonArray("activated");
        JsonArray list = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject().deepCopy();
            if (!member.getAsJsonArray("cates").contains(category.get("cate_name"))) {
                continue;
            }
            List<JsonElement> courses = new ArrayList<>();
            category.getAsJsonArray("course").forEach(courses::add);
            category.getAsJsonArray("course1").forEach(type -> type.getAsJsonObject().getAsJsonArray("course").forEach(courses::add));
            for (JsonElement course : courses) {
                course.getAsJsonObject().addProperty("course_status", activated.contains(course.getAsJsonObject().get("course_id")) ? 1 : 0);
            }
            list.add(category);
        }
        return list;
    }

    private synchronized JsonObject activate(JsonObject member, JsonObject request) {
        for (JsonElement element : seed.getAsJsonArray("codes")) {
            JsonObject code = element.getAsJsonObject();
            if (code.get("code").equals(request.get("code")) && code.get("course_id").equals(request.get("course_id"))
                    && code.get("card").equals(request.get("card"))) {
                if (!usedCodes.add(code.get("code").getAsString())) {
                    return fail("该激活码已被使用");
                }
                member.getAsJsonArray("activated").add(code.get("course_id"));
                JsonObject activation = request.deepCopy();
                activation.addProperty("userid", member.get("userid").getAsString());
                activations.add(activation);
                return ok(request.get("course_id"));
            }
        }
        return fail("激活码或卡号错误");
    }

    /** face web API: add a picture for a user to a group, or search a group for the picture */
    private JsonObject face(String action, JsonObject request) {
        // The image is always decoded as Base64 and image_type is never read, unlike the face web
        // API, which also takes a picture URL or a face_token, as image_type says.
        String image = request.get("image").getAsString();
        JsonObject answer = faceError(0, "SUCCESS");
        answer.addProperty("log_id", logIds.incrementAndGet());
        JsonObject result = new JsonObject();
        result.addProperty("face_token", UUID.nameUUIDFromBytes(image.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
        if (action.equals("add")) {
            // Each user keeps a single picture here, and a later add replaces it, unlike the face
            // web API, whose add by default appends the new face to the user's earlier ones.
            faceGroups.computeIfAbsent(request.get("group_id").getAsString(), group -> new ConcurrentHashMap<>())
                    .put(request.get("user_id").getAsString(), image);
        } else {
            List<JsonObject> users = new ArrayList<>();
            // Every user in every listed group is returned, best score first, and max_user_num is
            // not read, unlike the face web API, which by default returns only the best match.
            for (String group : request.get("group_id_list").getAsString().split(",")) {
                faceGroups.getOrDefault(group, Collections.emptyMap()).forEach((userId, stored) -> {
                    JsonObject user = new JsonObject();
                    user.addProperty("group_id", group);
                    user.addProperty("user_id", userId);
                    // The score compares the colours of the two pictures rather than face
                    // features, so a picture without a face still gets a score, unlike the face
                    // web API, which answers such a picture with an error.
                    user.addProperty("score", score(stored, image));
                    users.add(user);
                });
            }
            users.sort((a, b) -> Float.compare(b.get("score").getAsFloat(), a.get("score").getAsFloat()));
            JsonArray userList = new JsonArray();
            users.forEach(userList::add);
            result.add("user_list", userList);
        }
        answer.add("result", result);
        return answer;
    }

    /** likeness of two Base64 pictures from 0 to 100: the mean colour difference over a 16 x 16 grid of samples */
    static float score(String first, String second) {
        if (first.equals(second)) {
            return 100f;
        }
        try {
            BufferedImage a = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(first)));
            BufferedImage b = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(second)));
            if (a == null || b == null) {
                return 0f;
            }
            double difference = 0;
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 16; x++) {
                    int p = a.getRGB(x * a.getWidth() / 16, y * a.getHeight() / 16);
                    int q = b.getRGB(x * b.getWidth() / 16, y * b.getHeight() / 16);
                    for (int shift = 0; shift <= 16; shift += 8) {
                        difference += Math.abs((p >> shift & 0xff) - (q >> shift & 0xff));
                    }
                }
            }
            return (float) (100 - difference / (16 * 16 * 3) / 255 * 100);
        } catch (IOException | IllegalArgumentException e) {
            return 0f;
        }
    }

    private static JsonObject ok(Object data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        answer.addProperty("msg", "success");
        if (data instanceof JsonElement) {
            answer.add("data", (JsonElement) data);
        }
        return answer;
    }

    private static JsonObject fail(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", message);
        return answer;
    }

    private static JsonObject faceError(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error_code", code);
        answer.addProperty("error_msg", message);
        return answer;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
