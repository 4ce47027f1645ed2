/*
 * Compiles case-insensitive java.util.regex Patterns that sort file paths by extension, by
 * reserved filename characters, by dot-prefixed segments and by location under fixed directories,
 * the last rooted at the storage path the companion reads once. Each call compiles a new Pattern.
 */
package com.pelrivik.android.keepfile.module

import android.os.Environment
import java.util.regex.Pattern

class RegexModule {
    companion object {
        /**
         * Read once, when the companion is first used; getIgnoredPathPattern builds its prefixes
         * from this path.
         */
        private val externalStorageDir = Environment.getExternalStorageDirectory()

        /**
         * 创建后缀的正则表达式
         */
        fun getExtPattern(extSet: Set<String>): Pattern {
            val sb = StringBuilder()
            for (ext in extSet) {
                sb.append("|\\.${ext}$")
            }
            if (sb.isNotEmpty()) {
                // Drops the leading bar, so {"jpg","png"} gives ".*(\.jpg$|\.png$)$". With an
                // empty set the group is empty and the pattern matches every string.
                sb.deleteCharAt(0)
            }
            return Pattern.compile(String.format(".*(%s)$", sb.toString()), Pattern.CASE_INSENSITIVE)
        }

        /**
         * 非法的文件名
         */
        fun getPattern(): Pattern {
            return Pattern.compile(".*([\\\\/:*?\"<>|]).*", Pattern.CASE_INSENSITIVE)
        }

        /**
         * 隐藏文件
         */
        fun getIgnoredFilePattern(): Pattern {
            return Pattern.compile("^(.*/\\..*).*$", Pattern.CASE_INSENSITIVE)
        }

        /**
         * 系统文件夹
         */
        fun getIgnoredPathPattern(): Pattern {
            return Pattern.compile("^((${externalStorageDir}/Android)|(/data)|(${externalStorageDir}/tencent/micromsg/[0-9a-z]{32})).*", Pattern.CASE_INSENSITIVE)
        }
    }
}
