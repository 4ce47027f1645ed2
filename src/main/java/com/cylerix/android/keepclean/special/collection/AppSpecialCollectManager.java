/*
 * Scans four fixed storage directories in the background and keeps each file found as a Media
 * record in one of four per-type lists, which callers then query or extend. start creates fresh
 * lists and schedules the scan. The scan walks each directory depth-first and files each record by
 * the type number tied to its directory. A finish command is then posted on RxBus. containsMedia
 * and addMedia use the same lists, so they expect start to have run first.
 */
package com.cylerix.android.keepclean.special.collection;

import com.cylerix.android.keepclean.bean.Media;
import com.cylerix.android.keepclean.constants.Constants;
import com.cylerix.android.keepclean.special.command.AppSpecialCollectFileScanFinishCommand;
import com.cylerix.android.keepclean.util.CleanUnitUtil;
import com.cylerix.android.keepclean.util.CleanUtils;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.utils.ObjectUtils;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

public class AppSpecialCollectManager {

    /**
     * Set once under the class lock by double-checked locking; volatile makes the constructed
     * object visible to threads that then see it non-null.
     */
    private static volatile AppSpecialCollectManager instance;

    private List<Media> typeOneMedia;
    private List<Media> typeTwoMedia;
    private List<Media> typeFourMedia;
    private List<Media> typeThreeMedia;

    private AppSpecialCollectManager() {

    }

    public static AppSpecialCollectManager getInstance() {
        if (instance == null) {
            synchronized (AppSpecialCollectManager.class) {
                if (instance == null) {
                    instance = new AppSpecialCollectManager();
                }
            }
        }
        return instance;
    }

    /**
     * Type numbers per directory are images 1, video 2, audio 4 and other files 3; collectFile and
     * getListByType rely on this numbering.
     */
    private void scanDefaultPaths() {
        scanPath(Constants.IMAGE_DIR, 1);
        scanPath(Constants.VIDEO_DIR, 2);
        scanPath(Constants.AUDIO_DIR, 4);
        scanPath(Constants.OTHER_FILE_DIR, 3);
    }

    private void scheduleScan() {
        // The scan runs on an io thread, and delay holds the result for one second after scanning
        // ends before the finish command is posted. The error handler is empty, so a thrown
        // exception ends the chain without posting it.
        Observable
                .just(1)
                .map(integer -> {
                    scanDefaultPaths();
                    return 0;
                })
                .delay(1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(o -> RxBus.getInstance().post(new AppSpecialCollectFileScanFinishCommand()), throwable -> {
                });
    }

    public void start() {
        // Replacing the lists drops every record from an earlier scan, so a repeated start rescans
        // from empty.
        typeOneMedia = new ArrayList<>();
        typeTwoMedia = new ArrayList<>();
        typeFourMedia = new ArrayList<>();
        typeThreeMedia = new ArrayList<>();

        scheduleScan();
    }

    public void addMedia(List<Media> list) {
        // The whole list goes to the list of its first item's type, so a mixed list is filed under
        // one type. An empty list throws, and a call before start adds to a null list.
        List<Media> newList = getListByType(list.get(0).type);
        newList.addAll(list);
    }

    private void collectFile(final File f, int type) {
        String path = f.getPath();
        // Skips .obb files whatever the case of the extension, e.g. "Game.OBB".
        if (ObjectUtils.isNotEmpty(path)) {
            String lowerCasePath = path.toLowerCase();
            // 去除对obb文件的扫描
            if (lowerCasePath.endsWith(".obb")) {
                return;
            }
        }

        Media m = new Media();
        m.size = f.length();
        m.dateModified = f.lastModified();
        m.path = f.getPath();
        m.displayName = f.getName();
        m.type = type;

        // If reading the record fails, the item is still stored with title, album and artist unset.
        try {
            String[] extraInfo = CleanUtils.readTrashRecord(f);
            m.title = extraInfo[0];
            m.album = extraInfo[1];
            m.artist = extraInfo[2];
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no default branch, a type outside 1 to 4 builds the record but stores it nowhere.
        switch (m.type) {
            case 1:
                typeOneMedia.add(m);
                break;
            case 2:
                typeTwoMedia.add(m);
                break;
            case 3:
                typeThreeMedia.add(m);
                break;
            case 4:
                typeFourMedia.add(m);
                break;
        }
    }

    /**
     * Matches when a stored item's title equals the given item's path. Returns false before start
     * because the lists are still null.
     */
    public boolean containsMedia(Media media) {
        List<Media> list = getListByType(media.type);
        if (list == null) {
            return false;
        }
        for (Media stored : list) {
            if (stored.title != null && stored.title.equals(media.path)) {
                return true;
            }
        }
        return false;
    }

    private void scanPath(String parent, int type) {
        File root = new File(parent);
        if (!root.exists()) {
            return;
        }
        scanDirectory(root, type);
    }

    private void scanDirectory(File root, int type) {
        // An explicit stack replaces recursion, so deep trees don't grow the call stack; entries
        // pushed last are popped first.
        Stack<File> stack = new Stack<>();
        stack.push(root);
        while (stack.size() > 0) {
            File top = stack.pop();
            // Entries that CleanUnitUtil.hasPrefix matches with "." are skipped along with
            // everything below them, and the root is checked too.
            if (CleanUnitUtil.hasPrefix(top.getName(), ".")) {
                continue;
            }
            if (top.isDirectory()) {
                File[] files = top.listFiles();
                // listFiles gives null for an unreadable directory, which is then passed over.
                if (files != null) {
                    for (File f : files) {
                        stack.push(f);
                    }
                }
            } else {
                collectFile(top, type);
            }
        }
    }

    private List<Media> getListByType(int type) {
        switch (type) {
            case 1:
                return typeOneMedia;
            case 2:
                return typeTwoMedia;
            case 3:
                return typeThreeMedia;
            case 4:
                return typeFourMedia;
            // Any unknown type falls back to the type-three list.
            default:
                return typeThreeMedia;
        }
    }
}
