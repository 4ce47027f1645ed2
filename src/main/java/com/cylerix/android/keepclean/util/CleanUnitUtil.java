/*
 * Numeric and size formatting helpers: exact division through BigDecimal, byte counts shown in
 * 1024-based units either as text or as a StorageSize value and unit pair, and fixed-decimal
 * formatting. Every DecimalFormat here uses English symbols, so the decimal separator is always a
 * dot. toStorageSize depends on that, because it parses its own formatted output with
 * Float.valueOf.
 */
package com.cylerix.android.keepclean.util;

import com.pelrivik.android.base.utils.ObjectUtils;
import com.pelrivik.android.base.utils.model.StorageSize;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class CleanUnitUtil {

    public static boolean isListEmpty(List list) {
        return ObjectUtils.isEmpty(list);
    }

    public static boolean hasPrefix(String s1, String s2) {
        // A null s1 throws NullPointerException.
        return s1.startsWith(s2);
    }

    public static double divide(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        } else {
            // Double.toString keeps the short decimal form, so 0.1 is exactly 0.1 rather than its
            // binary expansion. A zero v2 throws ArithmeticException. divide(1, 3, 2) returns
            // 0.33.
            BigDecimal b1 = new BigDecimal(Double.toString(v1));
            BigDecimal b2 = new BigDecimal(Double.toString(v2));
            return b1.divide(b2, scale, RoundingMode.HALF_UP).doubleValue();
        }
    }

    public static double divideWithDefaultScale(double v1, double v2) {
        // Ten decimal places, for example divideWithDefaultScale(2, 3) returns 0.6666666667.
        return divide(v1, v2, 10);
    }

    /**
     * Picks the largest unit the size reaches. For example, 1536 becomes 1.5 and "1.5KB", and
     * 1572864 becomes "1.5MB". Zero or negative sizes give "0B", and sizes under 1024 are printed
     * as whole bytes.
     */
    public static String formatFileSize(long size) {
        StringBuffer buffer = new StringBuffer();
        // DecimalFormat rounds half-even by default. The pattern has no required integer digit,
        // but every branch that uses it divides by a unit the size already reaches, so the leading
        // digit is never dropped.
        DecimalFormat df = new DecimalFormat("###.0", new DecimalFormatSymbols(Locale.ENGLISH));
        if (size >= 1024 * 1024 * 1024) {
            buffer.append(df.format(size / (1024.0 * 1024.0 * 1024.0)));
            buffer.append("GB");
        } else if (size >= 1024 * 1024) {
            buffer.append(df.format(size / (1024.0 * 1024.0)));
            buffer.append("MB");
        } else if (size >= 1024) {
            buffer.append(df.format(size / (1024.0)));
            buffer.append("KB");
        } else if (size < 1024) {
            if (size <= 0) {
                buffer.append("0");
            } else {
                buffer.append((int) size);
            }
            buffer.append("B");
        }
        return buffer.toString();
    }

    /**
     * Zero and negatives are printed with no decimals, and positives with one. For example, 2.36
     * gives "2.4", 0 gives "0" and -1.6 gives "-2".
     */
    public static String formatNumber(double value) {
        DecimalFormat df = null;
        if (value <= 0) {
            df = new DecimalFormat("0", new DecimalFormatSymbols(Locale.ENGLISH));
        } else {
            df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.ENGLISH));
        }
        return df.format(value);
    }

    /**
     * Uses the same thresholds as formatFileSize with two decimals, then parses the text back into
     * a float. For example, 1536 gives "1.50", which becomes value 1.5 with unit "KB".
     */
    public static StorageSize toStorageSize(long size) {
        StorageSize storageSize = new StorageSize();
        StringBuffer buffer = new StringBuffer();
        DecimalFormat df = new DecimalFormat("###.00", new DecimalFormatSymbols(Locale.ENGLISH));
        if (size >= 1024 * 1024 * 1024) {
            buffer.append(df.format(size / (1024.0 * 1024.0 * 1024.0)));
            storageSize.unit = "GB";
        } else if (size >= 1024 * 1024) {
            buffer.append(df.format(size / (1024.0 * 1024.0)));
            storageSize.unit = "MB";
        } else if (size >= 1024) {
            buffer.append(df.format(size / (1024.0)));
            storageSize.unit = "KB";
        } else if (size < 1024) {
            if (size <= 0) {
                buffer.append("0");
            } else {
                buffer.append((int) size);
            }
            storageSize.unit = "B";
        }
        storageSize.value = Float.valueOf(buffer.toString());
        return storageSize;
    }

    public static String formatStorageSize(StorageSize storageSize) {
        // A null unit throws NullPointerException. GB and MB get two decimals, KB gets one, and
        // any other unit gets none, so value 1.5 with "MB" gives "1.50".
        if (storageSize.unit.equals("GB")) {
            return new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH)).format(storageSize.value);
        } else if (storageSize.unit.equals("MB")) {
            return new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH)).format(storageSize.value);
        } else if (storageSize.unit.equals("KB")) {
            return new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.ENGLISH)).format(storageSize.value);
        } else {
            return new DecimalFormat("0", new DecimalFormatSymbols(Locale.ENGLISH)).format(storageSize.value);
        }

    }

}
