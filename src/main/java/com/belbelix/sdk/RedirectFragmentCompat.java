/*
 * Hosts a full-screen redirect web view as a support fragment. newInstance packs the URL, the
 * tracker map and the ad model into the arguments, and onCreateView reads them back to build the
 * view. The view's close request removes this fragment through closeMe, and onDetach then tells
 * any registered communicator.
 */
package com.belbelix.sdk;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belbelix.sdk.logger.Level;
import com.belbelix.sdk.logger.Logger;

import java.util.HashMap;
import java.util.List;

public class RedirectFragmentCompat extends Fragment implements Communicator {

    private static final String EXTRA_URL = "URL";
    private static final String EXTRA_URL_TRACKERS = "urlTrackers";
    private static final String EXTRA_AD = "AdObject";

    private FragmentCommunicator fragmentCommunicator;

    /**
     * Arguments go through the Bundle so they survive fragment re-creation; the tracker map
     * travels as a Serializable HashMap.
     */
    public static RedirectFragmentCompat newInstance(String url, HashMap<String, List<String>> urlTrackers, BaseModel model) {
        final RedirectFragmentCompat fragment = new RedirectFragmentCompat();
        final Bundle args = new Bundle();
        args.putString(EXTRA_URL, url);
        args.putSerializable(EXTRA_URL_TRACKERS, urlTrackers);
        args.putParcelable(EXTRA_AD, model);
        fragment.setArguments(args);
        return fragment;
    }

    void closeMe() {
        try {
            // A plain commit throws once the activity's state has been saved, so the second
            // attempt skips that check; any further failure is only logged.
            getActivity().getSupportFragmentManager().beginTransaction().remove(RedirectFragmentCompat.this).commit();
        } catch (Exception e) {
            try {
                getActivity().getSupportFragmentManager().beginTransaction().remove(RedirectFragmentCompat.this).commitAllowingStateLoss();
            } catch (Exception ee) {
                Logger.error("Could not remove RedirectFragmentCompat", ee);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String finalRedirectUrl = "";
        HashMap<String, List<String>> trackers = null;
        BaseModel model = null;

        // Missing or unreadable arguments are swallowed, so the view is then built with an empty
        // URL and null trackers and model.
        try {
            final Bundle bundle = RedirectFragmentCompat.this.getArguments();
            finalRedirectUrl = bundle.getString(EXTRA_URL);
            trackers = (HashMap<String, List<String>>) bundle.getSerializable(EXTRA_URL_TRACKERS);
            model = bundle.getParcelable(EXTRA_AD);
        } catch (Exception e) {}

        final RedirectWebView layout = new RedirectWebView(inflater.getContext(), BaseController.getClickManager(), finalRedirectUrl, trackers, model) {
            @Override
            void onNeedToClose() {
                RedirectFragmentCompat.this.closeMe();
            }
        };
        Logger.internal(Level.DEBUG, "Funnel|RedirectFragmentCompat onCreateView", "url", finalRedirectUrl);
        return layout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The communicator is optional; without one, detaching notifies no one.
        if (fragmentCommunicator != null) {
            fragmentCommunicator.onFragmentDetached();
        }
    }

    @Override
    public void setCommunicator(FragmentCommunicator c) {
        fragmentCommunicator = c;
    }

}
