/*
 * Hosts the bottom-tab screen, where a radio group switches fragments inside one container; only
 * the tab1 and tab4 buttons switch fragments. Each fragment is created lazily, added once and
 * tracked in fragmentList, and switching hides every listed fragment except the chosen one. On
 * first launch a non-cancelable privacy dialog must be accepted, and the answer is kept in shared
 * preferences. Back must be pressed twice within two seconds to exit the whole application.
 */
package com.renrania.scientificscoring.activity;

import android.Manifest;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.renrania.scientificscoring.BaseApplication;
import com.renrania.scientificscoring.BaseImplActivity;
import com.renrania.scientificscoring.R;
import com.renrania.scientificscoring.fragment.MineFragment;
import com.renrania.scientificscoring.fragment.PrepareExamFragment;
import com.renrania.scientificscoring.fragment.RecodePractiseFragment;
import com.renrania.scientificscoring.fragment.TrialClassFragment;
import com.renrania.scientificscoring.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面，管理底部标签对应的fragment
 */
public class MainActivity extends BaseImplActivity {
    private String tag="MainActivity";

    private RadioGroup group_order;
    private String[] permissions=new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private PrepareExamFragment prepareExamFragment;//备考
    private TrialClassFragment trialClassFragment;//试听课
    private RecodePractiseFragment recodePractiseFragment;//记录练习
    private MineFragment mineFragment;//我的
    /**
     * Every fragment added to the container, in add order; showFragment hides all of these except
     * the one being shown.
     */
    private List<Fragment> fragmentList=new ArrayList<>();
    /**
     * Starting at zero makes the first back press always show the hint.
     */
    private long mExitTime=0;//上次按返回键的时间

    @Override
    public int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs before the tabs are set up; the dialog is modal, so the tabs are built behind it.
        privacyCompliance();

        //重建时系统已恢复之前的fragment，沿用它们，不再重复添加
        for(Fragment f:getSupportFragmentManager().getFragments()){
            if(f instanceof PrepareExamFragment){
                prepareExamFragment=(PrepareExamFragment)f;
                fragmentList.add(f);
            }else if(f instanceof MineFragment){
                mineFragment=(MineFragment)f;
                fragmentList.add(f);
            }
        }

        group_order =findViewById(R.id.group_order);
        group_order.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Bolds the checked button and resets the others, so the style follows the
                // selection.
                for(int i=0;i<group_order.getChildCount();i++){
                    RadioButton rt=(RadioButton)group_order.getChildAt(i);
                    if(rt.isChecked()){
                        rt.setTypeface(Typeface.DEFAULT_BOLD);
                    }else{
                        rt.setTypeface(Typeface.DEFAULT);
                    }
                }
                // Ids other than tab1 and tab4 only change the typeface.
                switch (checkedId){
                    case R.id.rt_main_tab1://备考
                        ImmersionBar.with(MainActivity.this).statusBarDarkFont(true,0.2f).init(); //状态栏使用深色字体
                        addPrepareExamFragment();
                        break;
                    case R.id.rt_main_tab4://我的
                        ImmersionBar.with(MainActivity.this).statusBarDarkFont(true,0.2f).init(); //状态栏使用深色字体
                        addMineFragment();
                        break;
                }
            }
        });
        // Fires the listener above, so the first tab's fragment is shown on start.
        group_order.getChildAt(0).performClick();//默认选中第一个
    }

    /**
     * 判断android设备的定位服务是否打开
     */
    public boolean isLocationEnabled() {

        try {
            // Reads the system-wide location mode; a missing setting is treated as disabled.
            int locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
            if (locationMode == Settings.Secure.LOCATION_MODE_OFF){
                return false;
            }else{
                return true;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    //回到备考的fragment
    private void callbackFragment(){
        // Returns to the first tab through the same simulated click used in onCreate.
        group_order.getChildAt(0).performClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.e(tag,"onResume" );
    }

    /**
     * Each of these tab helpers creates its fragment once with empty arguments and reuses it on
     * later switches.
     */
    private void addPrepareExamFragment(){
        if(prepareExamFragment==null){
            prepareExamFragment = PrepareExamFragment.newInstance("","");
        }
        addFragment(prepareExamFragment);
        showFragment(prepareExamFragment);
    }

    private void addTrialClassFragment(){
        if(trialClassFragment==null){
            trialClassFragment = TrialClassFragment.newInstance("","");
        }
        addFragment(trialClassFragment);
        showFragment(trialClassFragment);
    }

    private void addRecodePractiseFragment(){
        if(recodePractiseFragment==null){
            recodePractiseFragment = RecodePractiseFragment.newInstance("","");
        }
        addFragment(recodePractiseFragment);
        showFragment(recodePractiseFragment);
    }

    private void addMineFragment(){
        if(mineFragment==null){
            mineFragment = MineFragment.newInstance("","");
        }
        addFragment(mineFragment);
        showFragment(mineFragment);
    }

    /**
     * 添加fragment
     */
    private void addFragment(Fragment fragment){
        // The isAdded check stops the same instance from being committed twice or listed twice in
        // fragmentList.
        if(!fragment.isAdded()){
            getSupportFragmentManager().beginTransaction().add(R.id.fr_order_container,fragment).commit();
            fragmentList.add(fragment);
        }
    }

    /**
     * 隐藏其它fragment，显示传进来的fragment
     */
    private void showFragment(Fragment show){
        // Each hide and the final show are separate transactions, committed in list order.
        for(Fragment f:fragmentList){
            if(f!=show){
                getSupportFragmentManager().beginTransaction().hide(f).commit();
            }
        }
        getSupportFragmentManager().beginTransaction().show(show).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            // A press more than 2000 ms after the last hint shows the hint and restarts the
            // window. With the hint shown at time t, a press at t+1500 exits, while a press at
            // t+2500 shows the hint again.
            if(System.currentTimeMillis()-mExitTime>2000){
                Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime=System.currentTimeMillis();
            }else{
                BaseApplication.getInstance().exit();
            }
            // Back is consumed in both cases, so it never reaches the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 隐私条例
     */
    private void privacyCompliance(){
        // The "agreed" flag in the private "privacy" preferences file records consent; once it is
        // true, the dialog is skipped on later launches.
        SharedPreferences preferences=getSharedPreferences("privacy",MODE_PRIVATE);
        if(preferences.getBoolean("agreed",false)){
            return;
        }
        // The dialog cannot be dismissed with back. Agreeing saves the flag with apply, and
        // declining exits the application.
        new AlertDialog.Builder(this)
                .setTitle(R.string.privacy_title)
                .setMessage(R.string.privacy_terms)
                .setCancelable(false)
                .setPositiveButton("同意", (dialog, which) -> preferences.edit().putBoolean("agreed",true).apply())
                .setNegativeButton("不同意", (dialog, which) -> BaseApplication.getInstance().exit())
                .show();
    }

}
