package com.mobile.myeye.entity;

import java.io.Serializable;

/**
 * One download task of the download service: the list position it was started from, the device
 * serial and the record to fetch (H264_DVR_FILE_DATA for a file, H264_DVR_FINDINFO for a time
 * span). Its sign, serial + "_" + record.toString(), identifies the task everywhere.
 */
public class DownloadInfo<T> implements Serializable {

    private int position;
    private String sn;
    private T obj;
    private String fileName;

    public DownloadInfo(int position, String sn, T obj) {
        this.position = position;
        this.sn = sn;
        this.obj = obj;
    }

    public String GetStrSign() {
        return sn + "_" + obj.toString();
    }

    public int getPosition() {
        return position;
    }

    public String getSn() {
        return sn;
    }

    public T getObj() {
        return obj;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** Two tasks are the same download when their signs match. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DownloadInfo)) {
            return false;
        }
        return GetStrSign().equals(((DownloadInfo<?>) o).GetStrSign());
    }

    @Override
    public int hashCode() {
        return GetStrSign().hashCode();
    }
}
