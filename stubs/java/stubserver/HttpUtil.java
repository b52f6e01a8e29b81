/**
 * Part of the stand-in for the app maker's servers (see StubServer): the small pieces of HTTP that the JDK's
 * com.sun.net.httpserver leaves to the handler: reading a request's path segments, its query and
 * application/x-www-form-urlencoded parameters, its multipart/form-data parts, and writing JSON replies.
 * JSON is written with every non-ASCII character as a \\uXXXX escape, so a client reads the same text whatever
 * default charset its reader uses.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class HttpUtil {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(\"?)([^\";]+)\\1", Pattern.CASE_INSENSITIVE);
    private static final Pattern DISPOSITION_PARAM = Pattern.compile(";\\s*([a-zA-Z*]+)=(\"([^\"]*)\"|[^;]*)");

    private HttpUtil() {
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        final String name;
        final String fileName;  // null for a plain field
        final String contentType;
        final byte[] data;

        Part(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** A parsed request: its path segments below the server root, its parameters and its multipart parts. */
    static final class Request {
        final String method;
        final List<String> segments;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final Map<String, Part> parts = new LinkedHashMap<String, Part>();

        Request(String method, List<String> segments) {
            this.method = method;
            this.segments = segments;
        }

        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        /** The path segment at index, or null. */
        String segment(int index) {
            return index < segments.size() ? segments.get(index) : null;
        }

        /** The first part that carries a file: the one named preferred, else any. */
        Part filePart(String preferred) {
            Part part = parts.get(preferred);
            if (part != null && part.fileName != null) {
                return part;
            }
            for (Part p : parts.values()) {
                if (p.fileName != null) {
                    return p;
                }
            }
            return part;
        }

        /** The path below the root, as received, for the log. */
        String path() {
            StringBuilder sb = new StringBuilder();
            for (String s : segments) {
                sb.append('/').append(s);
            }
            return sb.toString();
        }
    }

    /** Reads the whole request: path segments (percent-decoded one by one), query, form or multipart body. */
    static Request read(HttpExchange exchange) throws IOException {
        String rawPath = exchange.getRequestURI().getRawPath();
        List<String> segments = new ArrayList<String>();
        for (String s : rawPath.split("/")) {
            if (!s.isEmpty()) {
                segments.add(percentDecode(s));
            }
        }
        Request request = new Request(exchange.getRequestMethod().toUpperCase(Locale.ROOT), segments);
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);

        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || body.length == 0) {
            return request;
        }
        String lower = contentType.toLowerCase(Locale.ROOT);
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        } else if (lower.startsWith("multipart/")) {
            Matcher m = BOUNDARY.matcher(contentType);
            if (!m.find()) {
                throw new IOException("multipart body without boundary");
            }
            for (Part part : parseMultipart(body, m.group(2))) {
                request.parts.put(part.name, part);
                if (part.fileName == null) {
                    request.params.put(part.name, part.text());
                }
            }
        }
        return request;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Decodes %XX escapes as UTF-8; unlike URLDecoder, '+' stays '+' (paths don't use it for spaces). */
    static String percentDecode(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                into.put(key, value);
            }
        }
    }

    /** Splits a multipart body on "--boundary" lines; each part is its headers, a blank line, then its bytes. */
    static List<Part> parseMultipart(byte[] body, String boundary) throws IOException {
        List<Part> parts = new ArrayList<Part>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) {
            throw new IOException("multipart boundary not found");
        }
        while (true) {
            int afterDelimiter = pos + delimiter.length;
            if (afterDelimiter + 1 < body.length && body[afterDelimiter] == '-' && body[afterDelimiter + 1] == '-') {
                break; // closing delimiter
            }
            int headersStart = skipLineEnd(body, afterDelimiter);
            int headersEnd = indexOf(body, new byte[]{'\r', '\n', '\r', '\n'}, headersStart);
            int bodyStart = headersEnd + 4;
            if (headersEnd < 0) {
                headersEnd = indexOf(body, new byte[]{'\n', '\n'}, headersStart);
                bodyStart = headersEnd + 2;
            }
            if (headersEnd < 0) {
                throw new IOException("multipart part without headers");
            }
            int next = indexOf(body, delimiter, bodyStart);
            if (next < 0) {
                throw new IOException("multipart body not closed");
            }
            int bodyEnd = next;
            if (bodyEnd >= 2 && body[bodyEnd - 2] == '\r' && body[bodyEnd - 1] == '\n') {
                bodyEnd -= 2;
            } else if (bodyEnd >= 1 && body[bodyEnd - 1] == '\n') {
                bodyEnd -= 1;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String name = null;
            String fileName = null;
            String contentType = null;
            for (String line : headers.split("\r?\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String header = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                String value = line.substring(colon + 1).trim();
                if (header.equals("content-disposition")) {
                    Matcher m = DISPOSITION_PARAM.matcher(value);
                    while (m.find()) {
                        String v = m.group(3) != null ? m.group(3) : m.group(2).trim();
                        if (m.group(1).equalsIgnoreCase("name")) {
                            name = v;
                        } else if (m.group(1).equalsIgnoreCase("filename")) {
                            fileName = v;
                        }
                    }
                } else if (header.equals("content-type")) {
                    contentType = value;
                }
            }
            byte[] data = new byte[Math.max(0, bodyEnd - bodyStart)];
            System.arraycopy(body, bodyStart, data, 0, data.length);
            if (name != null) {
                parts.add(new Part(name, fileName, contentType, data));
            }
            pos = next;
        }
        return parts;
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A JSON object from alternating keys and values (String, Number, Boolean, Map, Collection or null). */
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }

    static String toJson(Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(value, sb);
        return sb.toString();
    }

    private static void writeJson(Object value, StringBuilder sb) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeString(String.valueOf(e.getKey()), sb);
                sb.append(':');
                writeJson(e.getValue(), sb);
            }
            sb.append('}');
        } else if (value instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object o : (Collection<?>) value) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(o, sb);
            }
            sb.append(']');
        } else {
            writeString(String.valueOf(value), sb);
        }
    }

    private static void writeString(String s, StringBuilder sb) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20 || c > 0x7e) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    static void sendJson(HttpExchange exchange, int status, Object json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", toJson(json));
    }
}
