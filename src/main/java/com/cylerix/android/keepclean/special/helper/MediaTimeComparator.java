/*
 * Orders Media newest first by dateModified, so a value of 200 sorts before 100; equal times
 * compare as 0.
 */
package com.cylerix.android.keepclean.special.helper;

import com.cylerix.android.keepclean.bean.Media;

import java.util.Comparator;

/**
 * 按照文件的最后修改时间倒序排列
 */
public class MediaTimeComparator implements Comparator<Media> {

  @Override
  public int compare(Media o1, Media o2) {
    if (o1.dateModified > o2.dateModified) {
      return -1;
    } else if (o1.dateModified < o2.dateModified) {
      return 1;
    } else {
      return 0;
    }
  }
}
