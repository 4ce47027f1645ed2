/*
 * Keeps items keyed by their path so that no kept path lies inside another. A path under a kept
 * one is dropped, and a parent path evicts its kept children. An equal path replaces the earlier
 * item.
 */
package com.cylerix.android.keepclean.special.helper;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description 排除互相嵌套的文件夹
 */
public class ExceptLowDirectoryUtils<T> {
  private HashMap<String, T> pathMap = new HashMap<>();
  private PathProvider<T> pathProvider;
  public ExceptLowDirectoryUtils(@NonNull PathProvider<T> pathProvider) {
    this.pathProvider = pathProvider;
  }
  /**
   * Null or empty paths are ignored, and the key set is copied before the loop so entries can be
   * removed during it.
   */
  public void addPath(T t) {
    String path = pathProvider.getPath(t);
    if (path == null || TextUtils.isEmpty(path)) {
      return;
    }
    List<String> list = new ArrayList<>(pathMap.keySet());
    boolean isAllow = true;
    for(String existPath : list) {
      if (path.equals(existPath)) {
        pathMap.remove(existPath);
        continue;
      }
      // Appending "/" makes the check work by whole segments, so "/a/bc" is not taken as a child
      // of "/a/b".
      String existPathEnd = existPath.endsWith("/") ? existPath : existPath + "/";
      String currPathEnd = path.endsWith("/") ? path : path + "/";
      if (path.startsWith(existPathEnd)) {//当前目录是已缓存目录的子目录，不再添加当前目录
        isAllow = false;
        break;
      } else if (existPathEnd.startsWith(currPathEnd)) {//已缓存目录是当前目录的子目录，删除已缓存目录数据
        // The length check keeps a kept path that is equal to the new one once slashes are
        // normalised, such as "/a/b/" when adding "/a/b".
        if (currPathEnd.length() < existPathEnd.length()) {
          pathMap.remove(existPath);
        }
      }
    }
    if (isAllow) {
      pathMap.put(path, t);
    }
  }

  public List<T> getItems () {
    return new ArrayList<>(pathMap.values());
  }

  public List<String> getPaths () {
    return new ArrayList<>(pathMap.keySet());
  }

  public interface PathProvider<T> {
    String getPath(T t);
  }
}
