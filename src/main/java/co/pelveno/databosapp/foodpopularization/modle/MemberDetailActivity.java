/*
 * Shows one member's details. onCreate binds the views, then fillData reads the "idx" extra and,
 * on a new thread, getMemberDetail sends a GET for that member with the session token. The reply's
 * WSResult.result object goes to mHandler as what 1 when it has fields, or as what -2 when it is
 * null or empty. The handler, built with the activity, then either fills the eight labels or shows
 * a short toast. A failed request only shows a toast, so the labels keep their layout text.
 */
package co.pelveno.databosapp.foodpopularization.modle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.entity.UserContext;
import co.pelveno.databosapp.foodpopularization.utils.Cst;
import co.pelveno.databosapp.foodpopularization.utils.IconFontTextView;
import co.pelveno.databosapp.foodpopularization.utils.ToastUntil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 会员详情: one member, extra "idx".
 */
public class MemberDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Back icon; its clicks reach onClick, which finishes the activity.
     */
    private IconFontTextView retun_member_detail;
    private TextView member_detail_huiyuanName, member_detail_dengJiName, member_detail_cardNumber, member_detail_birth,
            member_detail_mobile, member_detail_jiFenYu, member_detail_chuZhiYu, member_detail_xiaoFeiJine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.databos_member_detail_view);
        initView();
        fillData();
    }

    private void initView() {
        retun_member_detail = (IconFontTextView) findViewById(R.id.member_detail_back);
        retun_member_detail.setOnClickListener(this);
        member_detail_huiyuanName = (TextView) findViewById(R.id.member_detail_huiyuanName);
        member_detail_dengJiName = (TextView) findViewById(R.id.member_detail_dengJiName);
        member_detail_cardNumber = (TextView) findViewById(R.id.member_detail_cardNumber);
        member_detail_birth = (TextView) findViewById(R.id.member_detail_birth);
        member_detail_mobile = (TextView) findViewById(R.id.member_detail_mobile);
        member_detail_jiFenYu = (TextView) findViewById(R.id.member_detail_jiFenYu);
        member_detail_chuZhiYu = (TextView) findViewById(R.id.member_detail_chuZhiYu);
        member_detail_xiaoFeiJine = (TextView) findViewById(R.id.member_detail_xiaoFeiJine);
    }

    private void fillData() {
        // idx is read on the main thread and captured as final so the worker thread can pass it
        // on; a missing extra yields null.
        final String idx = getIntent().getStringExtra("idx");
        // The request starts off the main thread, and its reply reaches the views only through
        // mHandler.
        new Thread() {
            @Override
            public void run() {
                getMemberDetail(idx);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.member_detail_back) finish();
    }

    private void getMemberDetail(String idx) {
        MyHttpUtils myHttpUtils = new MyHttpUtils();
        String url = Cst.SERVER_URL + "/api/member/item/detail.json";
        RequestParams requestParams = new RequestParams();
        // The member is chosen by the idx query parameter, and the x-access-token header carries
        // the session token held in UserContext.
        requestParams.addQueryStringParameter("idx", idx);
        requestParams.addHeader("x-access-token", UserContext.getUserContext().token);
        myHttpUtils.send(url, requestParams, new MyHttpUtils.MyCallBack() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // The body string is parsed and result is read from inside WSResult, so the reply
                // must be an object that holds WSResult.
                JSONObject resultJSON = JSON.parseObject(responseInfo.result.toString());
                JSONObject WSResultJSON = (JSONObject) resultJSON.get("WSResult");
                JSONObject result = (JSONObject) WSResultJSON.get("result");
                Message message = new Message();
                // Example: a result of {} has size 0 and gives -2, and so does a missing result;
                // an object with any field gives 1 and travels in obj.
                message.what = result != null && result.size() > 0 ? 1 : -2;
                message.obj = result;
                // The labels are set only in mHandler, never from this callback.
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(HttpException e, Object o) {
                ToastUntil.showMyToast(Toast.makeText(MemberDetailActivity.this, "失败", Toast.LENGTH_SHORT), 700);
            }
        });
    }

    /**
     * Created as a field with no Looper argument, so it binds to the looper of the thread that
     * builds the activity; what 1 fills the labels, what -2 shows a toast, and any other code is
     * ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    JSONObject m = (JSONObject) msg.obj;
                    // Each value passes through ToastUntil.NullData before it is joined to its
                    // caption.
                    member_detail_huiyuanName.setText("会员名称：" + ToastUntil.NullData(m.get("huiyuanName")));
                    member_detail_dengJiName.setText("会员等级：" + ToastUntil.NullData(m.get("dengJiName")));
                    member_detail_cardNumber.setText("会员卡号：" + ToastUntil.NullData(m.get("cardNumber")));
                    member_detail_birth.setText("会员生日：" + ToastUntil.NullData(m.get("birth")));
                    member_detail_mobile.setText("会员手机：" + ToastUntil.NullData(m.get("mobile")));
                    // The three amounts go through NullData and then subZeroAndDot, unlike the
                    // text fields above.
                    member_detail_jiFenYu.setText("剩余积分：" + ToastUntil.subZeroAndDot(ToastUntil.NullData(m.get("jiFenYu"))));
                    member_detail_chuZhiYu.setText("储存余额：" + ToastUntil.subZeroAndDot(ToastUntil.NullData(m.get("chuZhiYu"))));
                    member_detail_xiaoFeiJine.setText("消费金额：" + ToastUntil.subZeroAndDot(ToastUntil.NullData(m.get("xiaoFeiJine"))));
                    break;
                case -2:
                    ToastUntil.showMyToast(Toast.makeText(MemberDetailActivity.this, "无更多数据", Toast.LENGTH_SHORT), 700);
                    break;
            }
        }
    };
}
