/*
 * Buckets image, video and audio trash entries into per-day groups keyed by DateUtils.startOfDay
 * of each entry's modifyTime. The three companion functions run the same loop. Each skips entries
 * whose modifyTime is 0 and computes the day key. It appends the entry to the group whose
 * createTime equals that key, or else starts a new group holding just that entry. Groups come out
 * in the order their first entry appears in the input, and entries keep input order within a
 * group; nothing is sorted. Only the image variant catches exceptions.
 */
package com.pelrivik.android.keepfile.ui.filerecovery.util

import android.util.Log

import com.pelrivik.android.keepfile.uitls.DateUtils

import com.pelrivik.android.keepfile.ui.filerecovery.bean.LocalAudioTrashHasTitleModel
import com.pelrivik.android.keepfile.ui.filerecovery.bean.LocalTrashHasTitleModel
import com.pelrivik.android.keepfile.ui.filerecovery.bean.LocalVedioTrashHasTitleModel
import com.pelrivik.android.keepfile.ui.filerecovery.bean.TrashAudioBean
import com.pelrivik.android.keepfile.ui.filerecovery.bean.TrashImageBean
import com.pelrivik.android.keepfile.ui.filerecovery.bean.TrashVedioBean

import java.util.ArrayList

/**
 * 功能: 本地文件按时间分组管理类
 */
open class LocalTrashDataUtil {
    companion object {
        /**
         * Log tag, read through getTag, for the info logs written per entry and per new group.
         */
        private var tag = "LocalTrashDataUtil"

        fun getTag(): String {
            return tag
        }

        /**
         * 对图片按时间分组
         */
        fun groupImagesByDay(list: List<TrashImageBean>): ArrayList<LocalTrashHasTitleModel> {
            val resultList = ArrayList<LocalTrashHasTitleModel>()
            try {
                // Early return for empty input; the loop would give the same empty list.
                if (list.isEmpty()){
                    return resultList
                }
                for (model in list) {
                    val modifyTime = model.modifyTime
                    // Entries with modifyTime 0 land in no group, so the groups can hold fewer
                    // entries than the input.
                    if (model.modifyTime == 0L) {
                        continue
                    }

                    val dayTime = DateUtils.startOfDay(modifyTime)
                    Log.i(getTag(), "dayTime is:" + dayTime)
                    // Linear search over the groups built so far, so cost grows with entries times
                    // distinct days. Entries whose startOfDay values are equal share one group.
                    val tempModel = resultList.find {
                        it.createTime == dayTime
                    }
                    if (tempModel != null) {
                        // The group's list is changed in place; its createTime stays the key
                        // computed for its first entry.
                        tempModel.list.add(model)
                    } else {
                        val listTemp = ArrayList<TrashImageBean>()
                        listTemp.add(model)
                        val localTrashHasTitleModel = LocalTrashHasTitleModel(listTemp, dayTime)
                        Log.i(getTag(), "resultList.add(model)")
                        resultList.add(localTrashHasTitleModel)
                    }
                }
            }catch (e:Exception)
            {
                // Any exception thrown inside the loop ends it early, and the groups built up to
                // that point are still returned.
                e.printStackTrace()
            }
            return resultList
        }

        /**
         * 对视频按时间分组
         */
        fun groupVideosByDay(list: List<TrashVedioBean>): java.util.ArrayList<LocalVedioTrashHasTitleModel> {
            // Same grouping as groupImagesByDay but with no try/catch, so an exception here
            // reaches the caller.
            val resultList = ArrayList<LocalVedioTrashHasTitleModel>()
            if (list.isEmpty()) {
                return resultList
            }
            for (model in list) {
                val modifyTime = model.modifyTime
                if (modifyTime == 0L) {
                    continue
                }
                val dayTime = DateUtils.startOfDay(modifyTime)
                Log.i(getTag(), "dayTime is:" + dayTime)
                val tempModel = resultList.find {
                    it.createTime == dayTime
                }
                if (tempModel != null) {
                    tempModel.list.add(model)
                } else {
                    val listTemp = ArrayList<TrashVedioBean>()
                    listTemp.add(model)
                    val localTrashHasTitleModel = LocalVedioTrashHasTitleModel(listTemp, dayTime)
                    Log.i(getTag(), "resultList.add(model)")
                    resultList.add(localTrashHasTitleModel)
                }
            }
            return resultList
        }

        /**
         * 对音频按时间分组
         */
        fun groupAudioByDay(list: List<TrashAudioBean>): java.util.ArrayList<LocalAudioTrashHasTitleModel> {
            // Same algorithm for audio; as in the video variant, exceptions propagate to the
            // caller.
            val resultList = ArrayList<LocalAudioTrashHasTitleModel>()
            if (list.isEmpty()) {
                return resultList
            }
            for (model in list) {
                val modifyTime = model.modifyTime
                // Zero-time entries are dropped here too, exactly as in the other two variants.
                if (modifyTime == 0L) continue
                val dayTime = DateUtils.startOfDay(modifyTime)
                Log.i(getTag(), "dayTime is:" + dayTime)
                val tempModel = resultList.find {
                    it.createTime == dayTime
                }
                if (tempModel != null) {
                    tempModel.list.add(model)
                } else {
                    val listTemp = ArrayList<TrashAudioBean>()
                    listTemp.add(model)
                    val localTrashHasTitleModel = LocalAudioTrashHasTitleModel(listTemp, dayTime)
                    Log.i(getTag(), "resultList.add(model)")
                    resultList.add(localTrashHasTitleModel)
                }
            }
            return resultList
        }
    }
}
