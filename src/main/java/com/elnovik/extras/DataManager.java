/*
 * Keeps an in-memory cache behind one lazily created instance: cluster lists keyed by tab, topic
 * and content filter, soapbox polls and posts indexed by id, extra item ids per cluster, and the
 * latest notification response. Callers fill it through the store and add methods and read it back
 * through the matching getters, which return null or an empty list when nothing was stored. Every
 * public instance method is synchronized on the instance, so all maps are read and changed under
 * one lock.
 */
package com.elnovik.extras;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;

import com.elnovik.model.Clusters;
import com.elnovik.model.SoapboxEntry;
import com.elnovik.tasks.GetNotificationDataTask;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.utilities.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class DataManager {

    private static final String TAG = DataManager.class.getSimpleName();

    /**
     * Set on the first call to getInstance and reused afterwards.
     */
    public static DataManager mInstance;

    /**
     * Map which contains list of clusters by tab name, topic and content filter
     */
    private HashMap<String, List<Clusters>> clustersData;

    private LongSparseArray<SoapboxEntry> soapboxPollEntries, soapboxPostEntries;

    private LongSparseArray<HashSet<Long>> itemsIdsMap;

    /**
     * Immutable shared list handed out by getClusters for unknown keys, so callers cannot add to
     * it.
     */
    private List<Clusters> emptyList = Collections.emptyList();

    private GetNotificationDataTask.NotificationsResponse notificationData;

    public static DataManager getInstance() {
        if (mInstance == null) {
            mInstance = new DataManager();
        }
        return mInstance;
    }

    private DataManager() {
        clustersData = new HashMap<>();
        soapboxPollEntries = new LongSparseArray<>(100);
        soapboxPostEntries = new LongSparseArray<>(100);
        itemsIdsMap = new LongSparseArray<>(100);
    }

    /**
     * Store list of clusters using tab name, topic and content filter as a key
     */
    public synchronized void storeClusters(List<Clusters> clusters, String tabName, String topic, int contentFilter) {
        // For example, tab "feed", a null or empty topic and filter 2 give the key "feed__2";
        // tabName must not be null because concat is called on it.
        String key = getKey(tabName, topic, contentFilter);
        Log.i(TAG, "Adding " + clusters.size() + " to " + key);
        List<Clusters> clustersList = clustersData.get(key);

        // An existing list is refilled in place, so a list earlier returned by getClusters for
        // this key shows the new contents.
        if (clustersList != null) {
            clustersList.clear();
            clustersList.addAll(clusters);
        } else {
            // The clusters are copied so later changes to the caller's list do not reach the
            // cache.
            ArrayList<Clusters> curClusters = new ArrayList<>();
            curClusters.addAll(clusters);
            clustersData.put(key, curClusters);
        }
    }

    private String getKey(String tabName, String topic, int contentFilter) {
        String topicName = TextUtils.isEmpty(topic) ? "" : topic;
        return tabName.concat("_").concat(topicName).concat("_").concat(String.valueOf(contentFilter));
    }

    @NonNull
    public synchronized List<Clusters> getClusters(String tabName, String topic, int contentFilter) {
        List<Clusters> clusters = clustersData.get(getKey(tabName, topic, contentFilter));
        return clusters != null ? clusters : emptyList;
    }

    public synchronized void clearClusters() {
        if (clustersData != null) clustersData.clear();
    }

    @Nullable
    public synchronized SoapboxEntry getSoapboxPost(long memeId) {
        return soapboxPostEntries.get(memeId);
    }

    @Nullable
    public synchronized SoapboxEntry getSoapboxPoll(long memeId) {
        return soapboxPollEntries.get(memeId);
    }

    public synchronized void storeSoapboxEntry(SoapboxEntry entry) {
        if (entry != null) {
            // An entry that is neither a poll nor a post is not stored; a new entry with an
            // existing id replaces the old one.
            if (entry.isPoll()) {
                soapboxPollEntries.put(entry.getId(), entry);
            } else if (entry.isPost()) {
                soapboxPostEntries.put(entry.getId(), entry);
            }
        }
    }

    /**
     * Return list of cluster item's ids
     */
    public synchronized List<Long> getAllItemIds(Clusters cluster) {
        List<Long> ids;
        // A clusterID of 0 is treated the same as a missing cluster.
        if (cluster == null || cluster.clusterID == 0) {
            LogUtils.LOGW(TAG, "Can't get list of item ids");
            ids = Collections.emptyList();
        } else {
            ids = CommonUtilities.generateItemsIds(cluster);

            // Ids remembered through addItemId are merged in, for example generated [5, 7] with
            // extra {7, 9} give 5, 7 and 9 once each, in hash-set order rather than the generated
            // order.
            HashSet<Long> idsSet = itemsIdsMap.get(cluster.clusterID);
            if (idsSet != null && idsSet.size() > 0) {
                // add all ids from the cluster explicitly because they could be not in idsSet
                HashSet<Long> merged = new HashSet<Long>(ids);
                merged.addAll(idsSet);
                ids = new ArrayList<Long>(merged);
            }
        }

        return ids;
    }

    /**
     * Remember an extra item id for the given cluster
     */
    public synchronized void addItemId(long clusterId, long itemId) {
        // The set is created on the first id for a cluster; adding an id already present changes
        // nothing.
        HashSet<Long> items = itemsIdsMap.get(clusterId);
        if (items == null) {
            items = new HashSet<Long>();
            items.add(itemId);
            itemsIdsMap.put(clusterId, items);
        } else {
            items.add(itemId);
        }
    }

    public synchronized GetNotificationDataTask.NotificationsResponse getNotificationData() {
        return notificationData;
    }

    public synchronized void storeNotificationData(GetNotificationDataTask.NotificationsResponse data) {
        this.notificationData = data;
    }

    /**
     * Each entry goes through storeSoapboxEntry, which skips null elements and re-enters the same
     * lock.
     */
    public synchronized void storeSoapboxEntries(List<SoapboxEntry> entries) {
        if (entries != null) {
            for (SoapboxEntry entry : entries) {
                storeSoapboxEntry(entry);
            }
        }
    }

    /**
     * Item type 0 is a poll, 1 is a post
     */
    @Nullable
    public synchronized SoapboxEntry getSoapboxEntry(long memeId, int itemType) {
        // Any item type other than poll or post leaves the result null.
        SoapboxEntry entry = null;
        if (itemType == SoapboxEntry.TYPE_POLL) {
            entry = getSoapboxPoll(memeId);
        } else if (itemType == SoapboxEntry.TYPE_POST) {
            entry = getSoapboxPost(memeId);
        }
        return entry;
    }
}
