/*
 * Each getter rereads its property on every call, so a change applies to the next request. The
 * defaults end in a slash because callers append endpoint names directly, e.g. apiHost() +
 * "banners".
 */
package com.renrania.scientificscoring.utils;

/**
 * 服务器地址。每个地址都可以用同名的系统属性改指到别处（如本机的测试服务器）。
 */
public class ApiConfig {

    /** 自己的服务器 */
    public static String apiHost() {
        return System.getProperty("scoring.api", "https://api.scoring.example/api/djgjapi/");
    }

    /** 自己的服务器（另一个域名） */
    public static String serviceHost() {
        return System.getProperty("scoring.service", "https://www.scoring-service.example/api/djgjapi/");
    }

    /** 人脸识别接口 */
    public static String faceApi() {
        return System.getProperty("scoring.face", "https://aip.baidubce.com/rest/2.0/face/v3/");
    }
}
