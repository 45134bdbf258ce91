// Stand-in for xUtils 2's HTTP client: sends the request with HttpURLConnection on a worker thread
// and calls back on the main looper with the body as a UTF-8 String.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtils {
    /**
     * Nothing is returned, so a request cannot be cancelled; the library's send returns an
     * HttpHandler and also calls onStart and onLoading, which this stub never does.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        // Each call starts a new thread rather than using the library's shared thread pool.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResponseInfo<T> info = request(method, url, params);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (final HttpException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    private static <T> ResponseInfo<T> request(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        HttpURLConnection conn = null;
        try {
            StringBuilder sb = new StringBuilder(url);
            if (params != null) {
                for (String[] p : params.getQueryStringParams()) {
                    sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(p[0], "UTF-8"))
                            .append('=').append(URLEncoder.encode(p[1], "UTF-8"));
                }
            }
            conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
            conn.setRequestMethod(method.name());
            if (params != null) {
                for (String[] h : params.getHeaders()) conn.setRequestProperty(h[0], h[1]);
            }
            int code = conn.getResponseCode();
            if (code >= 400) throw new HttpException(code, code + " " + conn.getResponseMessage(), null);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            in.close();
            return new ResponseInfo<T>(code, (T) out.toString("UTF-8"));
        } catch (IOException e) {
            throw new HttpException(0, e.toString(), e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
