/*
 * Runs the gesture-password flow: updatePattern handles setting, where two matching drawings save
 * the pattern, and checkPattern compares a drawing with the saved one. Each call leaves its result
 * in message, ok and finish, which the caller reads through the getters afterwards. firstPattern
 * is kept between setting calls, so both drawings must go to the same instance.
 */
package com.pelrivik.android.keepfile.ui.unlock.gesture;

import android.content.Context;
import android.text.TextUtils;

import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.SPHelper;

import java.util.List;

/**
 * 手势密码的处理：设置时画两次相同的图案后保存，解锁时与保存的图案比较。
 * The pattern is kept in SP as its cell numbers (0 to 8) joined into one string, e.g. "0125".
 */
public class PatternHelper {
    private static final String PATTERN_KEY = "PRIVATE_PATTERN";
    // 最少连接的点数
    private static final int MIN_SIZE = 4;

    private final Context context;
    // 设置时第一次画的图案
    private String firstPattern;
    private String message = "";
    private boolean ok;
    private boolean finish;

    public PatternHelper(Context context) {
        // A null context falls back to the application, so the string lookups below still work.
        this.context = context != null ? context : BaseApp.getInstance().getApplication();
    }

    /**
     * 是否已经设置过手势密码
     */
    public boolean isPatternSet() {
        return !TextUtils.isEmpty(getSavedPattern());
    }

    /**
     * 设置手势密码：第一次记下图案，第二次相同则保存并结束，不同则重新开始
     */
    public void updatePattern(List<Integer> hitIndexList) {
        // finish is cleared first, so only the confirming drawing reports the end of setting.
        finish = false;
        if (hitIndexList == null || hitIndexList.size() < MIN_SIZE) {
            // A short drawing also discards a stored first drawing, so setting starts over from
            // the first step.
            firstPattern = null;
            ok = false;
            message = context.getString(R.string.secret_txt_pattern_short, MIN_SIZE);
            return;
        }
        String pattern = convert(hitIndexList);
        if (firstPattern == null) {
            firstPattern = pattern;
            ok = true;
            message = context.getString(R.string.secret_txt_pattern_again);
        } else if (firstPattern.equals(pattern)) {
            SPHelper.getInstance().putString(PATTERN_KEY, pattern);
            ok = true;
            finish = true;
            message = context.getString(R.string.secret_txt_pattern_saved);
        } else {
            // A mismatch forgets the first drawing, so the next drawing becomes a new first
            // drawing.
            firstPattern = null;
            ok = false;
            message = context.getString(R.string.secret_txt_pattern_differ);
        }
    }

    /**
     * 解锁：与保存的图案相同时结束
     */
    public void checkPattern(List<Integer> hitIndexList) {
        if (hitIndexList == null || hitIndexList.size() < MIN_SIZE) {
            ok = false;
            finish = false;
            message = context.getString(R.string.secret_txt_pattern_short, MIN_SIZE);
            return;
        }
        ok = convert(hitIndexList).equals(getSavedPattern());
        // Here ok and finish always match: a correct drawing both succeeds and ends the flow.
        finish = ok;
        message = ok ? "" : context.getString(R.string.secret_txt_unlock_again);
    }

    public String getMessage() {
        return message;
    }

    public boolean isOk() {
        return ok;
    }

    public boolean isFinish() {
        return finish;
    }

    private String getSavedPattern() {
        return SPHelper.getInstance().getString(PATTERN_KEY, "");
    }

    /**
     * The indices are joined with no separator, e.g. [0, 1, 2, 5] becomes "0125". This works
     * because each index is a single digit.
     */
    private static String convert(List<Integer> hitIndexList) {
        StringBuilder sb = new StringBuilder();
        for (Integer index : hitIndexList) {
            sb.append(index);
        }
        return sb.toString();
    }
}
