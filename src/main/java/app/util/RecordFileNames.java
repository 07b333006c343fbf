/*
 * Derives local file names for recorded clips from an H264_DVR_FILE_DATA record. It uses the
 * record's begin and end times plus an index or channel that FileNameParser parses from the
 * record's byte-array file name.
 */
package app.util;

import com.lib.sdk.struct.H264_DVR_FILE_DATA;

import config.ByteConverter;

public class RecordFileNames {
    /**
     * 构建文件名
     *
     * @param fileData
     * @param type     0-mp4文件名；1-不带扩展名的文件名；2-fvideo文件名
     * @return
     */
    public static String buildFileName(H264_DVR_FILE_DATA fileData, int type, boolean isThumb) {

        // The name starts with the begin and end times joined by "_". Type 1 appends the index
        // directly followed by st_0_ch. Types 0 and 2 append the parsed channel and then an .mp4
        // or .fvideo extension. "_thumb" goes before any extension. Any other type keeps only the
        // times, and null data gives an empty string. For example, type 1 with index 3 and st_0_ch
        // 0 ends in "_30".
        StringBuffer sbFileName = new StringBuffer();
        if (fileData != null) {
            sbFileName.append(fileData.st_3_beginTime.getTime(0));
            sbFileName.append("_");
            sbFileName.append(fileData.st_4_endTime.getTime(0));
            if (type == 1) {
                sbFileName.append("_");
                sbFileName.append(getFileIndex(fileData, 1));
                sbFileName.append(fileData.st_0_ch);
                if(isThumb){
                    sbFileName.append("_thumb");
                }
            } else if(type == 0) {
                sbFileName.append("_");
                sbFileName.append(getFileChannel(fileData));
                if(isThumb){
                    sbFileName.append("_thumb");
                }
                sbFileName.append(".mp4");
            } else if(type == 2) {
                sbFileName.append("_");
                sbFileName.append(getFileChannel(fileData));
                if(isThumb){
                    sbFileName.append("_thumb");
                }
                sbFileName.append(".fvideo");
            }
        }

        return sbFileName.toString();
    }

    public static int getFileIndex(H264_DVR_FILE_DATA fileData, int base) {

        int _index = 0;
        if (fileData != null) {
            String fileName = ByteConverter.bytesToString(fileData.st_2_fileName);
            _index = FileNameParser.parseIndex(fileName, base);
        }

        return _index;
    }

    public static int getFileChannel(H264_DVR_FILE_DATA fileData) {

        int _index = 0;
        if (fileData != null) {
            String fileName = ByteConverter.bytesToString(fileData.st_2_fileName);
            _index = FileNameParser.parseChannel(fileName);
        }

        return _index;
    }
}
