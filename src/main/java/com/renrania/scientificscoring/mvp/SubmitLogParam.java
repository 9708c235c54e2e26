/*
 * Serialised with status as its only key.
 */
package com.renrania.scientificscoring.mvp;

/**
 * 人脸验证日志，status为1时验证通过
 */
public class SubmitLogParam {
    private String status;

    public SubmitLogParam(String status) {
        this.status = status;
    }
}
