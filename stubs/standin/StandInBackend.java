package standin;

import com.my.other.EncryptionUtil;
import com.my.other.MyAppSecurityUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend server (the real one can't be had). An HTTP server on 127.0.0.1, in memory,
 * starting empty: it answers /memory/&lt;module&gt; (and /app/&lt;module&gt;) in the AES scheme of EncryptionUtil from
 * what the app stored through it, serves the plain paths that the outside services' stand-ins register, and keeps
 * every other path as an object store (PUT stores the bytes, GET returns them). The app reaches it through the
 * system property {@code memory.server}. Each area of the app registers its modules in a file of its own.
 */
public final class StandInBackend {

    /** One module: the plain text of its answer (encrypted or not by how it was registered). */
    public interface Module {
        String answer(Request request) throws Exception;
    }

    /** A module answering bytes of its own content type; null refuses the request (400). */
    public interface BytesModule {
        byte[] answer(Request request) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, Module> aesModules = new ConcurrentHashMap<>();
    private final Map<String, Module> plainPaths = new ConcurrentHashMap<>();
    private final Map<String, BytesModule> bytesPaths = new ConcurrentHashMap<>();
    private final Map<String, String> bytesTypes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** Accounts by (plain) phone: the user's profile as the modules answer it. */
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();

    // The module files, one line each (after the maps above, which they register in).
    public final StartModules start = new StartModules(this);
    public final PeopleModules people = new PeopleModules(this);
    public final FeedModules feed = new FeedModules(this);
    public final EventModules events = new EventModules(this);
    public final UtilityModules utilities = new UtilityModules(this);
    public final ChatModules chat = new ChatModules(this);
    public final ToolModules tools = new ToolModules(this);
    public final BoardModules board = new BoardModules(this);

    public StandInBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    /** Starts on a free port (0) or the given one, and points the app at it through memory.server. */
    public static StandInBackend startOn(int port) throws IOException {
        StandInBackend backend = new StandInBackend(port);
        backend.server.start();
        System.setProperty("memory.server", backend.address());
        return backend;
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        chat.close();
    }

    /** Registers /memory/&lt;name&gt; and /app/&lt;name&gt;, answered AES-encrypted. */
    public void aes(String name, Module module) {
        aesModules.put(name, module);
    }

    /** Registers an exact path answered in plain text (uploads, outside services, static files). */
    public void plain(String path, Module module) {
        plainPaths.put(path, module);
    }

    /** Registers an exact path answered with bytes of the given content type (an outside service's audio...). */
    public void bytes(String path, String contentType, BytesModule module) {
        bytesTypes.put(path, contentType);
        bytesPaths.put(path, module);
    }

    public void putObject(String path, byte[] bytes) {
        objects.put(path.startsWith("/") ? path : "/" + path, bytes);
    }

    /** The object at a path; a suffix of image-processing options after '@' is ignored. */
    public byte[] getObject(String path) {
        String key = path.startsWith("/") ? path : "/" + path;
        byte[] bytes = objects.get(key);
        return bytes != null || key.indexOf('@') < 0 ? bytes : objects.get(key.substring(0, key.indexOf('@')));
    }

    /** The plain phone of a request whose security key matches it (phone may come encoded), else null. */
    public static String caller(Request request) {
        String phone = MyAppSecurityUtil.decodePhone(request.param("phone"));
        String security = request.param("security");
        if (phone.isEmpty() || !MyAppSecurityUtil.createSecurityKey(phone).equals(security)) {
            return null;
        }
        return phone;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            String path = exchange.getRequestURI().getPath();
            String[] parts = path.split("/");
            Module module = plainPaths.get(path);
            if (bytesPaths.containsKey(path)) {
                byte[] bytes = bytesPaths.get(path).answer(request);
                exchange.getResponseHeaders().set("Content-Type", bytesTypes.get(path));
                reply(exchange, bytes == null ? 400 : 200, bytes == null ? new byte[0] : bytes);
            } else if (module != null) {
                reply(exchange, 200, module.answer(request).getBytes(StandardCharsets.UTF_8));
            } else if (parts.length == 3 && (parts[1].equals("memory") || parts[1].equals("app"))
                    && aesModules.containsKey(parts[2])) {
                String plain = aesModules.get(parts[2]).answer(request);
                String body = plain.isEmpty() ? "" : EncryptionUtil.encryptByAES(plain, "YOUR_AES_KEY_16B");
                reply(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
            } else if (exchange.getRequestMethod().equals("PUT") || exchange.getRequestMethod().equals("POST")) {
                putObject(path, request.body());
                reply(exchange, 200, new byte[0]);
            } else {
                byte[] bytes = getObject(path);
                reply(exchange, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes);
            }
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** Runs the stand-in alone: java standin.StandInBackend [port] */
    public static void main(String[] args) throws Exception {
        StandInBackend backend = startOn(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("stand-in backend on " + backend.address());
    }
}
