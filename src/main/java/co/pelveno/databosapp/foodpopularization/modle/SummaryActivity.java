/*
 * Shows a menu of three sales summaries, for the day, the month and the year, plus a back icon.
 * Each row first calls MyHttpUtils.checkAuth with its own Cst.Item key and Cst.Auth.LOOK_AUTH, and
 * its summary screen is started only from that callback's onSuccess. The back icon just finishes
 * the activity.
 */
package co.pelveno.databosapp.foodpopularization.modle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.utils.Cst;
import co.pelveno.databosapp.foodpopularization.utils.IconFontTextView;

import com.lidroid.xutils.http.ResponseInfo;

/**
 * Only clicks drive this screen; it loads no data of its own.
 */
public class SummaryActivity extends AppCompatActivity implements View.OnClickListener {
    private IconFontTextView retun_summary_home;
    private RelativeLayout summary_today;
    private RelativeLayout summary_mounth;
    private RelativeLayout summary_year;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.databos_summary_view);
        initView();
    }
    /**
     * Looks up the three summary rows and the back icon and sends all their clicks to onClick.
     */
    private void initView(){
        //单日销售情况
        summary_today = (RelativeLayout)findViewById(R.id.summary_today);
        summary_today.setOnClickListener(this);
        //当月销售情况
        summary_mounth = (RelativeLayout)findViewById(R.id.summary_mounth);
        summary_mounth.setOnClickListener(this);
        //当年销售情况
        summary_year = (RelativeLayout)findViewById(R.id.summary_year);
        summary_year.setOnClickListener(this);
        //返回上一页
        retun_summary_home = (IconFontTextView)findViewById(R.id.retun_summary_home);
        retun_summary_home.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Nothing opens unless the check for SUMMARY_TODAY calls onSuccess; this code handles
            // no failed check itself.
            case R.id.summary_today:
                //验证日访问权
                MyHttpUtils.checkAuth(SummaryActivity.this, Cst.Item.SUMMARY_TODAY, Cst.Auth.LOOK_AUTH, new MyHttpUtils.MyCallBack2() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        // A new summary screen is pushed on top, and this menu stays below it.
                        Intent intent = new Intent();
                        intent.setClass(SummaryActivity.this, SummaryTodayActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            // Same pattern as the daily row, with SUMMARY_MOUTH and SummaryMouthActity.
            case R.id.summary_mounth:
                //验证月访问权
                MyHttpUtils.checkAuth(SummaryActivity.this, Cst.Item.SUMMARY_MOUTH, Cst.Auth.LOOK_AUTH, new MyHttpUtils.MyCallBack2() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        Intent intent = new Intent();
                        intent.setClass(SummaryActivity.this, SummaryMouthActity.class);
                        startActivity(intent);
                    }
                });
                break;
            // Same pattern again, with SUMMARY_YEAR and SummaryYearActivity.
            case R.id.summary_year:
                //验证年访问权
                MyHttpUtils.checkAuth(SummaryActivity.this, Cst.Item.SUMMARY_YEAR, Cst.Auth.LOOK_AUTH, new MyHttpUtils.MyCallBack2() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        Intent intent = new Intent();
                        intent.setClass(SummaryActivity.this, SummaryYearActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            // Closes this menu with no check and no result.
            case R.id.retun_summary_home:
                finish();
                break;
            default:
                break;
        }
    }
}
