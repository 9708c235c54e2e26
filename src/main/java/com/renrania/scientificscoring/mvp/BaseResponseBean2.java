/*
 * Gson reads the top-level log_id plus a result object, whose face_token the BdFaceBean carries.
 */
package com.renrania.scientificscoring.mvp;

/**
 * 添加人脸的返回
 */
public class BaseResponseBean2 {
    private String log_id;
    private BdFaceBean result;

    public String getLog_id() {
        return log_id;
    }

    public BdFaceBean getResult() {
        return result;
    }
}
