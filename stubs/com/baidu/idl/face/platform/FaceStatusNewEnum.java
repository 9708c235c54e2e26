/*
 * Stand-in for the face SDK (a camera device, not served): the detection states that the app reads.
 */
package com.baidu.idl.face.platform;

public enum FaceStatusNewEnum {
    OK,
    DetectRemindCodeTimeout
}
