package co.pelveno.databosapp.foodpopularization.utils;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * 摄像头扫码界面（交给 IntentIntegrator.setCaptureActivity）
 */
public class ScanActivity extends CaptureActivity {
}
