/*
 * Groups ad trash as a list of BaseAdModel entries, each owning its own files and running size.
 * The file count, the flat file list and the total size are summed over the entries on every call,
 * so they reflect any add or remove at once. remove passes every path to every entry. cleanAll
 * first lets BaseTrash clean the flattened files, then drops the list.
 */
package com.cylerix.android.keepclean.data.model;

import java.util.ArrayList;
import java.util.List;

public class AdTotalTrash extends BaseTrash {
    /**
     * Created lazily by addAdTrash; it is null until the first entry is added and again after
     * cleanAll.
     */
    private List<BaseAdModel> adList;

    public void addAdTrash(BaseAdModel baseAdModel) {
        if (baseAdModel == null) {
            return;
        }
        if (adList == null) {
            adList = new ArrayList<>();
        }
        adList.add(baseAdModel);
    }

    @Override
    public void cleanAll() {
        super.cleanAll();
        if (adList != null) {
            adList.clear();
            adList = null;
        }
    }

    public List<BaseAdModel> getAdList() {
        return adList;
    }

    @Override
    public int getFileCount() {
        int totalFileCount = 0;
        if (adList != null) {
            for (BaseAdModel baseAdModel : adList) {
                if (baseAdModel.getFileList() != null) {
                    totalFileCount = totalFileCount + baseAdModel.getFileList().size();
                }
            }
        }
        return totalFileCount;
    }

    @Override
    public List<TrashFile> getFileList() {
        // Returns null rather than an empty list when there are no entries, and BaseTrash.cleanAll
        // and GlobalTrash treat null as nothing to do.
        if (adList == null || adList.isEmpty()) {
            return null;
        }
        List<TrashFile> allAdFileList = new ArrayList<>();
        for (BaseAdModel baseAdModel : adList) {
            if (baseAdModel.getFileList() != null) {
                allAdFileList.addAll(baseAdModel.getFileList());
            }
        }
        return allAdFileList;
    }

    @Override
    public long getTotalSize() {
        long size = 0;
        if (adList != null) {
            for (BaseAdModel baseAdModel : adList) {
                size += baseAdModel.getTotalSize();
            }
        }
        return size;
    }

    @Override
    public void remove(List<String> paths) {
        if (adList == null || adList.isEmpty() || paths == null || paths.isEmpty()) {
            return;
        }
        for (String path : paths) {
            for (BaseAdModel baseAdModel : adList) {
                baseAdModel.remove(path);
            }
        }
    }
}
