/*
 * Fragment form of the redirect screen: newInstance packs URL, click trackers and ad model into
 * the argument bundle, onCreateView unpacks them into a RedirectWebView, and the view's close
 * request removes the fragment from its activity. A FragmentCommunicator set through
 * setCommunicator is told when the fragment detaches.
 */
package com.belbelix.sdk;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belbelix.sdk.logger.Level;
import com.belbelix.sdk.logger.Logger;

import java.util.HashMap;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RedirectFragment extends Fragment implements Communicator {

  private FragmentCommunicator fragmentCommunicator;

  private static final String EXTRA_URL = "URL";
  private static final String EXTRA_URL_TRACKERS = "urlTrackers";
  private static final String EXTRA_AD = "AdObject";

  /**
   * Keeping the values in the arguments bundle rather than in fields lets them survive the
   * framework recreating the fragment.
   */
  public static RedirectFragment newInstance(String url, HashMap<String, List<String>> clickTrackers, BaseModel adModel) {
    RedirectFragment fragment = new RedirectFragment();


    Bundle args = new Bundle();
    args.putString(EXTRA_URL, url);
    args.putSerializable(EXTRA_URL_TRACKERS, clickTrackers);
    args.putParcelable(EXTRA_AD, adModel);
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * A plain commit throws IllegalStateException once the activity has saved its state, so the
   * removal is retried with commitAllowingStateLoss; if that fails too, only the first exception
   * is logged.
   */
  void closeMe() {
    try {
      getActivity().getFragmentManager().beginTransaction().remove(this).commit();
    } catch (Exception e) {
      try {
        getActivity().getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
      } catch (Exception ee) {
        Logger.error("Could not remove RedirectFragment", e);
      }
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    String url = "";
    HashMap<String, List<String>> urlTrackers = null;
    BaseModel adModel = null;

    // Read failures are swallowed; fields not reached keep their defaults and the web view is
    // still built with them.
    try {
      Bundle args = getArguments();
      url = args.getString(EXTRA_URL);
      urlTrackers = (HashMap<String, List<String>>) args.getSerializable(EXTRA_URL_TRACKERS);
      adModel = args.getParcelable(EXTRA_AD);
    } catch (Exception ignored) {
    }

    RedirectWebView view = new RedirectWebView(inflater.getContext(), BaseController.getClickManager(), url, urlTrackers, adModel) {
      @Override
      void onNeedToClose() {
        closeMe();
      }
    };


    Logger.internal(Level.DEBUG, "Funnel|RedirectFragment onCreateView", "url", url);

    return view;
  }


  @Override
  public void onDetach() {
    super.onDetach();
    // The communicator is optional; without one, detaching notifies nobody.
    if (fragmentCommunicator != null) {
      fragmentCommunicator.onFragmentDetached();
    }
  }

  @Override
  public void setCommunicator(FragmentCommunicator communicator) {
    this.fragmentCommunicator = communicator;
  }
}
