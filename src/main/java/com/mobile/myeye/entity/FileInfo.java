package com.mobile.myeye.entity;

/**
 * One entry of the file browser: type 0 is a directory, 1 a file and 2 the placeholder of an
 * empty directory. path is the parent directory, pfileName the name of the listed directory and
 * level the depth the entry was listed at.
 */
public class FileInfo {

    private int type;
    private String fileName;
    private String pfileName;
    private int level;
    private String path;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPfileName() {
        return pfileName;
    }

    public void setPfileName(String pfileName) {
        this.pfileName = pfileName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
