/*
 * Stand-in for the reconstruction server, which is the maker's and can't be had here. It speaks
 * what the app sends and reads: POST /reconstruction takes a JSONStart3DInput (input1 the base64 of
 * a JSONUserParameters, input2 and input3 the photos) and answers a JSONStart3DResponse with a
 * Wavefront OBJ of a plain closed body shape of the user's height and the 1D_MES measures computed
 * from height, weight and gender; POST /get3d gives back a kept result by its request code. Run
 * alone: java -cp <classes and gson> stubs.ReconstructionServer [port].
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ReconstructionServer {

    public static final int DEFAULT_PORT = 8765;

    /** The app's measure codes: each a share of the height and whether it is a girth, which grows with the body mass index. */
    static final String[] CODES = {"1510", "4510", "4520_mk", "6510", "7520", "8521", "9516"};
    static final double[] SHARE = {0.52, 0.45, 0.55, 0.19, 0.31, 0.47, 0.21};
    static final boolean[] GIRTH = {true, true, true, true, true, false, true};
    /** How much more (men) or less (women) of each measure, as a share. */
    static final double[] MALE = {0.03, 0.04, -0.04, 0.05, -0.02, 0.01, 0.06};

    public final Map<String, Map<String, Object>> kept = new ConcurrentHashMap<>();
    final AtomicLong issued = new AtomicLong();
    final Gson gson = new Gson();
    HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new ReconstructionServer().start(port);
        System.out.println("Reconstruction server stand-in on port " + port);
    }

    /** Starts on the port (0 for any free one) on this machine and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/reconstruction", exchange -> answer(exchange, true));
        server.createContext("/get3d", exchange -> answer(exchange, false));
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void answer(HttpExchange exchange, boolean reconstruction) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        if (authorization == null || !authorization.startsWith("Bearer ") || authorization.length() <= "Bearer ".length()) {
            send(exchange, 401, error(401, "missing bearer token", ""));
        } else if (reconstruction) {
            send(exchange, 200, reconstruct(body));
        } else {
            Map<String, Object> result = kept.get(body.get("request_code").getAsString());
            send(exchange, result == null ? 404 : 200, result == null ? error(404, "unknown request code", body.get("request_code").getAsString()) : result);
        }
    }

    Map<String, Object> reconstruct(JsonObject body) {
        String code = String.format(Locale.US, "RC%X%04d", System.currentTimeMillis(), issued.incrementAndGet());
        double height = 0, weight = 0;
        int gender = 0;
        try {
            String parameters = body.getAsJsonObject("files").getAsJsonObject("input1").get("content_file").getAsString();
            JsonObject user = JsonParser.parseString(new String(Base64.getDecoder().decode(parameters), StandardCharsets.UTF_8)).getAsJsonObject();
            height = user.get("height").getAsDouble();
            weight = user.get("weight").getAsDouble();
            gender = user.get("gender").getAsInt();
        } catch (RuntimeException e) {
            height = 0;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        if (height <= 0 || weight <= 0) {
            result.put("error_code", errorCodes(1));
            result.put("request_code", code);
            return result;
        }
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("content_file", Base64.getEncoder().encodeToString(bodyShape(height, weight, gender).getBytes(StandardCharsets.UTF_8)));
        model.put("extension", "obj");
        result.put("error_code", errorCodes(0));
        result.put("output_files", Map.of("3D_MODEL", model));
        result.put("parameters", Map.of("1D_MES", measures(height, weight, gender)));
        result.put("request_code", code);
        kept.put(code, result);
        return result;
    }

    static Map<String, Integer> errorCodes(int model) {
        Map<String, Integer> codes = new LinkedHashMap<>();
        for (String stage : new String[]{"HOMOLOGY", "3D_MODEL", "REST_POSE", "3K_RES", "12K_RES", "SKELETON", "1D_MES", "USER_BASE_MESH"})
            codes.put(stage, stage.equals("3D_MODEL") ? model : 0);
        return codes;
    }

    /** Lengths and girths in mm, then the volume in litres last. */
    static Map<String, Double> measures(double height, double weight, int gender) {
        double bmi = weight / Math.pow(height / 100, 2);
        Map<String, Double> measures = new LinkedHashMap<>();
        for (int i = 0; i < CODES.length; i++) {
            double value = height * 10 * SHARE[i] * (GIRTH[i] ? Math.sqrt(bmi / 22) : 1) * (1 + (gender == 1 ? MALE[i] : -MALE[i]));
            measures.put(CODES[i], Math.round(value * 10) / 10.0);
        }
        measures.put("volume", Math.round(weight / 1.02 * 10) / 10.0);
        return measures;
    }

    /** A closed elliptic prism of the height in metres, its section growing with the weight, wider at the shoulders for men. */
    static String bodyShape(double height, double weight, int gender) {
        int sides = 16;
        double depth = Math.sqrt(weight / 1020 / (height / 100) / Math.PI / (gender == 1 ? 1.6 : 1.4));
        double width = depth * (gender == 1 ? 1.6 : 1.4);
        StringBuilder obj = new StringBuilder("o body\n");
        for (double y : new double[]{0, height / 100})
            for (int i = 0; i < sides; i++)
                obj.append(String.format(Locale.US, "v %.4f %.4f %.4f%n", width * Math.cos(2 * Math.PI * i / sides), y, depth * Math.sin(2 * Math.PI * i / sides)));
        obj.append(String.format(Locale.US, "v 0 0 0%nv 0 %.4f 0%n", height / 100));
        for (int i = 0; i < sides; i++) {
            int a = i + 1, b = (i + 1) % sides + 1;
            obj.append(String.format("f %d %d %d %d%n", a, b, b + sides, a + sides));
            obj.append(String.format("f %d %d %d%n", 2 * sides + 1, b, a));
            obj.append(String.format("f %d %d %d%n", 2 * sides + 2, a + sides, b + sides));
        }
        return obj.toString();
    }

    static Map<String, Object> error(int status, String description, String code) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("status", status);
        error.put("description", description);
        error.put("request_code", code);
        return error;
    }

    void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
