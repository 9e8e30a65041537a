/*
 * Decides where native ad slots go in a list of comments, keeps one NativeAdItem per slot and
 * takes ads from NativeAdsManager. onDataCountChanged recomputes the slot positions from the
 * comments and resizes the slot list, then posts fillRunnable on the main thread; that runnable
 * asks the manager to fill this consumer only while it is visible and more than half of its filled
 * ads have recorded an impression. consume puts incoming ads into empty slots and refreshes the
 * adapter. positions, ads and filledCount are shared by all of these, and the position helpers
 * turn adapter positions into comment indexes.
 */
package com.elnovik.nfa;

import android.os.Handler;
import android.os.Looper;

import com.elnovik.model.Comment;
import com.elnovik.utilities.LogUtils;
import com.elnovik.viewadapters.v2.DetailedSoapboxAdapter;
import com.elnovik.viewadapters.v2.ads.NativeAd;
import com.elnovik.viewadapters.v2.ads.NativeAdItem;
import com.elnovik.viewadapters.v2.ads.NativeAdsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class CommentsAdConsumer implements AdConsumer {
    private static final String TAG = CommentsAdConsumer.class.getCanonicalName();


    /**
     * Kept in the same order as positions, so a slot's index here matches its index in positions.
     */
    private final ArrayList<NativeAdItem> ads = new ArrayList<>();
    /**
     * Lists with 3 to 6 top-level comments get one ad at the end; longer lists get an ad after
     * every 7th top-level comment thread; fewer than 3 get none.
     */
    private final static int firstAdPosition = 6, startFrom = firstAdPosition;
    private final static int frequency = 7;
    private final static int minimumCountForAds = 3;
    private DetailedSoapboxAdapter adapter;
    private int lastBindPosition;
    private NativeAdsManager adsManager;
    private boolean isVisible;
    private Runnable fillRunnable;
    private Handler handler;

    private List<Integer> positions;
    /**
     * Goes up in consume and down in recycleAds; it is the divisor of the impression rate and is
     * subtracted in missingAdsCount.
     */
    private int filledCount;
    private int dataCount;

    public CommentsAdConsumer(final NativeAdsManager adsManager) {
        this.adsManager = adsManager;
        this.positions = new ArrayList<>();
        this.handler = new Handler(Looper.getMainLooper());

        fillRunnable = new Runnable() {
            @Override
            public void run() {
                if (isVisible() && getImpressionRate() > 0.5) {
                    adsManager.fillConsumer(CommentsAdConsumer.this);
                }
            }
        };
    }

    /**
     * Positions are recomputed on every call, but slots are resized and a fill is requested only
     * when the comment count changed.
     */
    public void onDataCountChanged(List<Comment> passedData) {
        this.positions = calcAdPositions(passedData);

        if (this.dataCount != passedData.size()) {
            LogUtils.LOGI(TAG, String.format(" Data changed from %d to %d", this.dataCount, passedData.size()));
            this.dataCount = passedData.size();
            adjustAdsSize(positions.size());

            handler.post(fillRunnable);
        }
    }

    /**
     * Positions are adapter positions in the combined list of comments and ads. With 14 top-level
     * comments and no replies, the 7th is at index 6, giving position 7; the 14th is at index 13,
     * giving 13 + 1 + 1 = 15, where the extra 1 makes room for the ad already placed.
     */
    private List<Integer> calcAdPositions(List<Comment> passedData) {
        positions = new ArrayList<>();

        int dataCount = 0;
        for (Comment c : passedData) {
            if (c.getParent() == null ) {
                dataCount++;
            }
        }

        if (dataCount < minimumCountForAds) {
            return positions;
        }

        if (dataCount <= this.startFrom) {
            positions.add(passedData.size());
            return positions;
        }

        int loops = 0;
        for (int i = 0; i < passedData.size(); i++) {
            Comment c = passedData.get(i);
            // Only top-level comments count toward the ad frequency
            if (c.getParent() == null ) {
                loops++;
                if (loops ==this.frequency ) {
                    Comment current = c;
                    // Moves i forward while the entry at i has a non-empty reply list, stopping at
                    // the first entry without replies or at the list's end; the ad goes after that
                    // entry.
                    for (; i + 1 < passedData.size() && current.getReplies() != null && !current.getReplies().isEmpty(); i++, current = passedData.get(i)) {
                    }
                    LogUtils.LOGV(TAG, "Adding ad at position " + (i + 1));
                    positions.add(i+positions.size()+1);
                    loops =0;
                }
            }
        }

        return positions;
    }

    @Override
    public void consume(List<NativeAd> newAds) {
        // i walks the slots and j the offered ads; only empty slots take an ad, and any ads left
        // over when the slots run out go unused. setAdapter must have been called first, because
        // notifyDataSetChanged is called without a null check.
        for (int i = 0, j = 0; i < ads.size() && j < newAds.size(); i++) {
            if (ads.get(i).getAssignedAd() == null) {
                NativeAd ad = newAds.get(j);
                ads.get(i).assignAd(ad);
                filledCount++;
                String networkName = "";
                if (ad.getNetwork() != null) {
                    networkName = ad.getNetwork().getNetworkName();
                }
                LogUtils.LOGI(NativeAdsManager.TAG, String.format("%s consumed ad #%d  at position %d %s", getTag(), i,
                        ads.get(i).getPosition(), networkName));
                j++;
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Only ads that report themselves recyclable are released, and filledCount drops for each one
     * so missingAdsCount can ask for them again.
     */
    @Override
    public void recycleAds() {
        for (int i = 0; i < ads.size(); i++) {
            NativeAdItem adItem = ads.get(i);
            if (adItem.getAssignedAd() != null) {
                if (adItem.getAssignedAd().recyclable()) {
                    adItem.recycle();
                    filledCount--;
                }
            }
        }
    }

    @Override
    public int missingAdsCount() {
        // Returns 0 when fewer than half of the filled ads have been seen, and never asks for more
        // than 3 at once: 5 slots with 1 filled and seen gives min(4, 3) = 3.
        int missingAds = positions.size() - filledCount;
        if (getImpressionRate() < 0.5)
            return 0;
        return Math.min(missingAds, 3);
    }

    /**
     * This is floating-point division, so with filledCount at 0 the result is NaN; every
     * comparison with NaN is false, so the > 0.5 check in fillRunnable fails and the < 0.5 check
     * in missingAdsCount does not stop it.
     */
    public double getImpressionRate() {
        int totalSeen = getImpressionCount();

        return (double) totalSeen / (double) filledCount;
    }

    @Override
    public List<NativeAdItem> getAds() {
        return ads;
    }

    @Override
    public void onDestroy() {
        // Pending fill runnables are removed first, so none of them runs after the slots are
        // cleared and the adapter is dropped.
        handler.removeCallbacksAndMessages(null);
        for (NativeAdItem ad : ads) {
            NativeAd assignedAd = ad.getAssignedAd();
            if (assignedAd != null) {
                assignedAd.destroy();
            }
        }
        ads.clear();
        adapter = null;
    }

    @Override
    public boolean improveAd(NativeAd ad) {
        return false;
    }

    @Override
    public int canImproveAd(int bestPriority) {
        return -1;
    }

    @Override
    public boolean isVisible() {
        return isVisible;
    }

    @Override
    public String getTag() {
        return "Comments";
    }

    public int getFilledAdsCount() {
        return ads.size();
    }

    /**
     * Returns the slot index for an adapter position, or -1 if that position is not an ad; it
     * matches an index into ads because both lists share one order.
     */
    public int getAdPosition(int position) {
        return positions.indexOf(position);
    }

    public boolean isAdPosition(int position) {
        return positions.indexOf(position) > -1;
    }

    /**
     * Growing builds items from positions.get(i), so positions must already be computed; slots
     * that already exist keep their old position. Shrinking removes from the tail and recycles
     * each item it removes.
     */
    private void adjustAdsSize(int neededAds) {
        LogUtils.LOGI(TAG, String.format("Adjusting to %d", neededAds));
        if (ads.size() < neededAds) {
            for (int i = ads.size(); i < neededAds; i++) {
                ads.add(new NativeAdItem(adsManager, positions.get(i), 2));
            }
        } else if(ads.size() > neededAds) {
            ListIterator<NativeAdItem> li = ads.listIterator(ads.size());

            while (li.hasPrevious() && ads.size() > neededAds) {
                NativeAdItem l = li.previous();
                l.recycle();
                li.remove();
            }
        }
    }

    /**
     * Subtracts the number of ad positions before this one: with positions [7, 15], adapter
     * position 10 becomes comment index 9.
     */
    public int getRealPosition(int position) {
        int adjust = 0;
        for (int p : positions) {
            if (p < position) {
                adjust++;
            }
        }

        return position - adjust;
    }

    public void setVisible(boolean visible) {
        this.isVisible = visible;
    }

    public NativeAdsManager getAdsManager() {
        return adsManager;
    }

    public void setAdapter(DetailedSoapboxAdapter adapter) {
        this.adapter = adapter;
    }

    public int getImpressionCount() {
        int totalSeen = 0;
        for (int i = 0; i < this.ads.size(); i++) {
            NativeAdItem ad = this.ads.get(i);
            if (ad.getAssignedAd() != null) {
                if (ad.hasRecordedImpression()) {
                    totalSeen++;
                }
            }
        }

        return totalSeen;
    }

    /**
     * lastBindPosition starts at 0, so the first fill request comes once a bind happens more than
     * 7 positions away; after that, a request comes only after another jump of more than 7.
     */
    public void onCommentBind(int position) {
        if (Math.abs(lastBindPosition - position) > frequency) {
            lastBindPosition = position;
            handler.post(fillRunnable);
        }
    }
}
