/*
 * Gives every subclass a fixed startup order. It sets the content view from layout(), then creates
 * the presenter from createPresenter() and attaches the activity to it as the view. Next it finds
 * the toolbar when toolbar() is nonzero, and last it calls initView and then initData with the
 * saved state. On destroy the presenter is detached and then destroyed. The defaults, 0 for
 * toolbar and null for createPresenter, mean none.
 */
package co.pelveno.databosapp.foodpopularization.modle;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import co.pelveno.databosapp.foodpopularization.utils.BasePresenter;
import co.pelveno.databosapp.foodpopularization.utils.BaseView;
import co.pelveno.databosapp.foodpopularization.utils.Toolbar;

/**
 * 所有Activity的基类
 */

public abstract class BaseActivity<BV extends BaseView , BP extends BasePresenter<BV>> extends AppCompatActivity{
    
    private Toolbar mToolbar;
    private BasePresenter<BV> mPresenter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView runs, so subclasses can find their views there.
        setContentView(layout());
        mPresenter = createPresenter();
        if (mPresenter != null) {
            mPresenter.onCreate();
            // This check runs after presenter.onCreate, so an activity that is not a BaseView
            // throws only after its presenter has been created.
            if(!(this instanceof BaseView)){
                throw new ClassCastException(getClass().getName() + "必须实现BaseView及其子类接口");
            }else{
                mPresenter.onAttach((BV) this);
            }
            
        }
        if(toolbar() != 0){
            mToolbar = (Toolbar) findViewById(toolbar());
        }
        initView(savedInstanceState);
        initData(savedInstanceState);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mPresenter != null) {
            mPresenter.onDetach();
            mPresenter.onDestory();
        }
    }
    
    public abstract int layout();
    public int toolbar(){
        return 0;
    }
    public BasePresenter<BV> createPresenter(){
        return null;
    }
    public abstract void initView(Bundle savedInstanceState);
    public abstract void initData(Bundle savedInstanceState);

}
