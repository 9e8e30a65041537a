/*
 * Keeps a pool of loaded ads for each ad unit. The pool is backed either by an in-memory map
 * shared across instances or by one SharedPreferences file per ad unit. The constructor picks the
 * backing once from the persistentAdPooling dynamic setting, and every add, get and remove goes
 * through that ICache. Both caches drop expired ads while reading, so get returns only ads whose
 * hasExpired was false at that moment.
 */
package com.belbelix.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belbelix.sdk.logger.Level;
import com.belbelix.sdk.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

class AdPooling {

    interface ICache {
        void add(List<BaseModel> adList);
        List<BaseModel> get();
        void remove(BaseModel ad);
    }

    ICache currentCache;

    /**
     * AdPooling constructor.
     *
     * @param adUnitId The IAdUnit to use for getting the adPooling queue.
     */
    AdPooling(Context context, String adUnitId) {
        Boolean shouldPersistAds = DynamicConfiguration.getBoolean("general", DynamicConfiguration.Settings.persistentAdPooling);
        if (shouldPersistAds) {
            currentCache = new SharedPreferencesCache(context, adUnitId);
        }
        else {
            currentCache = new MemoryCache(adUnitId);
        }
    }

    // region Adding an AdPool

    /**
     * Add ads to the current adPool.
     *
     * @param adList A list of BaseModel ads.
     */
    void addToPool(List<BaseModel> adList) {
        currentCache.add(adList);
    }

    /**
     * Gets the current pool of ads.
     *
     * @return A list of ads beloging to the IAdUnit that initialized the adPooling object.
     */
    List<BaseModel> getAds() {
        return currentCache.get();
    }

    // endregion

    // region remove The Ad from adPool

    /**
     * Removes any instance of the received ad from the adPool.
     *
     * @param ad The ad you want to remove from the adPool.
     */
    void removeFromPool(BaseModel ad) {
        // A null ad is logged and ignored instead of being passed to a cache, whose remove would
        // dereference it.
        if (null == ad) {
            Logger.internal(Level.ERROR, "Could not remove null ad from adPooling");
        }
        else {
            currentCache.remove(ad);
        }
    }
    // endregion

    static class MemoryCache implements ICache{
        /**
         * The map is static, so every MemoryCache for the same ad unit id shares one list, and
         * pool contents outlive any single AdPooling instance.
         */
        static HashMap<String, List<BaseModel>> adUnitPool = new HashMap<String, List<BaseModel>>();
        String adUnitId;

        public MemoryCache(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        @Override
        public void add(List<BaseModel> adList) {
            List<BaseModel> baseModelList = getCurrentAdUnitPool();
            // Appends without checking ids, so adding an ad that is already pooled leaves two
            // entries; remove later deletes both.
            baseModelList.addAll(adList);
        }

        @Override
        public List<BaseModel> get() {
            List<BaseModel> modelList = getCurrentAdUnitPool();
            // Prunes expired ads in place through the iterator and then returns the shared list
            // itself, so changes a caller makes to it change the pool.
            ListIterator<BaseModel> listIterator = modelList.listIterator();
            while (listIterator.hasNext()) {
                BaseModel baseModel = listIterator.next();
                if (baseModel.hasExpired(adUnitId)) {
                    Logger.internal(Level.WARN, "Ad has expired", "id", baseModel.getId(), "adUnitPool", adUnitId);
                    listIterator.remove();
                }
            }
            return modelList;
        }

        List<BaseModel> getCurrentAdUnitPool() {
            // Creates the list the first time an ad unit is seen, so get and remove on an unknown
            // unit work on an empty list.
            if (!adUnitPool.containsKey(adUnitId)) {
                adUnitPool.put(adUnitId, new ArrayList<BaseModel>());
            }
            return adUnitPool.get(adUnitId);
        }

        @Override
        public void remove(BaseModel ad) {
            List<BaseModel> models = getCurrentAdUnitPool();
            ListIterator<BaseModel> listIterator = models.listIterator();
            while (listIterator.hasNext()) {
                BaseModel baseModel = listIterator.next();
                // Matches by id with TextUtils.equals, which treats two null ids as equal, and
                // keeps scanning so every matching copy is removed.
                if (TextUtils.equals(baseModel.getId(), ad.getId())) {
                    listIterator.remove();
                }
            }
        }
    }

    static class SharedPreferencesCache implements ICache{
        private static final String ADPOOLING_CACHE = "AdPoolingCache";
        private SharedPreferences sharedPreferences;
        private String adUnitId;

        SharedPreferencesCache(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
            // Each ad unit gets its own private preferences file, named by appending the unit id,
            // so getAll sees only that unit's ads.
            sharedPreferences = context.getSharedPreferences(ADPOOLING_CACHE+"_"+adUnitId, Context.MODE_PRIVATE);
        }

        @Override
        public void add(List<BaseModel> adList) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            for (BaseModel baseModel : adList) {
                try {
                    // Ads are keyed by id, so a later ad with the same id overwrites the earlier
                    // one; an ad that fails to serialize is logged and skipped while the rest are
                    // still saved.
                    editor.putString(baseModel.getId(), baseModel.toCache());
                } catch (IOException e) {
                    Logger.internal(Level.ERROR, "Could not save from adPooling", e);
                }
            }
            editor.apply();
        }

        @Override
        public List<BaseModel> get() {
            List<BaseModel> adList = new ArrayList<BaseModel>();
            // Every entry is treated as a serialized ad string; entries that fail to deserialize
            // are logged and left in the file.
            Map<String, ?> allEntries = sharedPreferences.getAll();
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                try {
                    BaseModel baseModel = BaseModel.fromCache((String) entry.getValue());
                    if (baseModel.hasExpired(adUnitId)) {
                        Logger.warn("Ad has expired", "id", baseModel.getId(), "adUnitId", adUnitId);
                        // Expired ads are deleted from storage as they are found, each in its own
                        // asynchronous edit.
                        sharedPreferences.edit().remove(baseModel.getId()).apply();
                    } else {
                        adList.add(baseModel);
                    }
                } catch (IOException e) {
                    Logger.internal(Level.ERROR, "Fail to load ad from adPooling", e);
                } catch (ClassNotFoundException e) {
                    Logger.internal(Level.ERROR, "Fail to load ad from adPooling", e);
                }
            }

            return adList;
        }

        @Override
        public void remove(BaseModel ad) {
            sharedPreferences.edit().remove(ad.getId()).apply();
        }
    }

}
