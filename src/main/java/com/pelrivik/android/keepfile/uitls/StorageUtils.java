/*
 * Lists mounted storage volumes by calling StorageManager's getVolumeList method through
 * reflection. It reads each volume's path, state and removable flag the same way. Each distinct
 * mounted path becomes one Volume in the returned list. A reflection error outside the per-volume
 * block is printed and ends the scan, returning whatever was collected so far. Callers therefore
 * get a possibly empty list rather than an exception.
 */
package com.pelrivik.android.keepfile.uitls;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.pelrivik.android.base.utils.L;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StorageUtils {

    public static ArrayList<Volume> getVolumes(Context context) {
        ArrayList<Volume> volume_list = new ArrayList<>();
        String state = null;
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        try {
            Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
            // Lets the reflected call go through even if the method is not public.
            getVolumeList.setAccessible(true);
            Object[] volumeList = (Object[]) getVolumeList.invoke(storageManager);
            // Serves as a set: a path seen before is skipped, so a volume listed twice yields one
            // entry.
            Map<String, String> mPaths = new HashMap<String, String>();
            if (volumeList != null) {
                for (int i = 0; i < volumeList.length; i++) {
                    String path = (String) volumeList[i].getClass().getMethod("getPath").invoke(volumeList[i]);
                    if (!mPaths.containsKey(path)) {
                        mPaths.put(path, path);
                    }else {
                        continue;
                    }

                    // The state is read only for a path not seen before.
                    state = (String) volumeList[i].getClass().getMethod("getState").invoke(volumeList[i]);

                    // Only the exact MEDIA_MOUNTED state passes; every other state, including
                    // read-only, is left out.
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        Volume volume = null;
                        // A failure here drops only this volume, and the loop moves on to the
                        // next.
                        try {
                            volume = new Volume();
                            volume.setPath(path);
                            Boolean removable = (Boolean) volumeList[i].getClass().getMethod("isRemovable").invoke(volumeList[i]);
                            // A null result would throw on unboxing. Only the outer catch handles
                            // that, and it ends the whole scan.
                            volume.setRemovable(removable);
                            volume.setState(state);
                            volume_list.add(volume);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                L.logDebug("StorageUtils","volumeList : null -------------------------------------");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return volume_list;
    }


    /**
     * Holds a volume's path and removable flag as read from the system volume.
     */
    public static class Volume {
        protected String path;
        protected boolean removable;

        public String getPath() {
            return path;
        }

        public boolean isRemovable() {
            return removable;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setRemovable(boolean removable) {
            this.removable = removable;
        }

        public void setState(String state) {

        }
    }

}
