/*
 * Builds the encrypted envelope fields for a request: a random AES key kept in SPHelper, that key
 * encrypted with an embedded RSA public key, device and user metadata as AES-encrypted JSON, and
 * an optional AES-encrypted data payload. The constructor calls initMetaData, which runs initPsw
 * first so the AES key is stored before the getMetadata output is encrypted with it. setData later
 * encrypts with the same stored key, so all instances share one key pair once it exists.
 */
package com.pelrivik.android.keepfile.data.net.model;

import android.text.TextUtils;
import android.util.Base64;

import com.android.pelrivik.language.LocalManageUtil;
import com.google.gson.Gson;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.common.UserModel;
import com.pelrivik.android.base.utils.AesUtils;
import com.pelrivik.android.base.utils.ApkUtil;
import com.pelrivik.android.base.utils.DeviceUtils;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.RSAUtils;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.keepfile.uitls.UserTool;

public abstract class BaseRequestModel {

    // RSA加密后的随机AES秘钥
    private String secretkey;
    private String metadata;
    private String data;

    public BaseRequestModel() {
        metadata = "";
        secretkey = "";
        // Any failure in key setup or encryption is only logged, leaving secretkey and metadata as
        // empty strings instead of stopping construction.
        try{
            initMetaData();
        }catch (Exception e){
            L.logDebug(e.getMessage());
        }
    }

    public static String getMetadata() {
        // The device id is computed by DeviceUtils.getDuid only when device_id_key is empty, then
        // stored there, so later calls reuse the saved value.
        String md5 = SPHelper.getInstance().getString("device_id_key", "");
        if (TextUtils.isEmpty(md5)) {
            md5 = DeviceUtils.getDuid();
            SPHelper.getInstance().putString("device_id_key", md5);
        }
        L.logDebug("MD5后 dev_id = " + md5);
        UserModel userModel = UserTool.getUserModel();
        // With no user model a fresh UserModel is used, so userid, token and snId take that new
        // object's values.
        if (userModel == null) {
            userModel = new UserModel();
        }
        // 获取终端信息
        MetaData metaData = new MetaData();
        metaData.deviceId = md5;
        metaData.deviceModel = DeviceUtils.getBrandModel();
        metaData.appVersion = ApkUtil.getVersionCode(BaseApp.getInstance().getApplication());
        metaData.sysVersion = DeviceUtils.getOsVersion();
        metaData.down = ApkUtil.getChannel();
        metaData.sysLang = LocalManageUtil.getLocale().getLanguage();
        metaData.lang = LocalManageUtil.getLanguageCode(BaseApp.getInstance().getApplication());
        metaData.userid = userModel.userid;
        metaData.token = userModel.token;
        metaData.snId = userModel.user_id;

        String metadata = new Gson().toJson(metaData);
        L.logDebug("加密前 metadata : " + metadata);
        // Returned as plain JSON; encryption happens in initMetaData.
        return metadata;
    }



    private void initMetaData() throws Exception {
        //获取RSA加密秘钥
        secretkey = initPsw();
        // Must run after initPsw, because on first use random_password_key is written only there.
        metadata = AesUtils.encrypt(SPHelper.getInstance().getString("random_password_key", ""), getMetadata());
    }

    private String initPsw() throws Exception {
        String rsaKey = SPHelper.getInstance().getString("rsa_password_key", "");
        String aesKey = SPHelper.getInstance().getString("random_password_key", "");
        // If either stored value is missing, both are regenerated together, so the RSA-encrypted
        // key stays matched to the stored AES key.
        if (TextUtils.isEmpty(rsaKey) || TextUtils.isEmpty(aesKey)) {
            String randomPsw = AesUtils.generateKey();
            SPHelper.getInstance().putString("random_password_key", randomPsw);
            //用公钥加密随机秘钥，然后存在本地
            rsaKey = Base64.encodeToString(RSAUtils.encryptBytes(
                            randomPsw.trim().getBytes(),
                            "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAJVtWaurIGYPwGWTP9j5g1tbkVwtZvVWPM/QK8Chr+IFlzdyG2rlcamfb1HAx9XUBPWyGd7T3CR73IG24XatKacCAwEAAQ=="),
                    Base64.NO_WRAP);
            // NO_WRAP yields a single-line Base64 string with no line breaks.
            SPHelper.getInstance().putString("rsa_password_key", rsaKey);
        }
        return rsaKey;
    }

    public void setData(String data) {
        // Null or empty data is ignored and an encryption failure is only logged, so this.data
        // keeps its previous value in both cases.
        if (!TextUtils.isEmpty(data)) {
            try {
                String aesKey = SPHelper.getInstance().getString("random_password_key", "");
                L.logDebug("setData 加密前 data : " + data);
                this.data = AesUtils.encrypt(aesKey, data);
                L.logDebug("setData 加密后 data ： " + this.data);
            } catch (Exception e) {
                L.logDebug("设置data失败 ： " + e.getMessage());
            }
        }
    }
}
