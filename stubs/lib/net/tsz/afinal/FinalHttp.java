// Stand-in for afinal's FinalHttp (net.tsz.afinal): afinal is not served by any package registry.
// A small HTTP client over HttpURLConnection. Requests run on a worker thread; every callback is
// delivered on the main looper.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {
    private static final int TIMEOUT_MS = 15000;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public void get(String url, AjaxParams params, AjaxCallBack<Object> callBack) {
        String query = params == null ? "" : params.getParamString();
        if (query.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        send(url, null, null, callBack);
    }

    public void post(String url, HttpEntity entity, String contentType, AjaxCallBack<Object> callBack) {
        String type = contentType;
        Header header = entity == null ? null : entity.getContentType();
        // A multipart entity's own type carries the boundary, so it wins when it extends the given type.
        if (header != null && (type == null || header.getValue().startsWith(type))) {
            type = header.getValue();
        }
        send(url, entity, type, callBack);
    }

    private void send(final String url, final HttpEntity entity, final String contentType,
                      final AjaxCallBack<Object> callBack) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        // In this stub no step calls callBack.onLoading and the rate given to progress() is never
        // read, so the caller sees only onStart and then onSuccess or onFailure; afinal's own
        // FinalHttp also reports onLoading(count, current) while the body downloads when progress
        // was enabled on the callback.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    if (entity != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        if (contentType != null) {
                            conn.setRequestProperty("Content-Type", contentType);
                        }
                        OutputStream out = conn.getOutputStream();
                        entity.writeTo(out);
                        out.close();
                    }
                    code = conn.getResponseCode();
                    if (code >= 400) {
                        InputStream err = conn.getErrorStream();
                        String msg = err == null ? conn.getResponseMessage() : read(err);
                        deliverFailure(callBack, new IOException("HTTP " + code), code, msg);
                    } else {
                        final String body = read(conn.getInputStream());
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(body);
                            }
                        });
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    deliverFailure(callBack, e, code, e.toString());
                }
            }
        }, "FinalHttp");
        worker.setDaemon(true);
        worker.start();
    }

    private void deliverFailure(final AjaxCallBack<Object> callBack, final Throwable t,
                                final int code, final String msg) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, code, msg);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        in.close();
        return new String(buf.toByteArray(), "UTF-8");
    }
}
