package com.solnero.imagetowrod.bean;

import java.io.Serializable;

/**
 * 上传图片所需参数
 */
public class UploadImageParams implements Serializable {

    /**
     * 当前分片序号
     */
    private String chunk;
    /**
     * 分片总数
     */
    private String chunks;
    /**
     * 文件序号
     */
    private String fileindex;
    /**
     * 本地图片路径
     */
    private String path;
    private String tasktag;
    private String tasktoken;
    private String timestamp;

    public String getChunk() {
        return chunk;
    }

    public void setChunk(String chunk) {
        this.chunk = chunk;
    }

    public String getChunks() {
        return chunks;
    }

    public void setChunks(String chunks) {
        this.chunks = chunks;
    }

    public String getFileindex() {
        return fileindex;
    }

    public void setFileindex(String fileindex) {
        this.fileindex = fileindex;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTasktag() {
        return tasktag;
    }

    public void setTasktag(String tasktag) {
        this.tasktag = tasktag;
    }

    public String getTasktoken() {
        return tasktoken;
    }

    public void setTasktoken(String tasktoken) {
        this.tasktoken = tasktoken;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
