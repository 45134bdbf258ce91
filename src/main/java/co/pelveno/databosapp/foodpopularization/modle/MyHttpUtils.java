/*
 * Wraps the xUtils HttpUtils client so that each call in this class is a GET. The two login
 * overloads and checkAuth build RequestParams and pass them to send(url, params, callback). That
 * method repackages the String reply as a ResponseInfo<Object> built from its status code and
 * body, and it forwards failures unchanged. Callbacks then read the body with result.toString().
 * checkAuth calls MyCallBack2 only when the server grants the right; otherwise it shows a toast
 * itself.
 */
package co.pelveno.databosapp.foodpopularization.modle;

import android.content.Context;
import android.widget.Toast;

import co.pelveno.databosapp.foodpopularization.entity.UserContext;
import co.pelveno.databosapp.foodpopularization.utils.Cst;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 网络请求工具（GET），回调在主线程
 */
public class MyHttpUtils {

    /**
     * Callback for send; the result it receives is the body string held as an Object.
     */
    public interface MyCallBack {
        void onSuccess(ResponseInfo<Object> responseInfo);

        void onFailure(HttpException e, Object o);
    }

    /**
     * Success-only callback, because checkAuth answers refusals and failures with its own toasts.
     */
    public interface MyCallBack2 {
        void onSuccess(ResponseInfo<Object> responseInfo);
    }

    // 帐套登录
    public void send(String url, String userName, String encryptPwd, MyCallBack myCallBack) {
        RequestParams params = new RequestParams();
        // The credentials go into the query string, since send always issues a GET.
        params.addQueryStringParameter("userName", userName);
        params.addQueryStringParameter("encryptPwd", encryptPwd);
        send(url, params, myCallBack);
    }

    // 用户登录
    public void send2(String url, String usrCod, String password, String dataSource, MyCallBack myCallBack) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("usrCod", usrCod);
        params.addQueryStringParameter("password", password);
        params.addQueryStringParameter("dataSource", dataSource);
        send(url, params, myCallBack);
    }

    public void send(String url, RequestParams params, final MyCallBack myCallBack) {
        // A new HttpUtils is made for each call, and nothing is kept between requests.
        new HttpUtils().send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                myCallBack.onSuccess(new ResponseInfo<Object>(responseInfo.statusCode, responseInfo.result));
            }

            @Override
            public void onFailure(HttpException e, String s) {
                myCallBack.onFailure(e, s);
            }
        });
    }

    // 权限检查：有权限才回调 onSuccess
    public static void checkAuth(final Context context, String item, String auth, final MyCallBack2 myCallBack) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("item", item);
        params.addQueryStringParameter("auth", auth);
        params.addHeader("x-access-token", UserContext.getUserContext().token);
        new MyHttpUtils().send(Cst.SERVER_URL + "/api/auth/checkAuth.json", params, new MyCallBack() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                JSONObject json = JSON.parseObject(responseInfo.result.toString());
                JSONObject wsResult = (JSONObject) json.get("WSResult");
                // String.valueOf gives "true" for a Boolean true and for the string "true" alike.
                // A missing result becomes "null" and counts as no right, and so does a missing
                // WSResult.
                if (wsResult != null && "true".equals(String.valueOf(wsResult.get("result")))) {
                    myCallBack.onSuccess(responseInfo);
                } else {
                    Toast.makeText(context, "没有查看权限", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, Object o) {
                // Any transport failure is reported as a prompt to log in again, and MyCallBack2
                // is not called.
                Toast.makeText(context, "请重新登入", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
