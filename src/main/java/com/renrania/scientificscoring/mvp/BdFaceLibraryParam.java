/*
 * Gson serialises the four fields under their own names, so renaming a field changes the JSON key
 * sent; values are set only through the constructor.
 */
package com.renrania.scientificscoring.mvp;

/**
 * 添加人脸到人脸库的参数
 */
public class BdFaceLibraryParam {
    private String image;
    private String image_type;
    private String group_id;
    private String user_id;

    public BdFaceLibraryParam(String image, String image_type, String group_id, String user_id) {
        this.image = image;
        this.image_type = image_type;
        this.group_id = group_id;
        this.user_id = user_id;
    }
}
