/*
 * Carries the parameters of one upload or translation request as a serializable set of text
 * fields, each reached through its own getter and setter. Every value is kept as a String,
 * including counts, indices, sizes, angles and yes/no flags. Callers convert numbers and booleans
 * to text before setting them and parse them after reading. No setter checks or trims its input,
 * and any field left unset stays null.
 */
package com.solnero.imagetowrod.bean;

import java.io.Serializable;

/***
 * 上传文本翻译所需参数
 */
public class UploadTextParamsBean implements Serializable {

    /***
     * 翻译内容
     */
    private String txtcontent;
    /***
     * 原始语言
     */
    private String languagefrom;
    /***
     * 目标语言
     */
    private String languageto;
    /**
     * phonenumber, machineid and loginkey are plain strings like the rest; this class neither
     * validates nor masks them.
     */
    private String phonenumber;
    private String machineid;
    private String loginkey;
    private String pdfname;
    /**
     * limitsize, limituse and filecount look numeric but are stored as text, so "10" and "010" are
     * different values to this class.
     */
    private String limitsize;
    private String queuekey;
    private String token;
    private String limituse;
    /***
     * 上传时间戳
     */
    private String uploadtime;
    // 文件数量
    private String filecount;
    // 文件序号
    private String fileindex;
    /**
     * Stored verbatim; no page range syntax is parsed or validated here.
     */
    private String pagerange;
    private String picturequality;
    // 输出文件格式
    private String outputfileextension;
    // 图片旋转角度
    private String picturerotate;
    /***
     * 文件名导出顺序
     */
    private String filesequence;
    /***
     * 输出文件加密密码
     */
    private String filepwd;
    /***
     * 二维码大小
     */
    private String iconsize;
    /***
     * 是否输出一个pdf文档
     */
    private String picturetoonepdf;
    /***
     * 是否允许他人分享
     */
    private String isshare;

    /**
     * The tasktype getter and setter sit above the field they use, which Java allows because
     * instance fields are visible to every method regardless of declaration order.
     */
    public String getTasktype() {
        return tasktype;
    }

    public void setTasktype(String tasktype) {
        this.tasktype = tasktype;
    }

    /***
     * 处理方式
     */
    private String tasktype;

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

    public String getLimitsize() {
        return limitsize;
    }

    public void setLimitsize(String limitsize) {
        this.limitsize = limitsize;
    }

    public String getPdfname() {
        return pdfname;
    }

    public void setPdfname(String pdfname) {
        this.pdfname = pdfname;
    }

    public String getQueuekey() {
        return queuekey;
    }

    public void setQueuekey(String queuekey) {
        this.queuekey = queuekey;
    }

    public String getUploadtime() {
        return uploadtime;
    }

    public void setUploadtime(String uploadtime) {
        this.uploadtime = uploadtime;
    }

    public String getFilecount() {
        return filecount;
    }

    /**
     * filecount and fileindex are set independently, so nothing here keeps the index below the
     * count.
     */
    public void setFilecount(String filecount) {
        this.filecount = filecount;
    }

    public String getFileindex() {
        return fileindex;
    }

    public void setFileindex(String fileindex) {
        this.fileindex = fileindex;
    }

    public String getPagerange() {
        return pagerange;
    }

    public void setPagerange(String pagerange) {
        this.pagerange = pagerange;
    }

    public String getPicturequality() {
        return picturequality;
    }

    public void setPicturequality(String picturequality) {
        this.picturequality = picturequality;
    }

    public String getOutputfileextension() {
        return outputfileextension;
    }

    /**
     * The extension is stored as given, with or without a leading dot; nothing here normalizes it.
     */
    public void setOutputfileextension(String outputfileextension) {
        this.outputfileextension = outputfileextension;
    }

    public String getPicturerotate() {
        return picturerotate;
    }

    /**
     * The angle is text, so the caller formats the number; no range such as 0 to 359 is enforced.
     */
    public void setPicturerotate(String picturerotate) {
        this.picturerotate = picturerotate;
    }

    public String getFilesequence() {
        return filesequence;
    }

    public void setFilesequence(String filesequence) {
        this.filesequence = filesequence;
    }

    public String getFilepwd() {
        return filepwd;
    }

    public void setFilepwd(String filepwd) {
        this.filepwd = filepwd;
    }

    public String getIconsize() {
        return iconsize;
    }

    public void setIconsize(String iconsize) {
        this.iconsize = iconsize;
    }

    public String getPicturetoonepdf() {
        return picturetoonepdf;
    }

    /**
     * Flag values are whatever strings the caller chooses; this class attaches no meaning to them.
     */
    public void setPicturetoonepdf(String picturetoonepdf) {
        this.picturetoonepdf = picturetoonepdf;
    }

    public String getIsshare() {
        return isshare;
    }

    public void setIsshare(String isshare) {
        this.isshare = isshare;
    }

    public String getTxtcontent() {
        return txtcontent;
    }

    /**
     * The text to translate is held whole, with no length limit applied in this class.
     */
    public void setTxtcontent(String txtcontent) {
        this.txtcontent = txtcontent;
    }

    public String getLanguagefrom() {
        return languagefrom;
    }

    public void setLanguagefrom(String languagefrom) {
        this.languagefrom = languagefrom;
    }

    public String getLanguageto() {
        return languageto;
    }

    public void setLanguageto(String languageto) {
        this.languageto = languageto;
    }

    public String getMachineid() {
        return machineid;
    }

    public void setMachineid(String machineid) {
        this.machineid = machineid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLimituse() {
        return limituse;
    }

    public void setLimituse(String limituse) {
        this.limituse = limituse;
    }
}
