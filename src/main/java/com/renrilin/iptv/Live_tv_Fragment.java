package com.renrilin.iptv;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that loads category tabs from the server, then shows the channels of the selected tab
 * in a two-column grid with a banner ad below. Clicking a channel starts MainActivity with that
 * channel's stream details, either directly or from the callback passed to the rewarded-ad call
 * when ads are enabled.
 */
public class Live_tv_Fragment extends Fragment {
    private String name;
    private BannerAdView bannerAdView;
   private RewardedAd mRewardedAd = null;
   private RewardedAdLoader mRewardedAdLoader = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }
 /**
  * Set by fetchChannels when a request is sent. The channel response handler compares against it
  * to drop stale answers, and openChannel sends it as the "channel_name" extra.
  */
 private String categoryName;
    /**
     * Holds one TextView per category, each tagged with its integer category id. highlightTab
     * relies on every child being such a TextView.
     */
    private LinearLayout tabContainer;
    private RecyclerView channelGridView;
    private ProgressBar progressBar;
    private LottieAnimationView lottieAnimationView;
 /**
  * The same list instance is handed to ChannelAdapter, so fetchChannels clears and refills it in
  * place and then notifies the adapter. A grid position is therefore an index into this list.
  */
 private    ArrayList<Channel> channels ;
    private   ChannelAdapter channelAdapter;
    /**
     * Created once per view in onCreateView and stopped in onDestroyView, so every request in this
     * fragment belongs to the current view's lifetime.
     */
    private RequestQueue requestQueue;

    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_live_tv, container, false);
 tabContainer = view.findViewById(R.id.tabContainer);
 channelGridView = view.findViewById(R.id.recycler_view_product);
        progressBar = view.findViewById(R.id.progressBar);

    lottieAnimationView = view.findViewById(R.id.lottieAnimationView);
bannerAdView = view.findViewById(R.id.banner);
        YandexMethod.fetchAdSettings(getContext());
 // The list must exist before the adapter is built, since the adapter keeps this instance rather
 // than a snapshot.
 channels = new ArrayList<>();
channelAdapter = new ChannelAdapter(getContext(), channels);
        channelGridView.setLayoutManager(new GridLayoutManager(getContext(), 2));
channelGridView.setAdapter(channelAdapter);
        // The queue has to exist before fetchCategories runs, because that method adds its request
        // to it straight away.
        requestQueue = Volley.newRequestQueue(getContext());
        fetchCategories();
        loadbannerAds();
        // Only when YandexMethod.isAdsEnabled is exactly 1 is the channel opened from the callback
        // handed to showRewardedAd. Any other value opens the channel immediately.
        channelAdapter.setOnItemClickListener(position -> {
            if (YandexMethod.isAdsEnabled == 1) {
                YandexMethod.showRewardedAd(getContext(), () -> {
                    Log.d("MyAdapterForCategory", "Rewarded Ad shown");
                    openChannel(position);
                });
            } else {
                Log.d("MyAdapterForCategory", "Ads Disabled, Navigating directly");
                openChannel(position);
            }
        });

 YandexMethod.rewardedAdsInt(getContext());

        return view;}

    private void loadbannerAds() {
        // The banner uses a fixed 320x50 size, and its unit id is read from
        // YandexMethod.bannerAdUnitId at this moment.
        bannerAdView.setAdSize(BannerAdSize.fixedSize(getContext(), 320, 50));
        bannerAdView.setAdUnitId(YandexMethod.bannerAdUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
    }

    /**
     * Copies the clicked channel's link and request headers into extras for MainActivity. The
     * "channel_name" extra carries the category name, not the channel's own name.
     */
    private void openChannel(int position) {
        // The position comes from the adapter's click and must still be a valid index here. This
        // holds as long as channels has not been cleared since the grid was drawn.
        Channel selectedChannel = channels.get(position);
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.putExtra("channel_link", selectedChannel.getLink());
        intent.putExtra("channel_cookie", selectedChannel.getCookie());
        intent.putExtra("channel_user_agent", selectedChannel.getUserAgent());
        intent.putExtra("channel_referrer", selectedChannel.getReferrer());
        intent.putExtra("channel_origin", selectedChannel.getOrigin());
        intent.putExtra("channel_name", categoryName);
        startActivity(intent);



        String url = "";
        if (!url.isEmpty()) {
            try {
                Log.d("ReceivedURL", "Opening URL: " + url);
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                CustomTabsIntent customTabsIntent = builder.build();

                // Launch URL
                customTabsIntent.launchUrl(getContext(), Uri.parse(url));
            } catch (Exception e) {
                Log.e("CustomTabsError", "Custom Tabs failed, opening in default browser.");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        } else {
            Log.e("ReceivedURL", "No valid URL received.");
        }
    }




    private void fetchCategories() {
        lottieAnimationView.setVisibility(View.VISIBLE);
        // The endpoint is joined by plain concatenation, so BaseUrl must already end with the path
        // separator.
        String url = First_Activity.BaseUrl + "categories";
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET,
                url,
                null,
                response -> {
                    // The loader is hidden before parsing, so it also disappears when parsing
                    // fails.
                    lottieAnimationView.setVisibility(View.GONE);
                    try {
                        // Convert JSONArray to a List of JSONObjects
                        List<JSONObject> categoryList = new ArrayList<>();
                        // The JSONArray is copied into a List so that Collections.sort can reorder
                        // it.
                        for (int i = 0; i < response.length(); i++) {
                            categoryList.add(response.getJSONObject(i));
                        }

                        // Sort the list by "show_id" in ascending order
                        Collections.sort(categoryList, (a, b) -> {
                            // Sorting is numeric, not by string: show_id values "10", "2", "7"
                            // come out as 2, 7, 10. An object missing show_id compares as equal to
                            // everything, and because Collections.sort is stable, such entries
                            // keep their order relative to their neighbours.
                            try {
                                return Integer.compare(
                                        Integer.parseInt(a.getString("show_id")),
                                        Integer.parseInt(b.getString("show_id"))
                                );
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return 0;
                            }
                        });

                        // Add tabs dynamically based on sorted data
                        for (int i = 0; i < categoryList.size(); i++) {
                            JSONObject category = categoryList.get(i);
                            int id = category.getInt("id");
                            String name = category.getString("name");
                            String showId = category.getString("show_id");

                            // Only index 0 is marked selected, and addTab loads channels for the
                            // selected tab. An empty array therefore adds no tabs and never
                            // requests channels.
                            addTab(id, name, i == 0); // Mark the first tab as selected
                        }

                    } catch (JSONException e) {
                        // Tabs added before the failing entry stay in the container, and the first
                        // of them has already started its channel request.
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Error parsing categories", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    // On a network or HTTP error no tabs are added, and the fragment stays empty
                    // apart from the toast.
                    lottieAnimationView.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "Error fetching categories", Toast.LENGTH_SHORT).show();
                }
        );

        // Add request to queue
        requestQueue.add(jsonArrayRequest);
    }
    /**
     * Builds a tab for one category and appends it to tabContainer. If isSelected is true, it also
     * starts that category's channel load.
     */
    private void addTab(int id, String name, boolean isSelected) {
        TextView tab = new TextView(getContext());
        tab.setText(name);
        tab.setGravity(Gravity.CENTER); // Center the text
        tab.setPadding(16, 8, 16, 8);
        tab.setTextSize(18); // Set a visible text size
        tab.setTextColor(isSelected ? Color.WHITE : Color.GRAY);
        tab.setBackgroundResource(isSelected ? R.drawable.selected_tab_background : R.drawable.unselected_tab_background);
        // The id is stored boxed as the view tag. highlightTab and the click handler cast it back
        // to int to pick the highlighted tab.
        tab.setTag(id);

        // Set LayoutParams explicitly
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(16, 0, 16, 0); // Add spacing between tabs
        tab.setLayoutParams(layoutParams);

        // The lambda captures the category name, which becomes the query parameter. Repeated
        // clicks each start a new request, and only the answer for the last one is kept.
        tab.setOnClickListener(view -> {
            int selectedId = (int) view.getTag();
            progressBar.setVisibility(View.VISIBLE); // Show the progress bar
            highlightTab(selectedId);
            fetchChannels(name); // Fetch channels for the corresponding category
        });

        tabContainer.addView(tab);

        // If this is the first or currently selected tab, fetch its channels
        if (isSelected) {
            fetchChannels(name); // Call fetchChannels when the tab is initially selected
            highlightTab(id); // Highlight the tab immediately
        }
    }



    /**
     * Requests the channels for one category and replaces the grid contents with them, ordered by
     * show_id.
     */
    private void fetchChannels(String category) {

        lottieAnimationView.setVisibility(View.VISIBLE);
        // Uri.encode escapes the category for the query string, so "Kids TV" is sent as
        // "Kids%20TV".
        String url = First_Activity.BaseUrl + "channels?category_name=" + Uri.encode(category);
   // This is recorded when the request is sent, not when it answers. openChannel passes it as the
   // "channel_name" extra, so that extra holds the category last requested.
   categoryName = category;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET,
                url,
                null,
                response -> {
                    // An answer for a tab that is no longer the last one requested is dropped.
                    if (!category.equals(categoryName)) {
                        return;
                    }
                    // Both indicators are hidden, because the first load shows the Lottie view
                    // while a tab click also shows the progress bar.
                    lottieAnimationView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE); // Hide the progress bar
                    try {
                        // The list is emptied before parsing, so a parse failure further down
                        // leaves only the channels read before it.
                        channels.clear(); // Clear the existing channels list

                        // Convert JSONArray to a List of JSONObjects
                        List<JSONObject> sortedChannels = new ArrayList<>();
                        for (int i = 0; i < response.length(); i++) {
                            sortedChannels.add(response.getJSONObject(i));
                        }

                        // Sort the list by "show_id" in ascending order
                        Collections.sort(sortedChannels, (a, b) -> {
                            try {
                                return Integer.compare(
                                        Integer.parseInt(a.getString("show_id")),
                                        Integer.parseInt(b.getString("show_id"))
                                );
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return 0;
                            }
                        });

                        // Add sorted channels to the list
                        for (JSONObject channelObj : sortedChannels) {
                            // getString throws on any missing key, so every channel object needs
                            // all of these fields. The first missing one jumps to the catch below,
                            // which shows the channels read before it.
                            String name = channelObj.getString("channel_name");
                            String image = channelObj.getString("channel_image");
                            String link = channelObj.getString("channel_link");
                            String show_id = channelObj.getString("show_id");

                            // Fetch additional details like Cookie, User-Agent, Referrer, and Origin
                            String cookie = channelObj.getString("Cookie");
                            String user_agent = channelObj.getString("User_Agent");
                            String referrer = channelObj.getString("referrer");
                            String origin = channelObj.getString("origin");

                            // Log the details
                            Log.d("Channel Name", name);
                            Log.d("Channel Image", image);
                            Log.d("Channel Link", link);
                            Log.d("Channel User-Agent", user_agent);
                            Log.d("Channel Referrer", referrer);
                            Log.d("Channel Origin", origin);
                            Log.d("Category Name", categoryName);
                            Log.d("Category Name", show_id);

                            // Create a Channel object and add it to the channel list
                            channels.add(new Channel(name, image, link, cookie, user_agent, referrer, origin));
                        }

                        // Notify the adapter about the data change
                        channelAdapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("JSON Parsing Error", "Error parsing JSON response: " + e.getMessage());
                        // The adapter is notified here too, so the grid matches the partly filled
                        // list instead of stale rows.
                        channelAdapter.notifyDataSetChanged();
                        Toast.makeText(getContext(), "Error parsing channels", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    // On a failed request the channels list is left untouched, so the previous
                    // category's channels stay visible.
                    lottieAnimationView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE); // Hide the progress bar on error
                    Toast.makeText(getContext(), "Error fetching channels", Toast.LENGTH_SHORT).show();
                }
        );

        // Add request to the Volley queue
        requestQueue.add(jsonArrayRequest);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requests still pending are dropped with their callbacks, and the queue's threads end.
        requestQueue.cancelAll(request -> true);
        requestQueue.stop();
    }

    /**
     * Walks every tab and recolours it: white text on the selected background where the tag equals
     * selectedId, gray on the unselected background otherwise. If two categories shared an id,
     * both would be highlighted.
     */
    private void highlightTab(int selectedId) {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabContainer.getChildAt(i);
            int id = (int) tab.getTag();
            if (id == selectedId) {
                tab.setTextColor(Color.WHITE);
                tab.setBackgroundResource(R.drawable.selected_tab_background);
            } else {
                tab.setTextColor(Color.GRAY);
                tab.setBackgroundResource(R.drawable.unselected_tab_background);
            }
        }
    }





}
