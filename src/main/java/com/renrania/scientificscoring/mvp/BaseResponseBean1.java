/*
 * Gson maps the response's data object into the nested token bean.
 */
package com.renrania.scientificscoring.mvp;

/**
 * 获取人脸识别token的返回
 */
public class BaseResponseBean1 {
    private BaiduTokenBean data;

    public BaiduTokenBean getData() {
        return data;
    }
}
