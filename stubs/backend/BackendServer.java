/*
 * Stand-in for the firm's REST backend (activity/service/Entreprise.java), which can't be had: a
 * small server on the JDK's HttpServer that computes every answer from stubs/backend/data.json
 * (users, their companies, PINs, choices) and the GED tree stubs/backend/ged/<ibiza_id>/. Calls
 * other than api/users/{user} need a valid WSSE UsernameToken. Files sent to a company's box are
 * kept in target/box/<ibiza_id>/, each beside a .json of its fields.
 * Start: mvn -q compile exec:java -Dexec.mainClass=backend.BackendServer (port 8089, the app's base_url).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class BackendServer implements HttpHandler {

    public static final int PORT = 8089;

    private static final Pattern WSSE_FIELD = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final Path ged = Paths.get("stubs/backend/ged");
    private final Path box = Paths.get("target/box");
    private final JsonObject data;

    BackendServer() throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new BackendServer());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("Backend stand-in on http://localhost:" + port + "/");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String[] raw = exchange.getRequestURI().getRawPath().replaceFirst("^/api/", "").split("/");
            String[] path = new String[raw.length];
            for (int i = 0; i < raw.length; i++) {
                path[i] = URLDecoder.decode(raw[i], "UTF-8");
            }
            if (path.length == 2 && path[0].equals("users")) {
                JsonObject user = user(path[1]);
                if (user == null) {
                    send(exchange, 404, error("Compte inexistant"));
                } else {
                    JsonObject record = new JsonObject();
                    record.add("id", user.get("id"));
                    record.add("username", user.get("username"));
                    record.add("salt", user.get("salt"));
                    send(exchange, 200, record);
                }
                return;
            }
            JsonObject user = authenticate(exchange.getRequestHeaders().getFirst("X-WSSE"));
            if (user == null) {
                send(exchange, 401, error("WSSE authentication failed"));
            } else if (path.length == 1 && path[0].equals("me")) {
                JsonObject me = user.deepCopy();
                me.remove("password");
                me.remove("pin");
                send(exchange, 200, me);
            } else if (path.length == 3 && path[0].equals("user") && path[1].equals("verifpin")) {
                send(exchange, 200, code(path[2].equals(user.get("pin").getAsString()) ? "ok" : "ko"));
            } else if (path.length > 1 && !ownsCompany(user, path[1])) {
                send(exchange, 200, error("Société inconnue"));
            } else if (path.length == 3 && path[0].equals("compta") && path[2].equals("choix")) {
                JsonObject answer = code("ok");
                answer.add("choix", data.getAsJsonObject("choix").get(path[1]));
                send(exchange, 200, answer);
            } else if (path.length == 3 && path[0].equals("compta") && path[2].equals("sendtobox")) {
                send(exchange, 200, sendToBox(path[1], exchange));
            } else if (path.length == 2 && path[0].equals("ged")) {
                send(exchange, 200, folder(ged.resolve(path[1])));
            } else if (path.length == 3 && path[0].equals("ged")) {
                Path folder = find(path[1], path[2]);
                send(exchange, 200, folder != null && Files.isDirectory(folder) ? folder(folder) : error("Dossier inconnu"));
            } else if (path.length == 4 && path[0].equals("ged") && path[2].equals("files")) {
                Path file = find(path[1], path[3]);
                send(exchange, 200, file != null && Files.isRegularFile(file) ? file(file) : error("Fichier inconnu"));
            } else {
                send(exchange, 404, error("Route inconnue"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, error(e.toString()));
        } finally {
            exchange.close();
        }
    }

    private JsonObject user(String username) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("username").getAsString().equals(username)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The user whose token is valid: PasswordDigest = Base64(SHA-1(nonce + created + stored
     * password)), the nonce being sent in Base64.
     */
    private JsonObject authenticate(String wsse) {
        if (wsse == null) {
            return null;
        }
        Map<String, String> token = new HashMap<>();
        Matcher matcher = WSSE_FIELD.matcher(wsse);
        while (matcher.find()) {
            token.put(matcher.group(1), matcher.group(2));
        }
        JsonObject user = user(String.valueOf(token.get("Username")));
        if (user == null || token.get("Nonce") == null || token.get("Created") == null || token.get("PasswordDigest") == null) {
            return null;
        }
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(Base64.getDecoder().decode(token.get("Nonce")));
            sha1.update(token.get("Created").getBytes(StandardCharsets.UTF_8));
            byte[] expected = sha1.digest(user.get("password").getAsString().getBytes(StandardCharsets.UTF_8));
            return MessageDigest.isEqual(expected, Base64.getDecoder().decode(token.get("PasswordDigest"))) ? user : null;
        } catch (Exception e) {
            return null;
        }
    }

    private boolean ownsCompany(JsonObject user, String ibizaId) {
        for (JsonElement company : user.getAsJsonArray("companies")) {
            if (company.getAsJsonObject().get("ibiza_id").getAsString().equals(ibizaId)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject sendToBox(String ibizaId, HttpExchange exchange) throws IOException {
        JsonObject sent;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            sent = new JsonParser().parse(reader).getAsJsonObject();
        }
        JsonElement encodedData = sent.remove("encodedData");
        JsonElement fileName = sent.get("fileName");
        if (encodedData == null || encodedData.isJsonNull() || encodedData.getAsString().isEmpty()
                || fileName == null || fileName.isJsonNull()) {
            return error("Aucun fichier");
        }
        Path folder = Files.createDirectories(box.resolve(ibizaId));
        Path file = folder.resolve(Paths.get(fileName.getAsString()).getFileName().toString());
        Files.write(file, Base64.getMimeDecoder().decode(encodedData.getAsString()));
        Files.write(Paths.get(file + ".json"), new Gson().toJson(sent).getBytes(StandardCharsets.UTF_8));
        return code("ok");
    }

    /** GED ids are GUIDs in braces, made from the path inside the company's tree. */
    private String objectId(String ibizaId, Path path) {
        String relative = ged.resolve(ibizaId).relativize(path).toString();
        return "{" + UUID.nameUUIDFromBytes(relative.getBytes(StandardCharsets.UTF_8)).toString().toUpperCase() + "}";
    }

    private Path find(String ibizaId, String id) throws IOException {
        String objectId = "{" + id.replace("{", "").replace("}", "").toUpperCase() + "}";
        try (Stream<Path> paths = Files.walk(ged.resolve(ibizaId))) {
            return paths.filter(p -> objectId(ibizaId, p).equals(objectId)).findFirst().orElse(null);
        }
    }

    private JsonObject folder(Path folder) throws IOException {
        String ibizaId = ged.relativize(folder).getName(0).toString();
        JsonArray folders = new JsonArray();
        JsonArray files = new JsonArray();
        if (Files.isDirectory(folder)) {
            try (Stream<Path> children = Files.list(folder)) {
                Path[] sorted = children.sorted().toArray(Path[]::new);
                for (Path child : sorted) {
                    JsonObject item = new JsonObject();
                    item.addProperty("objectID", objectId(ibizaId, child));
                    if (Files.isDirectory(child)) {
                        item.addProperty("shortDescription", child.getFileName().toString());
                        folders.add(item);
                    } else {
                        item.addProperty("name", baseName(child));
                        files.add(item);
                    }
                }
            }
        }
        JsonObject content = new JsonObject();
        content.add("wsGedFolders", folders);
        content.add("wsGedFiles", files);
        JsonObject answer = code("ok");
        answer.add("files", content);
        return answer;
    }

    private JsonObject file(Path path) throws IOException {
        JsonObject file = new JsonObject();
        file.addProperty("encodedData", Base64.getEncoder().encodeToString(Files.readAllBytes(path)));
        file.addProperty("fileName", path.getFileName().toString());
        file.addProperty("name", baseName(path));
        file.addProperty("mime", URLConnection.guessContentTypeFromName(path.getFileName().toString()));
        JsonObject answer = code("ok");
        answer.add("file", file);
        return answer;
    }

    private static String baseName(Path path) {
        return path.getFileName().toString().replaceFirst("\\.[^.]*$", "");
    }

    private static JsonObject code(String code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        return answer;
    }

    private static JsonObject error(String message) {
        JsonObject answer = code("ko");
        answer.addProperty("message", message);
        return answer;
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }
}
