// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * OPFile: starts sending a file to the device, here an alarm voice for the given channels, with
 * the audio format of its data.
 */
public class OPFileBean {
    private String action;
    private int[] channel;
    private String fileName;
    private int filePurpose;
    private int fileSize;
    private int fileType;
    private Parameter parameter = new Parameter();

    @JSONField(name = "Action")
    public String getAction() {
        return action;
    }

    @JSONField(name = "Action")
    public void setAction(String value) {
        this.action = value;
    }

    @JSONField(name = "Channel")
    public int[] getChannel() {
        return channel;
    }

    @JSONField(name = "Channel")
    public void setChannel(int[] value) {
        this.channel = value;
    }

    @JSONField(name = "FileName")
    public String getFileName() {
        return fileName;
    }

    @JSONField(name = "FileName")
    public void setFileName(String value) {
        this.fileName = value;
    }

    @JSONField(name = "FilePurpose")
    public int getFilePurpose() {
        return filePurpose;
    }

    @JSONField(name = "FilePurpose")
    public void setFilePurpose(int value) {
        this.filePurpose = value;
    }

    @JSONField(name = "FileSize")
    public int getFileSize() {
        return fileSize;
    }

    @JSONField(name = "FileSize")
    public void setFileSize(int value) {
        this.fileSize = value;
    }

    @JSONField(name = "FileType")
    public int getFileType() {
        return fileType;
    }

    @JSONField(name = "FileType")
    public void setFileType(int value) {
        this.fileType = value;
    }

    @JSONField(name = "Parameter")
    public Parameter getParameter() {
        return parameter;
    }

    @JSONField(name = "Parameter")
    public void setParameter(Parameter value) {
        this.parameter = value;
    }

    public static class Parameter {
        private int[] channel;
        private AudioFormat audioFormat = new AudioFormat();

        @JSONField(name = "Channel")
        public int[] getChannel() {
            return channel;
        }

        @JSONField(name = "Channel")
        public void setChannel(int[] value) {
            this.channel = value;
        }

        @JSONField(name = "AudioFormat")
        public AudioFormat getAudioFormat() {
            return audioFormat;
        }

        @JSONField(name = "AudioFormat")
        public void setAudioFormat(AudioFormat value) {
            this.audioFormat = value;
        }
    }

    public static class AudioFormat {
        private int bitRate;
        private String encodeType;
        private int sampleBit;
        private int sampleRate;

        @JSONField(name = "BitRate")
        public int getBitRate() {
            return bitRate;
        }

        @JSONField(name = "BitRate")
        public void setBitRate(int value) {
            this.bitRate = value;
        }

        @JSONField(name = "EncodeType")
        public String getEncodeType() {
            return encodeType;
        }

        @JSONField(name = "EncodeType")
        public void setEncodeType(String value) {
            this.encodeType = value;
        }

        @JSONField(name = "SampleBit")
        public int getSampleBit() {
            return sampleBit;
        }

        @JSONField(name = "SampleBit")
        public void setSampleBit(int value) {
            this.sampleBit = value;
        }

        @JSONField(name = "SampleRate")
        public int getSampleRate() {
            return sampleRate;
        }

        @JSONField(name = "SampleRate")
        public void setSampleRate(int value) {
            this.sampleRate = value;
        }
    }
}
