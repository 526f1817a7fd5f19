/*
 * Stand-in for the OCR service (not for the host platform): a plain HTTP server on the loopback address. POST
 * {"image": base64 of a PNG} to /bankcard, /education or /demission; it does not read pixels but answers with the
 * fields the PNG carries as text chunks (tEXt, zTXt, iTXt), in the answer shape of that kind:
 * {"errorCode": 0, "description": "", "data": {...}} (education: data.resource; bank card: also "pageinfo", the
 * JSON text of the fields), or a non-zero errorCode and a description when the image carries none of them.
 * Start it with: java -cp <classes and jackson> standin.ocr.OcrServer [port], then set hpbs.ocr.url to the
 * address it prints.
 */
package standin.ocr;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class OcrServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Map<String, List<String>> FIELDS = new HashMap<>();

    static {
        FIELDS.put("bankcard", Arrays.asList("cardNo", "validDate"));
        FIELDS.put("education", Arrays.asList("education", "diplomaId", "years", "discipline", "school", "name",
                "startYear", "endYear"));
        FIELDS.put("demission", Arrays.asList("leaveReason", "company", "position", "department", "userName",
                "entryDate", "leaveDate"));
    }

    private OcrServer() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort());
    }

    /** Starts the server on the loopback address (port 0: any free port); stop it with stop(0). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", OcrServer::answer);
        server.start();
        return server;
    }

    @SuppressWarnings("unchecked")
    private static void answer(HttpExchange exchange) throws IOException {
        String kind = exchange.getRequestURI().getPath().substring(1);
        List<String> names = FIELDS.get(kind);
        Map<String, Object> request = null;
        try (InputStream in = exchange.getRequestBody()) {
            request = MAPPER.readValue(in, Map.class);
        } catch (IOException e) {
            // not JSON: refused below
        }
        if (names == null || request == null || !(request.get("image") instanceof String)) {
            send(exchange, 400, Collections.singletonMap("description", "expected POST {\"image\": base64} to "
                    + FIELDS.keySet()));
            return;
        }
        Map<String, String> text = textChunks(Base64.getMimeDecoder().decode((String) request.get("image")));
        Map<String, Object> fields = new LinkedHashMap<>();
        for (String name : names) {
            if (text.containsKey(name)) {
                fields.put(name, text.get(name));
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        if (fields.isEmpty()) {
            result.put("errorCode", 1);
            result.put("description", "图片中没有可识别的内容");
        } else {
            result.put("errorCode", 0);
            result.put("description", "");
            result.put("data", "education".equals(kind) ? Collections.singletonMap("resource", fields) : fields);
            if ("bankcard".equals(kind)) {
                result.put("pageinfo", MAPPER.writeValueAsString(fields));
            }
        }
        send(exchange, 200, result);
    }

    /** The text chunks of a PNG by keyword; empty for anything that is not a readable PNG. */
    private static Map<String, String> textChunks(byte[] png) {
        Map<String, String> text = new HashMap<>();
        ImageReader reader = ImageIO.getImageReadersByFormatName("png").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(png))) {
            reader.setInput(in);
            Node root = reader.getImageMetadata(0).getAsTree("javax_imageio_png_1.0");
            for (Node chunk = root.getFirstChild(); chunk != null; chunk = chunk.getNextSibling()) {
                for (Node entry = chunk.getFirstChild(); entry != null; entry = entry.getNextSibling()) {
                    NamedNodeMap attributes = entry.getAttributes();
                    Node keyword = attributes.getNamedItem("keyword");
                    Node value = attributes.getNamedItem(attributes.getNamedItem("value") != null ? "value" : "text");
                    if (chunk.getNodeName().matches("tEXt|zTXt|iTXt") && keyword != null && value != null) {
                        text.put(keyword.getNodeValue(), value.getNodeValue());
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // not a PNG
        } finally {
            reader.dispose();
        }
        return text;
    }

    private static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = MAPPER.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
