package com.welmerex.gaea.client.html.activity.photoupload;

import java.util.List;

/** 相册（照片分组）：名称、照片数与照片列表 */
public class PhotoBucket {

    /** 相册名称 */
    public String name;
    /** 照片数 */
    public int count = 0;
    /** 照片列表，项为PhotoItem */
    public List photos;

}
