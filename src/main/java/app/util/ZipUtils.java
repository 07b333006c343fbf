/*
 * Writes a directory tree into a zip archive. zipDirectory opens the output and calls addToZip
 * with the parent path and the folder's own name, so every entry name starts with that folder.
 * addToZip then recurses through the children, copying files and recording empty folders.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
        public static void addToZip(String dir, String fileName, ZipOutputStream zip) throws Exception {
            if(zip == null){
                return;
            }
            // dir plus fileName is the path on disk, while fileName alone is the entry name, which
            // keeps entries relative: for /data/logs, the file a.txt becomes entry logs/a.txt.
            String temp = dir + fileName;
            File file = new File(temp);
            if (file.isFile()) {
                ZipEntry zipEntry = new ZipEntry(fileName);
                FileInputStream inputStream = new FileInputStream(file);
                try {
                    zip.putNextEntry(zipEntry);
                    int len;
                    byte[] buffer = new byte[4096];
                    while ((len = inputStream.read(buffer)) != -1) {
                        zip.write(buffer, 0, len);
                    }
                } finally {
                    inputStream.close();
                }
                zip.closeEntry();
            } else {
                String fileList[] = file.list();
                // 如果目录为空，则将空的目录写入。
                if (fileList.length <= 0) {
                    // Empty directories get an entry ending in a slash so that they survive
                    // extraction.
                    ZipEntry zipEntry = new ZipEntry(fileName + "/");
                    zip.putNextEntry(zipEntry);
                    zip.closeEntry();
                }
                //如果目录不为空，则分别处理目录和文件。
                for (int i = 0; i < fileList.length; i++) {
                    addToZip(dir, fileName + "/" + fileList[i], zip);
                }
            }
        }
        public static void zipDirectory(String fileDirPath, String resultPath) throws Exception {
            ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(resultPath));
            try {
                File file = new File(fileDirPath);
                ZipUtils.addToZip(file.getAbsoluteFile().getParent() + File.separator, file.getName(), zipOutputStream);
                // finish writes the zip's central directory; close sits in finally so it runs even
                // when adding fails.
                zipOutputStream.finish();
            } finally {
                zipOutputStream.close();
            }
        }
}
