/*
 * Holds placeholder posts for class videos that are still uploading, grouped by class id with the
 * newest first. An upload adds its placeholder, may later replace it, and removes it, each time
 * found by uniqueId within its class. A class whose list becomes empty is dropped from the map.
 */
package com.brilemex.child.helper;

import com.brilemex.child.entity.ResultSchoolShareMsg.SchoolShareMessage;
import com.brilemex.child.sdk.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 正在上传的班级视频：按班级 id（0 为全部班级）保存占位的动态，列表页把它们排在最前面。
 * 同一次上传的各占位项用 uniqueId 找到。
 */
public class UploadingVideoManager {

    private static final String TAG = "childedu.UploadingVideoManager";

    private static UploadingVideoManager mInstance;

    private Map<Integer, List<SchoolShareMessage>> mUploadingMap = new HashMap<Integer, List<SchoolShareMessage>>();

    public static synchronized UploadingVideoManager getInstance() {
        if (mInstance == null) {
            mInstance = new UploadingVideoManager();
        }
        return mInstance;
    }

    /**
     * Returns the map itself, not a copy, so callers see later changes; unlike the other methods
     * it takes no lock.
     */
    public Map<Integer, List<SchoolShareMessage>> getmUploadingMap() {
        return mUploadingMap;
    }

    /**
     * 新的上传排在最前面。
     */
    public synchronized void addUploadingItem(int classId, SchoolShareMessage item) {
        List<SchoolShareMessage> list = mUploadingMap.get(classId);
        if (list == null) {
            list = new ArrayList<SchoolShareMessage>();
            mUploadingMap.put(classId, list);
        }
        // Index 0 puts the latest upload at the head of the class's list.
        list.add(0, item);
        Log.i(TAG, "addUploadingItem class=%s, uniqueId=%s", classId, item.getUniqueId());
    }

    public synchronized void updateUploadingItem(int classId, long uniqueId, SchoolShareMessage item) {
        List<SchoolShareMessage> list = mUploadingMap.get(classId);
        if (list == null) {
            return;
        }
        // Only the first item with the uniqueId is replaced; an unknown class or id changes
        // nothing.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUniqueId() == uniqueId) {
                list.set(i, item);
                return;
            }
        }
    }

    public synchronized void removeUploadingItem(int classId, long uniqueId) {
        List<SchoolShareMessage> list = mUploadingMap.get(classId);
        if (list == null) {
            return;
        }
        // Walks backwards so that a removal does not shift the items still to be checked; every
        // item with the uniqueId goes.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getUniqueId() == uniqueId) {
                list.remove(i);
            }
        }
        // No empty list is left behind, so a class is in the map only while it has uploads.
        if (list.isEmpty()) {
            mUploadingMap.remove(classId);
        }
    }

    public synchronized void clear() {
        mUploadingMap.clear();
    }
}
