/*
 * Keeps the current user in a lazily loaded cache backed by SPHelper, and requests a user from
 * DataManager when no stored id exists. getUserModel loads the stored object once and then returns
 * the cached instance. saveUser updates both the cache and storage under the same lock.
 * fetchUserId subscribes on the io scheduler and handles results on the main thread. On success
 * the user is saved and its id is passed to UpEventUtil, IGGAgent and PushManage.
 */
package com.pelrivik.android.keepfile.uitls

import android.text.TextUtils
import com.syvitia.libs.statistics.IGGAgent
import com.pelrivik.android.base.common.UserHelper
import com.pelrivik.android.base.common.UserModel
import com.pelrivik.android.base.net.model.ResponseModel
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.keepfile.FileApplication
import com.pelrivik.android.keepfile.data.DataManager
import com.pelrivik.android.keepfile.push.PushManage
import com.pelrivik.android.statistics.UpEventUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object UserTool {

    /**
     * Volatile so the unlocked first check in getUserModel sees a user published by another
     * thread.
     */
    @Volatile
    private var cachedUser: UserModel? = null

    @JvmStatic
    fun getUserModel(): UserModel? {
        // The lock is taken only while nothing is cached. If storage yields null, the cache stays
        // null and later calls read storage again.
        if (cachedUser == null) {
            // Locks on UserHelper's class object, the same monitor that saveUser uses.
            synchronized(UserHelper::class.java) {
                if (cachedUser == null) {
                    cachedUser = SPHelper.getInstance().getObject("user_bean_key", UserModel::class.java)
                }
            }
        }
        return cachedUser
    }

    @JvmStatic
    fun fetchUserId() {
        L.logDebug("getUserId,开始")
        // The user is loaded before the userInitEnabled check, so the cache fills even when
        // fetching is disabled.
        val user = getUserModel()
        if (!FileApplication.userInitEnabled) {
            return
        }

        // A missing user or an empty user_id starts the request. Otherwise the stored id is
        // reported and nothing is fetched.
        if (null == user || TextUtils.isEmpty(user.user_id)) {
            DataManager.getInstance().userId
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ this.handleUserResponse(it) }) { this.handleUserError(it) }
        } else {
            UpEventUtil.noopReportEvent(user?.user_id)
        }
    }

    @JvmStatic
    fun saveUser(user: UserModel?) {
        // A null user is ignored, which leaves both the cache and the stored value unchanged.
        if (user != null) {
            synchronized(UserHelper::class.java) {
                cachedUser = user
                SPHelper.getInstance().putObject("user_bean_key", user)
            }
        }
    }

    private fun handleUserResponse(response: ResponseModel<*>) {
        L.logDebug("getUserId,返回")
        // The cast throws when data is null or not a UserModel.
        saveUser(response.data as UserModel)
        UpEventUtil.noopReportEvent((response.data as UserModel).user_id)

        IGGAgent.getInstance().bindUser((response.data as UserModel).user_id)
        PushManage.getInstance().fetchFcmToken()
        PushManage.getInstance().reportLoggedInUser()

        L.logDebug("getUserId,游客注册成功 snid : " + (response.data as UserModel).user_id)
        UpEventUtil.noopFlush()

        UpEventUtil.noopInit()
    }

    private fun handleUserError(throwable: Throwable) {
        // Errors are only logged. No user is saved, so the next fetchUserId call requests again.
        L.logDebug("getUserId,游客注册fail errmsg : " + throwable.message)
    }
}
