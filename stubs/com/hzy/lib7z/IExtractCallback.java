package com.hzy.lib7z;

/**
 * Stand-in for com.hzy.lib7z.IExtractCallback of AndroidUn7zip (hzy3774, native, not served): the
 * callbacks Z7Extractor.extractFile reports to, in this order: onStart, onGetFileNum, one
 * onProgress per entry, then onSucceed or onError.
 */
public interface IExtractCallback {

    void onStart();

    void onGetFileNum(int fileNum);

    void onProgress(String name, long size);

    void onError(int errorCode, String message);

    void onSucceed();
}
