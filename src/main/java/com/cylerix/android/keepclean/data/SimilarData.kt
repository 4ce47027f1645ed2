/*
 * saveSimilarData wraps the group map in a SimilarDataSp and stores it as JSON under the
 * similar_data key. loadSimilarData reads that key back, parses it with JsonUtil and returns the
 * groups map of the parsed object after pruning it against the file system.
 */
package com.cylerix.android.keepclean.data

import com.cylerix.android.keepclean.util.JsonUtil
import com.pelrivik.android.base.utils.SPHelper

import java.io.File
import java.lang.reflect.InvocationTargetException

object SimilarData {

    fun saveSimilarData(value: HashMap<String, ArrayList<String>>) {
        val simInfo = SimilarDataSp()
        simInfo.groups = value
        SPHelper.getInstance().putString("similar_data", JsonUtil.toJson(simInfo))
    }

    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Drops paths whose files no longer exist, then removes groups left with one path or none.
     */
    fun loadSimilarData(): HashMap<String, ArrayList<String>> {
        val jsonString = SPHelper.getInstance().getString("similar_data", "")
        val simInfo = JsonUtil.fromJson(SimilarDataSp::class.java, jsonString)
        // Maps each missing path to its group key. If a path appears in two groups, only the last
        // key seen is kept.
        val needRemove = HashMap<String, String>()
        // Shallow copy whose lists are the same objects as in simInfo.groups. The final loop walks
        // this copy so that removing keys from simInfo.groups does not change the map being
        // iterated.
        val temp = HashMap<String, ArrayList<String>>()
        temp.putAll(simInfo.groups)
        for(item in temp.entries) {
            for(path in item.value) {
                val file = File(path)
                if(!file.exists()) {
                    needRemove[path] = item.key
                }
            }
        }
        // Removal waits until the scan ends, because removing inside the loop over item.value
        // would change the list while it is being iterated.
        for(item in needRemove.entries) {
            simInfo.groups.get(item.value)?.remove(item.key)
            temp.get(item.value)?.remove(item.key)
        }
        for(group in temp.entries) {
            val key = group.key
            // A group left with one path or none has nothing to compare against.
            if(group.value.size <= 1)
                // For example, a group [a, b] where b is gone shrinks to [a] and is then dropped
                // here.
                simInfo.groups.remove(key)
        }
        return  simInfo.groups
    }
}
