package com.solnero.imagetowrod.bean;

import java.io.Serializable;

/**
 * 历史记录条目
 * fileName: 识别文字（数据库中为Base64编码）
 * filePath: 图片路径（ArrayList<String> 的 JSON，或单个路径）
 */
public class FileItem implements Serializable {

    public String fileName;

    public long time;

    public String filePath;

    public long size;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
