/*
 * Recursively walks one directory chosen by scan type and builds a Media record for each file that
 * is not hidden. startScan picks the root from Constants: 1 gives the image directory, 2 video, 4
 * audio, and any other value the other-files directory. Records are appended in directory listing
 * order to a list that getResults returns directly. Calling startScan again appends to the same
 * list rather than replacing it.
 */
package com.cylerix.android.keepclean.special.helper;

import com.cylerix.android.keepclean.bean.Media;
import com.cylerix.android.keepclean.constants.Constants;
import com.cylerix.android.keepclean.util.CleanUnitUtil;
import com.cylerix.android.keepclean.util.CleanUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScanAllFileHelper {

  private List<Media> results;
  private int scanType;
  private List<File> roots = new ArrayList<>();

  public ScanAllFileHelper(String root, int scanType) {
    roots.add(new File(root));
    this.scanType = scanType;
    results = new ArrayList<>();

  }

  /**
   * A missing root yields no results instead of an error.
   */
  private void scanPath(String path, int type) {
    File file = new File(path);
    if (!file.exists()) {
      return;
    }
    scanDirectory(file, type);
  }

  public void startScan() {
    String root = Constants.OTHER_FILE_DIR;
    switch (scanType) {
      case 1:
        root = Constants.IMAGE_DIR;
        break;
      case 2:
        root = Constants.VIDEO_DIR;
        break;
      case 4:
        root = Constants.AUDIO_DIR;
        break;
    }
    scanPath(root, scanType);
  }

  private void scanDirectory(File dir, int type) {
    File[] files = dir.listFiles();
    // listFiles() returns null when the directory cannot be read
    if (files == null) {
      return;
    }
    for (File file: files) {
      // skip hidden files and folders
      if (!CleanUnitUtil.hasPrefix(file.getName(), ".")) {
        if (file.isDirectory()) {
          scanDirectory(file, type);
        } else {
          collectFile(file, type);
        }
      }
    }
  }

  private void collectFile(File file, int type) {
    Media media = new Media();
    media.type = type;
    media.size = (file.length());
    media.dateModified = (file.lastModified());
    media.path = (file.getPath());
    media.displayName = (file.getName());
    try {
      // The type info is expected to have at least three entries; a shorter array throws inside
      // the try and is handled below.
      String[] ss = CleanUtils.getFileTypeInfo(file);
      media.fileType = ss[0];
      media.fileTypeName = ss[1];
      media.fileSuffix = ss[2];
    } catch (Exception e) {
      // On failure only fileType is set, fileTypeName and fileSuffix keep their defaults, and the
      // file is still collected.
      media.fileType = "";
      e.printStackTrace();
    }
    results.add(media);
  }

  public List<Media> getResults() {
    return results;
  }
}
