/*
 * Blocking HTTP helpers over HttpURLConnection, for use on a worker thread. Every request goes
 * through open(), which sets the method, a ten-second connect and read timeout, and no caching.
 * Bodies are sent as UTF-8 by write() and drained by read(). The form posts return null, and
 * httpGetStr returns "", on any non-200 status or IO error. send() always reaches its callback,
 * passing -1 and the exception text when IO fails. Each path disconnects in finally.
 */
package com.welvotia.utils.httpdns;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 阻塞式HTTP请求(在工作线程调用)
 */
public class HttpUtil {
    private static final int TIMEOUT = 10 * 1000;

    /**
     * Receives the status code and body, or -1 and the exception text after an IO failure; it is
     * invoked on the thread that made the request.
     */
    public interface StringCallback {
        void invoke(int responseCode, String response);
    }

    /**
     * 表单POST，返回内容，失败返回null
     */
    public static String httpPostForJson(String url, Map<String, String> params) {
        // Differs from httpPostForStr only in the Accept header; both send the params
        // form-encoded.
        return postForm(url, params, "application/json");
    }

    /**
     * 表单POST，返回内容，失败返回null
     */
    public static String httpPostForStr(String url, Map<String, String> params) {
        return postForm(url, params, "text/plain");
    }

    /**
     * GET，返回内容，失败返回""
     */
    public static String httpGetStr(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, "GET");
            // Any status other than 200, including other 2xx codes, falls through to the "" return
            // without reading the body.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return read(conn.getInputStream());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return "";
    }

    /**
     * POST JSON，回调(响应码, 内容)，IO失败时响应码为-1
     */
    public static void sendPostRequest(String url, String json, StringCallback cb) {
        // A null json becomes an empty body, so this always takes send()'s POST branch rather than
        // GET.
        send(url, json == null ? "" : json, "application/json", cb);
    }

    /**
     * GET url+param，回调(响应码, 内容)，IO失败时响应码为-1
     *
     * @param txt 是否按纯文本请求
     */
    public static void sendGetRequest(String url, String param, boolean txt, StringCallback cb) {
        // The param is appended as-is, with no separator or encoding: url "/list?" and param
        // "id=5" give "/list?id=5". The null body makes send() issue a GET.
        send(url + (param == null ? "" : param), null, txt ? "text/plain" : "application/json", cb);
    }

    /**
     * body为null时GET，否则POST JSON
     */
    private static void send(String url, String body, String accept, StringCallback cb) {
        HttpURLConnection conn = null;
        int code;
        String response;
        try {
            conn = open(url, body == null ? "GET" : "POST");
            conn.setRequestProperty("Accept", accept);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                write(conn, body);
            }
            // getResponseCode() sends the request and waits for the status; codes of 400 and above
            // arrive here as normal values, not through the catch.
            code = conn.getResponseCode();
            response = readResponse(conn, code);
        } catch (IOException e) {
            e.printStackTrace();
            // -1 marks an IO failure so callbacks can tell it apart from any real HTTP status.
            code = -1;
            response = e.toString();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // The callback runs after disconnect and outside the try, so an exception it throws
        // propagates to the caller.
        if (cb != null) {
            cb.invoke(code, response);
        }
    }

    private static String postForm(String url, Map<String, String> params, String accept) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // The separator goes before every pair except the first, in the map's
                    // iteration order: {a=1, b=x y} gives a=1&b=x+y.
                    if (body.length() > 0) {
                        body.append("&");
                    }
                    // A null value is sent as an empty value ("key=") rather than dropped.
                    String value = entry.getValue() == null ? "" : entry.getValue();
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    body.append("=");
                    body.append(URLEncoder.encode(value, "UTF-8"));
                }
            }
            conn = open(url, "POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            conn.setRequestProperty("Accept", accept);
            write(conn, body.toString());
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return read(conn.getInputStream());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    private static void write(HttpURLConnection conn, String body) throws IOException {
        OutputStream out = conn.getOutputStream();
        out.write(body.getBytes(StandardCharsets.UTF_8));
        out.flush();
        out.close();
    }

    private static String readResponse(HttpURLConnection conn, int code) throws IOException {
        // For status 400 and above the body is in the error stream, which can be null when the
        // server sent none, hence the "" fallback.
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        return in == null ? "" : read(in);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // Copies in 4 KB chunks and decodes only at the end, so multi-byte UTF-8 characters split
        // across chunks are not corrupted.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
