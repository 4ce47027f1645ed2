/*
 * Tracks which Media items are selected, in one of two modes fixed at construction. Mode 0 keeps
 * four sets keyed by type 1 to 4, while mode 1 keeps sets keyed by group name, reached with type
 * -1 and the item's album. Selecting adds an item to its set and sets its hidden flag, which the
 * size totals use as the selected marker, and deselecting removes it. Alongside, selectedMedia
 * gathers only items whose checked flag is false. The single-item methods take the type from the
 * item's rank field.
 */
package com.cylerix.android.keepclean.special.collection;

import android.content.Context;

import com.cylerix.android.keepclean.bean.Media;
import com.cylerix.android.keepclean.util.CleanUnitUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppSpecialMediaSelectCollection {

    private Context context;
    /**
     * Every getAllSelected call reuses this set, so a set returned earlier changes when it is
     * called again.
     */
    private Set<Media> resultSet;
    private int mode;

    private Set<Media> typeOneSet;
    private Set<Media> typeTwoSet;
    private Set<Media> typeThreeSet;
    private Set<Media> typeFourSet;

    private Set<Media> selectedMedia;
    /**
     * LinkedHashMap keeps groups in first-use order, which getAllSelected and clearAll follow.
     */
    private HashMap<String, Set<Media>> groupedMedia;

    public AppSpecialMediaSelectCollection(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        resultSet = new LinkedHashSet<>();
        typeOneSet = new LinkedHashSet<>();
        typeTwoSet = new LinkedHashSet<>();
        typeThreeSet = new LinkedHashSet<>();
        typeFourSet = new LinkedHashSet<>();
        selectedMedia = new LinkedHashSet<>();
        groupedMedia = new LinkedHashMap<>();
    }

    public void select(List<Media> mediaList, int trashType) {
        // Type -1 (group sets) is accepted only in mode 1, while types 1 to 4 pass in either mode.
        if (trashType == -1 && mode != 1) {
            return;
        }
        if (CleanUnitUtil.isListEmpty(mediaList)) {
            return;
        }

        // Every item in the list is filed under the first item's album group.
        Set<Media> selectedMedias = getMediaSet(trashType, trashType == -1 ? mediaList.get(0).album : null);
        if (selectedMedias == null) {
            return;
        }
        for (Media m : mediaList) {
            selectedMedias.add(m);
            try {
                // Items with checked set go into the type or group set but not into selectedMedia.
                if (!m.checked) {
                    selectedMedia.add(m);
                }
                m.hidden = true;
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            }
        }
    }

    public void deselect(int trashType, String groupName) {
        if (trashType == -1 && mode != 1) {
            return;
        }
        Set<Media> groups = getMediaSet(trashType, groupName);
        if (groups == null) {
            return;
        }
        // Removing through the iterator avoids ConcurrentModificationException while emptying the
        // set, and resetting hidden stops the size totals from counting the item.
        Iterator<Media> iterator = groups.iterator();
        while (iterator.hasNext()) {
            Media next = iterator.next();
            if (!next.checked) {
                selectedMedia.remove(next);
            }
            iterator.remove();
            next.hidden = false;
        }
    }

    public int getMode() {
        return mode;
    }

    public Set<Media> getSelectedMedia() {
        return selectedMedia;
    }

    public void clearAll() {
        if (mode == 0) {
            deselect(1, null);
            deselect(2, null);
            deselect(3, null);
            deselect(4, null);
        } else {
            // Each key already exists, so getMediaSet finds it with get and never puts during this
            // loop; the groups are emptied but their keys stay.
            for (Map.Entry<String, Set<Media>> entry : groupedMedia.entrySet()) {
                deselect(-1, entry.getKey());
            }
        }
    }

    private Set<Media> getMediaSet(int trashType, String groupName) {
        switch (trashType) {
            case 1:
                return typeOneSet;
            case 2:
                return typeTwoSet;
            case 3:
                return typeThreeSet;
            case 4:
                return typeFourSet;
            default:
                // Any type other than 1 to 4 lands here and creates an empty group on first
                // lookup, so this method never returns null. Lookups from isSelected or
                // getSelectedSizeOf can add an empty group entry too.
                Set<Media> set = groupedMedia.get(groupName);
                if (set == null) {
                    set = new LinkedHashSet<>();
                    groupedMedia.put(groupName, set);
                }
                return set;
        }
    }

    public LinkedHashSet<Media> getAllSelected() {
        resultSet.clear();
        // Results come as all type-one items, then two, three and four, or groups in map order; an
        // item held in two sets appears once.
        if (mode == 0) {
            resultSet.addAll(typeOneSet);
            resultSet.addAll(typeTwoSet);
            resultSet.addAll(typeThreeSet);
            resultSet.addAll(typeFourSet);
        } else {
            for (Map.Entry<String, Set<Media>> entry : groupedMedia.entrySet()) {
                Set<Media> s = entry.getValue();
                if (s != null) {
                    resultSet.addAll(s);
                }
            }
        }
        // The cast holds because the constructor always builds resultSet as a LinkedHashSet.
        return (LinkedHashSet<Media>) resultSet;
    }

    public boolean deselectMediaIfSize(Media media, int setSize) {
        if (media.rank == -1 && mode != 1) {
            return false;
        }
        Set<Media> selectedMedias = getMediaSet(media.rank, media.album);
        if (selectedMedias == null) {
            return false;
        }
        if (!media.checked) {
            selectedMedia.remove(media);
        }
        // Size is taken before removal: with setSize 3 and a set of 3 holding media, this returns
        // true and leaves 2. hidden is not reset here.
        boolean sizeMatched = selectedMedias.size() == setSize;
        selectedMedias.remove(media);
        return sizeMatched;
    }

    public boolean deselectMedia(Media media) {
        if (media.rank == -1 && mode != 1) {
            return false;
        }
        Set<Media> selectedMedias = getMediaSet(media.rank, media.album);
        if (selectedMedias == null) {
            return false;
        }
        if (!media.checked) {
            selectedMedia.remove(media);
        }
        // Returns false if media was not in its set; hidden stays as it was.
        return selectedMedias.remove(media);
    }

    /**
     * Touches only selectedMedia; the type and group sets and each item's hidden flag are left as
     * they were.
     */
    public void deselectAll(List<Media> mediaList) {
        selectedMedia.removeAll(mediaList);
    }

    public boolean isSelected(Media media) {
        Set<Media> selectedMedias = getMediaSet(media.rank, media.album);
        return selectedMedias != null && selectedMedias.contains(media);
    }

    public long getSelectedTotalSize() {
        Set<Media> selected = getAllSelected();
        long total = 0L;
        for (Media m : selected) {
            // Only items with hidden set are summed: sizes 100 and 50 with just the first hidden
            // give 100.
            if (m.hidden) {
                total += m.size;
            }
        }
        return total;
    }

    public boolean selectMediaIfSize(Media media, int groupLimit) {
        if (media.rank == -1 && mode != 1) {
            return false;
        }
        Set<Media> selectedMedias = getMediaSet(media.rank, media.album);
        if (selectedMedias == null) {
            return false;
        }
        // Unlike select, this does not set hidden, so getSelectedTotalSize counts the item only if
        // hidden was already true.
        selectedMedias.add(media);
        if (!media.checked) {
            selectedMedia.add(media);
        }

        // True only when the size after adding equals groupLimit exactly: with limit 5, a set of 4
        // gives true once a new item is added. Re-adding an item already present leaves the size
        // unchanged.
        boolean exceedLimit = selectedMedias.size() == groupLimit;

        return exceedLimit;
    }

    public long getSelectedSizeOf(int typeFlag, String groupName) {
        Set<Media> medias = getMediaSet(typeFlag, groupName);
        if (medias == null) {
            return 0L;
        }
        long total = 0L;
        // For a group lookup (typeFlag -1), only items whose rank is -1 are counted.
        for (Media media : medias) {
            // Counts only items whose hidden flag is set and whose rank equals the requested type.
            if (media.hidden && typeFlag == media.rank) {
                total += media.size;
            }
        }
        return total;
    }

}
