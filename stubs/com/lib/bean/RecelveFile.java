// Stand-in for the device SDK's bean: a file received from a device, as listed by the app.
package com.lib.bean;

/** A received file in the app's folder: its path, name and size in bytes. */
public class RecelveFile {
    private String filePath;
    private String fileName;
    private long fileSize;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
