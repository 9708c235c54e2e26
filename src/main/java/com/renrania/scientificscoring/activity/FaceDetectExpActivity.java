/*
 * Captures a face with the face-detection base screen, then runs one of two network chains that
 * depend on whether the stored user already has a log_id. With no log_id, the first capture
 * registers the best image: it fetches an access token, adds the face to the face library, posts
 * the returned log_id and face_token to the app server, saves the log_id and opens MainActivity.
 * With a log_id, it fetches a token, searches the library for the current user, posts a pass or
 * fail log and returns the match as the "isSamePerson" result extra. The token request is
 * asynchronous, but every later step runs with blocking execute() calls on that same callback
 * thread. UI work such as toasts goes through runOnUiThread.
 */
package com.renrania.scientificscoring.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceDetectActivity;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.renrania.scientificscoring.BaseApplication;
import com.renrania.scientificscoring.R;
import com.renrania.scientificscoring.mvp.BaiduTokenBean;
import com.renrania.scientificscoring.mvp.BaseResponseBean1;
import com.renrania.scientificscoring.mvp.BaseResponseBean2;
import com.renrania.scientificscoring.mvp.BaseResponseBean3;
import com.renrania.scientificscoring.mvp.BdFaceBean;
import com.renrania.scientificscoring.mvp.BdFaceLibraryParam;
import com.renrania.scientificscoring.mvp.BdFaceSearchParam;
import com.renrania.scientificscoring.mvp.SearchFaceBean;
import com.renrania.scientificscoring.mvp.SubmitFaceParam;
import com.renrania.scientificscoring.mvp.SubmitLogParam;
import com.renrania.scientificscoring.utils.ApiConfig;
import com.renrania.scientificscoring.utils.Logger;
import com.renrania.scientificscoring.utils.ToolsUtil;
import com.renrania.scientificscoring.view.TimeoutDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FaceDetectExpActivity extends FaceDetectActivity implements TimeoutDialog.OnTimeoutDialogClickListener {

    /**
     * 0 selects the registration chain and 1 selects the verification chain; it is set once in
     * onCreate and read by every branch after the token request.
     */
    private int activity_type;
    /**
     * The Base64 image chosen by getBestImage, sent later as the face in both the library-add and
     * search requests.
     */
    private String base64ImageByte;
    private AppCompatDialog progressDialog;
    /**
     * A single client shared by the token request and every blocking request chained after it.
     */
    private OkHttpClient okHttpClient;
    private TimeoutDialog mTimeoutDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntent();

        // An empty or null stored log_id means no face has been registered yet, because submitFace
        // saves the log_id only after a successful registration.
        if (TextUtils.isEmpty(ToolsUtil.getInstance().getUserBean(this).getLog_id())) {
            //第一次采集（未绑定）
            activity_type = 0;
        } else {
            //第二次采集（已绑定）
            activity_type = 1;
        }

        okHttpClient = new OkHttpClient();

        // Registers this screen with the application under a name so it can be closed from
        // elsewhere.
        BaseApplication.addDestroyActivity(this, "FaceDetectExpActivity");
    }

    @Override
    public void onDetectCompletion(FaceStatusNewEnum status, String message, HashMap<String, ImageInfo> base64ImageCropMap, HashMap<String, ImageInfo> base64ImageSrcMap) {
        super.onDetectCompletion(status, message, base64ImageCropMap, base64ImageSrcMap);
        // mIsCompletion comes from the base class, so an OK status starts the upload only when
        // that flag is also set.
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            getBestImage(base64ImageCropMap, base64ImageSrcMap);
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            //采集超时
            if (mViewBg != null){
                // Shows the background view behind the timeout dialog; onRecollect hides it again.
                mViewBg.setVisibility(View.VISIBLE);
            }
            showMessageDialog();
        }
    }

    /**
     * Sorts the captured images by the score in their key and keeps the highest-scoring source
     * image as base64ImageByte, then starts the token request.
     */
    private void getBestImage(HashMap<String, ImageInfo> base64ImageCropMap, HashMap<String, ImageInfo> base64ImageSrcMap) {
        if (base64ImageCropMap != null && base64ImageCropMap.size() > 0) {

            ArrayList<Map.Entry<String, ImageInfo>> list_Data = new ArrayList<Map.Entry<String, ImageInfo>>(base64ImageCropMap.entrySet());
            Collections.sort(list_Data, new Comparator<Map.Entry<String, ImageInfo>>() {
                public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String, ImageInfo> o2) {
                    //按键名中的分值从高到低排序
                    Float front = Float.valueOf(o1.getKey().split("_")[2]);
                    Float back = Float.valueOf(o2.getKey().split("_")[2]);
                    return back.compareTo(front);
                }
            });

        }

        if (base64ImageSrcMap != null && base64ImageSrcMap.size() > 0) {
            ArrayList<Map.Entry<String, ImageInfo>> list_Data_src = new ArrayList<Map.Entry<String, ImageInfo>>(base64ImageSrcMap.entrySet());
            Collections.sort(list_Data_src, new Comparator<Map.Entry<String, ImageInfo>>() {
                public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String, ImageInfo> o2) {
                    //按键名中的分值从高到低排序
                    Float front = Float.valueOf(o1.getKey().split("_")[2]);
                    Float back = Float.valueOf(o2.getKey().split("_")[2]);
                    return back.compareTo(front);
                }
            });
            // After the descending sort, index 0 is the highest-scoring source image, and its
            // Base64 is what gets uploaded.
            base64ImageByte = list_Data_src.get(0).getValue().getBase64();
            list_Data_src.get(0).getValue().getBase64();
        }

        // Runs even when the source map is empty, in which case base64ImageByte keeps its earlier
        // value, which is null on a first capture.
        getBdToken();

        Toast.makeText(FaceDetectExpActivity.this,"人脸采集成功",Toast.LENGTH_LONG).show();
    }

    private void showMessageDialog() {
        mTimeoutDialog = new TimeoutDialog(this);
        mTimeoutDialog.setDialogListener(this);
        mTimeoutDialog.setCanceledOnTouchOutside(false);
        mTimeoutDialog.setCancelable(false);
        mTimeoutDialog.show();
        // Pauses the detection screen while the modal dialog is up; onRecollect calls onResume to
        // restart it.
        onPause();
    }

    /**
     * On the registration path this only closes the screen and sets no result; on the verification
     * path it returns isSamePerson=false.
     */
    private void finishCurAct(){
        if (activity_type == 0){
            finish();
        }else{
            upToPreAct(false);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 点击了重新采集
     */
    @Override
    public void onRecollect() {
        if (mTimeoutDialog != null){
            mTimeoutDialog.dismiss();
        }
        if (mViewBg != null){
            mViewBg.setVisibility(View.GONE);
        }
        // Restarts detection after the timeout dialog is gone, matching the onPause call in
        // showMessageDialog.
        onResume();
    }

    /**
     * 点击了返回上一页
     */
    @Override
    public void onReturn() {
        if (mTimeoutDialog != null){
            mTimeoutDialog.dismiss();
        }
        finishCurAct();
    }

    /**
     * Used by every registration-path outcome, success or failure, so the user always lands on
     * MainActivity.
     */
    private void startAct(){
        startActivity(new Intent(FaceDetectExpActivity.this, MainActivity.class));
        finish();
    }

    /**
     * 百度接口获取token
     */
    private void getBdToken(){

        showProgressDialog();

        Logger.loge("OkHttp","POST->"+ApiConfig.apiHost()+"baiduaccesstoken");
        Request baiduRequest = new Request.Builder()
                .url(ApiConfig.apiHost()+"baiduaccesstoken")
                .build();
        // enqueue runs the callback on a background thread, so each request chained from it can
        // use execute() without blocking the main thread.
        okHttpClient.newCall(baiduRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FaceDetectExpActivity.this,"人脸识别获取token失败！",Toast.LENGTH_LONG).show();
                    }
                });
                // On failure, the registration path goes to MainActivity and the verification path
                // returns a failed match.
                if (activity_type == 0){
                    startAct();
                }else{
                    upToPreAct(false);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {

                    Logger.loge("OkHttp","reponse->"+response);

                    // A missing body or malformed JSON throws here and is handled by the catch
                    // below like any other token failure.
                    String result = response.body().string();

                    BaseResponseBean1 baseResponseBean_baiduToken = new Gson().fromJson(result, BaseResponseBean1.class);

                    BaiduTokenBean baiduTokenBean = baseResponseBean_baiduToken.getData();

                    //用获取到的baidutoken,去进行之后的操作

                    if (baiduTokenBean != null ){

                        // The token is passed on directly rather than stored, so each capture
                        // fetches a new one.
                        if (activity_type == 0){
                            addToBdLibrary(baiduTokenBean.getAccess_token());
                        }else{
                            searchFace(baiduTokenBean.getAccess_token());
                        }

                    }else{
                        dismissProgressDialog();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(FaceDetectExpActivity.this,"人脸识别获取token失败！！",Toast.LENGTH_LONG).show();
                            }
                        });

                        if (activity_type == 0){
                            startAct();
                        }else{
                            upToPreAct(false);
                        }
                    }
                }catch (Exception e){
                    // Unlike the two branches above, this one navigates from inside the UI-thread
                    // runnable, after the toast.
                    e.printStackTrace();
                    dismissProgressDialog();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FaceDetectExpActivity.this,"人脸识别获取token失败！！！",Toast.LENGTH_LONG).show();
                            if (activity_type == 0){
                                startAct();
                            }else{
                                upToPreAct(false);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 将base64传给百度，并添加到人脸库
     */
    private void addToBdLibrary(String access_token){
        // The token goes in the query string while the face data goes in the JSON body.
        String addBdUrl = ApiConfig.faceApi()+"faceset/user/add?access_token=" + access_token;

        Logger.loge("OkHttp","POST->"+addBdUrl);

        MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

        Gson gson = new Gson();
        // The body carries the chosen image, the encoding name "BASE64", a fixed string and the
        // current user's id.
        BdFaceLibraryParam bdFaceLibraryParam = new BdFaceLibraryParam(base64ImageByte,"BASE64","kxtf001", ToolsUtil.getInstance().getUserBean(FaceDetectExpActivity.this).getUserid());
        String param = gson.toJson(bdFaceLibraryParam);
        RequestBody body = RequestBody.create(JSON, param);
        Request request = new Request.Builder()
                .url(addBdUrl)
                .post(body)
                .build();

        try{

            // This blocks the callback thread; any network or parsing error, including a null
            // result, lands in the catch block and goes to MainActivity.
            Response response = okHttpClient.newCall(request).execute();

            Logger.loge("OkHttp","reponse->"+response);

            if (response.isSuccessful()){

                String res = response.body().string();

                BaseResponseBean2 baseResponseBean_addToBdLibrary = gson.fromJson(res, BaseResponseBean2.class);
                BdFaceBean bdFaceBean = baseResponseBean_addToBdLibrary.getResult();
                // The add response's log_id and face_token are both needed by submitFace, which
                // saves that log_id as the user's registration marker.
                submitFace(baseResponseBean_addToBdLibrary.getLog_id(),bdFaceBean.getFace_token());
            }else{
                // Closes the unread body on a non-2xx response before showing the error and
                // leaving.
                response.close();
                dismissProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FaceDetectExpActivity.this,"添加人脸失败！",Toast.LENGTH_LONG).show();
                    }
                });
                startAct();
            }

        }catch (Exception e){
            dismissProgressDialog();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FaceDetectExpActivity.this,"添加人脸失败！！",Toast.LENGTH_LONG).show();
                }
            });
            startAct();
        }
    }

    /**
     * 将人脸上传到服务器
     */
    private void submitFace(String log_id,String face_token){

        // The path here starts with a slash while the token request has none, so
        // ApiConfig.apiHost() is joined to both paths as returned.
        String requsetUrl = ApiConfig.apiHost()+"/facereg";

        Logger.loge("OkHttp","POST->"+requsetUrl);

        MediaType JSON = MediaType.parse("application/json");

        SubmitFaceParam submitFaceParam = new SubmitFaceParam(log_id, face_token);

        Gson gson = new Gson();
        String param = gson.toJson(submitFaceParam);

        RequestBody body = RequestBody.create(JSON, param);

        // The app server identifies the member by the membertoken header, not by the body.
        Request request = new Request.Builder()
                .url(requsetUrl)
                .addHeader("membertoken", ToolsUtil.getInstance().getUserBean(FaceDetectExpActivity.this).getMembertoken())
                .post(body)
                .build();

        try{

            Response response =okHttpClient.newCall(request).execute();

            Logger.loge("OkHttp","reponse->"+response);
            // Closed before the status check; isSuccessful only reads the status code, which is
            // still available after closing.
            response.close();

            if (response.isSuccessful()){

                dismissProgressDialog();
                // Saving the log_id switches later captures to the verification path, because
                // onCreate checks this value.
                ToolsUtil.getInstance().updateUserLoginID(FaceDetectExpActivity.this,log_id);
                startAct();

            }else{
                dismissProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FaceDetectExpActivity.this,"提交人脸失败！",Toast.LENGTH_LONG).show();
                    }
                });
                startAct();
            }
        }catch (Exception e){
            dismissProgressDialog();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FaceDetectExpActivity.this,"提交人脸失败！！",Toast.LENGTH_LONG).show();
                }
            });
            startAct();
        }

    }

    /**
     * 百度接口，进行人脸搜索
     */
    private void searchFace(String access_token){
        // Same token-in-query pattern as addToBdLibrary, but against the search endpoint with the
        // same body fields.
        String addBdUrl = ApiConfig.faceApi()+"search?access_token=" + access_token;

        Logger.loge("OkHttp","POST->"+addBdUrl);

        MediaType JSON = MediaType.parse("application/json");

        Gson gson = new Gson();
        BdFaceSearchParam bdFaceSearchParam = new BdFaceSearchParam(base64ImageByte,"BASE64","kxtf001", ToolsUtil.getInstance().getUserBean(FaceDetectExpActivity.this).getUserid());
        String param = gson.toJson(bdFaceSearchParam);
        RequestBody body = RequestBody.create(JSON, param);
        Request request = new Request.Builder()
                .url(addBdUrl)
                .post(body)
                .build();

        try{

            Response response = okHttpClient.newCall(request).execute();

            Logger.loge("OkHttp","reponse->"+response);

            if (response.isSuccessful()){

                String res = response.body().string();

                BaseResponseBean3 baseResponseBean3 = gson.fromJson(res,BaseResponseBean3.class);

                // A null result or user list throws and is caught below, which records a failure.
                List<SearchFaceBean> list = baseResponseBean3.getResult().getUser_list();

                Boolean face_result = false;

                // A match needs both the current user's id and a score strictly above 80: a score
                // of 85.2 gives "1", while exactly 80.0 gives "0".
                for (int i = 0; i < list.size(); i++) {
                    //如果list中的user_id包含当前登录用户的user_id，并且score值大于八十
                    if (list.get(i).getUser_id().equals(ToolsUtil.getInstance().getUserBean(FaceDetectExpActivity.this).getUserid())
                            && list.get(i).getScore() > 80.0f){
                        face_result = true;
                    }
                }

                if (face_result){
                    // The status string is both the logged value and, later, the deciding input
                    // for the returned match result.
                    submitFaceLog("1");
                }else{
                    submitFaceLog("0");
                }

            }else{
                // A non-2xx search response is treated like a failed match and is still logged as
                // "0".
                response.close();
                dismissProgressDialog();
                //失败标志
                submitFaceLog("0");
            }

        }catch (Exception e){
            dismissProgressDialog();
            //失败标志
            submitFaceLog("0");
        }
    }

    /**
     * 提交人脸日志
     */
    private void submitFaceLog(String status){

        // Logs the verification outcome to the app server under the member's membertoken.
        String requsetUrl = ApiConfig.apiHost()+"/facelog";

        Logger.loge("OkHttp","POST->"+requsetUrl);

        MediaType JSON = MediaType.parse("application/json");

        SubmitLogParam submitLogParam = new SubmitLogParam(status);

        Gson gson = new Gson();
        String param = gson.toJson(submitLogParam);

        RequestBody body = RequestBody.create(JSON, param);

        Request request = new Request.Builder()
                .url(requsetUrl)
                .addHeader("membertoken", ToolsUtil.getInstance().getUserBean(FaceDetectExpActivity.this).getMembertoken())
                .post(body)
                .build();

        try{

            Response response = okHttpClient.newCall(request).execute();

            Logger.loge("OkHttp","reponse->"+response);
            // As in submitFace, the body is closed unread and only the status code is checked
            // afterwards.
            response.close();

            dismissProgressDialog();

            // The server's reply does not change the outcome: in both branches, and in the catch,
            // the result depends only on status.
            if (response.isSuccessful()){
                if (status.equals("1")){
                    upToPreAct(true);
                }else {
                    upToPreAct(false);
                }
            }else{
                if (status.equals("1")){
                    upToPreAct(true);
                }else{
                    upToPreAct(false);
                }
            }

        }catch (Exception e){
            dismissProgressDialog();
            if (status.equals("1")){
                upToPreAct(true);
            }else{
                upToPreAct(false);
            }
        }

    }

    /**
     * Ends the verification path: the result is always RESULT_OK, so the caller must read the
     * "isSamePerson" boolean to tell a match from a failure.
     */
    private void upToPreAct(boolean isSuccess){
        // Only a failed match shows a toast; a successful one returns silently.
        if (!isSuccess){
            // 可能在网络线程中调用，Toast需在主线程显示
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FaceDetectExpActivity.this,"人脸匹配失败，请重新匹配",Toast.LENGTH_LONG).show();
                }
            });
        }
        Intent intent = new Intent();
        intent.putExtra("isSamePerson",isSuccess);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Builds the dialog once and reuses it for later calls, and the isShowing check keeps a second
     * call from showing it twice.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new AppCompatDialog(this);
            // The dialog cannot be dismissed by the user, so it stays up until one of the request
            // outcomes calls dismissProgressDialog.
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.progress_loading);
            TextView tv_message = progressDialog.findViewById(R.id.tv_progress_message);
            ImageView mIvFrameLoading = progressDialog.findViewById(R.id.iv_frame_loading);
            // Plays the loading animation into the layout's image view with Glide, next to a fixed
            // loading label.
            Glide.with(this).asGif().load(R.drawable.loading).into(mIvFrameLoading);
            tv_message.setText("加载中……");
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Safe to call before the dialog was ever created or after it has been dismissed, since it
     * does nothing unless the dialog exists and is showing.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
