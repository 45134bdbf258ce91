/*
 * Reads a one-dimensional barcode with the device reader and returns it to the caller as the
 * "value" extra with result code 9999. Each onResume opens the reader in the background through
 * InitTask and creates a new thread pool, and onPause stops scanning and closes the reader. The
 * device scan key starts or stops a GetBarcode loop on the pool, and the first non-empty code goes
 * to handler, which sets the result and finishes. If the reader is missing or fails to open, the
 * activity also finishes with code 9999, but with an empty value.
 */
package co.pelveno.databosapp.foodpopularization.modle;

import android.app.ProgressDialog;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import co.pelveno.databosapp.foodpopularization.R;

import com.rscja.deviceapi.Barcode1D;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.utility.StringUtility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScanningActivity extends AppCompatActivity {

    /**
     * Stays null if getInstance throws; InitTask then reports failure.
     */
    private Barcode1D mInstance;
    /**
     * True while no scan loop should run; it starts true, so the first key press starts a loop.
     */
    private volatile boolean threadStop = true;
    /** The loop that the last press started; an older loop stops at its next check. */
    private volatile GetBarcode scanning;
    /**
     * Made again in each onResume, because shutdownNow in onPause leaves the old pool unusable.
     */
    private ExecutorService executor;
    private boolean isBarcodeOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.databos_scanning_view);
        init();
    }

    private void init() {
        try {
            mInstance = Barcode1D.getInstance();
        } catch (ConfigurationException e) {
            Toast.makeText(ScanningActivity.this, "当前设备不支持该设备", Toast.LENGTH_SHORT).show();
            // An empty obj makes handler finish with an empty value; handler does not read arg1.
            Message message = new Message();
            message.arg1 = 1;
            message.obj = "";
            handler.sendMessage(message);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        executor = Executors.newFixedThreadPool(6);
        // Opening runs off the main thread, with a progress dialog shown until it ends.
        new InitTask().execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The running loop stops at its next check. shutdownNow interrupts a sleeping loop, which
        // catches the interrupt, scans once more and then sees the flag.
        threadStop = true;
        executor.shutdownNow();
        if (isBarcodeOpened) {
            mInstance.close();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 139: scan trigger key of the handheld device
        if ((keyCode == 139) && (event.getRepeatCount() == 0)) {
            // The repeat count check makes a held key start only one scan, and returning true
            // consumes the key.
            scan();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each press toggles scanning. After press, press, press, loop A is started and stopped and
     * loop B is started; A wakes, sees threadStop false but scanning set to B, and exits.
     */
    private void scan() {
        if (threadStop) {
            threadStop = false;
            scanning = new GetBarcode();
            executor.execute(scanning);
        } else
            threadStop = true;
    }

    class GetBarcode implements Runnable {

        private long sleepTime = 1000;
        String barCode = "";
        Message msg = null;

        public GetBarcode() {
        }

        @Override
        public void run() {
            // Scans once per second until a non-empty code is read, threadStop is set or a newer
            // loop has started.
            while (true) {
                barCode = mInstance.scan();
                Log.i("MY", "barCode " + barCode.trim());
                // A non-empty code is sent once, and setting threadStop ends this loop at the
                // check below.
                if (!StringUtility.isEmpty(barCode)) {
                    msg = new Message();
                    msg.arg1 = 1;
                    msg.obj = barCode;
                    handler.sendMessage(msg);
                    threadStop = true;
                }
                if (threadStop || scanning != this) {
                    break;
                } else {
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public class InitTask extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog mypDialog;

        @Override
        protected Boolean doInBackground(String... params) {
            if (mInstance == null) {
                return false;
            }
            return mInstance.open();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Remembered so that onPause closes the reader only if it was opened. A reader that
            // opens after onPause is closed at once; the next onResume opens it again.
            isBarcodeOpened = result;
            // result is true only if open succeeded; the state check catches an onPause that ran
            // while the reader was opening.
            if (result && !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                mInstance.close();
                isBarcodeOpened = false;
            }

            // The dialog is closed whether or not the open succeeded.
            mypDialog.cancel();

            if (!result) {
                Toast.makeText(ScanningActivity.this, "当前设备不支持该设备", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra("value", "");
                // The same code 9999 is used for a scanned code, so callers can tell a failure
                // only by the empty value.
                setResult(9999, intent);
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mypDialog = new ProgressDialog(ScanningActivity.this);
            // 实例化
            mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // 设置进度条风格，风格为圆形，旋转的
            mypDialog.setMessage("init...");
            // 设置ProgressDialog 提示信息
            mypDialog.setCanceledOnTouchOutside(false);
            // 设置ProgressDialog 点击外部不可取消
            mypDialog.show();

        }
    }

    /**
     * Any message ends the activity, with msg.obj as the value. Both a scanned code and the
     * failure path in init reach it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg != null) {
                String value = msg.obj.toString();
                Intent intent = new Intent();
                intent.putExtra("value", value);
                setResult(9999, intent);
                finish();
            }
        }
    };
}
