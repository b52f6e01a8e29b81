package com.solnero.imagetowrod.bean;

import java.io.Serializable;

/**
 * <p>Title: FilesParams</p>
 */
public class FilesParams implements Serializable {
    private String machineid;
    private String account;
    private String usertoken;
    private String limitsize;
    private String softname;
    private String timestamp;
    private String softversion;
    private String datasign;
    private String fileopenpwd;
    private String filenewpwd;
    private String url;
    private String filename;

    /**
     * 文件个数
     */
    private String filecount;

    private String outputfileextension;

    private String filesrotate;

    private String isshare;


    private String picturequality;

    private String picturetoonepdf;

    private String parainfo;


    private String iconsize;

    private String pictureforecolor;
    private String picturebackcolor;

    private String fileversion;

    private String watermarktext;

    private String textold;

    private String textnew;

    public String getParainfo() {
        return parainfo;
    }

    public void setParainfo(String parainfo) {
        this.parainfo = parainfo;
    }

    public String getTextold() {
        return textold;
    }

    public void setTextold(String textold) {
        this.textold = textold;
    }

    public String getTextnew() {
        return textnew;
    }

    public void setTextnew(String textnew) {
        this.textnew = textnew;
    }

    public String getWatermarktext() {
        return watermarktext;
    }

    public void setWatermarktext(String watermarktext) {
        this.watermarktext = watermarktext;
    }

    public String getFileopenpwd() {
        return fileopenpwd;
    }

    public void setFileopenpwd(String fileopenpwd) {
        this.fileopenpwd = fileopenpwd;
    }

    public String getFilenewpwd() {
        return filenewpwd;
    }

    public void setFilenewpwd(String filenewpwd) {
        this.filenewpwd = filenewpwd;
    }

    public String getFileversion() {
        return fileversion;
    }

    public void setFileversion(String fileversion) {
        this.fileversion = fileversion;
    }

    public String getPictureforecolor() {
        return pictureforecolor;
    }

    public void setPictureforecolor(String pictureforecolor) {
        this.pictureforecolor = pictureforecolor;
    }

    public String getPicturebackcolor() {
        return picturebackcolor;
    }

    public void setPicturebackcolor(String picturebackcolor) {
        this.picturebackcolor = picturebackcolor;
    }

    public String getPicturequality() {
        return picturequality;
    }

    public void setPicturequality(String picturequality) {
        this.picturequality = picturequality;
    }

    public String getFilesequence() {
        return filesequence;
    }

    public void setFilesequence(String filesequence) {
        this.filesequence = filesequence;
    }

    private String filesequence;

    private String validpagescount;

    public String getValidpagescount() {
        return validpagescount;
    }

    public void setValidpagescount(String validpagescount) {
        this.validpagescount = validpagescount;
    }

    public String getPicturetoonepdf() {
        return picturetoonepdf;
    }

    public void setPicturetoonepdf(String picturetoonepdf) {
        this.picturetoonepdf = picturetoonepdf;
    }

    public String getIconsize() {
        return iconsize;
    }

    public void setIconsize(String iconsize) {
        this.iconsize = iconsize;
    }


    private String fanyi_to;
    private String fanyi_from;
    private String tasktype;
    private String content;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFanyi_to() {
        return fanyi_to;
    }

    public void setFanyi_to(String fanyi_to) {
        this.fanyi_to = fanyi_to;
    }

    public String getFanyi_from() {
        return fanyi_from;
    }

    public void setFanyi_from(String fanyi_from) {
        this.fanyi_from = fanyi_from;
    }

    public String getTasktype() {
        return tasktype;
    }

    public void setTasktype(String tasktype) {
        this.tasktype = tasktype;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUsertoken() {
        return usertoken;
    }

    public void setUsertoken(String usertoken) {
        this.usertoken = usertoken;
    }

    public String getLimitsize() {
        return limitsize;
    }

    public void setLimitsize(String limitsize) {
        this.limitsize = limitsize;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilecount() {
        return filecount;
    }

    public void setFilecount(String filecount) {
        this.filecount = filecount;
    }

    public String getOutputfileextension() {
        return outputfileextension;
    }

    public void setOutputfileextension(String outputfileextension) {
        this.outputfileextension = outputfileextension;
    }

    public String getFilesrotate() {
        return filesrotate;
    }

    public void setFilesrotate(String filesrotate) {
        this.filesrotate = filesrotate;
    }

    public String getIsshare() {
        return isshare;
    }

    public void setIsshare(String isshare) {
        this.isshare = isshare;
    }

    public String getSoftname() {
        return softname;
    }

    public void setSoftname(String softname) {
        this.softname = softname;
    }

    public String getSoftversion() {
        return softversion;
    }

    public void setSoftversion(String softversion) {
        this.softversion = softversion;
    }

    public String getMachineid() {
        return machineid;
    }

    public void setMachineid(String machineid) {
        this.machineid = machineid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getDatasign() {
        return datasign;
    }

    public void setDatasign(String datasign) {
        this.datasign = datasign;
    }


    public String getPagerange() {
        return pagerange;
    }

    public void setPagerange(String pagerange) {
        this.pagerange = pagerange;
    }

    private String pagerange;

}
