/*
 * Stand-in for the face SDK's liveness screen (a camera device, not served), shown like the detection screen.
 * A run hands the camera's result to onLivenessCompletion, as the SDK does when the liveness check is done.
 */
package com.baidu.idl.face.platform.ui;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;

import java.util.HashMap;

public class FaceLivenessActivity extends FaceDetectActivity {

    public void onLivenessCompletion(FaceStatusNewEnum status, String message, HashMap<String, ImageInfo> base64ImageData, HashMap<String, ImageInfo> imageData, int currentLiveness) {
        mIsCompletion = status == FaceStatusNewEnum.OK;
    }
}
