package com.solnero.imagetowrod.bean;

import java.io.Serializable;

/**
 * <p>Title: ImageDoListenerBean</p>
 * <p>Description: 图片处理完成之后</p>
 */
public class ImageDoListenerBean implements Serializable {

    private String phonenumber;
    private String loginkey;
    private String limituse;
    private String tasktag;

    public String getTasktag() {
        return tasktag;
    }

    public void setTasktag(String tasktag) {
        this.tasktag = tasktag;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getLoginkey() {
        return loginkey;
    }

    public void setLoginkey(String loginkey) {
        this.loginkey = loginkey;
    }

    public String getLimituse() {
        return limituse;
    }

    public void setLimituse(String limituse) {
        this.limituse = limituse;
    }
}
