/*
 * Samples used space on external storage with StatFs, stores snapshots in the KeepFileDb database
 * and turns stored rows into RxJava streams of text and MPAndroidChart entries. recordStorage
 * reads the used bytes on subscribe and hands them to saveSpace, which inserts a row and then
 * writes the "last_save_storage_time" preference that shouldRecordStorage checks. Each read
 * converts the clock to epoch-second bounds, asks SpaceDao for rows and maps them with a companion
 * helper. The result is wrapped with Observable.just, so the read emits one value and completes.
 */
package com.pelrivik.android.keepfile.module

import android.os.Environment
import android.os.StatFs
import android.util.Log
import com.blankj.utilcode.util.SPUtils
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.Entry
import com.pelrivik.android.keepfile.et.RxJavaEt
import com.pelrivik.android.keepfile.model.dbEntity.SpaceEntity
import com.pelrivik.android.keepfile.module.db.KeepFileDb
import com.pelrivik.android.keepfile.module.db.SpaceDao
import com.pelrivik.android.keepfile.uitls.DateUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.functions.Consumer
import java.math.BigDecimal
import java.text.DecimalFormat

class SpaceModule {

    /**
     * True only when more than 3,600,000 ms have passed since the stored save time, so exactly one
     * hour gives false. An unset key reads as a small default, so before the first save the result
     * is true.
     */
    fun shouldRecordStorage(): Boolean {
        val lastSaveTime = SPUtils.getInstance().getLong("last_save_storage_time")
        val interval = System.currentTimeMillis() - lastSaveTime
        Log.i(TAG, "isHourToSaveSpace interval : $interval")
        return interval > 60 * 60 * 1000
    }

    // <editor-fold defaultstate="collapsed" description="today">
    private val todayUsedSpace: Single<Long>
        get() = KeepFileDb.getInstance().spaceDao()
                .findLatestBefore(DateUtils.startOfHour(System.currentTimeMillis()) / 1000)
                .map { calcChangeSinceLastSave(it) }


    /**
     * Emits one string for the change since that baseline; formatSpaceDiff decides the sign and
     * the zero case.
     */
    fun getSpace(): Observable<String> = todayUsedSpace
            .map { formatSpaceDiff(it) }
            .flatMapObservable { toObservableText(it) }

    /**
     * True when no row exists before the start of the current hour, so there is no baseline for
     * getSpace.
     */
    fun isTodayInstall(): Observable<Boolean> {
        return KeepFileDb.getInstance().spaceDao()
                .findLatestBefore(DateUtils.startOfHour(System.currentTimeMillis()) / 1000)
                .map { isEmptyList(it) }
                .flatMapObservable { toObservableBoolean(it) }
    }
    // </editor-fold>

    fun getRecentEntries(): Observable<ArrayList<Entry>> {
        // Bounds are today's start and end in epoch seconds, which buildRecentEntries also uses to
        // filter and offset the rows.
        val now = System.currentTimeMillis()
        val start = DateUtils.startOfDay(now) / 1000
        val end = DateUtils.endOfDay(now) / 1000
        return KeepFileDb.getInstance().spaceDao().findBetween(start, end)
                .map { buildRecentEntries(start, end, it) }
                .flatMapObservable { toObservableRecent(it) }
    }

    /**
     * A getter, so the window is recomputed on each access; each row becomes a point at its stored
     * day field.
     */
    val dailyEntries: Observable<ArrayList<Entry>>
        get() {
            val now = System.currentTimeMillis()
            val start = DateUtils.startOfDay(now) / 1000
            val end = DateUtils.endOfDay(now) / 1000
            return KeepFileDb.getInstance().spaceDao().observeRawQuery(SpaceDao.buildDayGroupQuery(start, end, true))
                    .map { buildEntriesByDay(it) }
                    .flatMapObservable { toObservableDailyEntries(it) }
        }

    /**
     * Window is the current hour in epoch seconds; each row becomes a point at its stored hour
     * field.
     */
    fun getTodayData(): Observable<ArrayList<Entry>> {
        val now = System.currentTimeMillis()
        val start = DateUtils.startOfHour(now) / 1000
        val end = DateUtils.endOfHour(now) / 1000
        return KeepFileDb.getInstance().spaceDao().observeRawQuery(SpaceDao.buildHourGroupQuery(start, end, true))
                .map { buildEntriesByHour(it) }
                .flatMapObservable { toObservableHourly(it) }
    }

    /**
     * Uses today's bounds; buildDailyCandles pairs each row with a baseline from a second query.
     */
    fun getMonthData(): Observable<ArrayList<CandleEntry>> {
        val now = System.currentTimeMillis()
        val start = DateUtils.startOfDay(now) / 1000
        val end = DateUtils.endOfDay(now) / 1000
        return KeepFileDb.getInstance().spaceDao().observeRawQuery(SpaceDao.buildDayGroupQuery(start, end, true))
                .map { buildDailyCandles(start, end, this, it) }
                .flatMapObservable { toObservableDaily(it) }
    }

    fun getWeekData(): Observable<ArrayList<CandleEntry>> {
        val now = System.currentTimeMillis()
        val start = DateUtils.startOfWeek(now) / 1000
        val end = DateUtils.endOfWeek(now) / 1000
        return KeepFileDb.getInstance().spaceDao().observeRawQuery(SpaceDao.buildWeekGroupQuery(start, end, true))
                .map { buildWeeklyCandles(start, end, this, it) }
                .flatMapObservable { toObservableWeekly(it) }
    }

    fun getYearData(): Observable<ArrayList<CandleEntry>> {
        val now = System.currentTimeMillis()
        val start = DateUtils.startOfMonth(now) / 1000
        val end = DateUtils.endOfMonth(now) / 1000
        return KeepFileDb.getInstance().spaceDao().observeRawQuery(SpaceDao.buildMonthGroupQuery(start, end, true))
                .map { buildMonthlyCandles(start, end, this, it) }
                .flatMapObservable { toObservableMonthly(it) }
    }

    /**
     * Returns space_gb of the first row with the same day. With no match the entity's own value
     * comes back, so its candle is flat: shadows, open and close all equal.
     */
    private fun findDailySpace(list: List<SpaceEntity>, entity: SpaceEntity): Float {
        for (it in list) {
            if (entity.day == it.day) {
                return it.space_gb
            }
        }
        return entity.space_gb
    }

    /**
     * Same lookup, matched on the week field.
     */
    private fun findWeeklySpace(list: List<SpaceEntity>, entity: SpaceEntity): Float {
        for (it in list) {
            if (entity.week == it.week) {
                return it.space_gb
            }
        }
        return entity.space_gb
    }

    /**
     * Same lookup, matched on the month field.
     */
    private fun findMonthlySpace(list: List<SpaceEntity>, entity: SpaceEntity): Float {
        for (it in list) {
            if (entity.month == it.month) {
                return it.space_gb
            }
        }
        return entity.space_gb
    }

    /**
     * Nothing is read until subscribe. A null reading or a failing insert ends in logSaveFailure,
     * and the saved time stays unchanged, so shouldRecordStorage keeps returning true.
     */
    fun recordStorage() {
        Observable.create(ObservableOnSubscribe<Long> { emitUsedSpace(it) })
                .map { saveSpace(it) }
                .compose(RxJavaEt.getIo2MainObsT<Unit>())
                .subscribe(Consumer<Unit> { logSaveSuccess(it) }, Consumer<Throwable> { logSaveFailure(it) })
    }

    companion object {
        private val TAG = SpaceModule::class.java.simpleName

        /**
         * Null unless the state is exactly MEDIA_MOUNTED; otherwise the StatFs total of the
         * storage root, in bytes.
         */
        fun getTotalSpace(): Long? {
				return if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
					null
				} else {
					val path = Environment.getExternalStorageDirectory()
					val stat = StatFs(path.path)
					stat.totalBytes
				}
			}


        /**
         * Recomputed on each access as total minus available. For example, 64,000,000,000 total
         * and 14,000,000,000 available give 50,000,000,000. Null when storage is unmounted, when
         * available is 0, or when available is not below total.
         */
        val usedSpace: Long?
            @Suppress("DEPRECATION")
            get() {
                return if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
					null
				} else {
					val path = Environment.getExternalStorageDirectory()
					val stat = StatFs(path.path)
					val free = stat.availableBytes
					val total = stat.totalBytes
					if (1 <= free && free < total) total - free else null
				}
			}

        /**
         * Divides by 1024³ or 1000³, both within Int range, then rounds half up to two decimals.
         * For example, 1,610,612,736 bytes give 1.5; 1,000,000,000 bytes give 0.93 binary or 1.0
         * decimal.
         */
        fun toGb(size: Long, binary: Boolean = true): Float {
            val unit = if (binary) 1024 else 1000
            val value = size.toDouble() / (unit * unit * unit)
            return BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toFloat()
        }

        /**
         * Integer division picks the largest unit with at least one whole step, then shows two
         * decimals: 1536 gives 1.50KB and 1023 gives 1023B. Negative sizes fall through to the
         * byte branch.
         */
        fun formatSize(size: Long): String {
            val decimalFormat = DecimalFormat("0.00")
            when {
                size / (1024 * 1024 * 1024) >= 1 -> return decimalFormat.format(size.toFloat() / (1024 * 1024 * 1024)) + "GB"
                size / (1024 * 1024) >= 1 -> return decimalFormat.format(size.toFloat() / (1024 * 1024)) + "MB"
                size / 1024 >= 1 -> return decimalFormat.format(size.toFloat() / 1024) + "KB"
            }
            return size.toString() + "B"
        }

        /**
         * A change of 1,000,000,000 bytes is below one GiB, so it shows as +953.67MB, and
         * -1,048,576 shows as -1.00MB. A zero change, which also stands for no baseline, shows the
         * current used size unsigned, or an empty string when that is null.
         */
        private fun formatSpaceDiff(diff: Long): String {
            val size = formatSize(Math.abs(diff))
            if (diff == 0L) {
				val usedSpace = usedSpace ?: return ""
				return formatSize(usedSpace)
			}
            return if (diff > 0L) "" + "+" + size else "-" + size
        }

        /**
         * Emits one reading and completes; a null reading becomes an error instead, so saveSpace
         * never runs.
         */
        private fun emitUsedSpace(emitter: ObservableEmitter<Long>) {
            val usedSpace = usedSpace
            if (usedSpace != null) {
                emitter.onNext(usedSpace)
                emitter.onComplete()
            } else {
                emitter.onError(Throwable("usedSpace Null"))
            }
        }

        /**
         * Signed bytes since the first row; 0 when the reading is null or the list is empty.
         */
        private fun calcChangeSinceLastSave(list: List<SpaceEntity>): Long {
            val usedSpace = usedSpace
            return if (usedSpace == null || list.isEmpty()) 0 else (usedSpace - list[0].space)
        }

        /**
         * Every field comes from one clock reading, and the insert runs directly on the thread
         * that executes recordStorage's map.
         */
        private fun saveSpace(space: Long) {
            val spaceGB = SpaceModule.toGb(space)
            val now = System.currentTimeMillis()
            val epoch = now / 1000
            val hr = DateUtils.startOfHour(now) / 1000
            val week = DateUtils.getDayOfWeek(now)
            val hour = DateUtils.hour(now)
            val day = DateUtils.getDayOfMonth(now)
            val month = DateUtils.getMonth(now)
            val entity = SpaceEntity(epoch, hr, month, week, day, hour, space, spaceGB)
            Log.i(TAG, "saveSpace - $entity")
            KeepFileDb.getInstance().spaceDao().insert(entity)

            // Written only after the insert returns, so a failed insert keeps shouldRecordStorage
            // true.
            SPUtils.getInstance().put("last_save_storage_time", System.currentTimeMillis())
        }

        private fun logSaveSuccess(@Suppress("UNUSED_PARAMETER") it: Unit) {
            Log.i(TAG, "saveSpace suc")
        }

        private fun logSaveFailure(throwable: Throwable) {
            Log.e(TAG, "saveSpace fail : " + throwable.message)
        }

        private fun buildRecentEntries(start: Long, end: Long, list: List<SpaceEntity>): ArrayList<Entry> {
            // Rows outside [start, end] are dropped. x is seconds into the day, e.g. start + 900
            // gives x 900.
            return list.filter { start <= it.time && it.time <= end }
                    .mapTo(ArrayList<Entry>()) { Entry((it.time - start).toFloat(), it.space_gb) }
        }

        private fun buildEntriesByDay(list: List<SpaceEntity>): ArrayList<Entry> {
            return list.mapTo(ArrayList<Entry>()) { Entry(it.day.toFloat(), it.space_gb) }
        }

        private fun buildEntriesByHour(list: List<SpaceEntity>): ArrayList<Entry> {
            return list.mapTo(ArrayList<Entry>()) { Entry(it.hour.toFloat(), it.space_gb) }
        }

        /**
         * The baseline for each row comes from a second, synchronous rawQuery with the flag false.
         * In MPAndroidChart order the arguments are x, shadow high, shadow low, open and close.
         * For example, baseline 40.00 and latest 42.50 give shadow high 45.00, shadow low 40.00,
         * open 42.50 and close 40.00.
         */
        private fun buildDailyCandles(start: Long, end: Long, module: SpaceModule, list: List<SpaceEntity>): ArrayList<CandleEntry> {
            val dailySpaces = KeepFileDb.getInstance().spaceDao().rawQuery(SpaceDao.buildDayGroupQuery(start, end, false))
            return list.mapTo(ArrayList<CandleEntry>()) {
                val firstSpace = module.findDailySpace(dailySpaces, it)
                val last = it.space_gb
                val over = last + (last - firstSpace)
                CandleEntry(it.day.toFloat(), over, firstSpace, last, firstSpace)
            }
        }

        /**
         * Same candle shape, keyed and matched on the week field.
         */
        private fun buildWeeklyCandles(start: Long, end: Long, module: SpaceModule, list: List<SpaceEntity>): ArrayList<CandleEntry> {
            val weeklySpaces = KeepFileDb.getInstance().spaceDao().rawQuery(SpaceDao.buildWeekGroupQuery(start, end, false))
            return list.mapTo(ArrayList<CandleEntry>()) {
                val firstSpace = module.findWeeklySpace(weeklySpaces, it)
                val last = it.space_gb
                val over = last + (last - firstSpace)
                CandleEntry(it.week.toFloat(), over, firstSpace, last, firstSpace)
            }
        }

        /**
         * Same candle shape, keyed and matched on the month field.
         */
        private fun buildMonthlyCandles(start: Long, end: Long, module: SpaceModule, list: List<SpaceEntity>): ArrayList<CandleEntry> {
            val monthlySpaces = KeepFileDb.getInstance().spaceDao().rawQuery(SpaceDao.buildMonthGroupQuery(start, end, false))
            return list.mapTo(ArrayList<CandleEntry>()) {
                val firstSpace = module.findMonthlySpace(monthlySpaces, it)
                val last = it.space_gb
                val over = last + (last - firstSpace)
                CandleEntry(it.month.toFloat(), over, firstSpace, last, firstSpace)
            }
        }

        /**
         * These wrappers turn a mapped Single result into a one-item Observable for
         * flatMapObservable.
         */
        private fun toObservableText(it: String): ObservableSource<String> = Observable.just(it)

        private fun toObservableBoolean(it: Boolean): ObservableSource<Boolean> = Observable.just(it)

        private fun isEmptyList(it: List<SpaceEntity>): Boolean = it.isEmpty()

        private fun toObservableHourly(it: ArrayList<Entry>): ObservableSource<ArrayList<Entry>> = Observable.just(it)

        private fun toObservableDailyEntries(it: ArrayList<Entry>): ObservableSource<ArrayList<Entry>> = Observable.just(it)

        private fun toObservableDaily(it: ArrayList<CandleEntry>): ObservableSource<ArrayList<CandleEntry>> = Observable.just(it)

        private fun toObservableWeekly(it: ArrayList<CandleEntry>): ObservableSource<ArrayList<CandleEntry>> = Observable.just(it)

        private fun toObservableMonthly(it: ArrayList<CandleEntry>): ObservableSource<ArrayList<CandleEntry>> = Observable.just(it)

        private fun toObservableRecent(it: ArrayList<Entry>): ObservableSource<ArrayList<Entry>> = Observable.just(it)
    }
}
