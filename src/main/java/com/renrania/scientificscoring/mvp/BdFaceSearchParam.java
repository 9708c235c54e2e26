/*
 * Like BdFaceLibraryParam but with group_id_list; the field names are the JSON keys sent, and
 * values are set only through the constructor.
 */
package com.renrania.scientificscoring.mvp;

/**
 * 在人脸库中搜索人脸的参数
 */
public class BdFaceSearchParam {
    private String image;
    private String image_type;
    private String group_id_list;
    private String user_id;

    public BdFaceSearchParam(String image, String image_type, String group_id_list, String user_id) {
        this.image = image;
        this.image_type = image_type;
        this.group_id_list = group_id_list;
        this.user_id = user_id;
    }
}
