/*
 * Carries 58 public String fields and moves them between Android components through Parcel. Values
 * that look like counts, sizes or on/off switches are all held as text, so callers convert them
 * themselves. writeToParcel and the Parcel constructor walk the fields in one identical sequence,
 * and CREATOR hands each incoming Parcel to that constructor, so the three must change together.
 * Nothing is validated or defaulted: an unset field stays null and travels as null.
 */
package com.pelrivik.android.base.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrivik.android.base.BaseModel;

/**
 * Parceling covers only the fields declared in this class, with one writeString per field and one
 * readString back.
 */
public class PropertiesModel extends BaseModel implements Parcelable{


    /**
     * Every field is a String, even where the name suggests a number, so a count such as "3"
     * arrives as text and a missing value is null rather than 0.
     */
    public String DATA_IMG_LOCKNUM;
    public String DATA_VIDEO_LOCKNUM;
    public String DATA_APP_LOCKNUM;
    public String SETTING_LANG;
    public String PERMISSION_ACCESS_RECORD;
    public String PERMISSION_FLOAT_WINDOW;
    public String PERMISSION_START_MANAGE;
    public String PERMISSION_DEV_MANAGER;
    public String PERMISSION_STORAGE_READ;
    public String PERMISSION_CAMERA;
    public String PERMISSION_NOTIFICATION;
    public String PERMISSION_ACCESSIBILITY_SERVICE;
    public String FUNC_LOCK_NEWAPPS;
    public String FUNC_APP_MASK;
    public String FUNC_RECORD_INTRUDER;
    public String FUNC_PATTERN_LOCK;
    public String FUNC_PASSWORD_LOCK;
    public String FUNC_FINGERPRINT_LOCK;
    public String FUNC_LEAVE_LOCK;
    public String FUNC_SCREEN_LOCK;
    public String FUNC_TIMEOUT_30S_LOCK;
    public String FUNC_TIMEOUT_60S_LOCK;
    /**
     * This is held as text like the others, so a caller that parses it with Integer.parseInt gets
     * a NumberFormatException when it is null or empty.
     */
    public String FUNC_INTRUDER_THRESHOLD_NUM;
    public String DATA_IMG_SIZE_SUM;
    public String DATA_VIDEO_SIZE_SUM;
    public String DATA_VIDEO_LENGTH_SUM;
    public String SYSTEM_SCREEN_LOCK;
    public String DATA_SECRETAPP_LOCKNUM;
    public String FUNC_SECRETAPP_LOCK;
    public String FUNC_SECRETAPP_NOTIFICATION_ICON_NAME_HIDDEN;
    public String FUNC_INTRUDER_EMAIL_NOTIFICATION;
    public String DATA_PROFILE_NUM;
    public String DATA_PROFILE_SETTIME_NUM;
    public String DATA_PROFILE_SETLOCATION_NUM;
    public String DATA_PROFILE_SETALL_NUM;
    public String DATA_PROFILE_OPENTIME_NUM;
    public String DATA_PROFILE_OPENLOCATION_NUM;
    public String DATA_PROFILE_OPENALL_NUM;
    public String FUNC_SCREENLOCK;
    public String FUNC_SCREENLOCK_WEATHER_FORECAST;
    public String FUNC_SCREENLOCK_NOTICENTER;
    public String FUNC_QUICK_LOCK;
    public String FUNC_APP_CAMOUFLAGE;
    public String FUNC_IGNORE_BATTERY_OPTIMIZE;
    public String DATA_FILE_LOCKNUM;
    public String PERMISSION_START_IN_BACKGROUND;
    public String PERMISSION_AUTOSTART_XIAOMI;
    public String PERMISSION_AUTOSTART_HUAWEI;
    public String PERMISSION_SCREEN_DISPLAY;
    public String PERMISSION_AUTOSTART;
    public String DATA_WHATSAPP_IMAGE_NUM;
    public String DATA_WHATSAPP_VIDEO_NUM;
    public String DATA_WHATSAPP_FILE_NUM;
    public String DATA_WHATSAPP_AUDIO_NUM;

    /**
     * The fields from here down are the last entries in both parcel sequences, in this declaration
     * order.
     */
    public String NUM_RECOVER_TRASH;

    public String DATA_NOTICE_INTERCEPT_APP_NUM;//拦截通知的应用数量

    public String PERMISSION_IMPRECISE_LOCATION;

    /**
     * Add any new field after this one, with a writeString at the end of writeToParcel and a
     * readString at the end of the Parcel constructor, so all three lists stay aligned.
     */
    public String DESKTOP_APP_USAGE_REPORT_ENABLE;

    /**
     * Leaves every field null; because the fields are public, callers fill them directly.
     */
    public PropertiesModel(){

    }

    /**
     * Android looks up a static field named CREATOR to rebuild Parcelable objects, and this one
     * routes every read to the protected Parcel constructor.
     */
    public static final Creator<PropertiesModel> CREATOR = new Creator<PropertiesModel>() {
        @Override
        public PropertiesModel createFromParcel(Parcel in) {
            return new PropertiesModel(in);
        }

        // Returns an array of the requested length with every slot null, for Parcel code that
        // reads arrays of this type.
        @Override
        public PropertiesModel[] newArray(int size) {
            return new PropertiesModel[size];
        }
    };

    /**
     * Zero means the parcel holds no file descriptors; only strings are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each field with writeString, which accepts null, and ignores flags. A Parcel carries
     * no field names, so position is the only link between a written value and the field it lands
     * in.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is value 1 of 58 and feeds the reader's first readString into DATA_IMG_LOCKNUM. If
        // one extra write were added here only, the reader would put that value into
        // DATA_IMG_LOCKNUM and this field's value into DATA_VIDEO_LOCKNUM, shifting every later
        // field by one.
        dest.writeString(this.DATA_IMG_LOCKNUM);
        dest.writeString(this.DATA_VIDEO_LOCKNUM);
        dest.writeString(this.DATA_APP_LOCKNUM);
        dest.writeString(this.SETTING_LANG);
        dest.writeString(this.PERMISSION_ACCESS_RECORD);
        dest.writeString(this.PERMISSION_FLOAT_WINDOW);
        dest.writeString(this.PERMISSION_START_MANAGE);
        dest.writeString(this.PERMISSION_DEV_MANAGER);
        dest.writeString(this.PERMISSION_STORAGE_READ);
        dest.writeString(this.PERMISSION_CAMERA);
        dest.writeString(this.PERMISSION_NOTIFICATION);
        dest.writeString(this.PERMISSION_ACCESSIBILITY_SERVICE);
        dest.writeString(this.FUNC_LOCK_NEWAPPS);
        dest.writeString(this.FUNC_APP_MASK);
        dest.writeString(this.FUNC_RECORD_INTRUDER);
        dest.writeString(this.FUNC_PATTERN_LOCK);
        dest.writeString(this.FUNC_PASSWORD_LOCK);
        dest.writeString(this.FUNC_FINGERPRINT_LOCK);
        dest.writeString(this.FUNC_LEAVE_LOCK);
        dest.writeString(this.FUNC_SCREEN_LOCK);
        dest.writeString(this.FUNC_TIMEOUT_30S_LOCK);
        dest.writeString(this.FUNC_TIMEOUT_60S_LOCK);
        dest.writeString(this.FUNC_INTRUDER_THRESHOLD_NUM);
        dest.writeString(this.DATA_IMG_SIZE_SUM);
        dest.writeString(this.DATA_VIDEO_SIZE_SUM);
        dest.writeString(this.DATA_VIDEO_LENGTH_SUM);
        dest.writeString(this.SYSTEM_SCREEN_LOCK);
        dest.writeString(this.DATA_SECRETAPP_LOCKNUM);
        dest.writeString(this.FUNC_SECRETAPP_LOCK);
        dest.writeString(this.FUNC_SECRETAPP_NOTIFICATION_ICON_NAME_HIDDEN);
        dest.writeString(this.FUNC_INTRUDER_EMAIL_NOTIFICATION);
        dest.writeString(this.DATA_PROFILE_NUM);
        dest.writeString(this.DATA_PROFILE_SETTIME_NUM);
        dest.writeString(this.DATA_PROFILE_SETLOCATION_NUM);
        dest.writeString(this.DATA_PROFILE_SETALL_NUM);
        dest.writeString(this.DATA_PROFILE_OPENTIME_NUM);
        dest.writeString(this.DATA_PROFILE_OPENLOCATION_NUM);
        dest.writeString(this.DATA_PROFILE_OPENALL_NUM);
        dest.writeString(this.FUNC_SCREENLOCK);
        dest.writeString(this.FUNC_SCREENLOCK_WEATHER_FORECAST);
        dest.writeString(this.FUNC_SCREENLOCK_NOTICENTER);
        dest.writeString(this.FUNC_QUICK_LOCK);
        dest.writeString(this.FUNC_APP_CAMOUFLAGE);
        dest.writeString(this.FUNC_IGNORE_BATTERY_OPTIMIZE);
        dest.writeString(this.DATA_FILE_LOCKNUM);
        dest.writeString(this.PERMISSION_START_IN_BACKGROUND);
        dest.writeString(this.PERMISSION_AUTOSTART_XIAOMI);
        dest.writeString(this.PERMISSION_AUTOSTART_HUAWEI);
        dest.writeString(this.PERMISSION_SCREEN_DISPLAY);
        dest.writeString(this.PERMISSION_AUTOSTART);
        dest.writeString(this.DATA_WHATSAPP_IMAGE_NUM);
        dest.writeString(this.DATA_WHATSAPP_VIDEO_NUM);
        dest.writeString(this.DATA_WHATSAPP_FILE_NUM);
        dest.writeString(this.DATA_WHATSAPP_AUDIO_NUM);
        dest.writeString(this.NUM_RECOVER_TRASH);
        dest.writeString(this.DATA_NOTICE_INTERCEPT_APP_NUM);
        dest.writeString(this.PERMISSION_IMPRECISE_LOCATION);
        // This is value 58, the last, and it stays paired with the last readString in the Parcel
        // constructor.
        dest.writeString(this.DESKTOP_APP_USAGE_REPORT_ENABLE);
    }

    /**
     * Rebuilds an instance by reading the strings back in exactly the order writeToParcel wrote
     * them. It is protected, so code outside the package and its subclasses reaches it through
     * CREATOR.
     */
    protected PropertiesModel(Parcel in) {
        // Reads value 1 of 58 to match the first writeString; a null written there comes back as
        // null.
        this.DATA_IMG_LOCKNUM = in.readString();
        this.DATA_VIDEO_LOCKNUM = in.readString();
        this.DATA_APP_LOCKNUM = in.readString();
        this.SETTING_LANG = in.readString();
        this.PERMISSION_ACCESS_RECORD = in.readString();
        this.PERMISSION_FLOAT_WINDOW = in.readString();
        this.PERMISSION_START_MANAGE = in.readString();
        this.PERMISSION_DEV_MANAGER = in.readString();
        this.PERMISSION_STORAGE_READ = in.readString();
        this.PERMISSION_CAMERA = in.readString();
        this.PERMISSION_NOTIFICATION = in.readString();
        this.PERMISSION_ACCESSIBILITY_SERVICE = in.readString();
        this.FUNC_LOCK_NEWAPPS = in.readString();
        this.FUNC_APP_MASK = in.readString();
        this.FUNC_RECORD_INTRUDER = in.readString();
        this.FUNC_PATTERN_LOCK = in.readString();
        this.FUNC_PASSWORD_LOCK = in.readString();
        this.FUNC_FINGERPRINT_LOCK = in.readString();
        this.FUNC_LEAVE_LOCK = in.readString();
        this.FUNC_SCREEN_LOCK = in.readString();
        this.FUNC_TIMEOUT_30S_LOCK = in.readString();
        this.FUNC_TIMEOUT_60S_LOCK = in.readString();
        this.FUNC_INTRUDER_THRESHOLD_NUM = in.readString();
        this.DATA_IMG_SIZE_SUM = in.readString();
        this.DATA_VIDEO_SIZE_SUM = in.readString();
        this.DATA_VIDEO_LENGTH_SUM = in.readString();
        this.SYSTEM_SCREEN_LOCK = in.readString();
        this.DATA_SECRETAPP_LOCKNUM = in.readString();
        this.FUNC_SECRETAPP_LOCK = in.readString();
        this.FUNC_SECRETAPP_NOTIFICATION_ICON_NAME_HIDDEN = in.readString();
        this.FUNC_INTRUDER_EMAIL_NOTIFICATION = in.readString();
        this.DATA_PROFILE_NUM = in.readString();
        this.DATA_PROFILE_SETTIME_NUM = in.readString();
        this.DATA_PROFILE_SETLOCATION_NUM = in.readString();
        this.DATA_PROFILE_SETALL_NUM = in.readString();
        this.DATA_PROFILE_OPENTIME_NUM = in.readString();
        this.DATA_PROFILE_OPENLOCATION_NUM = in.readString();
        this.DATA_PROFILE_OPENALL_NUM = in.readString();
        this.FUNC_SCREENLOCK = in.readString();
        this.FUNC_SCREENLOCK_WEATHER_FORECAST = in.readString();
        this.FUNC_SCREENLOCK_NOTICENTER = in.readString();
        this.FUNC_QUICK_LOCK = in.readString();
        this.FUNC_APP_CAMOUFLAGE = in.readString();
        this.FUNC_IGNORE_BATTERY_OPTIMIZE = in.readString();
        this.DATA_FILE_LOCKNUM = in.readString();
        this.PERMISSION_START_IN_BACKGROUND = in.readString();
        this.PERMISSION_AUTOSTART_XIAOMI = in.readString();
        this.PERMISSION_AUTOSTART_HUAWEI = in.readString();
        this.PERMISSION_SCREEN_DISPLAY = in.readString();
        this.PERMISSION_AUTOSTART = in.readString();
        this.DATA_WHATSAPP_IMAGE_NUM = in.readString();
        this.DATA_WHATSAPP_VIDEO_NUM = in.readString();
        this.DATA_WHATSAPP_FILE_NUM = in.readString();
        this.DATA_WHATSAPP_AUDIO_NUM = in.readString();
        this.NUM_RECOVER_TRASH = in.readString();
        this.DATA_NOTICE_INTERCEPT_APP_NUM = in.readString();
        this.PERMISSION_IMPRECISE_LOCATION = in.readString();
        // Reads value 58 to match the final write, which closes the sequence.
        this.DESKTOP_APP_USAGE_REPORT_ENABLE = in.readString();
    }
}
