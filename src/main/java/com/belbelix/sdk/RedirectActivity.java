/*
 * Opens a click-through URL in a RedirectWebView that fills the activity, using the URL, per-URL
 * tracker lists and ad model from the intent, and finishes when the view asks to close.
 */
package com.belbelix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belbelix.sdk.logger.Level;
import com.belbelix.sdk.logger.Logger;

import java.util.HashMap;
import java.util.List;

public class RedirectActivity extends Activity {

  public static final String EXTRA_URL = "URL";
  public static final String EXTRA_URL_TRACKERS = "urlTrackers";
  public static final String EXTRA_AD = "AdObject";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);


    String url = "";
    HashMap<String, List<String>> urlTrackers = null;
    BaseModel adModel = null;


    // Any failure reading the extras is ignored; fields not yet read keep their defaults, and a
    // missing URL ends the activity below.
    try {
      Intent intent = getIntent();
      url = intent.getStringExtra(EXTRA_URL);
      urlTrackers = (HashMap<String, List<String>>) intent.getSerializableExtra(EXTRA_URL_TRACKERS);
      adModel = intent.getParcelableExtra(EXTRA_AD);
    } catch (Exception ignored) {
    }

    if (TextUtils.isEmpty(url)) {
      finish();
    } else {
      // The anonymous subclass ties the web view's close request to finishing this activity.
      setContentView(new RedirectWebView(RedirectActivity.this, BaseController.getClickManager(), url, urlTrackers, adModel) {
        @Override
        void onNeedToClose() {
          RedirectActivity.this.finish();
        }
      });


      Logger.internal(Level.DEBUG, "Funnel|RedirectActivity onCreate", "url", url);
    }

  }

}
