/*
 * Process-wide singleton for the signed-in user and the last known location. User fields are read
 * from and written to the user_info preferences. The address lives only in memory and stays unset
 * until setLocalAddress runs; each location getter returns an empty string while no address is
 * set.
 */
package com.renrania.scientificscoring.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;

import com.renrania.scientificscoring.BaseApplication;
import com.renrania.scientificscoring.mvp.UserBean;

/**
 * 登录用户（登录后保存在SharedPreferences "user_info" 中：userid、membertoken、log_id）和定位地址
 */
public class ToolsUtil {
    private static final ToolsUtil instance = new ToolsUtil();
    private Address localAddress;

    public static ToolsUtil getInstance() {
        return instance;
    }

    private SharedPreferences userPreferences(Context context) {
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    public UserBean getUserBean(Context context) {
        SharedPreferences preferences = userPreferences(context);
        // Missing keys read as empty strings, so a user who never signed in yields a UserBean with
        // three empty values rather than null.
        return new UserBean(preferences.getString("userid", ""), preferences.getString("membertoken", ""), preferences.getString("log_id", ""));
    }

    /**
     * 保存人脸绑定返回的log_id，之后的采集即为验证
     */
    public void updateUserLoginID(Context context, String log_id) {
        // commit writes synchronously, so a getUserBean right after sees the new log_id.
        userPreferences(context).edit().putString("log_id", log_id).commit();
    }

    public String getMembertoken() {
        // Uses the application context, so it works from code without an activity once
        // BaseApplication.onCreate has set the instance.
        return getUserBean(BaseApplication.getInstance()).getMembertoken();
    }

    public Address getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(Address localAddress) {
        this.localAddress = localAddress;
    }

    public String getProvinceName() {
        return localAddress == null ? "" : localAddress.getAdminArea();
    }

    public String getCityName() {
        return localAddress == null ? "" : localAddress.getLocality();
    }

    public String getDistrictName() {
        return localAddress == null ? "" : localAddress.getSubLocality();
    }

    /**
     * 区县编码，取地址的邮政编码
     */
    public String getDistrictCode() {
        return localAddress == null ? "" : localAddress.getPostalCode();
    }
}
