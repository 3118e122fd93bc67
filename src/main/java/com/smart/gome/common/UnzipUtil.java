/*
 * Extracts a zip archive's files and directories into a target directory, returning true once
 * every entry has been read without an IOException reaching the outer handler. Entries whose
 * resolved path lands outside the target are skipped, missing parent directories are created, and
 * file data is streamed through one 8 KB buffer. The String overload only wraps both paths in File
 * objects.
 */
package com.smart.gome.common;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtil {

    /**
     * 解压zip到指定的路径
     * @param zipPath zip的文件的路径
     * @param extractDirectoryPath 解压的目录
     * @return 是否解压成功
     */
    public static boolean unzip(String zipPath, String extractDirectoryPath) {
        File zipFile = new File(zipPath);
        File extractDirectory = new File(extractDirectoryPath);
        return unzip(zipFile, extractDirectory);
    }

    public static boolean unzip(File zipFile, File extractDirectory) {

        boolean blnRet = false;

        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new BufferedInputStream(
                    new FileInputStream(zipFile)));
            // The trailing separator keeps a sibling such as /data/out2 from passing a prefix test
            // against /data/out.
            String canonicalDir = extractDirectory.getCanonicalPath() + File.separator;
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[8192];
            while ((ze = zis.getNextEntry()) != null) {
                // getCanonicalPath resolves ".." segments in the entry name, so the test below
                // sees where the file would really be written.
                File file = new File(extractDirectory, ze.getName());
                // 跳过会写到解压目录之外的条目
                if (!file.getCanonicalPath().startsWith(canonicalDir)) {
                    continue;
                }
                File dir = ze.isDirectory() ? file : file.getParentFile();
                // Failing to create a directory throws, which ends the whole extraction with a
                // false result.
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException(
                            "Failed to ensure directory: "
                                    + dir.getAbsolutePath());
                if (ze.isDirectory()) {
                    continue;
                }
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    // read returns -1 at the end of the current entry, not of the archive; an
                    // existing file at this path is overwritten.
                    while ((count = zis.read(buffer)) != -1)
                        fout.write(buffer, 0, count);
                } catch (IOException ioe) {
                    // A copy error on one entry is only printed, so extraction goes on with the
                    // next entry and the result can still be true.
                    ioe.printStackTrace();
                } finally {
                    fout.close();
                }
            }
            /* zipped file list loop ends here */
            blnRet = true;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // zis stays null when opening the zip file fails, so there is nothing to close.
                if (zis != null)
                    zis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return blnRet;
    }

}
