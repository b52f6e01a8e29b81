package com.solnero.imagetowrod.bean;

import java.io.Serializable;

/**
 * <p>Title: ImageParams</p>
 */
public class ImageParams implements Serializable {
    private String machineid;
    private String account;
    private String usertoken;
    private String limitsize;
    private String softname;
    private String timestamp;
    private String softversion;
    private String datasign;
    private String filename;

    /**
     * 文件个数
     */
    private String filecount;

    private String outputfileextension;
    private String filesrotate;

    private String isshare;

    private String point;

    private String ifuct;
    private String fanyi_to;
    private String fanyi_from;
    private String tasktype;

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

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getDatasign() {
        return datasign;
    }

    public void setDatasign(String datasign) {
        this.datasign = datasign;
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

    public String getIfuct() {
        return ifuct;
    }

    public void setIfuct(String ifuct) {
        this.ifuct = ifuct;
    }

    public String getTasktype() {
        return tasktype;
    }

    public void setTasktype(String tasktype) {
        this.tasktype = tasktype;
    }
}
