package com.cylerix.android.keepclean.constants;

/**
 * Storage paths and limits of the cleaner module.
 */
public class Constants {

    /** Root of the shared external storage, without a trailing slash. */
    public static final String SDCARD_ROOT = com.pelrivik.android.base.common.Constants.externalStoragePath;
    /** Root of the shared external storage with a trailing slash, for building relative paths. */
    public static final String SD_PATH = SDCARD_ROOT + "/";

    private static final String KEEP_FILES_PATH = SDCARD_ROOT + "/KeepFiles";
    /** Folders that saved ("collected") media go to, by type: image, video, audio, other. */
    public static final String IMAGE_DIR = KEEP_FILES_PATH + "/Image";
    public static final String VIDEO_DIR = KEEP_FILES_PATH + "/Video";
    public static final String AUDIO_DIR = KEEP_FILES_PATH + "/Audio";
    public static final String OTHER_FILE_DIR = KEEP_FILES_PATH + "/Other";

    /** WhatsApp junk folders: shared temp files, thumbnails, deleted files and viewed statuses. */
    private static final String WHATSAPP_MEDIA_ROOT = SDCARD_ROOT + "/Android/media/com.whatsapp/WhatsApp";
    public static final String WHATSAPP_SHARED = SDCARD_ROOT + "/WhatsApp/.Shared";
    public static final String WHATSAPP_THUMBS = SDCARD_ROOT + "/WhatsApp/.Thumbs";
    public static final String WHATSAPP_STATUSES = SDCARD_ROOT + "/WhatsApp/Media/.Statuses";
    public static final String WHATSAPP_MEDIA_SHARED = WHATSAPP_MEDIA_ROOT + "/.Shared";
    public static final String WHATSAPP_MEDIA_THUMBS = WHATSAPP_MEDIA_ROOT + "/.Thumbs";
    public static final String WHATSAPP_MEDIA_TRASH = WHATSAPP_MEDIA_ROOT + "/.trash";
    public static final String WHATSAPP_MEDIA_STATUSES = WHATSAPP_MEDIA_ROOT + "/Media/.Statuses";

    /** Apps used in the foreground for less than this (ms) are left out of the usage report. */
    public static final long MIN_FOREGROUND_TIME = 10 * 1000L;
}
