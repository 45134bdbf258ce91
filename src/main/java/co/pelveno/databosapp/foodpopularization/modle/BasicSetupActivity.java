/*
 * A settings screen whose two check boxes act as an either-or pair mirroring the static
 * Cst.isphoto flag. A checked camera box means true and a checked infrared box means false. The
 * boxes are set from the flag before their listeners are attached, and each later check updates
 * the flag and unchecks the other box.
 */
package co.pelveno.databosapp.foodpopularization.modle;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.utils.Cst;
import co.pelveno.databosapp.foodpopularization.utils.IconFontTextView;

/**
 * 基本设置界面
 */

public class BasicSetupActivity extends AppCompatActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
    private IconFontTextView basic_retun_home;
    private CheckBox checkbox_camera;
    private CheckBox checkbox_infrared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With ADJUST_PAN the window pans instead of resizing when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getSupportActionBar().hide();
        setContentView(R.layout.databos_basic_setup);
        initView();
    }
    private void initView(){
        basic_retun_home = (IconFontTextView) findViewById(R.id.basic_retun_home);
        checkbox_camera = (CheckBox) findViewById(R.id.checkbox_camera);
        checkbox_infrared = (CheckBox) findViewById(R.id.checkbox_infrared);

        // The boxes are set before setOnCheckedChangeListener, so this initial state neither fires
        // onCheckedChanged nor writes Cst.isphoto.
        if(Cst.isphoto){checkbox_camera.setChecked(true);}else{checkbox_camera.setChecked(false);}
        if(Cst.isphoto){checkbox_infrared.setChecked(false);}else{checkbox_infrared.setChecked(true);}
        basic_retun_home.setOnClickListener(this);
        checkbox_camera.setOnCheckedChangeListener(this);
        checkbox_infrared.setOnCheckedChangeListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.basic_retun_home:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking one box unchecks the other. That uncheck calls back with isChecked false, which
        // matches neither branch, so the calls do not loop. Unchecking a box by tapping it leaves
        // both boxes clear and the flag as it was.
        if(checkbox_camera == buttonView&&isChecked){
            checkbox_infrared.setChecked(false);
            Cst .isphoto = true;
        }
        if(checkbox_infrared == buttonView&&isChecked){
            checkbox_camera.setChecked(false);
            Cst .isphoto = false;
        }
    }

    public void toastDisplay(String message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
