package feihua.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One request: the query string and the form body (url-encoded or multipart) as params, plus uploaded files. */
class Req {
    /** Answer with success false and this message. */
    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    static class Part {
        String name, fileName;
        byte[] data;
    }

    final String path;
    final String host;
    final Map<String, String> params = new HashMap<>();
    final List<Part> files = new ArrayList<>();
    /** The form field jsonStr, parsed (cart and order calls). */
    JsonObject json;
    /** Message of a successful answer. */
    String message = "操作成功";

    Req(HttpExchange ex) throws IOException {
        path = ex.getRequestURI().getPath();
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h != null ? h : "127.0.0.1";
        if (ex.getRequestURI().getRawQuery() != null) parseUrlEncoded(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (body.length > 0) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
        if (params.get("jsonStr") != null) {
            try {
                json = new JsonParser().parse(params.get("jsonStr")).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail("参数错误");
            }
        }
    }

    /** A param, from the form or else from jsonStr; null when absent. */
    String s(String key) {
        String v = params.get(key);
        if (v == null && json != null && json.has(key) && json.get(key).isJsonPrimitive()) v = json.get(key).getAsString();
        return v;
    }

    /** A param that must be present and non-empty. */
    String need(String key) {
        String v = s(key);
        if (v == null || v.trim().isEmpty()) throw new Fail("请填写完整信息");
        return v.trim();
    }

    int i(String key) {
        try {
            return (int) Double.parseDouble(need(key));
        } catch (NumberFormatException e) {
            throw new Fail("参数错误");
        }
    }

    int i(String key, int def) {
        String v = s(key);
        if (v == null || v.trim().isEmpty()) return def;
        return i(key);
    }

    Double d(String key) {
        try {
            String v = s(key);
            return v == null || v.trim().isEmpty() ? null : Double.valueOf(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** itemList of jsonStr as [itemId, num] pairs. */
    List<int[]> itemList() {
        List<int[]> list = new ArrayList<>();
        if (json == null || !json.has("itemList") || !json.get("itemList").isJsonArray()) throw new Fail("参数错误");
        for (JsonElement e : json.getAsJsonArray("itemList")) {
            JsonObject o = e.getAsJsonObject();
            list.add(new int[]{o.get("itemId").getAsInt(), o.has("num") ? o.get("num").getAsInt() : 0});
        }
        return list;
    }

    private void parseUrlEncoded(String text) throws UnsupportedEncodingException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the delimiter
            byte[] data = new byte[Math.max(0, dataEnd - headEnd - 4)];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (fileName != null) {
                Part p = new Part();
                p.name = name;
                p.fileName = fileName;
                p.data = data;
                if (data.length > 0) files.add(p);
            } else if (name != null) {
                params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf("; " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = head.indexOf('"', i) + 1;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
