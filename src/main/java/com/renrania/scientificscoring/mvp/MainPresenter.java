/*
 * Issues the prepare-exam screen's HTTP calls with OkHttp and hands the parsed results back to the
 * owning fragment. Each public method builds a Request against ApiConfig.apiHost() and calls
 * request with the target Gson type. request enqueues the call and unwraps the response envelope.
 * deliver then posts success or failure to the main thread, where the Result implementation calls
 * the matching fragment hook.
 */
package com.renrania.scientificscoring.mvp;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.renrania.scientificscoring.fragment.BaseImplFragment;
import com.renrania.scientificscoring.utils.ApiConfig;
import com.renrania.scientificscoring.utils.Logger;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 备考页面的请求，结果在主线程回调给页面。
 * 服务器返回 {"code":1,"msg":"","data":...}，code不为1时msg为失败原因。
 */
public class MainPresenter {
    private final OkHttpClient okHttpClient = new OkHttpClient();
    private final Gson gson = new Gson();
    /**
     * Bound to the main looper, so every Result callback, success or failure, runs on the UI
     * thread whichever OkHttp thread finished the call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BaseImplFragment view;

    public MainPresenter(BaseImplFragment view) {
        this.view = view;
    }

    /**
     * 获取banner图
     */
    public void getBanners() {
        request(new Request.Builder().url(ApiConfig.apiHost() + "banners").build(),
                new TypeToken<List<BannerBean>>() {}.getType(), new Result<List<BannerBean>>() {
                    @Override
                    public void onSuccess(List<BannerBean> data) {
                        view.getBannersSuccess(data);
                    }

                    // Banner failures are dropped: no fragment hook is called.
                    @Override
                    public void onFail(String message) {
                    }
                });
    }

    /**
     * 获取备考考试列表
     */
    public void getPrepareExamList(String membertoken) {
        // The member token goes in the membertoken header; a failure reaches the fragment without
        // its message.
        request(new Request.Builder().url(ApiConfig.apiHost() + "examlist").addHeader("membertoken", membertoken).build(),
                new TypeToken<List<MainCateSubjectBean>>() {}.getType(), new Result<List<MainCateSubjectBean>>() {
                    @Override
                    public void onSuccess(List<MainCateSubjectBean> data) {
                        view.getPrepareExamListSuccess(data);
                    }

                    @Override
                    public void onFail(String message) {
                        view.getPrepareExamListFail();
                    }
                });
    }

    /**
     * 激活课程，带上所在的省市区
     */
    public void activiteCourse(String membertoken, String province, String city, String district, String districtCode, ActivateCodeParam param) {
        // The param's fields become the body and the location strings are added as extra keys, so
        // code, course_id, card and phone sit next to province, city, district and district_code;
        // null param fields are left out, as Gson skips nulls by default.
        JsonObject body = gson.toJsonTree(param).getAsJsonObject();
        body.addProperty("province", province);
        body.addProperty("city", city);
        body.addProperty("district", district);
        body.addProperty("district_code", districtCode);
        Request request = new Request.Builder().url(ApiConfig.apiHost() + "activatecourse")
                .addHeader("membertoken", membertoken)
                .post(RequestBody.create(body.toString(), MediaType.parse("application/json")))
                .build();
        // data is read as a String; an object or array under data throws while parsing and ends in
        // activiteCourseFail with 数据解析失败.
        request(request, String.class, new Result<String>() {
            @Override
            public void onSuccess(String data) {
                view.activiteCourseSuccess(data);
            }

            @Override
            public void onFail(String message) {
                view.activiteCourseFail(message);
            }
        });
    }

    /**
     * Logs the method and URL, then runs the call asynchronously; it returns at once, and the
     * outcome arrives later through result on the main thread.
     */
    private <T> void request(Request request, Type type, Result<T> result) {
        Logger.loge("OkHttp", request.method() + "->" + request.url());
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport errors such as no connection or a timeout become a failure with the
                // message 网络连接失败 (network connection failed).
                deliver(result, false, null, "网络连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Any exception from here on is caught below and reported as 数据解析失败 (data
                    // parsing failed). This covers a missing body, non-JSON text, a missing code
                    // field, or data that does not fit type.
                    JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    // msg is optional and defaults to an empty string, which is what onFail
                    // receives for a non-1 code sent without msg.
                    String message = json.has("msg") ? json.get("msg").getAsString() : "";
                    // For example {"code":0,"msg":"x"} calls onFail("x"), and data is never
                    // parsed.
                    if (json.get("code").getAsInt() == 1) {
                        deliver(result, true, gson.fromJson(json.get("data"), type), message);
                    } else {
                        deliver(result, false, null, message);
                    }
                } catch (Exception e) {
                    deliver(result, false, null, "数据解析失败");
                }
            }
        });
    }

    private <T> void deliver(Result<T> result, boolean success, T data, String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    result.onSuccess(data);
                } else {
                    result.onFail(message);
                }
            }
        });
    }

    private interface Result<T> {
        void onSuccess(T data);

        void onFail(String message);
    }
}
