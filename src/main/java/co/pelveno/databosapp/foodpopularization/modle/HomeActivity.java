/*
 * Builds the home screen: a banner that cycles through two images above a grid menu whose entries
 * depend on the "versionno" intent extra. onCreate sets the layout, hides the action bar and calls
 * initView, which fills the list behind GridViewAdapter and installs a click listener that maps
 * each 1-based grid position to a screen. Most entries first call MyHttpUtils.checkAuth with a
 * view-permission constant and start their activity only inside its onSuccess callback; settings,
 * the store summary and the relogin entry open without that check. The back key and the last grid
 * entry each raise a confirmation dialog: one ends the process, the other restarts LoginActivity
 * in a fresh task.
 */
package co.pelveno.databosapp.foodpopularization.modle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.adapter.GridViewAdapter;
import co.pelveno.databosapp.foodpopularization.utils.Cst;
import co.pelveno.databosapp.foodpopularization.utils.GridItem;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;

public class HomeActivity extends AppCompatActivity {
	private static boolean isExit = false;
	private AppCompatActivity context;
	private RollPagerView rollPagerView;
	private String versionno;
	private String token;
	private boolean pricePower=false;
	private GridView gridview;
	private GridView mGridView = null; 
    /**
     * List handed to GridViewAdapter in initView and filled with menu entries right after the
     * adapter is attached; its order defines which screen each grid position opens.
     */
    private ArrayList<GridItem> mGridData = null; 
    private boolean salesQueryPower = false;//销售记录查询权限

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.databos_activity_student_main);
		this.getSupportActionBar().hide();
		initView();
	}

	private void initView() {
		rollPagerView = (RollPagerView) findViewById(R.id.Modular);
		// The banner switches pages every 2500 ms, and each slide animation lasts 500 ms.
		rollPagerView.setPlayDelay(2500);
		rollPagerView.setAnimationDurtion(500);
		rollPagerView.setAdapter(new rollViewpagerAdapter());
		// The caller must supply this extra; without it versionno is null and the equals calls
		// below throw NullPointerException.
		versionno = getIntent().getStringExtra("versionno");
		gridview = (GridView) findViewById(R.id.gridView1);  
        mGridData = new ArrayList<GridItem>();
        GridViewAdapter mGridAdapter = new GridViewAdapter(this, R.layout.databos_activity_main, mGridData);  
        gridview.setAdapter(mGridAdapter);

        GridItem mGridItem;
		// Version "4" gets eight entries and no member or store-summary screens; a value other
		// than "1" to "4" leaves the grid empty and sets no click listener.
		if (versionno.equals("4")) {
			mGridItem = new GridItem();
			mGridItem.tb = R.string.icon_yinhang;
			mGridItem.setTitle("现金银行");
			mGridData.add(mGridItem);
			mGridItem = new GridItem();
			mGridItem.tb = R.string.icon_paihang;
			mGridItem.setTitle("销售排行");
			mGridData.add(mGridItem);
			mGridItem = new GridItem();
			mGridItem.tb = R.string.icon_kucunchaxun;
			mGridItem.setTitle("库存查询");
			mGridData.add(mGridItem);
			mGridItem = new GridItem();
			mGridItem.tb = R.string.icon_navicon_kcpd;
			mGridItem.setTitle("库存盘点");
			mGridData.add(mGridItem);
			mGridItem = new GridItem();
			mGridItem.tb = R.string.icon_yingshouyingfu;
			mGridItem.setTitle("应收应付");
			mGridData.add(mGridItem);
			mGridItem = new GridItem();
			mGridItem.tb = R.string.icon_tongji;
			mGridItem.setTitle("经营状况");
			mGridData.add(mGridItem);
			mGridItem = new GridItem();
			mGridItem.tb = R.string.icon_shezhi;
			mGridItem.setTitle("设置");
			mGridData.add(mGridItem);
			mGridItem = new GridItem();
			mGridItem.tb = R.string.icon_tuichu;
			mGridItem.setTitle("退出");
			mGridData.add(mGridItem);
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The grid position is 0-based, so adding 1 makes i match the order in which
					// entries were added above. For example, tapping the fifth cell (position 4)
					// gives i = 5, the receivables/payables entry. The add order and this if chain
					// must change together.
					int i = position + 1;
					if (i == 1) {
						// The target screen is started only from onSuccess, so the activity opens
						// only when the permission check for CASH_BANK with LOOK_AUTH succeeds.
						MyHttpUtils.checkAuth(HomeActivity.this, Cst.Item.CASH_BANK, Cst.Auth.LOOK_AUTH, new MyHttpUtils.MyCallBack2() {
							@Override
							public void onSuccess(ResponseInfo<Object> t) {
								Intent intent = new Intent();
								intent.setClass(HomeActivity.this, CashBankActivity.class);
								startActivity(intent);
							}
						});
					}
					if (i == 2) {
						MyHttpUtils.checkAuth(HomeActivity.this, Cst.Item.SALE_RANK, Cst.Auth.LOOK_AUTH, new MyHttpUtils.MyCallBack2() {
							@Override
							public void onSuccess(ResponseInfo<Object> t) {
								Intent intent = new Intent();
								intent.setClass(HomeActivity.this, SaleRankActivity.class);
								startActivity(intent);
							}
						});
					}
					if (i == 3) {
						MyHttpUtils.checkAuth(HomeActivity.this, Cst.Item.STOCK_LIST, Cst.Auth.LOOK_AUTH, new MyHttpUtils.MyCallBack2() {
							@Override
							public void onSuccess(ResponseInfo<Object> t) {
								Intent intent = new Intent();
								intent.setClass(HomeActivity.this, StockActivity.class);
								startActivity(intent);
							}
						});
					}
					
					if(i == 4){
						MyHttpUtils.checkAuth(HomeActivity.this, Cst.Item.STOCK_TAKING, Cst.Auth.LOOK_AUTH, new MyHttpUtils.MyCallBack2() {
							@Override
							public void onSuccess(ResponseInfo<Object> t) {
								Intent intent = new Intent();
								intent.setClass(HomeActivity.this, StockTakingActivity.class);
								startActivity(intent);
							}
						});
					}
					
					if(i == 5){
						MyHttpUtils.checkAuth(HomeActivity.this, Cst.Item.ARAP_LIST, Cst.Auth.LOOK_AUTH, new MyHttpUtils.MyCallBack2() {
							@Override
							public void onSuccess(ResponseInfo<Object> t) {
								Intent intent = new Intent();
								intent.setClass(HomeActivity.this, ArapAcivity.class);
								startActivity(intent);
							}
						});
					}
					
					if (i == 6) {
						MyHttpUtils.checkAuth(HomeActivity.this, Cst.Item.BUSINESS_STATE, Cst.Auth.LOOK_AUTH, new MyHttpUtils.MyCallBack2() {
							@Override
							public void onSuccess(ResponseInfo<Object> t) {
								Intent intent = new Intent();
								intent.setClass(HomeActivity.this, BusinessStateActivity.class);
								startActivity(intent);
							}
						});
					}
					// Settings opens directly, with no permission check, in both menu variants.
					if (i == 7) {
						Intent intent = new Intent();
						intent.setClass(HomeActivity.this, BasicSetupActivity.class);
						startActivity(intent);
					}

					// The last entry does not navigate itself; it asks for confirmation through
					// confirmRelogin.
					if (i == 8) {
						confirmRelogin();
					}
				}
			});
		}
		// Versions "1" to "3" get ten entries, adding member management at slot 2 and store
		// summary at slot 6. Every later slot therefore shifts compared with version "4": sales
		// ranking is i = 3 here but i = 2 there, and settings is i = 9 instead of 7.
		if (versionno.equals("1") || versionno.equals("2")||versionno.equals("3")) {
	    	mGridItem = new GridItem();
			mGridItem.tb = R.string.icon_yinhang;
			mGridItem.setTitle("现金银行");
			mGridData.add(mGridItem);
			mGridItem = new GridItem();
			mGridItem.tb = R.string.icon_huiyuanguanli;
			mGridItem.setTitle("会员管理");
			mGridData.add(mGridItem);
			mGridItem = new GridItem();
			mGridItem.tb = R.string.icon_paihang;
			mGridItem.setTitle("销售排行");
			mGridData.add(mGridItem);
			mGridItem = new GridItem();
			mGridItem.tb = R.string.icon_kucunchaxun;
			mGridItem.setTitle("库存查询");
			mGridData.add(mGridItem);
			mGridItem = new GridItem();
			mGridItem.tb = R.string.icon_navicon_kcpd;
			mGridItem.setTitle("库存盘点");
			mGridData.add(mGridItem);
			mGridItem = new GridItem();
			mGridItem.tb = R.string.icon_des;
			mGridItem.setTitle("门店汇总");
			mGridData.add(mGridItem);
			mGridItem = new GridItem();
			mGridItem.tb = R.string.icon_yingshouyingfu;
			mGridItem.setTitle("应收应付");
			mGridData.add(mGridItem);
			mGridItem = new GridItem();
			mGridItem.tb = R.string.icon_tongji;
			mGridItem.setTitle("经营状况");
			mGridData.add(mGridItem);
			mGridItem = new GridItem();
			mGridItem.tb = R.string.icon_shezhi;
			mGridItem.setTitle("设置");
			mGridData.add(mGridItem);
			mGridItem = new GridItem();
			mGridItem.tb = R.string.icon_tuichu;
			mGridItem.setTitle("退出");
			mGridData.add(mGridItem);
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					int i = position + 1;
					if (i == 1) {
						MyHttpUtils.checkAuth(HomeActivity.this, Cst.Item.CASH_BANK, Cst.Auth.LOOK_AUTH, new MyHttpUtils.MyCallBack2() {
							@Override
							public void onSuccess(ResponseInfo<Object> t) {
								Intent intent = new Intent();
								intent.setClass(HomeActivity.this, CashBankActivity.class);
								startActivity(intent);
							}
						});
					}
					if (i == 2) {
						// Member management is gated by the MEMBER permission item, which only
						// this variant uses.
						MyHttpUtils.checkAuth(HomeActivity.this, Cst.Item.MEMBER, Cst.Auth.LOOK_AUTH, new MyHttpUtils.MyCallBack2() {
							@Override
							public void onSuccess(ResponseInfo<Object> t) {
								Intent intent = new Intent();
								intent.setClass(HomeActivity.this, MemberActivity.class);
								startActivity(intent);
							}
						});
					}
					if (i == 3) {
						MyHttpUtils.checkAuth(HomeActivity.this, Cst.Item.SALE_RANK, Cst.Auth.LOOK_AUTH, new MyHttpUtils.MyCallBack2() {
							@Override
							public void onSuccess(ResponseInfo<Object> t) {
								Intent intent = new Intent();
								intent.setClass(HomeActivity.this, SaleRankActivity.class);
								startActivity(intent);
							}
						});
					}
					if(i == 4){
						MyHttpUtils.checkAuth(HomeActivity.this, Cst.Item.STOCK_LIST, Cst.Auth.LOOK_AUTH, new MyHttpUtils.MyCallBack2() {
							@Override
							public void onSuccess(ResponseInfo<Object> t) {
								Intent intent = new Intent();
								intent.setClass(HomeActivity.this,StockActivity.class);
								startActivity(intent);
							}
						});
						
					}
					if(i == 5){
						MyHttpUtils.checkAuth(HomeActivity.this, Cst.Item.STOCK_TAKING, Cst.Auth.LOOK_AUTH, new MyHttpUtils.MyCallBack2() {
							@Override
							public void onSuccess(ResponseInfo<Object> t) {
								Intent intent = new Intent();
								intent.setClass(HomeActivity.this,StockTakingActivity.class);
								startActivity(intent);
							}
						});
					
					}
					// The store summary opens without going through checkAuth.
					if(i == 6){
						Intent intent = new Intent();
						intent.setClass(HomeActivity.this, SummaryActivity.class);
						startActivity(intent);
					}
					if (i == 7) {
						MyHttpUtils.checkAuth(HomeActivity.this, Cst.Item.ARAP_LIST, Cst.Auth.LOOK_AUTH, new MyHttpUtils.MyCallBack2() {
							@Override
							public void onSuccess(ResponseInfo<Object> t) {
								Intent intent = new Intent();
								intent.setClass(HomeActivity.this, ArapAcivity.class);
								startActivity(intent);
							}
						});
					}
					if (i == 8) {
						MyHttpUtils.checkAuth(HomeActivity.this, Cst.Item.BUSINESS_STATE, Cst.Auth.LOOK_AUTH, new MyHttpUtils.MyCallBack2() {
							@Override
							public void onSuccess(ResponseInfo<Object> t) {
								Intent intent = new Intent();
								intent.setClass(HomeActivity.this, BusinessStateActivity.class);
								startActivity(intent);
							}
						});
					}
					if (i == 9) {
						Intent intent = new Intent();
						intent.setClass(HomeActivity.this, BasicSetupActivity.class);
						startActivity(intent);
					}
					
					// Slot 10 is the last of the ten entries added above, so it is the
					// exit/relogin cell.
					if (i == 10) {
						confirmRelogin();
					}
				}
			});
		}
	}
	//确认后回到登录页面
	private void confirmRelogin() {
		// Uses the support-library dialog, while showTips uses the framework android.app version;
		// both show a two-button confirmation.
		android.support.v7.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示！");
		builder.setMessage("确定重新登入？");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(HomeActivity.this,LoginActivity.class);
						// NEW_TASK together with CLEAR_TASK removes every activity in the current
						// task, including this one, so LoginActivity becomes the only screen and
						// Back cannot return to the home menu.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			// Cancel does nothing beyond the dialog's own dismissal, so the user stays on the home
			// screen.
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}
	
	/**
	 * Confirmation shown when Back is pressed; confirming ends the app, cancelling keeps it
	 * running.
	 */
	private void showTips() {
		new android.app.AlertDialog.Builder(HomeActivity.this)  
	    .setTitle("提醒")        
	    .setMessage("是否退出程序") 
	    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	       public void onClick(DialogInterface dialog, int whichButton) {  
		       Intent intent = new Intent(Intent.ACTION_MAIN);
			   intent.addCategory(Intent.CATEGORY_HOME);
			   intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			   // Killing the current process ends the app at once, without the activities being
			   // finished through the normal lifecycle.
			   android.os.Process.killProcess(android.os.Process.myPid());  
	       }})  
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {  
                 //什么都不做  
            }
         }).create().show();  
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    // Only the first press of Back (repeat count 0) opens the dialog, and returning here skips
	    // super.onKeyDown for that event. Other keys, and Back repeats while it is held down, fall
	    // through to super.
	    if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
	    	showTips();
	        return false;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	/**
	 * Banner adapter over a fixed array of two drawables; the RollPagerView asks it for the count
	 * and for one view per position.
	 */
	private class rollViewpagerAdapter extends StaticPagerAdapter {
		private int[] res = {
				R.mipmap.two, R.mipmap.three,
		};

		/**
		 * Builds a new ImageView on every call; position indexes res directly, so it must lie
		 * between 0 and getCount() - 1, which is 0 or 1 here.
		 */
		@Override
		public View getView(ViewGroup container, int position) {
			ImageView iv = new ImageView(container.getContext());
			iv.setImageResource(res[position]);
			// CENTER_CROP fills the view and crops the overflow rather than letterboxing the
			// image.
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return iv;
		}

		@Override
		public int getCount() {
			// The page count equals the number of drawables, so adding an image to res is enough
			// to add a banner page.
			return res.length;
		}
	}
}
