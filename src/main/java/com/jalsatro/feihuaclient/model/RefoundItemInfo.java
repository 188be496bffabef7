/*
 * Records one step of refund progress with int status and userType codes, a time, a reason, a
 * remark and pictures. pics is filled only through setImages, and the separate pic string is kept
 * as it is.
 */
package com.jalsatro.feihuaclient.model;

import java.io.Serializable;
import java.util.ArrayList;

/** 退款进度记录 */
public class RefoundItemInfo implements Serializable {
    private int status;
    private int userType;
    private String createTime;
    private String reason;
    private String remark;
    private ArrayList<String> pics;
    private String pic;

    public int getStatus() {
        return status;
    }

    public int getUserType() {
        return userType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getReason() {
        return reason;
    }

    public String getRemark() {
        return remark;
    }

    public ArrayList<String> getPics() {
        return pics;
    }

    public String getPic() {
        return pic;
    }

    /** 由逗号分隔的图片地址填充 pics */
    public void setImages(String images) {
        // Replaces any earlier list, so null input leaves an empty list rather than keeping the
        // old pictures.
        pics = new ArrayList<>();
        if (images != null) {
            for (String image : images.split(",")) {
                // Trims each piece and drops blanks: " a.jpg, ,b.jpg" yields [a.jpg, b.jpg].
                if (!image.trim().isEmpty()) {
                    pics.add(image.trim());
                }
            }
        }
    }
}
