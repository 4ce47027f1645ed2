package com.hzy.lib7z;

import org.apache.commons.compress.PasswordRequiredException;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Stand-in for com.hzy.lib7z.Z7Extractor of AndroidUn7zip (hzy3774), which extracts 7z archives
 * with the native LZMA SDK and is not served. Same entry point, callback order and error codes;
 * the decoding is handed on to Apache Commons Compress (SevenZFile; LZMA, LZMA2 and BCJ need
 * org.tukaani:xz on the class path).
 */
public class Z7Extractor {

    // Codes of the library's ErrorCode class
    private static final int SZ_OK = 0;
    private static final int SZ_ERROR_UNSUPPORTED = 4;
    private static final int SZ_ERROR_ARCHIVE = 16;
    private static final int ERROR_CODE_PATH_ERROR = 999;

    /**
     * Extracts every entry of the 7z file at filePath into outPath, creating outPath if needed.
     * Runs on the calling thread and returns SZ_OK or the error code also passed to onError.
     * Encrypted archives and methods Commons Compress cannot decode give SZ_ERROR_UNSUPPORTED,
     * other read or write failures SZ_ERROR_ARCHIVE.
     */
    public static int extractFile(String filePath, String outPath, IExtractCallback callback) {
        File inputFile = new File(filePath);
        File outDir = new File(outPath);
        if (!inputFile.exists() || !(outDir.isDirectory() || outDir.mkdirs())) {
            callback.onError(ERROR_CODE_PATH_ERROR, "File Path Error!");
            return ERROR_CODE_PATH_ERROR;
        }
        callback.onStart();
        try (RandomAccessFile input = new RandomAccessFile(inputFile, "r");
             SevenZFile archive = SevenZFile.builder()
                     .setSeekableByteChannel(input.getChannel())
                     .setDefaultName(inputFile.getName().replaceFirst("(?i)\\.7z$", ""))
                     .setUseDefaultNameForUnnamedEntries(true)
                     .get()) {
            int fileNum = 0;
            for (SevenZArchiveEntry ignored : archive.getEntries()) {
                fileNum++;
            }
            callback.onGetFileNum(fileNum);
            String outDirPath = outDir.getCanonicalPath();
            byte[] buffer = new byte[8192];
            SevenZArchiveEntry entry;
            while ((entry = archive.getNextEntry()) != null) {
                callback.onProgress(entry.getName(), entry.getSize());
                File target = new File(outDir, entry.getName());
                // Names such as "../x" would write outside outPath
                String targetPath = target.getCanonicalPath();
                if (!targetPath.equals(outDirPath) && !targetPath.startsWith(outDirPath + File.separator)) {
                    throw new IOException("Entry outside output path: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    int read;
                    while ((read = archive.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        } catch (PasswordRequiredException e) {
            callback.onError(SZ_ERROR_UNSUPPORTED, e.getMessage());
            return SZ_ERROR_UNSUPPORTED;
        } catch (IOException | RuntimeException e) {
            // Commons Compress has no exception type of its own for an unknown method (PPMd) or
            // for multi-stream coders (BCJ2)
            String message = String.valueOf(e.getMessage());
            int code = message.startsWith("Unsupported compression method")
                    || message.contains("not yet supported") ? SZ_ERROR_UNSUPPORTED : SZ_ERROR_ARCHIVE;
            callback.onError(code, e.getMessage());
            return code;
        }
        callback.onSucceed();
        return SZ_OK;
    }
}
