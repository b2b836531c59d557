/*
 * Shows a two-column grid of tours for the current city, with category and sort pickers and a
 * free-text search box. On creation it resolves the city prefix and loads categories, either from
 * a SharedPreferences cache younger than 24 hours or from the server. Either way it then picks a
 * default category when the v3 API is in use and loads the tour list by the same cache-or-server
 * route. Category, sort, currency, city and API version together form the tour cache key, so
 * changing any of them reads or fetches a different entry. Search skips the cache, posts straight
 * to the server and replaces the grid adapter with the results.
 */
package com.prilano.systems.views.Tours;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilano.systems.R;
import com.prilano.systems.app.App;
import com.prilano.systems.model.AttractionsListResponse;
import com.prilano.systems.model.ChoiceListItem;
import com.prilano.systems.model.SeeAllTours.SearchToursListDataResp;
import com.prilano.systems.model.SeeAllTours.SearchToursListResp;
import com.prilano.systems.model.ToursListResponse.Datum;
import com.prilano.systems.model.ToursListResponse.ToursListResp;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.Home.SeeAllToursActivity;
import com.prilano.systems.views.Home.adapter.ToursListAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be attached to a context that implements OnFragmentInteractionListener. The network
 * callbacks and cache reads below all work on this fragment's fields and on the views found in
 * onCreateView, so they assume onCreateView has already run.
 */
public class ToursFragment extends Fragment {

    AttractionsListResponse attractionsListResponse;
    ArrayList<Item> citiesList;
    private GridLayoutManager layoutManager;
    /**
     * The scroll listener refreshes these on each downward scroll: the children on screen, the
     * items in the adapter and the first visible adapter position.
     */
    private int visibleItemsCount, totalItemCount, pastVisiblesItems;
    /**
     * Starts true, and the scroll listener clears it the first time the end of the grid is reached
     * with a footer present. Nothing shown here sets it back to true.
     */
    private boolean loading = true;
    private ProgressBar progressBar;
    private ToursListAdapter tourListAdapater;
    private RecyclerView recyclerView;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private FrameLayout mFrameDimLayout;

    private TextView mTxtCategoryType, mTxtSortType;
    private LinearLayout mLinCategoryType, mLinSort;
    ArrayList<Categories.Data> categoriesList = new ArrayList<>();

    /**
     * Set from the tour response's total count each time setDataToList runs.
     */
    int totalPages;

    /**
     * Shown while a category change, sort change or search is in flight. It is created in
     * onCreateView and dismissed by setDataToList or by the error callbacks.
     */
    private ProgressDialog dialog;

    private RelativeLayout mRlSearch;
    private EditText mEtSearchTours;
    private ImageView search_cancel;

    private String categoryId = "";
    /**
     * -1 means no category is chosen. In that case catId is left out of the request body, and "-1"
     * appears in the tour cache key.
     */
    private int categorySelectedId = -1;
    private String categoryTitle = "";
    /**
     * 3 matches the default sortOrder REVIEW_AVG_RATING_D, which is the fourth row of the sort
     * popup, so the popup opens with the right row highlighted.
     */
    private int selectedItemPositionSort = 3;
    /**
     * This is a row index in the category popup. In v2 mode it counts the leading "all types" row,
     * so it is one more than the index in categoriesList.
     */
    private int selectedItemPositionCategory = 0;
    private String sortOrder = "REVIEW_AVG_RATING_D";
    private int offset = 0;
    int startPage = 1;
    int endPage = 100;
    /**
     * Forms the city part of every cache key, and is sent as the prefix or ETIPS_PREFIX of
     * category and tour requests.
     */
    String cityPrefix = "";

    /**
     * Creates a new instance of this fragment with empty arguments.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ToursFragment.
     */
    public static ToursFragment newInstance(String param1, String param2) {
        ToursFragment fragment = new ToursFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ToursFragment() {
        // Required empty public constructor
    }

    /**
     * Holds this default until onCreateView reads the stored currency. It is sent as currencyCode
     * and forms part of the tour cache key.
     */
    String selectedCurrencyCode = "USD";
    /**
     * Replaced in onCreateView by the stored preferred language. It fills the language segment of
     * the products and search URLs, while loadCategories reads the same preference again itself.
     */
    private String language = "en";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Together with ApiEtipsVersion this feeds the repeated v3 test. Both are read from
     * preferences in onCreateView before any loading starts.
     */
    private boolean UserRemoteConfig = false;
    private int ApiEtipsVersion = 2;
    /**
     * Starts at 2 and is overwritten with ApiEtipsVersion whenever the v3 test passes. It is never
     * reset to 2 within an instance, and it goes into cache keys so that v2 and v3 responses are
     * stored apart.
     */
    private int selectedApiVersion = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tours, container, false);

        UserRemoteConfig = Utils.retrivePreferencesBooleanValues(getActivity(), "UseRemoteConfigAndroid", false);
        ApiEtipsVersion = Utils.retrivePreferencesIntValues(getActivity(), "ApiEtipsVersion");

        // The host is told on every view creation, but only while it is attached. onDetach clears
        // the listener.
        if (mListener != null) {
            mListener.onToursPageLoad();
        }

        SharedPreferences prefs = getActivity().getSharedPreferences(
                getString(R.string.config_repository_name), Context.MODE_PRIVATE);
        // Only the products and search URLs use this value. Categories read the preference again
        // at request time.
        language = prefs.getString("config_preferred_language", "en");

        selectedCurrencyCode = Utils.retrivePreferencesStringValues(getActivity(), Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE);
        try {
            citiesList = new ArrayList<Item>();
            attractionsListResponse = new AttractionsListResponse();
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            recyclerView = (RecyclerView) view.findViewById(R.id.frag_attractions_list);
            mFrameDimLayout = (FrameLayout) view.findViewById(R.id.frameDimLayout);
            mTxtCategoryType = (TextView) view.findViewById(R.id.txtCategoryType);
            mTxtSortType = (TextView) view.findViewById(R.id.txtSortType);
            mRlSearch = (RelativeLayout) view.findViewById(R.id.rlSearch);
            mEtSearchTours = (EditText) view.findViewById(R.id.etSearchTours);
            search_cancel = (ImageView) view.findViewById(R.id.search_cancel);

            mLinCategoryType = (LinearLayout) view.findViewById(R.id.linCategoryType);
            mLinSort = (LinearLayout) view.findViewById(R.id.linSort);

            // Two columns, so the scroll arithmetic below counts items, not rows.
            layoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(layoutManager);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Upward scrolls, and scrolls with no vertical movement, are ignored.
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemsCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                        if (loading) {
                            // The end of the grid has been reached when the first visible position
                            // plus the number of children on screen covers every item. For
                            // example, 6 visible starting at position 14 with 20 items gives 20 >=
                            // 20.
                            if ((visibleItemsCount + pastVisiblesItems) >= totalItemCount) {
                                // When an adapter exists but reports no footer, the listener
                                // returns without touching loading or offset. Before the first
                                // adapter is set, it goes on.
                                if (tourListAdapater != null && !tourListAdapater.isFooterAdded()) {
                                    return;
                                }
                                loading = false;
                                offset = offset + 10;
                            }
                        }
                    }
                }
            });

            mLinCategoryType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popups receive the fragment's root view so they can inflate into its
                    // linItems container.
                    showCategoryPopupDialog(view);
                }
            });

            mLinSort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSortPopupDialog(view);
                }
            });


            // Resetting here means the first result always builds a fresh adapter and the offset
            // counts from zero.
            offset = 0;
            tourListAdapater = null;

            progressBar.setVisibility(View.VISIBLE);
            // Constants.dest_id wins whenever Utils.isStringNull reports it as set, and otherwise
            // prefix_name is used. The chosen value serves both category and tour loading and
            // their cache keys.
            if (!Utils.isStringNull(Constants.dest_id)) {
                cityPrefix = Constants.dest_id;
            } else {
                cityPrefix = Constants.prefix_name;
            }
            // Categories load first. Their answer, or its failure, leads to
            // loadAttractionDetailsScreen, which in turn loads the tour list, so the tours wait for
            // a category result.
            checkFor24HoursForCategories(cityPrefix);

            // A cached, fresh result can reach setDataToList synchronously from the call above,
            // before this dialog exists. setDataToList therefore checks the dialog for null.
            if (dialog == null || !dialog.isShowing()) {
                dialog = new ProgressDialog(getActivity());
                dialog.setMessage("please wait...");
            }

            /**
             * Hide/Show search option
             * default is visible
             */
            if (!Utils.retrivePreferencesBooleanValues(getActivity(), "is_searchbar_display_tourscreen", true)) {
                mRlSearch.setVisibility(View.GONE);
            }


            search_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping cancel on an empty box does nothing. Otherwise the search results
                    // are replaced by the regular list for the current category and sort, taken
                    // from the cache when it is fresh.
                    if (!Utils.isStringNull(mEtSearchTours.getText().toString())) {
                        mEtSearchTours.setText("");
                        checkFor24Hours(cityPrefix);
                        Utils.hideKeyboard(getActivity());
                    }
                }
            });


            mEtSearchTours.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Because && binds tighter than ||, the search and done actions match
                    // outright, but a hardware Enter matches only on key down. The search
                    // therefore runs once per press, and a key-up event returns false.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH
                            || actionId == EditorInfo.IME_ACTION_DONE
                            || event != null
                            && event.getAction() == KeyEvent.ACTION_DOWN
                            && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                        // The text is posted as typed, even when empty.
                        searchToursList(mEtSearchTours.getText().toString());
                        Utils.hideKeyboard(getActivity());
                        // Returning true consumes the action so the default editor handling does
                        // not run.
                        return true;
                    }
                    return false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * When there is no connection this returns without a request, so no callback follows and the
     * tour list is not loaded from here. A non-empty answer is stamped, kept in categoriesList and
     * cached before loadAttractionDetailsScreen runs.
     */
    public void loadCategories(final String finalCity) {

        if (Utils.isInternetAvailable(getActivity())) {

            final String preferredLanguage = getActivity().getSharedPreferences(
                    getString(R.string.config_repository_name), Context.MODE_PRIVATE).getString(
                    "config_preferred_language", "en");
            // Starts from the v2 URL with a prefix query. The v3 test may switch the base, and an
            // empty city with a set dest_id switches the query to destId.
            String url = Constants.getBaseUrl(2) + preferredLanguage + "/categories?prefix=" + finalCity;
            // Since && binds tighter than ||, this reads as "remote config on and stored version
            // 3" or "remote config off and VIATORV3". In the second case selectedApiVersion takes
            // whatever ApiEtipsVersion holds.
            if (UserRemoteConfig && ApiEtipsVersion != -1 && ApiEtipsVersion == 3 || !UserRemoteConfig && Constants.VIATORV3) {
                url = Constants.getBaseUrl(3) + preferredLanguage + "/categories?prefix=" + finalCity;
                selectedApiVersion = ApiEtipsVersion;
            }
            if (Utils.isStringNull(finalCity) && !Utils.isStringNull(Constants.dest_id)) {
                url = Constants.getBaseUrl(2) + preferredLanguage + "/categories?destId=" + Constants.dest_id;
                if (UserRemoteConfig && ApiEtipsVersion != -1 && ApiEtipsVersion == 3 || !UserRemoteConfig && Constants.VIATORV3) {
                    url = Constants.getBaseUrl(3) + preferredLanguage + "/categories?destId=" + Constants.dest_id;
                    selectedApiVersion = ApiEtipsVersion;
                }
            }
            Log.v("Tours URL", "Tours URL: " + url);

            // Captured when the request is made, so the cache key names the version the URL
            // actually used.
            final int finalSelectedApiVersion = selectedApiVersion;
            JsonObjectRequest request_json = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A null or empty response skips loadAttractionDetailsScreen, so
                                // no tour load follows it.
                                if (response != null && !response.toString().isEmpty()) {
                                    Gson gson = new GsonBuilder().serializeNulls().create();
                                    Categories categoriesResponse = gson.fromJson(response.toString(), Categories.class);

                                    System.out.println("Data " + (categoriesResponse.getData() == null ? 0 : categoriesResponse.getData().size()));
                                    // An empty or missing category list is neither cached nor
                                    // acted on, but the tour list below still loads, without a
                                    // category.
                                    if (categoriesResponse.getData() != null && categoriesResponse.getData().size() > 0) {
                                        // Minute-precision stamp saved inside the cached JSON.
                                        // checkFor24HoursForCategories parses it back with
                                        // Utils.stringToDate to measure the entry's age.
                                        SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy, HH:mm");
                                        String dateString = formatter.format(Calendar.getInstance().getTime());
                                        categoriesResponse.setDateTime(dateString);

                                        categoriesList = categoriesResponse.getData();

                                        try {
                                            String responseString = gson.toJson(categoriesResponse);
                                            String keyParameters = "";
                                            // Must match the key built in
                                            // checkFor24HoursForCategories: city, CATEGORIES,
                                            // version. For example, city X on v2 gives
                                            // "X_CATEGORIES_2".
                                            keyParameters = finalCity + "_" + "CATEGORIES" + "_" + finalSelectedApiVersion;
                                            Utils.setSharedPreferences(getActivity(), keyParameters, responseString);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    loadAttractionDetailsScreen();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Without categories the tour list still loads, from the cache or the server,
                    // while the fragment is still attached.
                    if (isAdded()) {
                        loadAttractionDetailsScreen();
                    }
                }
            });
            App.getInstance().addToRequestQueue(request_json);
        }
    }

    /**
     * In v3 mode with a non-empty category list, this makes the first category the selection: it
     * clears the search text and updates the label. In v2 mode the current selection stays, which
     * is -1 on first load. It always ends by loading tours for whatever is selected.
     */
    private void loadAttractionDetailsScreen() {
        if (categoriesList != null && categoriesList.size() != 0) {
            if ((UserRemoteConfig && ApiEtipsVersion != -1 && ApiEtipsVersion == 3 || !UserRemoteConfig && Constants.VIATORV3) && categoriesList.size() != 0) {
                mEtSearchTours.setText("");
                // Uses the same id rule as the category popup, so ids can be compared. A
                // categoryId of 12.0 narrows through double to 12, and when categoryId reads as
                // null through Utils.isStringNull the integer getId is used instead.
                categorySelectedId = Utils.isStringNull(String.valueOf(categoriesList.get(0).getCategoryId())) ? categoriesList.get(0).getId() : (int) (double) categoriesList.get(0).getCategoryId();
                categoryTitle = categoriesList.get(0).getGroupName();
                selectedItemPositionCategory = 0;
                mTxtCategoryType.setText(categoriesList.get(0).getGroupName());
            }
        }
        checkFor24Hours(cityPrefix);
    }

    /**
     * Builds one row per category, highlights the current one, and on a pick stores the new id and
     * title, shows the dialog and reloads the list. The dim layer stays up until the popup is
     * dismissed.
     */
    private void showCategoryPopupDialog(View view) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_sort_tours, (ViewGroup) view.findViewById(R.id.linItems));
        PopupWindow categoryPopUp = new PopupWindow(getActivity());
        categoryPopUp.setContentView(popupView);
        categoryPopUp.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        categoryPopUp.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        categoryPopUp.setFocusable(true);
        mFrameDimLayout.setVisibility(View.VISIBLE);
        TextView mTvTitle = (TextView) popupView.findViewById(R.id.tvTitle);
        mTvTitle.setText(getString(R.string.categories));

        RecyclerView rvCategoryList = (RecyclerView) popupView.findViewById(R.id.rvList);
        rvCategoryList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // *********** Referencing the value of selected category id and check same id for selected index **************
        final ArrayList<ChoiceListItem> list = new ArrayList<ChoiceListItem>();
        boolean isCustomEtipsType = false;
        // The "all types" row leads the list when there are no categories or in v2 mode. In v3
        // mode with categories there is no such row, so rows map one-to-one onto categoriesList.
        if (categoriesList == null || categoriesList.size() == 0) {
            list.add(new ChoiceListItem(getString(R.string.all_types)));
            isCustomEtipsType = false;
        } else {
            if ((UserRemoteConfig && ApiEtipsVersion != -1 && ApiEtipsVersion == 3 || !UserRemoteConfig && Constants.VIATORV3))
                isCustomEtipsType = true;
            else {
                isCustomEtipsType = false;
                list.add(new ChoiceListItem(getString(R.string.all_types)));
            }
        }

        // Each category becomes a row with the id rule used elsewhere. On an id match the
        // highlight moves to its index, plus one in v2 mode for the leading row, so a match at
        // index 2 highlights row 3.
        for (int i = 0; i < categoriesList.size(); i++) {

            if (categorySelectedId != -1) {
                int id = categoriesList.get(i).getId();
                if (!Utils.isStringNull(String.valueOf(categoriesList.get(i).getCategoryId())))
                    id = (int) (double) categoriesList.get(i).getCategoryId();

                if (id == categorySelectedId) {
                    if (isCustomEtipsType) {
                        selectedItemPositionCategory = i;
                    } else {
                        selectedItemPositionCategory = i + 1;
                    }
                    categoryTitle = categoriesList.get(i).getGroupName();
                }
            }

            int id = categoriesList.get(i).getId();
            if (!Utils.isStringNull(String.valueOf(categoriesList.get(i).getCategoryId())))
                id = (int) (double) categoriesList.get(i).getCategoryId();
            list.add(new ChoiceListItem(id, categoriesList.get(i).getGroupName()));
        }

        boolean finalIsCustomEtipsType = isCustomEtipsType;
        final SeeAllToursActivity.ListAdapter adapter = new SeeAllToursActivity.ListAdapter(list, new SeeAllToursActivity.ListAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                mEtSearchTours.setText("");

                // The chosen row's id becomes catId in the request and in the cache key. The "all
                // types" row carries whatever id ChoiceListItem's title-only constructor gives it.
                categorySelectedId = list.get(position).getId();
                // In v2 mode row 0 is "all types", so the adapter receives a null title. In v3
                // mode row 0 is a real category and keeps its title.
                if (position == 0 || list.size() == 0) {
                    if (finalIsCustomEtipsType && list.size() != 0)
                        categoryTitle = list.get(position).getTitle();
                    else
                        categoryTitle = null;
                } else {
                    categoryTitle = list.get(position).getTitle();
                }
                selectedItemPositionCategory = position;
                mTxtCategoryType.setText(list.get(position).getTitle());

                // The dialog goes up before the reload. A fresh cache entry dismisses it at once
                // through setDataToList, and a fetch dismisses it on answer or error.
                if (dialog != null) {
                    dialog.show();
                }
                // This always takes the cache-or-server path because the search text was cleared
                // above.
                checkFor24Hours(cityPrefix);
                categoryPopUp.dismiss();
            }
        });
        adapter.setSelectedItemPosition(selectedItemPositionCategory);
        rvCategoryList.setAdapter(adapter);

        categoryPopUp.setBackgroundDrawable(new BitmapDrawable());


        categoryPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mFrameDimLayout.setVisibility(View.GONE);
            }
        });

        int location[] = new int[2];

// Get the x, y location and store it in the location[] array
// location[0] = x, location[1] = y.
        mLinCategoryType.getLocationOnScreen(location);

        // The popup is placed in screen pixels, not dp, 20 to the left of and 95 below the
        // top-left corner of the category button.
        categoryPopUp.showAtLocation(popupView, Gravity.NO_GRAVITY, location[0] - 20, location[1] + 95);
    }

    /**
     * Same popup layout as the categories, listing five fixed sort choices. A pick stores the sort
     * order and reruns either the search or the list load.
     */
    private void showSortPopupDialog(View view) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_sort_tours, (ViewGroup) view.findViewById(R.id.linItems));
        PopupWindow changeSortPopUp = new PopupWindow(getActivity());
        changeSortPopUp.setContentView(popupView);
        changeSortPopUp.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        changeSortPopUp.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        changeSortPopUp.setFocusable(true);

        TextView mTvTitle = (TextView) popupView.findViewById(R.id.tvTitle);
        mTvTitle.setText("Sort By");
        mFrameDimLayout.setVisibility(View.VISIBLE);

        RecyclerView rvSortList = (RecyclerView) popupView.findViewById(R.id.rvList);
        rvSortList.setLayoutManager(new LinearLayoutManager(getActivity()));

        final ArrayList<ChoiceListItem> list = new ArrayList<ChoiceListItem>();

        // Row order must match the position-to-sortOrder mapping in onItemSelect. Inserting or
        // moving a row shifts every mapping after it.
        list.add(new ChoiceListItem(getString(R.string.most_popular)));
        list.add(new ChoiceListItem(getString(R.string.price_low_high)));
        list.add(new ChoiceListItem(getString(R.string.price_high_low)));
        list.add(new ChoiceListItem(getString(R.string.rating_high_low)));
        list.add(new ChoiceListItem(getString(R.string.rating_low_high)));

        final SeeAllToursActivity.ListAdapter adapter = new SeeAllToursActivity.ListAdapter(list, new SeeAllToursActivity.ListAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                selectedItemPositionSort = position;
                mTxtSortType.setText(list.get(position).getTitle());
                // For example, row 1 ("price low to high") maps to PRICE_FROM_A. A position
                // outside 0 to 4 would leave sortOrder unchanged.
                if (position == 0)
                    sortOrder = "TOP_SELLERS";
                else if (position == 1)
                    sortOrder = "PRICE_FROM_A";
                else if (position == 2)
                    sortOrder = "PRICE_FROM_D";
                else if (position == 3)
                    sortOrder = "REVIEW_AVG_RATING_D";
                else if (position == 4)
                    sortOrder = "REVIEW_AVG_RATING_A";

                if (dialog != null) {
                    dialog.show();
                }
                // With search text present the search is rerun with the new order, so the results
                // stay filtered instead of reverting to the category list.
                if (!Utils.isStringNull(mEtSearchTours.getText().toString())) {
                    searchToursList(mEtSearchTours.getText().toString());
                } else {
                    checkFor24Hours(cityPrefix);
                }
                changeSortPopUp.dismiss();
            }
        });
        adapter.setSelectedItemPosition(selectedItemPositionSort);
        rvSortList.setAdapter(adapter);

        changeSortPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mFrameDimLayout.setVisibility(View.GONE);
            }
        });

        changeSortPopUp.setBackgroundDrawable(new BitmapDrawable());

        int location[] = new int[2];

// Get the x, y location and store it in the location[] array
// location[0] = x, location[1] = y.
        mLinSort.getLocationOnScreen(location);

        changeSortPopUp.showAtLocation(popupView, Gravity.NO_GRAVITY, location[0] - 20, location[1] + 95);
    }

    /**
     * Reads the cached categories for the city and version. It fetches again when the entry is
     * older than 24 hours and the device is online, or when the entry is missing or cannot be
     * read. A fresh entry fills categoriesList and goes on to the tour load directly.
     */
    public void checkFor24HoursForCategories(String city) {
        try {
            if ((UserRemoteConfig && ApiEtipsVersion != -1 && ApiEtipsVersion == 3 || !UserRemoteConfig && Constants.VIATORV3)) {
                selectedApiVersion = ApiEtipsVersion;
            }

            // Built the same way as in loadCategories, for example "X_CATEGORIES_3" in v3 mode
            // with a stored version of 3.
            String keyParameters = city + "_" + "CATEGORIES" + "_" + selectedApiVersion;
            String responseString = Utils.retrivePreferencesValues(getActivity(), keyParameters);
            if (responseString != null && !responseString.isEmpty()) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                Categories categoriesResponse = gson.fromJson(responseString, Categories.class);
                String currentDateTime = "";
                String storedDateTime = categoriesResponse.getDateTime();
                // Checking current date and stored date
                SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy, HH:mm");
                currentDateTime = formatter.format(Calendar.getInstance().getTime());
                Date currentDate = null, storedDate = null;

                currentDate = (Utils.stringToDate(currentDateTime));
                storedDate = (Utils.stringToDate(storedDateTime));

                long currentTime = currentDate.getTime();
                long storedTime = storedDate.getTime();

                // Both times come from minute-precision strings, and integer division by 3,600,000
                // ms drops the remainder. Stored at 10:00 and read at 11:30 the next day gives
                // 25.5 hours, truncated to 25, which is over 24 and triggers a refresh; 24 h 59
                // min gives 24, which is kept.
                int diffHours = (int) ((currentTime - storedTime) / (60 * 60 * 1000));
                // The stale entry is blanked and refetched only with a connection. Offline, the
                // old categories are still used.
                if (diffHours > 24 && Utils.isInternetConnected(getActivity())) {
                    Utils.setSharedPreferences(getActivity(), keyParameters, "");
                    loadCategories(city);
                } else {
                    // loadCategories caches only non-empty lists, so a stored entry normally
                    // passes this check.
                    if (categoriesResponse.getData() != null && categoriesResponse.getData().size() > 0) {
                        categoriesList = categoriesResponse.getData();
                        loadAttractionDetailsScreen();
                    }
                }
            } else {
                loadCategories(city);
            }
        } catch (Exception e) {
            // Any failure, such as a missing entry field, an unparsable stored date or malformed
            // JSON, falls back to a network fetch.
            e.printStackTrace();
            loadCategories(city);
        }

    }

    /**
     * POSTs the current filters as a JSON body. A non-empty answer is stamped and cached under the
     * filters it was asked with, and every answer is handed to setDataToList. Without a connection
     * it returns with no request and no callback.
     */
    public void loadAttractionsList(final String finalCity) {

        if (Utils.isInternetAvailable(getActivity())) {

            String url = Constants.getBaseUrl(2) + language + "/products?fix=true";
            Log.v("Tours URL", "Tours URL: " + url);

            if (UserRemoteConfig && ApiEtipsVersion != -1 && ApiEtipsVersion == 3 || !UserRemoteConfig && Constants.VIATORV3) {
                url = Constants.getBaseUrl(3) + language + "/products";
                selectedApiVersion = ApiEtipsVersion;
            }

            JSONObject params = new JSONObject();
            try {
                // Example body: ETIPS_PREFIX city, catId 12, currencyCode USD, sortOrder
                // REVIEW_AVG_RATING_D. catId is omitted when no category is selected.
                params.put("ETIPS_PREFIX", finalCity);
                if (categorySelectedId != -1)
                    params.put("catId", categorySelectedId);
                params.put("currencyCode", selectedCurrencyCode);

                params.put("sortOrder", sortOrder);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final int finalSelectedApiVersion = selectedApiVersion;
            // The category and sort are captured too, so an answer that arrives after the user
            // changed them is cached under the selection it was asked for.
            final int finalCategorySelectedId = categorySelectedId;
            final String finalSortOrder = sortOrder;
            JsonObjectRequest request_json = new JsonObjectRequest(Request.Method.POST, url, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Gson gson = new GsonBuilder().serializeNulls().create();
                                ToursListResp tourListResponse = gson.fromJson(response.toString(), ToursListResp.class);
                                // Empty results are not cached, but they still replace the adapter
                                // and close the progress bar and dialog.
                                if (tourListResponse.getData() != null && tourListResponse.getData().size() > 0) {
                                    SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy, HH:mm");
                                    String dateString = formatter.format(Calendar.getInstance().getTime());
                                    tourListResponse.setDateTime(dateString);

                                    String responseString = gson.toJson(tourListResponse);
                                    String keyParameters = "";
                                    // Must match the key in checkFor24Hours: city, currency,
                                    // category, sort, version. For example,
                                    // "X_USD_-1_REVIEW_AVG_RATING_D_2" is city X with no category
                                    // on v2.
                                    keyParameters = finalCity + "_" + selectedCurrencyCode + "_" + finalCategorySelectedId + "_" + finalSortOrder + "_" + finalSelectedApiVersion;

                                    Utils.setSharedPreferences(getActivity(), keyParameters, responseString);
                                }
                                setDataToList(tourListResponse);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the grid keeps whatever adapter it already had; only the progress
                    // indicators are cleared.
                    progressBar.setVisibility(View.GONE);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }) {
                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Sent with every tour request. X-APPID carries the app's package name.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    headers.put("X-OS", "android");
                    headers.put("X-APPID", getActivity().getApplicationContext().getPackageName());
                    return headers;
                }

            };

            App.getInstance().addToRequestQueue(request_json);
        }
    }

    /**
     * The key uses the current selection. A fresh entry is shown synchronously, a stale entry with
     * a connection is blanked and refetched, and a missing entry or any exception leads to a
     * fetch.
     */
    public void checkFor24Hours(String city) {
        try {
            if ((UserRemoteConfig && ApiEtipsVersion != -1 && ApiEtipsVersion == 3 || !UserRemoteConfig && Constants.VIATORV3)) {
                selectedApiVersion = ApiEtipsVersion;
            }
            // Differs from the category key by also carrying currency, category and sort, so each
            // filter combination is cached separately.
            String keyParameters = city + "_" + selectedCurrencyCode + "_" + categorySelectedId + "_" + sortOrder + "_" + selectedApiVersion;
            String responseString = Utils.retrivePreferencesValues(getActivity(), keyParameters);
            if (responseString != null && !responseString.isEmpty()) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                ToursListResp tourListResponse = gson.fromJson(responseString, ToursListResp.class);
                String currentDateTime = "";
                String storedDateTime = tourListResponse.getDateTime();
                // Checking current date and stored date
                SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy, HH:mm");
                currentDateTime = formatter.format(Calendar.getInstance().getTime());
                Date currentDate = null, storedDate = null;

                currentDate = (Utils.stringToDate(currentDateTime));
                storedDate = (Utils.stringToDate(storedDateTime));

                long currentTime = currentDate.getTime();
                long storedTime = storedDate.getTime();
                // Same truncating hour count as for categories: the entry is refreshed only when
                // more than 24 whole hours have passed.
                int diffHours = (int) ((currentTime - storedTime) / (60 * 60 * 1000));
                if (diffHours > 24 && Utils.isInternetConnected(getActivity())) {
                    Utils.setSharedPreferences(getActivity(), keyParameters, "");
                    loadAttractionsList(city);
                } else {
                    setDataToList(tourListResponse);
                }
            } else {
                loadAttractionsList(city);
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadAttractionsList(city);
        }
    }

    /**
     * Clears both progress indicators and installs a new adapter built from the response data. The
     * adapter is given the category id as text, such as "-1" when none is chosen, and the current
     * title. totalPages is then taken from the response's total count.
     */
    public void setDataToList(ToursListResp tourList) {

        if (dialog != null)
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

        progressBar.setVisibility(View.GONE);
        final List<Datum> dataAttractions = tourList.getData();

        if (tourListAdapater == null) {
            tourListAdapater = new ToursListAdapter(getActivity(), dataAttractions, String.valueOf(categorySelectedId), categoryTitle);
            recyclerView.setAdapter(tourListAdapater);
        } else {
            tourListAdapater = new ToursListAdapter(getActivity(), dataAttractions, String.valueOf(categorySelectedId), categoryTitle);
            recyclerView.setAdapter(tourListAdapater);
        }

        totalPages = tourList.getTotalCount();
    }

    /**
     * Posts a free-text product search and replaces the grid with the matches. The body carries
     * the sort order and currency but no category. In v3 mode it sends prefix_name rather than
     * cityPrefix, and otherwise the app's fixed destId.
     */
    private void searchToursList(String searchString) {
        JSONObject params = new JSONObject();
        try {
            JSONArray searchTypes = new JSONArray();
            searchTypes.put("PRODUCT");
            if ((UserRemoteConfig && ApiEtipsVersion != -1 && ApiEtipsVersion == 3 || !UserRemoteConfig && Constants.VIATORV3)) {
                params.put("ETIPS_PREFIX", Constants.prefix_name);
            } else {
                params.put("destId", Constants.APP_VIATOR_DESTID);
            }

            params.put("text", searchString);
            params.put("sortOrder", sortOrder);
            params.put("searchTypes", searchTypes);
            params.put("currencyCode", selectedCurrencyCode);
            params.put("topX", "0-24");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Depends on onCreateView having created the dialog. Every caller is a listener set up
        // there.
        dialog.show();
        String url = Constants.getBaseUrl(2) + language + "/" + Constants.SEE_ALL_SEARCH_TOURS;
        if ((UserRemoteConfig && ApiEtipsVersion != -1 && ApiEtipsVersion == 3 || !UserRemoteConfig && Constants.VIATORV3)) {
            // The v3 search goes to a freetext endpoint; the v2 search uses the configured
            // SEE_ALL_SEARCH_TOURS path.
            url = Constants.getBaseUrl(3) + language + "/freetext";
        }
        JsonObjectRequest request_json = new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        try {
                            if (dialog != null) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }


                            Gson gson = new GsonBuilder().serializeNulls().create();

                            SearchToursListResp searchToursListResp = gson.fromJson(response.toString(), SearchToursListResp.class);

                            final List<Datum> foundTours = new ArrayList<Datum>();

                            // The response can come in two shapes. If the first element wraps a
                            // tour in its own data field, every element is unwrapped. Otherwise,
                            // or when the list is empty or missing, the whole response is parsed
                            // again as a flat tour list.
                            if (searchToursListResp != null && searchToursListResp.getData() != null && searchToursListResp.getData().size() != 0) {
                                if (searchToursListResp.getData().get(0).getData() != null) {
                                    for (int position = 0; position < searchToursListResp.getData().size(); position++) {
                                        foundTours.add(searchToursListResp.getData().get(position).getData());
                                    }
                                } else {
                                    SearchToursListDataResp searchToursListDataResp = gson.fromJson(response.toString(), SearchToursListDataResp.class);
                                    if (searchToursListDataResp != null && searchToursListDataResp.getData() != null) {
                                        foundTours.addAll(searchToursListDataResp.getData());
                                    }
                                }
                            } else {
                                SearchToursListDataResp searchToursListDataResp = gson.fromJson(response.toString(), SearchToursListDataResp.class);

                                if (searchToursListDataResp != null && searchToursListDataResp.getData() != null) {
                                    foundTours.addAll(searchToursListDataResp.getData());
                                }
                            }

                            // Both branches install the results, so zero matches show an empty
                            // grid rather than the previous list.
                            if (foundTours.size() == 0) {
                                recyclerView.setAdapter(new ToursListAdapter(getActivity(), foundTours, String.valueOf(categorySelectedId), categoryTitle));
                            } else {
                                recyclerView.setAdapter(new ToursListAdapter(getActivity(), foundTours, String.valueOf(categorySelectedId), categoryTitle));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed search only closes the dialog and leaves the current grid in place.
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        }
        ) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("X-OS", "android");
                // Same headers as the tour request, with the package name read from the activity.
                headers.put("X-APPID", getActivity().getPackageName());
                return headers;
            }

        };
        App.getInstance().addToRequestQueue(request_json);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onToursPageLoad();
    }

    /**
     * Element type of citiesList, which onCreateView creates empty. Implementers report whether
     * they are a section and supply a title.
     */
    public interface Item {
        public boolean isSection();

        public String getTitle();
    }
}
