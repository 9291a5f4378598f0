/*
 * Stand-in for Google's reverse-geocoding web service, which asynctask/GoogleGeocodingAsyncTask
 * asks at its fixed address https://maps.googleapis.com/maps/api/geocode/json?latlng=... The app's code
 * stays as it is: the JVM routes https through this small CONNECT proxy (https.proxyHost /
 * https.proxyPort) and trusts the stub's certificate (javax.net.ssl.trustStore =
 * stubs/stubserver/stub-truststore.p12). On "CONNECT maps.googleapis.com:443" the proxy answers
 * 200, speaks TLS as that host with stubs/stubserver/stub-keystore.p12 and answers the geocode
 * request in the results[].address_components[] form, with the country the data file gives for
 * those coordinates.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class GeocodeProxy {
    static final String HOST = "maps.googleapis.com";
    private static final char[] STORE_PASSWORD = "stubpass".toCharArray();

    private final StubData data;
    private final File keyStore;
    private final ServerSocket serverSocket;
    private final ExecutorService executor;

    GeocodeProxy(StubData data, int port, File keyStore, ExecutorService executor) throws IOException {
        this.data = data;
        this.executor = executor;
        this.keyStore = keyStore;
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        executor.execute(this::acceptLoop);
    }

    int port() {
        return serverSocket.getLocalPort();
    }

    void close() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    private static SSLSocketFactory serverTls(File keyStore) throws IOException {
        try (InputStream in = new FileInputStream(keyStore)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, STORE_PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, STORE_PASSWORD);
            // Made per connection: whichever TLS provider the JVM ranks first by then (Robolectric
            // puts Conscrypt there once its test environment is set up).
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IOException("stub key store " + keyStore + ": " + e, e);
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                executor.execute(() -> serve(socket));
            } catch (IOException e) {
                // closed: the loop ends
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket client = socket) {
            client.setSoTimeout(15_000);
            String[] connect = readHead(client.getInputStream()).split("\r?\n")[0].split(" ");
            OutputStream out = client.getOutputStream();
            if (connect.length < 2 || !connect[0].equals("CONNECT")) {
                write(out, 405, "text/plain", "only CONNECT".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!connect[1].equalsIgnoreCase(HOST + ":443")) {
                write(out, 403, "text/plain", ("only " + HOST).getBytes(StandardCharsets.UTF_8));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            try (SSLSocket secure = (SSLSocket) serverTls(keyStore).createSocket(client, HOST, 443, true)) {
                secure.setUseClientMode(false);
                String[] request = readHead(secure.getInputStream()).split("\r?\n")[0].split(" ");
                URI uri = URI.create(request.length > 1 ? request[1] : "/");
                if (request[0].equals("GET") && "/maps/api/geocode/json".equals(uri.getPath())) {
                    write(secure.getOutputStream(), 200, "application/json; charset=UTF-8",
                            geocode(uri.getQuery()).getBytes(StandardCharsets.UTF_8));
                } else {
                    write(secure.getOutputStream(), 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("[stub geocoding] " + e);
        }
    }

    /** The country of the latlng parameter, as Google's reverse geocoding gives it. */
    private String geocode(String query) {
        JsonArray results = new JsonArray();
        for (String param : query == null ? new String[0] : query.split("&")) {
            // Every parameter other than latlng is ignored here, including any API key, whereas
            // Google's Geocoding API requires a valid key and answers with status REQUEST_DENIED
            // when it is missing or wrong.
            if (!param.startsWith("latlng=")) continue;
            String[] latLng = param.substring("latlng=".length()).split(",");
            // A latlng that does not parse as two numbers throws here, so serve only logs the
            // error and closes the connection without any reply; Google instead answers such a
            // request with status INVALID_REQUEST.
            double lat = Double.parseDouble(latLng[0].trim());
            double lng = Double.parseDouble(latLng[1].trim());
            for (StubData.Country country : data.countries) {
                if (!country.contains(lat, lng)) continue;
                JsonArray types = new JsonArray();
                types.add("country");
                types.add("political");
                JsonObject component = new JsonObject();
                component.addProperty("long_name", country.name);
                component.addProperty("short_name", country.iso);
                component.add("types", types);
                JsonArray components = new JsonArray();
                components.add(component);
                // Each matching latlng gives a single country-level result with one address
                // component and no geometry or place_id, whereas Google returns several results,
                // from street address up to country, each with its full list of components.
                JsonObject result = new JsonObject();
                result.add("address_components", components);
                result.addProperty("formatted_address", country.name);
                result.add("types", types);
                results.add(result);
                break;
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        answer.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        return answer.toString();
    }

    /** The request line and headers, read byte by byte so nothing after them is taken. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            String text = head.toString(StandardCharsets.ISO_8859_1);
            if (text.endsWith("\r\n\r\n") || text.endsWith("\n\n")) break;
        }
        return head.toString(StandardCharsets.ISO_8859_1);
    }

    private static void write(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
