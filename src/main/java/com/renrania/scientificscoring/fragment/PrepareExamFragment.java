/*
 * Shows the exam-preparation page: a picture banner, a row of category tabs, and two course lists
 * filled from the selected category. Each resume asks the presenter for banners and the category
 * list. The success callbacks clear and refill the lists that the adapters were built on, then
 * notify the adapters. Tapping a course either opens the player or starts activation. Activation
 * needs an address held by ToolsUtil: when none is stored, the fragment obtains location
 * permission, requests location updates, reverse-geocodes the first fix, and only then opens the
 * dialog that sends the activation to the presenter.
 */
package com.renrania.scientificscoring.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.renrania.scientificscoring.R;
import com.renrania.scientificscoring.activity.CoursePlayActivity;
import com.renrania.scientificscoring.adapter.MainExamCourseAdapter;
import com.renrania.scientificscoring.adapter.MainExamItemAdapter;
import com.renrania.scientificscoring.adapter.MainLabelItemAdapter;
import com.renrania.scientificscoring.listener.OnCustomClickListener;
import com.renrania.scientificscoring.listener.OnDialogClickListener;
import com.renrania.scientificscoring.mvp.ActivateCodeParam;
import com.renrania.scientificscoring.mvp.BannerBean;
import com.renrania.scientificscoring.mvp.ExamCourseBean;
import com.renrania.scientificscoring.mvp.MainCateSubjectBean;
import com.renrania.scientificscoring.mvp.MainTypeCourseBean;
import com.renrania.scientificscoring.utils.GlideImageLoader;
import com.renrania.scientificscoring.utils.Logger;
import com.renrania.scientificscoring.utils.ToolsUtil;
import com.renrania.scientificscoring.utils.Utility;
import com.renrania.scientificscoring.view.TipsDialog;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 备考考试页面
 **/
public class PrepareExamFragment extends BaseImplFragment implements PermissionUtils.SimpleCallback{
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private final String tag = "PrepareExamFragment";

    private Banner banner_exam_main;
    private NestedScrollView nest_main;
    private RecyclerView rv_option_list;
    /**
     * linear_rt_option receives one clickable tab per category and linear_main_level one label per
     * category, added in the same order, so a tab's index is also its label's index.
     */
    private LinearLayout linear_rt_option;
    private LinearLayout linear_main_level;
    private TextView tv_option_minor;
    private RecyclerView rv_option_minor_list;

    /**
     * The first two adapters are built in initView over mHighSubjectList and mJuniorSubjectList;
     * resetRecyleData refills those same lists before notifying them.
     */
    private MainExamItemAdapter mainExamItemAdapter;
    private MainExamCourseAdapter mainExamCourseAdapter;
    private MainLabelItemAdapter mainLabelItemAdapter;

    /**
     * Set when location updates are requested; onPause and the listener use it to remove the
     * updates again.
     */
    private LocationManager locationManager;

    private TipsDialog tipsSingleDialog;

    /**
     * Coarse and fine location, checked and requested together through PermissionUtils or
     * ActivityCompat.
     */
    private String[] permissions= {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * False until initLocalLocation first runs; only that first call checks the permissions itself
     * before requesting updates.
     */
    private boolean isCheckPermission;
    /**
     * Holds the categories from the last list load; the two lists below hold the main and minor
     * courses of the selected category and are rebuilt by resetRecyleData.
     */
    private List<MainCateSubjectBean> mLevelList=new ArrayList<>();
    private List<MainTypeCourseBean> mHighSubjectList=new ArrayList<>();
    private List<ExamCourseBean> mJuniorSubjectList=new ArrayList<>();

    /**
     * 当前课程
     */
    private ExamCourseBean activeExamCourseBean;
    private ExamCourseBean itemExamCourseBean;


    /**
     * banner图集合
     */
    private List<BannerBean> mBannerList=new ArrayList<>();
    /**
     * Picture URLs taken from mBannerList in the same order and handed to the banner.
     */
    private List<String> mImageUrlList=new ArrayList<>();

    private int currentType=0;
    /**
     * Kept across reloads, so a resume shows the same category; if new data has fewer categories,
     * resetRecyleData falls back to empty lists.
     */
    private int currentSelectPos=0;//0为第一个tab

    public PrepareExamFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PrepareExamFragment.
     */
    public static PrepareExamFragment newInstance(String param1, String param2) {
        PrepareExamFragment fragment = new PrepareExamFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was built through newInstance; otherwise both
        // strings stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.layout_main_prepare_exam, container, false);
    }



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound here, before any presenter callback writes into them.
        initView(view);
        initListener();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from system settings, the player or an activation
        // shows fresh data.
        getPrepareExamList();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(locationManager!=null){
            // Stops location updates while the fragment is paused, because a fix opens the
            // activation dialog.
            locationManager.removeUpdates(listener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * 获取备考考试列表
     */
    private void getPrepareExamList() {
        // The progress dialog shown here is closed by the list callbacks; the banner callback does
        // not close it.
        showProgressDialog();
        mPresenter.getBanners();
        mPresenter.getPrepareExamList(ToolsUtil.getInstance().getMembertoken());
    }


    private void initView(View view) {
        banner_exam_main =view.findViewById(R.id.banner_exam_main);
        nest_main =view.findViewById(R.id.nest_main);
        linear_rt_option =view.findViewById(R.id.linear_rt_option);
        linear_main_level =view.findViewById(R.id.linear_main_level);
        rv_option_list =view.findViewById(R.id.rv_option_list);
        tv_option_minor =view.findViewById(R.id.tv_option_minor);
        rv_option_minor_list =view.findViewById(R.id.rv_option_minor_list);
        // Both adapters report item taps to callback, which decides between playing and
        // activating.
        mainExamItemAdapter=new MainExamItemAdapter(getActivity(),mHighSubjectList,callback);
        rv_option_list.setAdapter(mainExamItemAdapter);

        mainExamCourseAdapter=new MainExamCourseAdapter(getActivity(),mJuniorSubjectList,callback);
        rv_option_minor_list.setAdapter(mainExamCourseAdapter);

    }

    /**
     * 点击激活按钮
     */

    private void checkIfActive(){
        // Once an address is stored, later activations go straight to the dialog; only a missing
        // address starts the location path.
        if(ToolsUtil.getInstance().getLocalAddress()==null){
            checkPermission();
        }else {
            confirmActivateDialog();
        }
    }

    /**
     * 检测权限获取定位
     */
    private void checkPermission() {
        // When the system says a rationale is due, the user has already denied once, so only a
        // toast is shown and nothing is requested.
        if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)){
            showToastGravity("请授予应用位置权限,否则无法激活课程!!!!!",Gravity.CENTER);
            return;
        }
        // Below API 23 permissions are granted at install, so location is started directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.isGranted(permissions)) {
                // The result comes back through this fragment's onGranted or onDenied.
                PermissionUtils.permission(permissions).callback(this).request();
            }else {
                initLocalLocation();
            }
        }else {
            initLocalLocation();
        }
    }

    /**
     * 激活码确认弹窗
     */
    private void confirmActivateDialog() {
        TipsDialog tipsSingleDialog =TipsDialog.createTipsDialog(
                getActivity(),
                R.layout.inflate_layout_activate_course);
        TextView tv_pop_course_name =tipsSingleDialog.findViewById(R.id.tv_pop_course_name);//课程名称
        EditText edit_main_learn_state =tipsSingleDialog.findViewById(R.id.edit_main_learn_state);//激活码
        EditText edit_main_card_num =tipsSingleDialog.findViewById(R.id.edit_main_card_num);//卡号
        EditText edit_main_phone_num =tipsSingleDialog.findViewById(R.id.edit_main_phone_num);//手机号码
        TextView tv_activate_confirm =tipsSingleDialog.findViewById(R.id.tv_activate_confirm);//确认按钮

        // Reads the course chosen in callback, so activeExamCourseBean must be set before this
        // dialog opens.
        tv_pop_course_name.setText(""+ activeExamCourseBean.getCourse_name());
         //确认激活
        tv_activate_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsSingleDialog.dismiss();
                String strActiveCode=edit_main_learn_state.getText().toString().trim();
                String strPhoneNum=edit_main_phone_num.getText().toString().trim();
                String strCardNum=edit_main_card_num.getText().toString().trim();
                // Checks run in order: phone present, phone format via RegexUtils.isMobileSimple,
                // activation code, card number; only the first failing check shows its toast and
                // nothing is sent.
                if(TextUtils.isEmpty(strPhoneNum)){
                    showToastGravity("请输入手机号",Gravity.CENTER);
                }else if (!RegexUtils.isMobileSimple(strPhoneNum)){
                    showToastGravity("请输入正确的手机号",Gravity.CENTER);
                }else if(TextUtils.isEmpty(strActiveCode)){
                    showToastGravity("请输入激活码");
                }else if(TextUtils.isEmpty(strCardNum)){
                    showToastGravity("请输入卡号");
                }else {
                    showProgressDialog();
                    // Sends the member token, the province, city and district names and the
                    // district code held by ToolsUtil, and an ActivateCodeParam built from the
                    // entered values and the course id.
                    mPresenter.activiteCourse(ToolsUtil.getInstance().getMembertoken(), ToolsUtil.getInstance().getProvinceName(),
                            ToolsUtil.getInstance().getCityName(),ToolsUtil.getInstance().getDistrictName(),
                            ToolsUtil.getInstance().getDistrictCode(),
                            new ActivateCodeParam(strActiveCode, activeExamCourseBean.getCourse_id(),strCardNum,strPhoneNum));
                }

            }
        });
        // Lets the back key close the dialog without activating.
        tipsSingleDialog.setCancelable(true);
        tipsSingleDialog.show();
    }


    @Override
    public void getPrepareExamListSuccess(List<MainCateSubjectBean> datas) {
        dismissProgressDialog();
       // Both lists are emptied first, so a null or empty result leaves no categories and
       // resetRecyleData shows empty lists.
       if(mHighSubjectList.size()>0){
           mHighSubjectList.clear();
       }
        if(mLevelList.size()>0){
            mLevelList.clear();
        }
        if(datas!=null && datas.size()>0){
            mLevelList.addAll(datas);
            //初始化课程标签
            initLinearLayoutView();
        }
        // Reapplies the remembered tab to the new data; with no categories the index is out of
        // range and the empty branch runs.
        resetRecyleData(currentSelectPos);
    }

    private void initLinearLayoutView() {
        // Views are built only while the label row is empty; later loads keep the existing tabs
        // and labels, so their number and names come from the first non-empty load.
        if(linear_main_level.getChildCount()>0){

        }else {
            // For each category, initBottomView adds a clickable tab to linear_rt_option and this
            // loop adds a matching bold label to linear_main_level; only the first label starts
            // visible, with the left-edge background.
            for (int i = 0; i < mLevelList.size(); i++) {
                initBottomView(i);
                LinearLayout.LayoutParams layoutBottomParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutBottomParams.weight = 1;
                TextView textView = new TextView(getActivity());
                textView.setText(mLevelList.get(i).getCate_name());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                textView.setTextColor(Color.parseColor("#000000"));
                textView.getPaint().setFakeBoldText(true);
                textView.setGravity(Gravity.CENTER);
                textView.setSingleLine(true);
                if (i == 0) {
                    textView.setBackgroundResource(R.drawable.icon_main_page_option_left);
                } else {
                    // INVISIBLE rather than GONE keeps the label's weighted slot, so the visible
                    // label stays at its own index position.
                    textView.setVisibility(View.INVISIBLE);
                }
                textView.setLayoutParams(layoutBottomParams);
                linear_main_level.addView(textView);
            }
        }
    }

    /**
     * Adds the tab for category pos; the click listener captures pos, so each tab always selects
     * the same index.
     */
    private void initBottomView(int pos) {
        LinearLayout.LayoutParams layoutBottomParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutBottomParams.weight = 1;
        TextView textView = new TextView(getActivity());
        textView.setText(mLevelList.get(pos).getCate_name());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        textView.setTextColor(Color.parseColor("#5B6065"));
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setPadding(0, Utility.dp2Px(8), 0, Utility.dp2Px(8));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides every label and clears its background, so exactly one label shows after
                // the click.
                if (linear_main_level.getChildCount() > 1) {
                    for (int i = 0; i < linear_main_level.getChildCount(); i++) {
                        linear_main_level.getChildAt(i).setBackgroundResource(0);
                        linear_main_level.getChildAt(i).setVisibility(View.INVISIBLE);
                    }
                }
                linear_main_level.getChildAt(pos).setVisibility(View.VISIBLE);
                // The background depends on position. With three categories, tab 1 gets the middle
                // shape and tab 2 the right shape. With a single category, pos 0 matches the first
                // branch and gets the left shape.
                if (pos == 0) {
                    linear_main_level.getChildAt(pos).setBackgroundResource(R.drawable.icon_main_page_option_left);
                } else if (pos == mLevelList.size() - 1) {
                    linear_main_level.getChildAt(pos).setBackgroundResource(R.drawable.icon_main_page_option_right);
                } else {
                    linear_main_level.getChildAt(pos).setBackgroundResource(R.drawable.icon_main_page_option_middle);
                }
                currentSelectPos=pos;
                //滑动顶部
                nest_main.scrollTo(0,0);
                // Scrolls to the top before refilling, so the new lists are seen from their start.
                resetRecyleData(pos);
            }
        });
        textView.setLayoutParams(layoutBottomParams);
        linear_rt_option.addView(textView);
    }

    /**
     * Rebuilds both course lists for category pos: getCourse1 fills the main list, getCourse fills
     * the minor list, and the minor heading shows only when the minor list has entries.
     */
    private void resetRecyleData(int pos) {
       if(mHighSubjectList.size()>0){
           mHighSubjectList.clear();
       }

        if(mJuniorSubjectList.size()>0){
            mJuniorSubjectList.clear();
        }
        // 没有该分类时只刷新为空列表
        if(pos>=mLevelList.size()){
            tv_option_minor.setVisibility(View.GONE);
            mainExamItemAdapter.notifyDataSetChanged();
            mainExamCourseAdapter.notifyDataSetChanged();
            return;
        }
        mHighSubjectList.addAll(mLevelList.get(pos).getCourse1());
        mJuniorSubjectList.addAll(mLevelList.get(pos).getCourse());
        if(mJuniorSubjectList.size()<=0){
            // An empty minor list hides its heading.
            tv_option_minor.setVisibility(View.GONE);
        }else {
            tv_option_minor.setVisibility(View.VISIBLE);
            String cate_name=mLevelList.get(pos).getCate_name();
            // Keeps at most the first two characters of the category name, so a five-character
            // name becomes its first two characters plus the suffix.
            tv_option_minor.setText(cate_name.substring(0,Math.min(2,cate_name.length()))+"副科");

        }
        // Both adapters are notified on every path, including the empty one above.
        mainExamItemAdapter.notifyDataSetChanged();
        mainExamCourseAdapter.notifyDataSetChanged();
    }

    @Override
    public void getPrepareExamListFail() {
        dismissProgressDialog();
    }

    @Override
    public void activiteCourseSuccess(String result) {
        // The progress dialog from the activation request stays open; the reload shows it and the
        // list callback closes it.
        showToastGravity("激活成功");
        //重新获取课程列表
        getPrepareExamList();
    }

    @Override
    public void activiteCourseFail(String result) {
        // Shows the result string in a long toast.
        dismissProgressDialog();
        showLongToastGravity(result);
    }

    @Override
    public void getBannersSuccess(List<BannerBean> result) {
        // Cleared first, like the exam lists, so each resume shows every picture once.
        mBannerList.clear();
        mImageUrlList.clear();
        mBannerList.addAll(result);
        // The banner is only configured and started when at least one picture arrived; an empty
        // result leaves the banner as it was.
        if(mBannerList.size()>0){
            for (int i = 0; i <mBannerList.size() ; i++) {
                mImageUrlList.add(mBannerList.get(i).getPic());
            }
            // Pictures load through GlideImageLoader and change every 5000 ms.
            banner_exam_main.setImages(mImageUrlList)
                    .setImageLoader(new GlideImageLoader())
                    .setDelayTime(5000)
                    .start();
        }
    }

    private void initListener() {
    }

    @Override
    public int getLayoutId() {
        // Returns the same layout that onCreateView inflates.
        return R.layout.layout_main_prepare_exam;
    }
    /**
     * onItem的回调
     */
    private OnCustomClickListener.OnItemClickCallback<ExamCourseBean> callback=new OnCustomClickListener.OnItemClickCallback<ExamCourseBean>() {
        @Override
        public void onItemClick(int position, ExamCourseBean t, boolean isSelected) {
            // This three-argument form always starts activation, whatever the course status.
            activeExamCourseBean=t;
            checkIfActive();

        }
        @Override
        public void onItemClick(int position, ExamCourseBean t) {
            //如果已经激活
            if(t.getCourse_status()!=0){
                // A non-zero status opens CoursePlayActivity with the extras course_id and
                // course_resource_id; status 0 stores the course and starts activation.
                Intent intent = new Intent(getActivity(), CoursePlayActivity.class);
                intent.putExtra("course_id", t.getCourse_id());
                intent.putExtra("course_resource_id", t.getCourse_resource_id());
                startActivity(intent);
            }else {
                activeExamCourseBean=t;
                checkIfActive();
            }

        }
    };

    /**
     * onItemClick的回调
     */
    private OnCustomClickListener.OnItemClick<MainCateSubjectBean> mOnItemClick=new OnCustomClickListener.OnItemClick<MainCateSubjectBean>() {

        @Override
        public void onItemClick(int position, MainCateSubjectBean t, boolean isSelected) {
        }

        @Override
        public void onItemClick(int position, MainCateSubjectBean t) {
            // Records the tab and redraws mainLabelItemAdapter with it marked; the course lists
            // are not refilled here.
            currentSelectPos=position;
            mainLabelItemAdapter.setSelectedPos(position);
            mainLabelItemAdapter.notifyDataSetChanged();
            //滑动顶部
            nest_main.scrollTo(0,0);
        }

        @Override
        public void onItemClick(int parentId, int childId, MainCateSubjectBean t) {

        }
    };

    /**
     * Only onLocationChanged acts; the status and provider callbacks only log.
     */
    LocationListener listener=new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Logger.loge("TAG","location:onStatusChanged");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.loge("TAG","location:onProviderEnabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Logger.loge("TAG","location:onProviderDisabled");
        }

        @Override
        public void onLocationChanged(Location location) {
            Logger.loge("TAG","location:onLocationChanged");
            if (location != null) {
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();
                Logger.loge("TAG","longitude = " + longitude);
                Logger.loge("TAG","latitude = " + latitude);
                try {
                    // Reverse geocoding asks for at most one address; the first one is stored in
                    // ToolsUtil, where checkIfActive finds it on later taps.
                    Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                    List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    if (addresses != null && addresses.size() > 0) {
                        Address myaddress = addresses.get(0);
                        Logger.loge("地理位置",myaddress.getAdminArea() + "|" + myaddress.getLocality() + "|" + myaddress.getPostalCode()+"|"+myaddress.getCountryName()+"|"+myaddress.getCountryCode()+"|"+myaddress.getSubLocality()+"|"+myaddress.getPostalCode()+"|"+myaddress.getCountryCode()+"|"+myaddress.getFeatureName());
                        ToolsUtil.getInstance().setLocalAddress(myaddress);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    // 只用第一次定位结果，之后的定位不再弹出激活框
                    locationManager.removeUpdates(this);
                    // The dialog opens after every non-null fix, even when no address could be
                    // stored.
                    dismissProgressDialog();
                    confirmActivateDialog();
                }
            } else {
                // A null fix only closes the progress dialog, and opens the system location
                // settings when location mode is off.
                dismissProgressDialog();
                if(!isLocationEnabled()){
                    Intent intent=new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            }

        }
    };
    private void initLocalLocation() {
        // On later calls updates are requested without another permission check.
        if(isCheckPermission){
            //不是第一次获取位置
            showProgressDialog();
            locationManager= (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            List<String> list=locationManager.getProviders(true);

            // The network provider is preferred over GPS. If neither is enabled, no update is
            // requested: the progress dialog closes and the system location settings open.
            if(list.contains(LocationManager.NETWORK_PROVIDER)){
                Logger.loge("TAG","location:NETWORK_PROVIDER");
                // At least 60000 ms between updates, with no minimum distance. Updates continue
                // until the first fix or onPause removes the listener.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,60000,0,listener);
            }else if(list.contains(LocationManager.GPS_PROVIDER)){
                Logger.loge("TAG","location:GPS_PROVIDER");
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,60000,0,listener);
            }else{
                dismissProgressDialog();
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }else {
            isCheckPermission=true;
            // On the first call, updates are requested when either permission is held. When
            // neither is granted, the activity requests both with code 295 and no updates are
            // requested.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),permissions,295);
            }else {
                showProgressDialog();
                locationManager= (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                List<String> list=locationManager.getProviders(true);

                if(list.contains(LocationManager.NETWORK_PROVIDER)){
                    Logger.loge("TAG","location:NETWORK_PROVIDER");
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,60000,0,listener);
                }else if(list.contains(LocationManager.GPS_PROVIDER)){
                    Logger.loge("TAG","location:GPS_PROVIDER");
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,60000,0,listener);
                }else{
                    dismissProgressDialog();
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            }

        }


    }


    /**
     * 系统授权对话框
     */
    private void goSetPermission() {
        // Offers to open this app's details page in system settings, where location can be
        // allowed; cancelling does nothing.
        confirmNormalDialog("温馨提示","您需要开通定位权限进行激活","去开启",true,new OnDialogClickListener() {
            @Override
            public void onDialogClick() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The settings screen is started as its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                startActivity(intent);
            }

            @Override
            public void onDialogCancel() {

            }
        });
    }

    /**
     * Reads the secure LOCATION_MODE setting; a missing setting counts as disabled, and any mode
     * other than LOCATION_MODE_OFF counts as enabled.
     */
    public boolean isLocationEnabled() {
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    @Override
    public void onGranted() {
        // Called by PermissionUtils when the request from checkPermission is granted; starts the
        // location path.
        initLocalLocation();
    }

    @Override
    public void onDenied() {
        // The toast shows only when no rationale is due, which includes a denial marked not to ask
        // again. Otherwise the denial is silent and the next activation tap reaches the rationale
        // branch in checkPermission.
        if(!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            showToastGravity("请授予应用位置权限,否则无法激活课程");
        }
    }
}
