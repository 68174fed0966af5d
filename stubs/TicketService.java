/*
 * STAND-IN for the ticket web service, which can't be had here. It is not the real service: a
 * small HTTPS server on https://localhost:8443/ (or the port given as the first argument) that
 * answers the app's ttews/tte endpoints from the data in stubs/service.properties. Each request
 * carries "data", encrypted by the calling screen with Encryption.urlEncrypt; this server
 * decrypts it with that screen's key, reads its '#'-separated fields, and answers one line of
 * JSON with respCode (0 for success) and respMessage. Sessions and changed passwords live in
 * memory for as long as it runs.
 *
 * Run with: java stubs/TicketService.java
 * It makes its self-signed certificate for localhost, stubs/localhost.p12, with keytool when that
 * file is missing; the JVM running the app trusts it through javax.net.ssl.trustStore.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TicketService {
    // The keys that each calling screen gives Encryption.urlEncrypt
    static final String LOGIN_KEY = "KEY_PLACEHOLDER_"; // Login and ChangePass
    static final String UTSNO_KEY = "UTSNO_KEY_000000"; // ByUtsno
    static final String BOOKING_KEY = "BOOKING_KEY_0000"; // ByBookingId
    static final String PAPER_KEY = "PAPER_TKT_KEY_00"; // Tkt_info_PaperTicket

    static final File DIR = new File("stubs");
    static final String STORE_PASS = "changeit";

    static final Properties data = new Properties();
    static final Map<String, String> sessions = new ConcurrentHashMap<>(); // session id -> mobile

    public static void main(String[] args) throws Exception {
        try (InputStream in = new FileInputStream(new File(DIR, "service.properties"))) {
            data.load(in);
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/ttews/tte/", TicketService::handle);
        server.start();
        System.out.println("ticket web service stand-in on https://localhost:" + port + "/");
    }

    static SSLContext sslContext() throws Exception {
        File store = new File(DIR, "localhost.p12");
        if (!store.exists()) {
            Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "localhost",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", STORE_PASS, "-keypass", STORE_PASS)
                    .inheritIO().start();
            if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, STORE_PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, STORE_PASS.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** An answer: HTTP status and the JSON fields after respCode and respMessage. */
    static class Answer {
        int status = 200;
        final Map<String, String> fields = new LinkedHashMap<>();

        Answer(int respCode, String respMessage) {
            fields.put("respCode", String.valueOf(respCode));
            fields.put("respMessage", respMessage);
        }

        Answer put(String key, String value) {
            fields.put(key, value);
            return this;
        }
    }

    static void handle(HttpExchange exchange) {
        Answer answer;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer = new Answer(1, "POST only");
                answer.status = 405;
            } else {
                String path = exchange.getRequestURI().getPath();
                String endpoint = path.substring(path.lastIndexOf('/') + 1);
                answer = answer(endpoint, query(exchange.getRequestURI().getRawQuery(), "data"));
            }
        } catch (Exception e) {
            answer = new Answer(1, "Invalid request");
        }
        try {
            byte[] body = (json(answer.fields) + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(answer.status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            exchange.close();
        }
    }

    static Answer answer(String endpoint, String data) throws Exception {
        switch (endpoint) {
            case "login":
                return login(decrypt(data, LOGIN_KEY));
            case "changepwd":
                return changePassword(decrypt(data, LOGIN_KEY));
            case "validtkt":
                String[] uts = tryDecrypt(data, UTSNO_KEY);
                // ByUtsno sends mobile#IMEI#TTE#session#UTS no#passenger mobile
                if (uts != null && uts.length == 6 && uts[2].equals("TTE")) return utsTicket(uts);
                return bookingTicket(decrypt(data, BOOKING_KEY));
            case "validUTStkt":
                return paperTicket(decrypt(data, PAPER_KEY));
            case "tktColor":
                return colours();
            default:
                Answer unknown = new Answer(1, "Unknown service " + endpoint);
                unknown.status = 404;
                return unknown;
        }
    }

    // mobile#IMEI#TTE#password
    static Answer login(String[] f) {
        String password = data.getProperty("user." + f[0]);
        if (password == null || !password.equals(field(f, 3))) {
            return new Answer(1, "Invalid mobile no or password");
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, f[0]);
        return new Answer(0, "success").put("sessionId", session)
                .put("qrVersion", data.getProperty("qr.version"))
                .put("qrKey", data.getProperty("qr.key"));
    }

    // mobile#IMEI#TTE#session#old password#new password
    static Answer changePassword(String[] f) {
        Answer expired = checkSession(f);
        if (expired != null) return expired;
        if (!data.getProperty("user." + f[0]).equals(field(f, 4))) {
            return new Answer(1, "Old password is not correct");
        }
        data.setProperty("user." + f[0], field(f, 5));
        return new Answer(0, "success");
    }

    /** Null when the session belongs to the mobile number; else HTTP 498. */
    static Answer checkSession(String[] f) {
        if (f.length > 3 && f[0].equals(sessions.get(f[3]))) return null;
        Answer expired = new Answer(1, "Session expired");
        expired.status = 498;
        return expired;
    }

    // examiner's mobile#IMEI#TTE#session#UTS no#passenger's mobile
    static Answer utsTicket(String[] f) throws Exception {
        Answer expired = checkSession(f);
        if (expired != null) return expired;
        String uts = f[4];
        Map<String, String> ticket = record("ticket." + uts + ".");
        if (ticket.isEmpty() || !ticket.get("mob").equals(f[5])) {
            return new Answer(1, "No ticket of UTS no " + uts + " for mobile no " + f[5]);
        }
        // The QR code holds the ticket, encrypted with the key of the QR version given at login
        String qrCode = encrypt(json(ticket), data.getProperty("qr.key").getBytes(StandardCharsets.UTF_8));
        Map<String, String> dData = new LinkedHashMap<>(ticket);
        dData.put("QRVersion", data.getProperty("qr.version"));
        dData.put("QRCode", qrCode);
        return new Answer(0, "success").put("encrypted", wsEncrypted(json(dData), f[5], uts));
    }

    // mobile#0#booking id#2
    static Answer bookingTicket(String[] f) {
        Map<String, String> ticket = record("booking." + field(f, 2) + ".");
        if (ticket.isEmpty() || (!f[0].isEmpty() && !f[0].equals(ticket.get("mob")))) {
            return new Answer(1, "No ticket of booking id " + field(f, 2));
        }
        Answer answer = new Answer(0, "success");
        answer.fields.putAll(ticket);
        return answer;
    }

    // examiner's mobile#UTS no#stock no#ticket type
    static Answer paperTicket(String[] f) throws Exception {
        String record = data.getProperty("paper." + field(f, 1) + "." + field(f, 2));
        if (record == null) {
            return new Answer(1, "No paper ticket of UTS no " + field(f, 1) + " and stock no " + field(f, 2));
        }
        return new Answer(0, "success").put("encrypted", wsEncrypted(record, f[0], f[1]));
    }

    static Answer colours() {
        String[] colours = data.getProperty("colours").split(",");
        DateTimeFormatter format = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        String[] names = {"today", "yesterday", "dayBeforeYesterday"};
        Answer answer = new Answer(0, "success");
        for (int back = 0; back < names.length; back++) {
            LocalDate day = LocalDate.now().minusDays(back);
            answer.put(names[back], day.format(format));
            answer.put(names[back] + "Color", colours[(int) (day.toEpochDay() % colours.length)].trim());
        }
        return answer;
    }

    /**
     * Laid out as the screens take it apart: the UTS no's first five characters, the text
     * encrypted as Encryption.WSEncrypt does, '#', the UTS no's last five characters and one more.
     */
    static String wsEncrypted(String text, String mobile, String uts) throws Exception {
        String key = ("c" + mobile.substring(0, 5) + "UTS" + uts.substring(5, 10) + mobile.substring(5, 10)
                + "ri" + uts.substring(0, 5) + "s" + 71986).toLowerCase();
        return uts.substring(0, 5) + encrypt(text, key.getBytes(StandardCharsets.UTF_8))
                + "#" + uts.substring(5, 10) + "0";
    }

    static Map<String, String> record(String prefix) {
        Map<String, String> record = new LinkedHashMap<>();
        for (String name : data.stringPropertyNames()) {
            if (name.startsWith(prefix)) record.put(name.substring(prefix.length()), data.getProperty(name));
        }
        return record;
    }

    static String field(String[] f, int i) {
        return i < f.length ? f[i] : "";
    }

    static String query(String rawQuery, String name) {
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    static String encrypt(String text, byte[] key) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5PADDING");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String[] decrypt(String data, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5PADDING");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        // android.util.Base64's default flags break the text into lines
        byte[] plain = c.doFinal(Base64.getMimeDecoder().decode(data));
        return new String(plain, StandardCharsets.UTF_8).split("#", -1);
    }

    static String[] tryDecrypt(String data, String key) {
        try {
            return decrypt(data, key);
        } catch (Exception e) {
            return null;
        }
    }

    static String json(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append(quote(e.getKey())).append(':');
            sb.append(e.getKey().equals("respCode") ? e.getValue() : quote(e.getValue()));
        }
        return sb.append('}').toString();
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }
}
