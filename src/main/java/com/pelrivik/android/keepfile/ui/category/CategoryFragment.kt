/*
 * Shows the files of one category chosen by HomeTopType, sorted by type, time or folder, and adds
 * file operations through CategoryAdapter. The category and sort come from the fragment arguments,
 * which are read in initListener before the first refresh starts. loadData picks a
 * MediaStoreModule query based on the category and sort. It totals the file count and bytes,
 * groups the rows into adapter nodes and hands them to the adapter. Only the time sort loads page
 * by page. The other sorts load everything at once and post a subtitle event instead. A
 * DbSyncSuccessEvent or a successful adapter operation triggers a fresh reload.
 */
package com.pelrivik.android.keepfile.ui.category

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.common.Constants
import com.pelrivik.android.base.utils.ConvertUtils
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.keepfile.ad.AdHelper
import com.pelrivik.android.keepfile.constant.ConfigConstants
import com.pelrivik.android.keepfile.constant.OpPageFrom
import com.pelrivik.android.keepfile.constant.PageFromHolder
import com.pelrivik.android.keepfile.constant.Sort
import com.pelrivik.android.keepfile.et.RxJavaEt
import com.pelrivik.android.keepfile.event.CategorySubtitleEvent
import com.pelrivik.android.keepfile.event.DbSyncSuccessEvent
import com.pelrivik.android.keepfile.model.HomeTopType
import com.pelrivik.android.keepfile.model.MsApkInfo
import com.pelrivik.android.keepfile.model.MsAudioInfo
import com.pelrivik.android.keepfile.model.MsBaseInfo
import com.pelrivik.android.keepfile.model.MsDocInfo
import com.pelrivik.android.keepfile.model.MsImageInfo
import com.pelrivik.android.keepfile.model.MsVideoInfo
import com.pelrivik.android.keepfile.model.MsZipInfo
import com.pelrivik.android.keepfile.module.MediaStoreModule
import com.pelrivik.android.keepfile.ui.base.CommonRefreshFragment
import com.pelrivik.android.keepfile.uitls.FileOperationViewHolder
import com.pelrivik.android.keepfile.widget.adapter.CategoryAdapter
import com.pelrivik.android.keepfile.widget.adapter.view.EmptyLoadMoreView
import com.pelrivik.android.statistics.UpEventUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File

class CategoryFragment : CommonRefreshFragment() {
	/**
	 * Both are assigned from the arguments in initListener, so methods that can run before that
	 * check isInitialized and return early.
	 */
	lateinit var type: HomeTopType
	lateinit var sort: CategorySort
	/**
	 * Load more continues from the current page value without resetting it.
	 */
	override fun loadMoreData() {
		loadData(false)
	}
	
	override fun refreshData() {
		// Closes any open file-operation view before the list is replaced.
		FileOperationViewHolder.getView()?.dismiss()
		loadData(true)
	}
	
	override fun onResume() {
		super.onResume()
		savePageFrom()
	}
	
	/**
	 * Categories with no OpPageFrom value, such as DOWNLOAD, return here without recording the
	 * category or the sort.
	 */
	private fun savePageFrom() {
		if (!::type.isInitialized) return
		if (!::sort.isInitialized) return
		
		val from = when (type) {
			HomeTopType.IMG -> OpPageFrom.PHOTO
			HomeTopType.VIDEO -> OpPageFrom.VIDEO
			HomeTopType.DOC -> OpPageFrom.DOC
			HomeTopType.APK -> OpPageFrom.APK
			HomeTopType.ZIP -> OpPageFrom.ZIP
			HomeTopType.MUSIC -> OpPageFrom.MUSIC
			HomeTopType.SECRET -> OpPageFrom.SECRET
			else -> return
		}
		PageFromHolder.logFrom(from)
		
		val sort = when (sort) {
			CategorySort.TYPE -> Sort.TYPE
			CategorySort.TIME -> Sort.TIME
			CategorySort.FOLDER -> Sort.FOLDER
		}
		PageFromHolder.sort = sort
		PageFromHolder.release()
	}
	
	/**
	 * Maps each format label resource to its extensions for the TYPE sort query; IMG, VIDEO and
	 * the remaining categories get an empty map.
	 */
	private fun getExtensionMap(): Map<Int, Set<String>> {
		return when (type) {
			HomeTopType.DOC -> mapOf(
				R.string.fileformat_dxf to setOf("dxf"),
				R.string.fileformat_dwt to setOf("dwt"),
				R.string.fileformat_txt to setOf("txt"),
				R.string.fileformat_psd to setOf("psd"),
				R.string.fileformat_ai to setOf("ai"),
				R.string.fileformat_pdf to setOf("pdf"),
				R.string.fileformat_doc to MsDocInfo.docExtensions,
				R.string.fileformat_xls to MsDocInfo.excelExtensions,
				R.string.fileformat_ppt to MsDocInfo.pptExtensions
			)
			HomeTopType.ZIP -> mapOf(
				R.string.fileformat_zip to setOf("zip"),
				R.string.fileformat_rar to setOf("rar"),
				R.string.fileformat_7z to setOf("7z")
			)
			HomeTopType.APK -> mapOf(R.string.fileformat_7z to MsApkInfo.extensions)
			HomeTopType.MUSIC -> mapOf(
				R.string.fileformat_mp3 to setOf("mp3"),
				R.string.fileformat_wav to setOf("wav"),
				R.string.fileformat_aac to setOf("aac"),
				R.string.fileformat_ape to setOf("ape"),
				R.string.fileformat_cda to setOf("cda"),
				R.string.fileformat_mid to setOf("mid"),
				R.string.fileformat_wma to setOf("wma"),
				R.string.fileformat_rm to setOf("rm"),
				R.string.fileformat_ogg to setOf("ogg"),
				R.string.fileformat_flac to setOf("flac")
			)
			else -> emptyMap()
		}
	}
	
	/**
	 * Gives the extensions used by the TIME and FOLDER queries; categories not listed get an empty
	 * set.
	 */
	private fun getExtensionSet(): Set<String> {
		return when (type) {
			HomeTopType.ZIP -> MsZipInfo.archiveExtensions
			HomeTopType.APK -> MsApkInfo.extensions
			HomeTopType.MUSIC -> MsAudioInfo.audioExtensions
			HomeTopType.VIDEO -> MsVideoInfo.videoExtensions
			HomeTopType.IMG -> MsImageInfo.imageExtensions
			HomeTopType.DOC -> MsDocInfo.allDocExtensions
			else -> emptySet()
		}
	}
	
	/**
	 * Gives a format string whose placeholder receives the file count in the subtitle.
	 */
	private fun getCountStringRes(): Int {
		return when (type) {
			HomeTopType.IMG -> R.string.filepage_txt_photonum
			HomeTopType.VIDEO -> R.string.filepage_txt_videonum
			else -> R.string.file_txt_files
		}
	}
	
	/**
	 * APK and ZIP queries leave out folders; every other category includes them.
	 */
	private fun shouldIncludeFolder(): Boolean {
		return when (type) {
			HomeTopType.APK, HomeTopType.ZIP -> false
			else -> true
		}
	}
	
	/**
	 * Each guard also ends the refresh and load-more indicators, so the list is not left spinning.
	 */
	private fun loadData(refresh: Boolean) {
		if (!::type.isInitialized) {
			setRefreshing(false)
			getLoadMoreModule().loadMoreComplete()
			return
		}
		if (!::sort.isInitialized) {
			setRefreshing(false)
			getLoadMoreModule().loadMoreComplete()
			return
		}
		
		// A refresh restarts at page 0, and page only moves forward after a successful TIME load.
		if (refresh) page = 0
		
		val downLoad: Boolean
		val usePath: String
		// DOWNLOAD reads the Download directory under external storage, while other categories
		// query by extension with an empty path.
		if (type == HomeTopType.DOWNLOAD) {
			usePath = "${Constants.externalStoragePath}${File.separator}Download"
			downLoad = true
			// the download folder is only loaded on refresh
			if (!refresh) {
				getLoadMoreModule().loadMoreEnd(false)
				return
			}
		} else {
			usePath = ""
			downLoad = false
		}
		
		// Only the non-download TIME query takes a page; the others return their full result at
		// once, which is why load more is enabled only for TIME.
		val single = if (downLoad.not()) {
			when (sort) {
				CategorySort.TYPE -> mediaStoreModule.queryByExtensionMap(
					getExtensionMap(),
					shouldIncludeFolder()
				)
				// For example, a refresh queries page 0 and success sets page to 1, so the next
				// load more asks for page 1.
				CategorySort.TIME -> mediaStoreModule.queryByTimePage(getExtensionSet(), page)
				// The second argument is true for every category except IMG.
				CategorySort.FOLDER -> mediaStoreModule.queryByFolder(
					getExtensionSet(),
					type != HomeTopType.IMG, shouldIncludeFolder()
				)
			}
		} else {
			when (sort) {
				CategorySort.TYPE -> mediaStoreModule.queryDownloadByType(usePath, shouldIncludeFolder())
				CategorySort.TIME -> mediaStoreModule.queryDownloadByTime(usePath)
				CategorySort.FOLDER -> mediaStoreModule.queryDownloadFolder(
					usePath,
					type != HomeTopType.IMG, shouldIncludeFolder()
				)
			}
		}
		// The first map step adds to these, and the subscriber reads them to build the subtitle.
		var count = 0
		var size = 0L
		val startLoadingTime = System.currentTimeMillis()
		single.map {
			var fileCount = 0
			var fileBytes = 0L
			// Each file counts once and adds its size; rows holding 3 and 2 files of 1024 bytes
			// each give 5 files and 5120 bytes.
			for (row in it) {
				for (file in row.files) {
					fileCount++
					fileBytes += file.size
					
				}
			}
			count += fileCount
			size += fileBytes
			it
		}.map {
			mediaStoreModule.groupIntoNodes(4, it)
		}.compose(RxJavaEt.getIo2MainObsT())
			.subscribe({
				// A result that arrives after the activity is gone or finishing is dropped, so no
				// views, adapter or strings are touched.
				if (getActivity() == null
					|| getActivity()?.isDestroyed == true
					|| getActivity()?.isFinishing == true
				) return@subscribe
				if (refresh) {
					setRefreshing(false)
				} else {
					// An empty page during load more marks the end, which stops further requests.
					if (it.isEmpty()) {
						getLoadMoreModule().loadMoreEnd(false)
					} else {
						getLoadMoreModule().loadMoreComplete()
					}
				}
				if (refresh) {
					// A refresh replaces all items and re-checks whether load more applies to the
					// current sort.
					mAdapter.setNewData(it.toMutableList())
					updateLoadMoreEnable()
				} else {
					mAdapter.addData(it)
				}
				// Non-TIME sorts already hold their full result, so the totals go out as a
				// subtitle, with the size formatted to 2 decimals by byte2FitMemorySize.
				if (sort == CategorySort.TIME) {
					page++
				} else {
					RxBus.getInstance().post(
						CategorySubtitleEvent(
							"${getString(getCountStringRes(), count.toString())}" +
									" ${
										getString(
											R.string.filepage_txt_size,
											ConvertUtils.byte2FitMemorySize(size, 2)
										)
									}"
						)
					)
				}
				reportLoadingTime(startLoadingTime)
			}, {
				// On error only the matching indicator is reset; page stays the same, so a retry
				// asks for the same page again.
				if (refresh) {
					setRefreshing(false)
				} else {
					getLoadMoreModule().loadMoreFail()
				}
			})
		
	}
	
	private fun updateLoadMoreEnable() {
		getLoadMoreModule().isEnableLoadMore = ::sort.isInitialized && sort == CategorySort.TIME
	}
	
	/**
	 * Always logs the elapsed time, but uploads it at most once per event name, tracked by a
	 * stored flag.
	 */
	private fun reportLoadingTime(startTime: Long) {
		val costTime = System.currentTimeMillis() - startTime
		L.logInfo(tag, "cost time : $costTime")
		if (!::type.isInitialized) return
		if (!::sort.isInitialized) return
		
		// IMG and VIDEO report only the TIME and FOLDER sorts; every other combination without an
		// event name returns without reporting.
		val eventName = when (type) {
			HomeTopType.IMG -> {
				when (sort) {
					CategorySort.TIME -> {
						"timeconsuming_photo_bytime"
					}
					CategorySort.FOLDER -> {
						"timeconsuming_photo_bytable"
					}
					else -> {
						null
					}
				}
			}
			HomeTopType.VIDEO -> {
				when (sort) {
					CategorySort.TIME -> {
						"timeconsuming_video_bytime"
					}
					CategorySort.FOLDER -> {
						"timeconsuming_video_bytable"
					}
					else -> {
						null
					}
				}
			}
			HomeTopType.DOC -> {
				"timeconsuming_doc"
			}
			HomeTopType.MUSIC -> {
				"timeconsuming_music"
			}
			HomeTopType.APK -> {
				"timeconsuming_apk"
			}
			HomeTopType.ZIP -> {
				"timeconsuming_zip"
			}
			else -> {
				null
			}
		} ?: return
		
		// The flag defaults to true, so the first load reports and sets it to false, and later
		// loads with that event name skip the upload.
		val shouldReport = SPHelper.getInstance().getBoolean("is_first_report_loading_time_$eventName", true)
		if (shouldReport) {
			SPHelper.getInstance().putBoolean("is_first_report_loading_time_$eventName", false)
			UpEventUtil.uploadLoadingTime(costTime, eventName)
		}
	}
	
	/**
	 * Index of the next page for the TIME sort.
	 */
	private var page = 0
	
	companion object {
		/**
		 * Mode 1 selects the normal adapter mode in initView.
		 */
		fun newNormalInstance(type: HomeTopType, sort: CategorySort): CategoryFragment {
			return CategoryFragment().apply {
				val args = Bundle();
				args.putSerializable("type", type)
				args.putSerializable("sort", sort)
				args.putInt("mode", 1)
				arguments = args
			}
		}
		
		/**
		 * Mode 2 selects the compress adapter mode in initView.
		 */
		fun newCompressInstance(type: HomeTopType, sort: CategorySort): CategoryFragment {
			return CategoryFragment().apply {
				val args = Bundle();
				args.putSerializable("type", type)
				args.putSerializable("sort", sort)
				args.putInt("mode", 2)
				arguments = args
			}
		}
	}
	
	private lateinit var mAdapter: CategoryAdapter
	private val mediaStoreModule = MediaStoreModule()
	private var dbSyncDisposable: Disposable? = null
	override fun initListener() {
		super.initListener()
		// Load more is switched on or off once sort is known, and then startRefresh begins the
		// first load.
		type = arguments?.getSerializable("type") as HomeTopType
		sort = arguments?.getSerializable("sort") as CategorySort
		setBackgroundColorRes(R.color.white)
		setHeadBackground(R.color.white)
		getLoadMoreModule().loadMoreView = EmptyLoadMoreView()
		updateLoadMoreEnable()
		startRefresh()
	}
	
	override fun initData() {
		super.initData()
		// Disposing any earlier subscription leaves only one listener if initData runs again.
		dbSyncDisposable?.dispose()
		dbSyncDisposable = RxBus.getInstance().observe(DbSyncSuccessEvent::class.java)
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe {
				loadData(true)
			}
		// Each successful delete, copy, move or rename reloads the list; a rename waits
		// ConfigConstants.timeout before refreshing.
		mAdapter.operationSuccessCallback = (object : CategoryAdapter.OperationSuccessCallback {
			override fun onDeleted(deleteData: List<MsBaseInfo>) {
				AdHelper.showInsertAd(activity, "Delete_Common_Insert")
				startRefresh()
			}
			
			override fun onCopied(srcInfo: MsBaseInfo, destPath: String) {
				startRefresh()
			}
			
			override fun onMoved(srcInfo: MsBaseInfo, destPath: String) {
				startRefresh()
			}
			
			override fun onRenamed(srcInfo: MsBaseInfo, newName: String) {
				Handler(Looper.getMainLooper()).postDelayed(
					{ startRefresh() },
					ConfigConstants.timeout
				)
			}
		})
	}
	
	override fun onDestroy() {
		super.onDestroy()
		// Clearing the callback and the bus subscription stops reloads from firing after destroy.
		mAdapter.operationSuccessCallback = (null)
		dbSyncDisposable?.dispose()
		dbSyncDisposable = null
	}
	
	override fun initView(inflateView: View, bundle: Bundle?) {
		// A missing mode defaults to 1, so only an explicit 2 selects COMPRESS.
		val mode = if ((arguments?.getInt("mode") ?: 1) == 2) {
			CategoryAdapter.Mode.COMPRESS
		} else {
			CategoryAdapter.Mode.NORMAL
		}
		mAdapter = CategoryAdapter(mode)
		adapter = mAdapter
		super.initView(inflateView, bundle)
	}
	
	/**
	 * Tag used when logging the load time.
	 */
	private val tag = CategoryFragment::class.simpleName
}
