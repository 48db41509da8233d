// Stand-in for the query server the app talks to: a small working HTTPS server for tests and local runs (enrolment, login, query list, queries).
// Run from the project root: java stubs/server/stubserver/QueryServer.java [port] [cipherSuite...]
package stubserver;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;
import java.util.zip.GZIPOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.*;
import javax.net.ssl.*;

import static java.nio.charset.StandardCharsets.*;

public class QueryServer {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String STRING = "\"((?:[^\"\\\\]|\\\\.)*)\"";  // a JSON string literal
    private static final Pattern PAIR = Pattern.compile(STRING + "\\s*:\\s*" + STRING);  // "key":"value"
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Path data = Path.of(System.getProperty("stub.data", "stubs/server/data"));
    private final AtomicInteger counter = new AtomicInteger(1);
    private final Map<String, PublicKey> devices = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final KeyPair keys;
    private final HttpsServer server;

    record Session(byte[] requestKey, byte[] sessionKey) {}

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        QueryServer s = start(port, Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
        System.out.println("Query server on https://localhost:" + s.port());
    }

    // port 0 = any free port; no cipher suites = JDK defaults.
    public static QueryServer start(int port, String... cipherSuites) throws Exception {
        return new QueryServer(port, cipherSuites);
    }

    private QueryServer(int port, String[] suites) throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        keys = gen.generateKeyPair();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(System.getProperty("stub.keystore", "target/test-tls.p12")))) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters tls = getSSLContext().getDefaultSSLParameters();
                if (suites.length > 0) {  // TLS 1.2 then, since 1.3 keeps its own suites
                    tls.setCipherSuites(suites);
                    tls.setProtocols(new String[] {"TLSv1.2"});
                }
                params.setSSLParameters(tls);
            }
        });
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); executor.shutdownNow(); }

    // Every request: POST /<cluster>/seam/resource/1/nmd2/<action> with a form body.
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String action = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), ISO_8859_1));
            switch (action) {
                case "register" -> send(ex, 200, register(form));
                case "auth" -> send(ex, 200, auth(form));
                case "list", "q" -> deliver(ex, form, action.equals("q"));
                default -> send(ex, 404, "Unknown action.");
            }
        } catch (IllegalArgumentException e) {  // missing field, bad key, bad Base64, unreadable b
            send(ex, 400, "Bad request: " + e.getMessage());
        } catch (Exception e) {
            send(ex, 500, "Server error: " + e);
        } finally {
            ex.close();
        }
    }

    private String register(Map<String, String> form) throws Exception {
        String e = field(form, "e");
        PublicKey device = attempt(() -> KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decode(e))));
        if (device == null) throw new IllegalArgumentException("bad device key");
        String nick = "device" + counter.getAndIncrement() + "x" + String.format("%04x", RANDOM.nextInt(0x10000));
        devices.put(nick, device);
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initSign(keys.getPrivate());
        sig.update(nick.getBytes(UTF_8));
        return nick + "," + b64(keys.getPublic().getEncoded()) + "," + b64(sig.sign());
    }

    // b = Base64(RSA-OAEP(request key)) + ":" + Base64(device signature); c = sealed login JSON.
    private String auth(Map<String, String> form) throws Exception {
        String nick = field(form, "a"), b = field(form, "b"), c = field(form, "c");
        int colon = b.indexOf(':');
        if (colon < 0) throw new IllegalArgumentException("field b has no signature");
        String wrapped = b.substring(0, colon);
        byte[] signature = decode(b.substring(colon + 1));
        byte[] requestKey = attempt(() -> {
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
            // explicit: the app's provider uses SHA-256 for MGF1 too, the JDK's default here is SHA-1
            rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate(), new OAEPParameterSpec("SHA-256", "MGF1",
                    MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
            return rsa.doFinal(decode(wrapped));
        });
        if (requestKey == null || requestKey.length != 32) throw new IllegalArgumentException("cannot decrypt request key");
        byte[] sessionKey = randomBytes(32);
        String reply = login(nick, wrapped.getBytes(US_ASCII), signature, c, requestKey, sessionKey);
        return seal(requestKey, sessionKey) + "," + seal(sessionKey, reply.getBytes(UTF_8));
    }

    // Checks device and user; returns the JSON reply and stores a session on success.
    private String login(String nick, byte[] signed, byte[] signature, String c, byte[] requestKey, byte[] sessionKey)
            throws Exception {
        PublicKey device = devices.get(nick);
        if (device == null) return refusal("This device is not registered.");
        sessions.remove(nick);  // a new login ends the device's session; only success starts one
        Boolean verified = attempt(() -> {
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initVerify(device);
            sig.update(signed);
            return sig.verify(signature);
        });
        if (!Boolean.TRUE.equals(verified)) return refusal("Device signature check failed.");
        String request = attempt(() -> new String(open(requestKey, c), UTF_8));
        if (request == null) return refusal("Login request not understood.");
        Map<String, String> fields = jsonPairs(request);
        String login = fields.get("login"), password = fields.get("password");
        if (login == null || password == null) return refusal("Login request not understood.");
        for (String line : lines("users.txt")) {  // login password [change]
            String[] f = line.split("\\s+");
            if (!f[0].equals(login)) continue;
            if (f.length < 2 || !f[1].equals(password)) return refusal("Wrong user name or password.");
            if (f.length > 2 && f[2].equals("change")) {
                return "{\"success\":0,\"message\":\"Your password has expired and must be changed.\","
                        + "\"passwordChangeUrl\":\"https://app.service.example/mda/password?user="
                        + esc(URLEncoder.encode(login, UTF_8)) + "\"}";
            }
            sessions.put(nick, new Session(requestKey, sessionKey));
            return "{\"success\":1,\"message\":\"" + esc("Welcome, " + login + ".") + "\"}";
        }
        return refusal("Unknown user.");
    }

    // list and q: gzip the answer, encrypt it under the session key, IV in header "d".
    private void deliver(HttpExchange ex, Map<String, String> form, boolean query) throws Exception {
        Session s = sessions.get(field(form, "a"));
        String answer = s == null ? null : query ? query(s, field(form, "c")) : read("queries.xml");
        if (answer == null) {
            send(ex, 200, "Session expired.");
            return;
        }
        byte[] iv = randomBytes(12);
        byte[] body = gcm(Cipher.ENCRYPT_MODE, s.sessionKey(), iv).doFinal(gzip(answer.getBytes(UTF_8)));
        ex.getResponseHeaders().set("d", b64(iv));
        send(ex, 200, "application/octet-stream", body);
    }

    // Returns the answer text, or null when the payload cannot be opened.
    private String query(Session s, String c) throws IOException {
        String payload = attempt(() -> new String(open(s.requestKey(), c), UTF_8).trim());
        if (payload == null) return null;
        List<String> values = new ArrayList<>();
        if (payload.startsWith("{")) {
            Map<String, String> fields = jsonPairs(payload);
            fields.keySet().removeAll(List.of("type", "id"));
            values.addAll(fields.values());
        } else {
            values.addAll(Arrays.asList(payload.split("\\s+")));
        }
        values.removeIf(String::isEmpty);
        if (values.isEmpty()) return "Query not understood.";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>\n");
        boolean found = false;
        for (String line : lines("records.txt")) {  // KEY|colour|alert|text
            String[] f = line.split("\\|", 4);
            if (f.length < 4 || values.stream().noneMatch(f[0]::equalsIgnoreCase)) continue;
            xml.append("<line").append(f[1].isEmpty() ? "" : " color=\"" + xmlEsc(f[1]) + "\"")
                    .append(f[2].equals("alert") ? " alert=\"true\"" : "")
                    .append('>').append(xmlEsc(f[3])).append("</line>\n");
            found = true;
        }
        if (!found) xml.append("<line>").append(xmlEsc("NO RECORD FOUND FOR " + String.join(" ", values))).append("</line>\n");
        return xml.append("</response>").toString();
    }

    // Runs a step that may fail on bad input; null if it does.
    private static <T> T attempt(Callable<T> step) {
        try {
            return step.call();
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), ISO_8859_1), URLDecoder.decode(pair.substring(eq + 1), ISO_8859_1));
            }
        }
        return form;
    }

    private static String field(Map<String, String> form, String name) {
        return Optional.ofNullable(form.get(name)).orElseThrow(() -> new IllegalArgumentException("missing field " + name));
    }

    private String read(String file) throws IOException { return Files.readString(data.resolve(file), UTF_8); }

    // Non-blank, non-comment lines of a data file (read on every request).
    private List<String> lines(String file) throws IOException {
        return read(file).lines().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#")).toList();
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "text/plain; charset=UTF-8", text.getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    private static String refusal(String message) { return "{\"success\":0,\"message\":\"" + esc(message) + "\"}"; }

    private static String unescape(String s) { return s.replaceAll("\\\\([\"\\\\/])", "$1"); }
    private static String esc(String s) { return s.replace("\\", "\\\\").replace("\"", "\\\""); }
    private static String b64(byte[] b) { return Base64.getEncoder().encodeToString(b); }
    private static byte[] decode(String s) { return Base64.getMimeDecoder().decode(s); }

    private static String xmlEsc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // The string-valued pairs of a flat JSON object, in order.
    private static Map<String, String> jsonPairs(String json) {
        Map<String, String> pairs = new LinkedHashMap<>();
        for (Matcher m = PAIR.matcher(json); m.find(); ) pairs.put(unescape(m.group(1)), unescape(m.group(2)));
        return pairs;
    }

    private static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    private static Cipher gcm(int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return c;
    }

    // Sealed string: Base64(iv) + "," + Base64(ciphertext).
    private static String seal(byte[] key, byte[] plain) throws GeneralSecurityException {
        byte[] iv = randomBytes(12);
        return b64(iv) + "," + b64(gcm(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain));
    }

    private static byte[] open(byte[] key, String sealed) throws GeneralSecurityException {
        String[] p = sealed.split(",");
        if (p.length != 2) throw new GeneralSecurityException("not a sealed string");
        return gcm(Cipher.DECRYPT_MODE, key, decode(p[0])).doFinal(decode(p[1]));
    }

    private static byte[] gzip(byte[] bytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) { gz.write(bytes); }
        return out.toByteArray();
    }
}
