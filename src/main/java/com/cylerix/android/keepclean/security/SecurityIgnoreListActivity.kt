/*
 * Shows the ignored threat items in a RecyclerView and lets the user act on each one. On every
 * resume, the list is rebuilt from three sources in a fixed order and handed to updateList, which
 * refills the adapter. Row clicks are routed by Security.type: type 10 rows carry a package name
 * and can be uninstalled, and type 11 rows carry a file path and can be deleted. Removals go
 * through removeSecurity, which finds the matching adapter row, drops it and lets updateEmptyView
 * decide whether the empty view shows. pendingSecurity links an uninstall request to its result in
 * onActivityResult.
 */
package com.cylerix.android.keepclean.security

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepclean.data.Security
import com.cylerix.android.keepclean.receiver.AppInstallReceiver
import com.cylerix.android.keepclean.security.adapter.SecurityIgnoreAdapter
import com.cylerix.android.keepclean.security.adapter.vh.SecurityIgnoreViewHolder
import com.cylerix.android.keepclean.security.util.buildSecurityList
import com.cylerix.android.keepclean.security.util.getEmptySecurityListFor
import com.cylerix.android.keepclean.security.util.getSecurityList
import com.cylerix.android.keepclean.security.util.isNotAdSecurity
import com.cylerix.android.keepclean.special.command.IgnoreListCommand
import com.cylerix.android.keepclean.ui.base.BaseActivity
import com.cylerix.android.keepclean.util.uninstallPackage
import com.cylerix.android.keepclean.widget.EmptyView
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.utils.ObjectUtils
import com.pelrivik.android.base.utils.ToastUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SecurityIgnoreListActivity : BaseActivity() {
    private var adapter = SecurityIgnoreAdapter()
    /**
     * Backing list for the adapter. showList clears it and updateList appends to it, so it is
     * empty between those two calls.
     */
    private var securityList = ArrayList<Security>()
    /**
     * Set just before an uninstall is launched and read when request code 1002 returns. It is
     * never cleared, so a later 1002 result rechecks the same package.
     */
    private var pendingSecurity: Security? = null
    /**
     * Assigned only on the Rx path in showList and disposed in onStop.
     */
    private var disposable: Disposable? = null

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_security_ingore_list
    }

    override fun initView() {

    }

    override fun initOthers(bundle: Bundle?) {
        setStatusBarColor(R.color.c1)
        setLightStatusBar()
        titleBar?.setSubPageTitle(R.string.safety_txt_ignore)
        titleBar?.setBackgroundColorResource(ContextCompat.getColor(this, R.color.c1))
        titleBar?.setSubTitleColor(ContextCompat.getColor(this, R.color.t1))
        titleBar?.setPageLeftBackDrawableTint(R.color.t1)
        // Only the layout manager is set here; the adapter is attached later, in updateList.
        findViewById<RecyclerView>(com.cylerix.android.keepfile.R.id.emptyRecyclerView)?.layoutManager = LinearLayoutManager(this)
    }

    override fun initListeners() {
        adapter.setOnTwoClickListener(object : SecurityIgnoreViewHolder.OnTwoClickListener {
            override fun onRepairClick(security: Security?) {
                when (security?.type) {
                    10 -> {
                        // Without a package name there is nothing to uninstall, so the click is
                        // dropped before pendingSecurity is touched.
                        val packageName = security?.threatInfo?.packageName ?: return
                        pendingSecurity = security
                        // Request code 1002 ties this launch to the check in onActivityResult. The
                        // row is not removed here, because the uninstall may not happen.
                        uninstallPackage(this@SecurityIgnoreListActivity, packageName, 1002)
                    }

                    11 -> {
                        val threatInfo = security?.threatInfo ?: return
                        // The result of deleteThreatFile picks the toast. The row is removed
                        // only in this branch.
                        if (ScanEngineUtils.deleteThreatFile(threatInfo)) {
                            ToastUtils.show(R.string.virus_deleted_txt)
                            removeSecurity(security)
                        } else {
                            ToastUtils.show(R.string.virus_delete_fail_txt)
                        }
                    }
                }
            }

            override fun onIgnoreOrRestoreClick(security: Security?) {
                onItemAction(security)
            }
        })
    }

    /**
     * Handles the ignore/restore button for types 10 and 11: the threat is taken off the ignore
     * list and its row removed; other types do nothing.
     */
    fun onItemAction(security: Security?) {
        when (security?.type) {
            10 -> {
                ScanEngineUtils.removeIgnoredThreat(security?.threatInfo)
                removeSecurity(security)

                // The size is read after the removal, so with three rows the command carries 2.
                // Type 11 posts no command.
                val size = adapter.data?.size ?: 0
                RxBus.getInstance().post(IgnoreListCommand(size))
            }

            11 -> {
                ScanEngineUtils.removeIgnoredThreat(security?.threatInfo)
                removeSecurity(security)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1002) {
            if (pendingSecurity != null) {
                // The row goes only if the package is no longer installed, so a cancelled
                // uninstall leaves it in place; resultCode is not consulted.
                if (!AppInstallReceiver.isInstalled(pendingSecurity?.threatInfo?.packageName)) {
                    removeSecurity(pendingSecurity)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the whole list each time the screen returns to the foreground.
        showList()
    }

    private fun showList() {
        securityList.clear()
        try {
            // The sources are appended in order: buildSecurityList on the IO dispatcher, then
            // getEmptySecurityListFor on the main thread, then getSecurityList on the IO
            // dispatcher. This local list shadows the field, and updateList copies it into the
            // field.
            lifecycleScope.launch {
                val securityList = ArrayList<Security>()
                withContext(Dispatchers.IO) {
                    val list = buildSecurityList()
                    if (ObjectUtils.isNotEmpty(list)) {
                        securityList.addAll(list)
                    }
                }
                val list = getEmptySecurityListFor(this@SecurityIgnoreListActivity)
                if (ObjectUtils.isNotEmpty(list)) {
                    securityList.addAll(list)
                }
                withContext(Dispatchers.IO) {
                    val appList = getSecurityList(this@SecurityIgnoreListActivity)
                    if (ObjectUtils.isNotEmpty(appList)) {
                        securityList.addAll(appList)
                    }
                }
                updateList(securityList)
            }
        } catch (e: Throwable) {
            // Fall back to Rx when the coroutine cannot be started
            disposable = Observable.combineLatest(
                    createVirusObservable(),
                    createCachedObservable(),
                    createAppObservable(),
                    io.reactivex.functions.Function3 { top: List<Security>, mid: List<Security>, bottom: List<Security> ->
                        val securities = ArrayList<Security>()
                        // Each source emits one value and completes, so combineLatest emits a
                        // single combined list. Concatenating top, mid and bottom keeps the same
                        // order as the coroutine path.
                        if (ObjectUtils.isNotEmpty(top)) securities.addAll(top)
                        if (ObjectUtils.isNotEmpty(mid)) securities.addAll(mid)
                        if (ObjectUtils.isNotEmpty(bottom)) securities.addAll(bottom)
                        securities
                    })
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { securities ->
                        updateList(securities)
                    }
        }
    }

    /**
     * Emits one list from buildSecurityList and completes. It runs on the IO scheduler and is
     * bound to the activity lifecycle.
     */
    private fun createVirusObservable() = Observable.create(ObservableOnSubscribe<List<Security>> { e: ObservableEmitter<List<Security>> ->
        e.onNext(buildSecurityList())
        e.onComplete()
    })
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())

    /**
     * Subscribed on the main thread, matching the coroutine path, where getEmptySecurityListFor
     * also runs outside the IO dispatcher.
     */
    private fun createCachedObservable() = Observable.create(ObservableOnSubscribe<List<Security>> { e: ObservableEmitter<List<Security>> ->
        e.onNext(getEmptySecurityListFor(this))
        e.onComplete()
    })
            .subscribeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())

    private fun createAppObservable() = Observable.create(ObservableOnSubscribe<List<Security>> { e: ObservableEmitter<List<Security>> ->
        e.onNext(getSecurityList(this))
        e.onComplete()
    })
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())


    /**
     * Appends to the field, then replaces the adapter's contents with it. Whether the empty view
     * shows depends on the incoming list, not on the adapter.
     */
    private fun updateList(list: ArrayList<Security>) {
        securityList.addAll(list)
        findViewById<RecyclerView>(com.cylerix.android.keepfile.R.id.emptyRecyclerView)?.adapter = adapter
        adapter.clear()
        adapter.addAll(securityList)
        if (list.isEmpty()) {
            findViewById<EmptyView>(com.cylerix.android.keepfile.R.id.emptyview)?.visibility = (View.VISIBLE)
        } else {
            findViewById<EmptyView>(com.cylerix.android.keepfile.R.id.emptyview)?.visibility = (View.GONE)
        }
    }

    override fun onStop() {
        super.onStop()
        // The Rx load is disposed only when the activity is being destroyed, not on an ordinary
        // stop.
        if (isActivityDestroyed) {
            disposable?.dispose()
        }
    }

    /**
     * Types 10 and 11 need a match on package name or file path. Any other non-null type is
     * matched by type alone, and the first row wins. Null returns false.
     */
    private fun removeSecurity(security: Security?): Boolean {
        if (security?.type == 10 || security?.type == 11) {
            return removeFromList(security)
        }

        if (security != null) {
            return removeByType(security.type)
        }

        return false
    }

    private fun removeFromList(security: Security?): Boolean {
        ScanEngineUtils.removeIgnoredThreat(security?.threatInfo)
        // With no adapter rows, there is nothing to search.
        if (!ObjectUtils.isNotEmpty(adapter.data)) return false

        var index = -1
        // The first match wins. For type 10 the package names must be equal, and for type 11 the
        // full file paths. For example, removing package x from rows [x, y] removes index 0.
        for ((position, s) in adapter.data.withIndex()) {
            if (security?.type == s?.type) {
                if (security != null && security.type == 10) {
                    if (security.threatInfo?.packageName == s?.threatInfo?.packageName) {
                        index = position
                        break
                    }
                } else {
                    if (security != null && security.type == 11) {
                        val left = security.threatInfo?.fileFullPath
                        val right = s?.threatInfo?.fileFullPath
                        if (left == right) {
                            index = position
                            break
                        }
                    }
                }
            }
        }

        if (index != -1) {
            if (!adapter.isEmpty()) {
                adapter.removeAt(index)
            }

            // Returns true only when updateEmptyView finds no non-ad rows left. A removal that
            // leaves such rows still returns false.
            if (updateEmptyView()) {
                return true
            }
        }

        return false
    }

    private fun updateEmptyView(): Boolean {
        // True when no remaining row passes isNotAdSecurity; an empty adapter also counts as true.
        val isEmpty = adapter.data.none { isNotAdSecurity(it) }
        if (isEmpty) {
            if (!adapter.isEmpty()) {
                // Only the first row is dropped, so the empty view appears only if that leaves the
                // adapter with no rows. For example, two such rows leave one, and the view stays
                // hidden.
                adapter.removeAt(0)
            }
            if (adapter.isEmpty()) {
                findViewById<EmptyView>(com.cylerix.android.keepfile.R.id.emptyview)?.visibility = (View.VISIBLE)
            }
            return true
        }

        return false
    }

    /**
     * Drops the first adapter row whose type equals type, then takes its return value from
     * updateEmptyView, as removeFromList does.
     */
    private fun removeByType(type: Int): Boolean {
        if (!ObjectUtils.isNotEmpty(adapter.data)) return false

        var index = -1
        for ((position, s) in adapter.data.withIndex()) {
            if (type == s.type) {
                index = position
                break
            }
        }

        if (index != -1) {
            if (!adapter.isEmpty()) {
                adapter.removeAt(index)
            }

            if (updateEmptyView()) {
                return true
            }
        }

        return false
    }

}
