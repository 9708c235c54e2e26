/*
 * Runs a face liveness check, then either enrolls the captured face or verifies it against the
 * current user. onCreate picks the mode from whether the stored user record has a log id. When the
 * liveness SDK reports success, the highest-scoring frame's base64 image is kept in
 * base64ImageByte and a chain of requests starts. First an access token is fetched asynchronously
 * from the app server. Then, on the OkHttp callback thread, the face API is called synchronously
 * and the outcome is reported to the app server. Enrollment ends by opening MainActivity;
 * verification ends by returning an isSamePerson result to the caller.
 */
package com.renrania.scientificscoring.activity;

import android.app.Activity;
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
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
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
import com.renrania.scientificscoring.utils.MyCrashHandler;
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

/**
 * Implements the timeout dialog listener so that onRecollect and onReturn receive that dialog's
 * button choices.
 */
public class FaceLivenessExpActivity extends FaceLivenessActivity implements TimeoutDialog.OnTimeoutDialogClickListener {

    /*弹框*/
    private TimeoutDialog mTimeoutDialog;
    /**
     * Base64 of the best frame from the latest completed check. Both addToBdLibrary and searchFace
     * read it, so it must be set before getBdToken runs.
     */
    private String base64ImageByte;
    /**
     * Also decides where each failure path goes: 0 leads to MainActivity, 1 leads to a false
     * result for the caller.
     */
    private int activity_type;//0添加人脸 1搜索人脸
    /**
     * Created once in onCreate and shared by the asynchronous token call and the blocking calls
     * made from its callback.
     */
    private OkHttpClient okHttpClient;
    /**
     * Built lazily by showProgressDialog and reused afterwards, so it is null until the first
     * request.
     */
    private AppCompatDialog progressDialog;//进度条弹框

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs a process-wide handler for uncaught exceptions on every thread, not only for
        // this activity.
        Thread.setDefaultUncaughtExceptionHandler(new MyCrashHandler());
        getIntent();
        // An empty log id means no face has been enrolled yet, so the flow enrolls (0); otherwise
        // it verifies (1). submitFace stores a log id after a successful enrollment, so a later
        // launch switches to verification.
        if(TextUtils.isEmpty(ToolsUtil.getInstance().getUserBean(this).getLog_id())){
            activity_type=0;
        }else{
            activity_type=1;
        }
        okHttpClient=new OkHttpClient();
        BaseApplication.addDestroyActivity(this, "FaceLivenessExpActivity");
    }

    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageData,
                                     HashMap<String, ImageInfo> imageData, int currentLiveness) {
        super.onLivenessCompletion(status, message, base64ImageData, imageData, currentLiveness);
        // Only two outcomes are handled. Success with mIsCompletion set starts the upload chain,
        // and the remind-code timeout opens the retry dialog. Any other status leaves the screen
        // as the base class left it.
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            getBestImage(base64ImageData, imageData);
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            // The background view is shown behind the timeout dialog; onRecollect hides it again.
            if (mViewBg!= null) {
                mViewBg.setVisibility(View.VISIBLE);
            }
            showMessageDialog();
        }
    }

    /**
     * 获取回调照片，按key中的分数从高到低取最佳的一张
     */
    private void getBestImage(HashMap<String, ImageInfo> base64ImageData,
                              HashMap<String, ImageInfo> imageData) {
        if (null != base64ImageData && base64ImageData.size() > 0) {
            ArrayList<Map.Entry<String, ImageInfo>> list = new ArrayList<>(
                    base64ImageData.entrySet());
            // Each key is split on '_' and its third part is parsed as a float score, so a key
            // with fewer than three parts or a non-numeric third part throws. The comparator
            // compares o2 against o1, giving descending order: scores 0.80 and 0.95 sort as 0.95
            // then 0.80.
            Collections.sort(list, new Comparator<Map.Entry<String, ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, ImageInfo> o1,
                                   Map.Entry<String, ImageInfo> o2) {
                    String key1Score = o1.getKey().split("_")[2];
                    String key2Score = o2.getKey().split("_")[2];
                    return Float.valueOf(key2Score).compareTo(Float.valueOf(key1Score));
                }
            });
        }
        // Only this map supplies the image. If it is null or empty, base64ImageByte keeps its
        // previous value and the token request below still runs.
        if (null != imageData && imageData.size() > 0) {
            ArrayList<Map.Entry<String, ImageInfo>> list = new ArrayList<>(
                    imageData.entrySet());
            Collections.sort(list, new Comparator<Map.Entry<String, ImageInfo>>() {

                @Override
                public int compare(Map.Entry<String, ImageInfo> o1,
                                   Map.Entry<String, ImageInfo> o2) {
                    String key1Score = o1.getKey().split("_")[2];
                    String key2Score = o2.getKey().split("_")[2];
                    return Float.valueOf(key2Score).compareTo(Float.valueOf(key1Score));
                }
            });
            // After the descending sort, index 0 is the highest-scoring frame.
            base64ImageByte = list.get(0).getValue().getBase64();
            list.get(0).getValue().getBase64();

        }
        // Runs in both modes, so every successful capture ends in the same network chain.
        getBdToken();
    }

    /**
     * 显示弹框
     */
    private void showMessageDialog() {
        // A new dialog is built on each timeout. It cannot be cancelled by back or by an outside
        // touch, so the user must answer through onRecollect or onReturn.
        mTimeoutDialog = new TimeoutDialog(this);
        mTimeoutDialog.setDialogListener(this);
        mTimeoutDialog.setCanceledOnTouchOutside(false);
        mTimeoutDialog.setCancelable(false);
        mTimeoutDialog.show();
        // Paired with the onResume call in onRecollect.
        onPause();
    }

    /**
     * 添加人脸时直接结束Activity，搜索人脸时以匹配失败的结果返回上一个Activity
     */
    private void finishCurAct() {
        if(activity_type==0){
            finish();
        }else{
            upToPreAct(false);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onRecollect() {
        // Reached from the timeout dialog's retry choice.
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        //去掉半透明视图
        if (mViewBg != null) {
            mViewBg.setVisibility(View.GONE);
        }

        // Counterpart of the onPause call made in showMessageDialog.
        onResume();
    }

    @Override
    public void onReturn() {
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        finishCurAct();
    }

    /**
     * End point of every enrollment path, successful or not: it opens MainActivity and closes this
     * screen.
     */
    private void startAct(){
        Intent intent= new Intent(FaceLivenessExpActivity.this,MainActivity.class);
        startActivity(intent);
        finish();
    }

    /*-----------------------------------百度人脸识别-----------------------------------*/
    /**
     * 获取token
     */
    private void getBdToken(){
        // The dialog stays up across the token call and the blocking calls it triggers. Each
        // terminal path of the chain calls dismissProgressDialog.
        showProgressDialog();
        //从我们自己服务器上获取token
        String url= ApiConfig.serviceHost()+"/baiduaccesstoken";
        Logger.loge("OkHttp","POST->"+url);

        // No body or method is set, so the builder issues a plain GET.
        Request request = new Request.Builder()
                .url(url)
                .build();
        // enqueue runs the call off the main thread and invokes the callback on an OkHttp worker
        // thread. That is why the follow-up calls can use blocking execute(), and why toasts are
        // posted with runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FaceLivenessExpActivity.this, "人脸识别获取token失败!", Toast.LENGTH_LONG).show();
                    }
                });
                // Mode 0 returns to MainActivity; mode 1 reports a failed match to the caller.
                if(activity_type==0){
                    startAct();
                }else{
                    upToPreAct(false);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try{
                    Logger.loge("OkHttp","reponse->"+response);
                    // Any status code reaches this point. A body that does not parse into
                    // BaseResponseBean1 throws into the catch below.
                    String info=response.body().string();
                    BaiduTokenBean bean=new Gson().fromJson(info, BaseResponseBean1.class).getData();
                    // A missing data field is treated the same as a failed token request.
                    if(bean!=null){
                        // The next call runs synchronously on this callback thread and handles its
                        // own errors, dialog and navigation.
                        if(activity_type==0){//添加到人脸库
                            addToBdLibrary(bean.getAccess_token());
                        }else{
                            searchFace(bean.getAccess_token());
                        }
                    }else{
                        dismissProgressDialog();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(FaceLivenessExpActivity.this, "人脸识别获取token失败!!", Toast.LENGTH_LONG).show();
                            }
                        });
                        if(activity_type==0){
                            startAct();
                        }else{
                            upToPreAct(false);
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    dismissProgressDialog();
                    // Here navigation runs inside the UI runnable, right after the toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FaceLivenessExpActivity.this, "人脸识别获取token失败!!!", Toast.LENGTH_LONG).show();
                            if(activity_type==0){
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
     * 采集人脸，添加人脸到百度人脸库中
     * 同步请求
     * post请求
     */
    private void addToBdLibrary(String token){
        String url=ApiConfig.faceApi()+"faceset/user/add?access_token="+token;
        // 不记录带access_token的完整地址
        Logger.loge("OkHttp","POST->"+ApiConfig.faceApi()+"faceset/user/add");
        // The body pairs the best frame, the literal image type BASE64, a fixed group id and the
        // stored user id, so the face is filed under this user.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new Gson().toJson(new BdFaceLibraryParam(base64ImageByte,"BASE64","kxtf001",ToolsUtil.getInstance().getUserBean(this).getUserid())));
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        try {
            // execute() blocks the calling thread. The only caller is the token callback, which
            // runs on an OkHttp worker thread.
            Response reponse = okHttpClient.newCall(request).execute();
            Logger.loge("OkHttp","reponse->"+reponse.code());
            if(reponse.isSuccessful()){
                String info = reponse.body().string();
                BaseResponseBean2 bean=new Gson().fromJson(info, BaseResponseBean2.class);
                // An empty body or a missing result throws a NullPointerException here. The catch
                // turns that into the same toast and MainActivity path as a bad status.
                BdFaceBean bean1=bean.getResult();
                submitFace(bean.getLog_id(),bean1.getFace_token());
            }else{
                // Closed here because the body of a failed response is never read.
                reponse.close();
                dismissProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FaceLivenessExpActivity.this, "添加人脸失败！", Toast.LENGTH_LONG).show();
                    }
                });
                startAct();
            }
        } catch (Exception e) {
            dismissProgressDialog();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FaceLivenessExpActivity.this, "添加人脸失败！！", Toast.LENGTH_LONG).show();
                }
            });
            startAct();
        }
    }

    /**
     * 将人脸提交到自己的服务器上
     * @param log_id 人脸识别返回码
     */
    private void submitFace(String log_id,String face_token){
        // Reached only from addToBdLibrary, so it also runs on the token callback thread.
        String url= ApiConfig.serviceHost()+"/facereg";
        Logger.loge("OkHttp","POST->"+url);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new Gson().toJson(new SubmitFaceParam(log_id,face_token)));
        // The membertoken header comes from the stored user record.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("membertoken",ToolsUtil.getInstance().getUserBean(this).getMembertoken())
                .post(body)
                .build();
        try {
            Response reponse = okHttpClient.newCall(request).execute();
            Logger.loge("OkHttp","reponse->"+reponse);
            // The body is not needed, so the response is closed at once; isSuccessful only reads
            // the status code already received.
            reponse.close();
            if(reponse.isSuccessful()){
                dismissProgressDialog();
                // Storing the returned log id switches later launches of this screen to
                // verification mode (see onCreate).
                ToolsUtil.getInstance().updateUserLoginID(this,log_id);
                // Success and failure both end in MainActivity. They differ only in the stored id
                // and the toast.
                startAct();
            }else{
                dismissProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FaceLivenessExpActivity.this, "提交人脸失败！", Toast.LENGTH_LONG).show();
                    }
                });
                startAct();
            }
        } catch (Exception e) {
            dismissProgressDialog();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FaceLivenessExpActivity.this, "提交人脸失败！！", Toast.LENGTH_LONG).show();
                }
            });
            startAct();
        }
    }

    /**
     * 搜索人脸库，进行1:N人脸识别
     * 同步请求
     * post请求
     */
    private void searchFace(String token){
        String url=ApiConfig.faceApi()+"search?access_token="+token;
        // 不记录带access_token的完整地址
        Logger.loge("OkHttp","POST->"+ApiConfig.faceApi()+"search");
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new Gson().toJson(new BdFaceSearchParam(base64ImageByte,"BASE64","kxtf001",ToolsUtil.getInstance().getUserBean(this).getUserid())));
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        try {
            Response response=okHttpClient.newCall(request).execute();
            Logger.loge("OkHttp","reponse->"+response.code());
            if(response.isSuccessful()){
                String info = response.body().string();
                BaseResponseBean3 bean=new Gson().fromJson(info, BaseResponseBean3.class);
                // A null result or user list throws, and the catch reports a failed match.
                List<SearchFaceBean> list=bean.getResult().getUser_list();
                boolean isSameMan=false;//是否相同用户
                // Every candidate is checked. A match needs the stored user id and a score
                // strictly above 80, so an entry scoring 85 passes and one at exactly 80 does not.
                for (int i=0;i<list.size();i++){
                    if(list.get(i).getUser_id().equals(ToolsUtil.getInstance().getUserBean(this).getUserid())&&list.get(i).getScore()>80.0F){
                        isSameMan=true;
                    }
                }
                if(isSameMan){
                    submitFaceLog("1");
                }else{
                    submitFaceLog("0");
                }
            }else{
                // A non-2xx search is still logged to the server, as a failed match, rather than
                // ending the flow directly.
                response.close();
                dismissProgressDialog();
                submitFaceLog("0");
            }
        } catch (Exception e) {
            dismissProgressDialog();
            submitFaceLog("0");
        }
    }


    /**
     * Reports the verification outcome ("1" match, "0" no match) to the app server, then hands it
     * to the caller. The server's answer and any exception only change logging: each branch maps
     * "1" to true and anything else to false.
     */
    private void submitFaceLog(String status){
        String url= ApiConfig.serviceHost()+"/facelog";
        Logger.loge("OkHttp","POST->"+url);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new Gson().toJson(new SubmitLogParam(status)));
        Request request = new Request.Builder()
                .url(url)
                .addHeader("membertoken",ToolsUtil.getInstance().getUserBean(this).getMembertoken())
                .post(body)
                .build();
        try {
            Response response=okHttpClient.newCall(request).execute();
            Logger.loge("OkHttp","reponse->"+response);
            // Only the status code is used, so the body is closed before the check.
            response.close();
            dismissProgressDialog();
            if(response.isSuccessful()){
                if(status.equals("1")){
                    upToPreAct(true);
                }else{
                    upToPreAct(false);
                }
            }else{
                if(status.equals("1")){
                    upToPreAct(true);
                }else{
                    upToPreAct(false);
                }
            }
        } catch (Exception e) {
            dismissProgressDialog();
            if(status.equals("1")){
                upToPreAct(true);
            }else{
                upToPreAct(false);
            }
        }
    }

    /**
     * Ends verification by returning the outcome to the calling activity. The result code is
     * always RESULT_OK, so the caller must read the isSamePerson extra to tell a match from a
     * failure.
     */
    private void upToPreAct(boolean isSamePerson){
        if(!isSamePerson){
            // 可能在网络线程中调用，提示需切回主线程
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FaceLivenessExpActivity.this, "人脸匹配失败，请重新匹配", Toast.LENGTH_LONG).show();
                }
            });
        }
        Intent intent=new Intent();
        intent.putExtra("isSamePerson",isSamePerson);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }


    //------------自定义进度条start
    /**
     * 显示进度条弹框
     */
    public void showProgressDialog() {
        // Built once and then reused. Later calls only show it if it is hidden, so repeated calls
        // do not stack dialogs.
        if (progressDialog == null) {
            progressDialog = new AppCompatDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.progress_loading);
            TextView tv_message = progressDialog.findViewById(R.id.tv_progress_message);
            ImageView frame = progressDialog.findViewById(R.id.iv_frame_loading);
            // The loading GIF is loaded through Glide into the layout's image view.
            Glide.with(this).asGif().load(R.drawable.loading).into(frame);
            tv_message.setText("加载中……");
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
    //------------自定义进度条end

    /**
     * 隐藏进度条弹框
     */
    public void dismissProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden, so failure paths
        // may call it repeatedly.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
