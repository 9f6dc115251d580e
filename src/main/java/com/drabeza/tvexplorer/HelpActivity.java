/*
 * Shows a titled, expandable list of FAQ entries fetched from the URL passed in the launching
 * intent, falling back to a SharedPrefs copy stored under that URL. onCreate reads the extras and
 * finishes with a toast when no URL is given; otherwise it builds the views and header before
 * starting the fetch. A fetched list with an items array is saved to the cache and bound to the
 * list. An empty body or a failed call tries the cache instead, and if that also has no items the
 * error path finishes the activity. Group clicks are logged by item title.
 */
package com.drabeza.tvexplorer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeza.tvexplorer.adapters.HelpExpandableListAdapter;
import com.drabeza.tvexplorer.rest.RestClient;
import com.drabeza.tvexplorer.rest.entity.FaqList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ActivityLogger;
import unnamed.SharedPrefs;

// this activity shows help in a list layout
public class HelpActivity extends Activity {

  private HelpExpandableListAdapter adapter;
  private SharedPrefs cache;
  private TextView titleView;
  private ImageView iconView;
  private ExpandableListView listView;
  private FaqList faqList;
  /**
   * url serves as the fetch address, the cache key and the value passed to the logger.
   */
  private String title, url;
  private int iconResId;

  private void loadExtras() {
    final Bundle extras = getIntent().getExtras();
    // With no extras, title and url stay null and iconResId stays 0, so onCreate then takes the
    // error path.
    if (extras == null) {
      return;
    }
    // These defaults apply only when a key is absent from the bundle.
    title = extras.getString("title", getString(R.string.help_activity));
    iconResId = extras.getInt("icon_res_id", R.drawable.icon_512);
    url = extras.getString("url");
  }

  /**
   * The extra keys here must match the ones loadExtras reads.
   */
  public static void start(final Context context, final String title, final int iconResId,
                           final String url) {
    Intent intent = new Intent(context, HelpActivity.class);
    intent.putExtra("title", title);
    intent.putExtra("icon_res_id", iconResId);
    intent.putExtra("url", url);
    context.startActivity(intent);
  }

  private boolean isValidIndex(final int index) {
    // A null list or a null items array gives false, so the click listener never indexes into a
    // missing array.
    return faqList != null && faqList.getFaqItems() != null && index < faqList.getFaqItems().length;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    loadExtras();
    // This check runs before the layout and cache exist, so showLoadError must not touch views or
    // the cache.
    if (TextUtils.isEmpty(url)) {
      showLoadError();
      return;
    }
    // The cache is created before the fetch starts because both callbacks may read it or write to
    // it.
    cache = new SharedPrefs(this, getString(R.string.help_activity));
    initViews();
    applyHeader();
    ActivityLogger.getInstance().logOpen(url);
    loadFaqFromServer();
  }

  private void applyHeader() {
    titleView.setText(title);
    iconView.setImageResource(iconResId);
  }

  private void initViews() {
    setContentView(R.layout.activity_help);
    titleView = findViewById(R.id.help_title);
    iconView = findViewById(R.id.help_icon);
    listView = findViewById(R.id.help_expandable_list_view);
    listView.setOnGroupClickListener(new GroupClickListener());
  }

  private void showLoadError() {
    Toast.makeText(this, getString(R.string.error_could_not_load_faq), Toast.LENGTH_SHORT).show();
    ActivityLogger.getInstance().logError(url);
    finish();
  }

  private void loadFaqFromServer() {
    RestClient.getInstance().fetchFaqList(url, new Callback<FaqList>() {
      @Override
      public void onResponse(final Call<FaqList> call, final Response<FaqList> response) {
        // Retrofit's body() is null for an unsuccessful HTTP status, so that case also falls
        // through to the cache.
        faqList = response.body();
        // hasFaqItems accepts an empty array, so a list with zero items is still cached and bound.
        if (hasFaqItems()) {
          saveFaqToCache();
          bindAdapter();
          ActivityLogger.getInstance().logCacheHit(false);
        } else {
          loadFaqFromCache();
        }
      }

      @Override
      public void onFailure(final Call<FaqList> call, final Throwable t) {
        loadFaqFromCache();
      }
    });
  }

  private void saveFaqToCache() {
    cache.putObject(url, faqList);
  }

  private void loadFaqFromCache() {
    final Object obj = cache.getObject(url, FaqList.class);
    // The instanceof test also rejects a null returned by getObject.
    if (obj instanceof FaqList) {
      faqList = (FaqList) obj;
      if (hasFaqItems()) {
        bindAdapter();
        ActivityLogger.getInstance().logCacheHit(true);
        return;
      }
    }
    // Reached when the cache holds no FaqList, or holds one whose items array is null.
    showLoadError();
  }

  private boolean hasFaqItems() {
    return faqList != null && faqList.getFaqItems() != null;
  }

  private void bindAdapter() {
    adapter = new HelpExpandableListAdapter(this, faqList);
    listView.setAdapter(adapter);
  }

  class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    private GroupClickListener() {}

    @Override
    public boolean onGroupClick(final ExpandableListView parent, final View view, final int groupPosition, final long id) {
      if (isValidIndex(groupPosition)) {
        ActivityLogger.getInstance().logSearch(faqList.getFaqItems()[groupPosition].getTitle());
      }
      // Returning false leaves the click unconsumed, so the list still expands or collapses the
      // group.
      return false;
    }
  }
}
