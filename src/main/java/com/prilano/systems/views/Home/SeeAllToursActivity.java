/*
 * Shows a two-column grid of tours for one destination. The list can be narrowed by category,
 * ordered by a sort choice, or replaced by free-text search results. onCreate reads the
 * remote-config flags and currency from preferences and calls loadCategories, whose answer fixes
 * the category and chains into loadToursList. The category popup, the sort popup and the search
 * box call loadToursList or searchToursList again with the state fields they have just updated.
 * Every request picks version 2 or version 3 endpoints the same way: the stored ApiEtipsVersion
 * when remote config is on, otherwise Constants.VIATORV3. One ProgressDialog field is shared by
 * all requests and is closed when a tours answer, a search answer or an error arrives.
 */
package com.prilano.systems.views.Home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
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
import com.prilano.systems.model.ChoiceListItem;
import com.prilano.systems.model.SeeAllTours.SearchToursDatum;
import com.prilano.systems.model.SeeAllTours.SearchToursListDataResp;
import com.prilano.systems.model.SeeAllTours.SearchToursListResp;
import com.prilano.systems.model.ToursListResponse.Datum;
import com.prilano.systems.model.ToursListResponse.ToursListResp;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.BaseActivity;
import com.prilano.systems.views.Home.adapter.ToursListAdapter;
import com.prilano.systems.views.Tours.Categories;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeeAllToursActivity extends BaseActivity {
    /**
     * onActivityResult accepts a chosen destination only when the result carries this request code
     * and RESULT_OK.
     */
    private static final int REQUEST_CODE_SEARCH_CITY = 845;

    private ImageView mIvBack, search_cancel;
    private TextView mTxtCategoryType, mTxtSortType, mTxtNoSearchFound, mToolbar_title;
    private RecyclerView mRvToursList;
    private LinearLayout mLinCategoryType, mLinSort;
    private FrameLayout mFrameDimLayout;
    ProgressDialog dialog;
    /**
     * Index of the highlighted row in the sort popup, 0 to 4, matching the branches that set
     * sortOrder.
     */
    private int selectedItemPositionSort = 0;
    /**
     * Index of the highlighted row in the category popup. When an "All Types" header row is
     * present, this index is the category's list index plus one.
     */
    private int selectedItemPositionCategory = 0;
    List<Datum> toursList = new ArrayList<>();
    ArrayList<Categories.Data> categoriesList = new ArrayList<>();
    private EditText search_city_edit_text;
    private NestedScrollView mNestedScrollView;
    /**
     * cityName is the city prefix sent as ETIPS_PREFIX or prefix. dest_id is used only when
     * cityName is empty. categoryId is the catId sent with tour requests, and an empty value means
     * no category filter.
     */
    private String cityName = "", dest_id = "", categoryId = "";
    /**
     * -1 means no category is chosen. Any other value is compared against each category's numeric
     * id to find the highlighted row.
     */
    private int categorySelectedId = -1;
    private String categoryTitle = "";
    String selectedCurrencyCode = "USD";
    /**
     * Starts as the value the sort popup maps to its first row, so an untouched sort choice
     * matches the "Most Popular" label.
     */
    private String sortOrder = "TOP_SELLERS";

    private boolean UserRemoteConfig = false;
    private int ApiEtipsVersion = 2;
    private int selectedApiVersion = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_all_tours);

        // These three preferences are read once here. ApiEtipsVersion and UserRemoteConfig then
        // drive every URL choice below, and the currency is compared again in onResume.
        UserRemoteConfig = Utils.retrivePreferencesBooleanValues(SeeAllToursActivity.this, "UseRemoteConfigAndroid", false);
        ApiEtipsVersion = Utils.retrivePreferencesIntValues(SeeAllToursActivity.this, "ApiEtipsVersion");
        selectedCurrencyCode = Utils.retrivePreferencesStringValues(SeeAllToursActivity.this, Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE);

        mLinCategoryType = findViewById(R.id.linCategoryType);
        mLinSort = findViewById(R.id.linSort);
        mTxtCategoryType = findViewById(R.id.txtCategoryType);
        mToolbar_title = findViewById(R.id.toolbar_title);
        mTxtSortType = findViewById(R.id.txtSortType);
        mIvBack = findViewById(R.id.ivBack);
        search_city_edit_text = findViewById(R.id.search_city_edit_text);
        mNestedScrollView = findViewById(R.id.nestedScrollView);
        mFrameDimLayout = findViewById(R.id.frameDimLayout);
        search_cancel = findViewById(R.id.search_cancel);
        mTxtNoSearchFound = findViewById(R.id.txtNoSearchFound);
        mRvToursList = findViewById(R.id.rvToursList);
        // The grid sits inside a NestedScrollView, so its own nested scrolling is turned off and
        // the outer view scrolls the whole page.
        mRvToursList.setNestedScrollingEnabled(false);
        // This is the category id used when the intent carries no extras. With extras present, it
        // becomes the "categoryId" extra, or -1 if that extra is missing.
        categorySelectedId = 9;
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRvToursList.setLayoutManager(new GridLayoutManager(this, 2));
        // Both values come from shared Constants: the prefix keys the category and tour requests,
        // and the alias is only shown as the title.
        cityName = Constants.prefix_name;
        mToolbar_title.setText(Constants.alias_name);
        if (getIntent().getExtras() != null) {
            categorySelectedId = getIntent().getIntExtra("categoryId", -1);
            mTxtCategoryType.setText(getIntent().getStringExtra("categoryName"));
            categoryTitle = getIntent().getStringExtra("categoryName");
        }
        mLinCategoryType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryPopupDialog();
            }
        });
        mLinSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortPopupDialog();
            }
        });
        // The dialog is created here, so it exists even when loadCategories finds no connection:
        // the search and the category popup call show() on it without a null check.
        dialog = new ProgressDialog(SeeAllToursActivity.this);
        dialog.setMessage("please wait...");
        // Starts the load chain: the categories answer calls loadToursList, so the first tour grid
        // appears only after categories return.
        loadCategories(cityName);

        search_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing acts only when there is text. It reloads categories, and through them
                // the unfiltered tour list for the current city.
                if (!Utils.isStringNull(search_city_edit_text.getText().toString())) {
                    search_city_edit_text.setText("");
                    loadCategories(cityName);
                    Utils.hideKeyboard(SeeAllToursActivity.this);
                }
            }
        });

        mNestedScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideKeyboard(SeeAllToursActivity.this);
                // Returning false leaves the touch unconsumed, so the scroll view still scrolls
                // after the keyboard is hidden.
                return false;
            }
        });

        search_city_edit_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's Search or Done action, or a hardware Enter key on its
                // down event only, so one press does not search twice.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    searchToursList(search_city_edit_text.getText().toString());
                    Utils.hideKeyboard(SeeAllToursActivity.this);
                    // Returning true consumes the action so the editor does not act on it again.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new destination replaces the city prefix: cityName is emptied so both loadCategories
        // and loadToursList switch to destination-id lookups.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SEARCH_CITY) {
            cityName = "";
            dest_id = data.getStringExtra("dest_id");
            mToolbar_title.setText(data.getStringExtra("title"));
            search_city_edit_text.setText(data.getStringExtra("title"));
            // Category and sort state go back to their defaults, and the old category list is
            // dropped, before the new destination's categories load.
            categorySelectedId = -1;
            categoriesList.clear();
            categoryId = "";
            selectedItemPositionSort = 0;
            selectedItemPositionCategory = 0;
            mTxtCategoryType.setText("All Types");
            mTxtSortType.setText("Most Popular");
            loadCategories(cityName);

            mRvToursList.setAdapter(new ToursListAdapter(SeeAllToursActivity.this, toursList, String.valueOf(categorySelectedId),""));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The currency shown in the tours was fixed in onCreate. If another screen has since
            // changed the stored code, the activity finishes and restarts with its own intent so
            // all requests run again in the new currency.
            String currencyCodeNew = Utils.retrivePreferencesStringValues(SeeAllToursActivity.this, Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE);
            if (!Utils.isStringNull(selectedCurrencyCode)) {
                if (!selectedCurrencyCode.equals(currencyCodeNew)) {
                    finish();
                    startActivity(getIntent());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the browse request for the given city prefix, category and sort order, then replaces
     * the grid adapter with the returned tours. When cityName is empty and the dest_id field is
     * set, the request sends destId instead of ETIPS_PREFIX. For example, cityName "" with dest_id
     * "77" sends {"destId":"77","currencyCode":...,"sortOrder":...}.
     */
    private void loadToursList(String cityName, String categoryId, String sort) {
        mTxtNoSearchFound.setVisibility(View.GONE);

        String URL, language;
        JSONObject parmas = new JSONObject();

        // The search box is emptied because a browse list is now shown. The sort popup checks this
        // box to choose between searching and browsing.
        search_city_edit_text.setText("");

        try {
            if (Utils.isStringNull(cityName) && !Utils.isStringNull(dest_id)) {
                parmas.put("destId", dest_id);
            } else {
                parmas.put("ETIPS_PREFIX", cityName);
            }
            // catId is left out entirely for an empty id, which asks for tours of all categories.
            if (!Utils.isStringNull(categoryId)) {
                parmas.put("catId", categoryId);
            }
            parmas.put("currencyCode", selectedCurrencyCode);
            parmas.put("sortOrder", sort);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SharedPreferences prefs = getSharedPreferences(getString(R.string.config_repository_name), MODE_PRIVATE);
        // The preferred language becomes a path segment of the URL and defaults to "en".
        language = prefs.getString("config_preferred_language", "en");
        // Version 3 of the API serves tours from a different endpoint
        URL = Constants.getBaseUrl(2) + language + "/" + Constants.SEE_ALL_TOURS;
        // The base URL keeps its version 2 value unless remote config reports version 3, or, with
        // remote config off, Constants.VIATORV3 is set.
        if (UserRemoteConfig) {
            if (ApiEtipsVersion != -1) {
                if (ApiEtipsVersion == 3) {
                    URL = Constants.getBaseUrl(3) + language + "/products";
                }
            }
        } else {
            if (Constants.VIATORV3) {
                URL = Constants.getBaseUrl(3) + language + "/products";
            }
        }

        Log.d("tours", URL);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, URL, parmas, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The dialog is closed 200 ms after the answer instead of at once, while the
                    // new adapter is set right away.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }, 200);

                    Gson gson = new GsonBuilder().serializeNulls().create();
                    // Gson keeps explicit nulls here. Any parse failure or missing data falls into
                    // the catch below, which leaves the old grid in place.
                    ToursListResp tourListResponse = gson.fromJson(response.toString(), ToursListResp.class);
                    mRvToursList.setAdapter(new ToursListAdapter(SeeAllToursActivity.this, tourListResponse.getData(), String.valueOf(categorySelectedId), categoryTitle));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request only the dialog is closed; the grid and the no-results text
                // stay as they were.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // All requests in this screen send the same headers: a JSON content type, the OS
                // name and the app's package name as X-APPID.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("X-OS", "android");
                headers.put("X-APPID", getApplicationContext().getPackageName());
                return headers;
            }
        };
        App.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Posts a free-text product search and shows its results in the grid, using the current sort
     * order and currency and asking for the range "0-24". Unlike loadToursList, it does not use
     * cityName or dest_id: it always sends the shared Constants prefix or the app's fixed
     * destination id. It leaves the search text in place, so a later sort change can repeat the
     * same search.
     */
    private void searchToursList(String searchString) {
        mTxtNoSearchFound.setVisibility(View.GONE);
        String URL, language;
        JSONObject params = new JSONObject();
        try {
            JSONArray searchTypes = new JSONArray();
            searchTypes.put("PRODUCT");

            // The version 3 test here matches the URL choice below, so the ETIPS_PREFIX field is
            // only sent to the freetext endpoint.
            if ((UserRemoteConfig && ApiEtipsVersion != -1 && ApiEtipsVersion == 3) || (!UserRemoteConfig && Constants.VIATORV3)) {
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
        // dialog already exists here. It is created in onCreate.
        dialog.show();

        SharedPreferences prefs = getSharedPreferences(getString(R.string.config_repository_name), MODE_PRIVATE);
        language = prefs.getString("config_preferred_language", "en");

        URL = Constants.getBaseUrl(2) + language + "/" + Constants.SEE_ALL_SEARCH_TOURS;
        if (UserRemoteConfig) {
            if (ApiEtipsVersion != -1) {
                if (ApiEtipsVersion == 3) {
                    URL = Constants.getBaseUrl(3) + language + "/freetext";
                }
            }
        } else {
            if (Constants.VIATORV3) {
                URL = Constants.getBaseUrl(3) + language + "/freetext";
            }
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, URL, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Unlike the browse request, the dialog is closed at once, before parsing.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    Gson gson = new GsonBuilder().serializeNulls().create();
                    SearchToursListResp searchToursListResp = gson.fromJson(response.toString(), SearchToursListResp.class);

                    List<Datum> dataList = new ArrayList<>();

                    // Results come either wrapped per item or as a plain data list
                    if (searchToursListResp != null && searchToursListResp.getData() != null && searchToursListResp.getData().size() != 0 && searchToursListResp.getData().get(0).getData() != null) {
                        // Each wrapper's inner Datum is unwrapped into one flat list. This path
                        // runs only when the first wrapper has inner data; otherwise the whole
                        // answer is parsed again in the flat form.
                        for (int i = 0; i < searchToursListResp.getData().size(); i++) {
                            dataList.add(searchToursListResp.getData().get(i).getData());
                        }
                    } else {
                        SearchToursListDataResp searchToursListDataResp = gson.fromJson(response.toString(), SearchToursListDataResp.class);
                        if (searchToursListDataResp != null && searchToursListDataResp.getData() != null) {
                            dataList.addAll(searchToursListDataResp.getData());
                        }
                    }

                    // An empty result shows the no-results text but still installs an empty
                    // adapter, so the old tours disappear.
                    if (dataList.size() == 0) {
                        mTxtNoSearchFound.setVisibility(View.VISIBLE);
                    }
                    mRvToursList.setAdapter(new ToursListAdapter(SeeAllToursActivity.this, dataList, String.valueOf(categorySelectedId),categoryTitle));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("X-OS", "android");
                headers.put("X-APPID", getApplicationContext().getPackageName());
                return headers;
            }
        };
        App.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Builds and shows a single-choice popup of categories under the category bar and dims the
     * screen behind it. Choosing a row updates the category state and label and reloads tours for
     * that category. The list is rebuilt from categoriesList every time it opens. Each category's
     * id is its categoryId read as a Double and truncated to int when that value passes
     * Utils.isStringNull; otherwise getId is used.
     */
    private void showCategoryPopupDialog() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.popup_sort_tours, findViewById(R.id.linItems));
        PopupWindow categoryPopUp = new PopupWindow(SeeAllToursActivity.this);
        categoryPopUp.setContentView(view);
        categoryPopUp.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        categoryPopUp.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        categoryPopUp.setFocusable(true);
        mFrameDimLayout.setVisibility(View.VISIBLE);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.categories));

        RecyclerView recyclerView = view.findViewById(R.id.rvList);
        recyclerView.setLayoutManager(new LinearLayoutManager(SeeAllToursActivity.this));

        ArrayList<ChoiceListItem> list = new ArrayList<>();
        // With API version 3 there is no "All Types" entry at the top
        boolean isCustomEtipsType = false;
        // An empty category list always gets the header row. A non-empty list gets it only outside
        // version 3 mode, so in version 3 row 0 is a real category.
        if (categoriesList != null && categoriesList.size() != 0) {
            if ((UserRemoteConfig && ApiEtipsVersion != -1 && ApiEtipsVersion == 3) || (!UserRemoteConfig && Constants.VIATORV3)) {
                isCustomEtipsType = true;
            } else {
                list.add(new ChoiceListItem(getString(R.string.all_types)));
            }
        } else {
            list.add(new ChoiceListItem(getString(R.string.all_types)));
        }

        for (int i = 0; i < categoriesList.size(); i++) {
            int model_id = 0;
            // Finds the row of the chosen category to highlight and restores its title. For
            // example, with the header present and a match at index 2, the highlighted row is 3.
            if (categorySelectedId != -1) {
                model_id = categoriesList.get(i).getId();
                if (!Utils.isStringNull(String.valueOf(categoriesList.get(i).getCategoryId()))) {
                    // The categoryId value is cast to Double and truncated to int, so 12.0 becomes
                    // 12. This must match the same conversion in loadCategories for the selected
                    // row to be found.
                    model_id = (int) ((Double) categoriesList.get(i).getCategoryId()).doubleValue();
                }
                if (model_id == categorySelectedId) {
                    if (isCustomEtipsType) {
                        selectedItemPositionCategory = i;
                    } else {
                        selectedItemPositionCategory = i + 1;
                    }
                    categoryTitle = categoriesList.get(i).getGroupName();
                }
            }

            model_id = categoriesList.get(i).getId();
            if (!Utils.isStringNull(String.valueOf(categoriesList.get(i).getCategoryId()))) {
                model_id = (int) ((Double) categoriesList.get(i).getCategoryId()).doubleValue();
            }

            list.add(new ChoiceListItem(model_id, categoriesList.get(i).getGroupName()));
        }

        boolean finalIsCustomEtipsType = isCustomEtipsType;
        ListAdapter adapter = new ListAdapter(list, new ListAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                // The list item's id becomes the selected category id for every row, including the
                // header row.
                categorySelectedId = list.get(position).getId();
                selectedItemPositionCategory = position;
                mTxtCategoryType.setText(list.get(position).getTitle());
                categoryTitle = list.get(position).getTitle();
                // Any row after the first is a real category. Row 0 is a real category only in
                // version 3 mode; otherwise it is the header and means no filter.
                if (position != 0) {
                    categoryId = String.valueOf(list.get(position).getId());
                    loadToursList(cityName, String.valueOf(list.get(position).getId()), sortOrder);
                } else {
                    if (finalIsCustomEtipsType) {
                        if (list.size() != 0) {
                            categoryId = String.valueOf(list.get(position).getId());
                            loadToursList(cityName, String.valueOf(list.get(position).getId()), sortOrder);
                        } else {
                            categoryId = "";
                            loadToursList(cityName, categoryId, sortOrder);
                        }
                    } else {
                        categoryId = "";
                        loadToursList(cityName, categoryId, sortOrder);
                    }
                }
                // The dialog is shown after the request is queued. The request's answer arrives
                // later on the main thread and closes it.
                dialog.show();
                categoryPopUp.dismiss();
            }
        });
        // The adapter only stores this index, so it is set before setAdapter for the first bind to
        // draw the tick on the right row.
        adapter.setSelectedItemPosition(selectedItemPositionCategory);
        recyclerView.setAdapter(adapter);

        // The popup gets a background drawable, which PopupWindow needs on older Android releases
        // to close on outside touches.
        categoryPopUp.setBackgroundDrawable(new BitmapDrawable());
        categoryPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mFrameDimLayout.setVisibility(View.GONE);
            }
        });
        int[] location = new int[2];
        mLinCategoryType.getLocationOnScreen(location);
        // The popup opens at the category bar's screen position, 20 pixels to the left and 95
        // pixels lower.
        categoryPopUp.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - 20, location[1] + 95);
    }

    /**
     * Builds and shows the five-option sort popup under the sort bar. A choice maps its row index
     * to the sortOrder string sent to the server, then repeats whichever request produced the
     * current grid. For example, row 2, price high to low, sets "PRICE_FROM_D".
     */
    private void showSortPopupDialog() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.popup_sort_tours, findViewById(R.id.linItems));
        PopupWindow changeSortPopUp = new PopupWindow(this);
        changeSortPopUp.setContentView(view);
        changeSortPopUp.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        changeSortPopUp.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        changeSortPopUp.setFocusable(true);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText("Sort By");
        mFrameDimLayout.setVisibility(View.VISIBLE);

        RecyclerView recyclerView = view.findViewById(R.id.rvList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ArrayList<ChoiceListItem> list = new ArrayList<>();
        list.add(new ChoiceListItem(getString(R.string.most_popular)));
        list.add(new ChoiceListItem(getString(R.string.price_low_high)));
        list.add(new ChoiceListItem(getString(R.string.price_high_low)));
        list.add(new ChoiceListItem(getString(R.string.rating_high_low)));
        list.add(new ChoiceListItem(getString(R.string.rating_low_high)));

        ListAdapter adapter = new ListAdapter(list, new ListAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                selectedItemPositionSort = position;
                mTxtSortType.setText(list.get(position).getTitle());
                if (position == 0) {
                    sortOrder = "TOP_SELLERS";
                } else if (position == 1) {
                    sortOrder = "PRICE_FROM_A";
                } else if (position == 2) {
                    sortOrder = "PRICE_FROM_D";
                } else if (position == 3) {
                    sortOrder = "REVIEW_AVG_RATING_D";
                } else if (position == 4) {
                    sortOrder = "REVIEW_AVG_RATING_A";
                }
                // A dialog is shown before the request. If the field's dialog is not showing, a
                // new one replaces it instead of being shown again.
                if (dialog != null && dialog.isShowing()) {
                    dialog.show();
                } else {
                    if (SeeAllToursActivity.this != null) {
                        dialog = new ProgressDialog(SeeAllToursActivity.this);
                        dialog.setMessage("please wait...");
                        dialog.show();
                    }
                }
                // Text in the search box means the grid holds search results, so the search runs
                // again with the new order. Otherwise the category list is reloaded, because
                // loadToursList always empties the box.
                if (!Utils.isStringNull(search_city_edit_text.getText().toString())) {
                    searchToursList(search_city_edit_text.getText().toString());
                } else {
                    loadToursList(cityName, categoryId, sortOrder);
                }
                changeSortPopUp.dismiss();
            }
        });
        // The previous sort choice is highlighted when the popup opens again, since each opening
        // builds a new adapter.
        adapter.setSelectedItemPosition(selectedItemPositionSort);
        recyclerView.setAdapter(adapter);
        changeSortPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mFrameDimLayout.setVisibility(View.GONE);
            }
        });
        changeSortPopUp.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        mLinSort.getLocationOnScreen(location);
        changeSortPopUp.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - 20, location[1] + 95);
    }

    /**
     * Fetches the category list for a city prefix and then always triggers loadToursList from its
     * success path. Without a connection it only closes an open dialog and sends nothing. When
     * cityName is empty and Constants.dest_id is set, the query uses destId instead of prefix,
     * reading the shared constant rather than the dest_id field.
     */
    public void loadCategories(final String cityName) {
        if (Utils.isInternetAvailable(SeeAllToursActivity.this)) {
            // A dialog that is already showing is kept. Otherwise a fresh one replaces the field,
            // so repeated calls do not stack dialogs.
            if (dialog == null || !dialog.isShowing()) {
                dialog = new ProgressDialog(SeeAllToursActivity.this);
                dialog.setMessage("please wait...");
                dialog.show();
            }
            String url = "";
            SharedPreferences prefs = getSharedPreferences(getString(R.string.config_repository_name), MODE_PRIVATE);
            String language = prefs.getString("config_preferred_language", "en");

            // The city prefix is appended to the query string as it is, without URL encoding.
            url = Constants.getBaseUrl(2) + language + "/categories?prefix=" + cityName;
            if (UserRemoteConfig) {
                if (ApiEtipsVersion != -1) {
                    if (ApiEtipsVersion == 3) {
                        url = Constants.getBaseUrl(3) + language + "/categories?prefix=" + cityName;
                    }
                }
            } else {
                if (Constants.VIATORV3) {
                    url = Constants.getBaseUrl(3) + language + "/categories?prefix=" + cityName;
                }
            }

            // Without a city prefix, look categories up by destination id
            if (Utils.isStringNull(cityName) && !Utils.isStringNull(Constants.dest_id)) {
                url = Constants.getBaseUrl(2) + language + "/categories?destId=" + Constants.dest_id;
                if (UserRemoteConfig) {
                    if (ApiEtipsVersion != -1) {
                        if (ApiEtipsVersion == 3) {
                            url = Constants.getBaseUrl(3) + language + "/categories?destId=" + Constants.dest_id;
                        }
                    }
                } else {
                    if (Constants.VIATORV3) {
                        url = Constants.getBaseUrl(3) + language + "/categories?destId=" + Constants.dest_id;
                    }
                }
            }

            Log.v("Tours URL", "Tours URL: " + url);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                Categories categories;

                                if (response != null && !response.toString().isEmpty()) {

                                    Gson gson = new GsonBuilder().serializeNulls().create();
                                    categories = gson.fromJson(response.toString(), Categories.class);
                                    // categoriesList is replaced only when the answer has at least
                                    // one category; an empty answer keeps the previous list.
                                    if (categories.getData() != null && categories.getData().size() > 0) {
                                        // The fetch time is stored on the parsed object only, in a
                                        // format like "5 Mar 2024, 14:07"; nothing shown here
                                        // reads it back.
                                        categories.setDateTime(new SimpleDateFormat("d MMM yyyy, HH:mm").format(Calendar.getInstance().getTime()));

                                        categoriesList = categories.getData();

                                        if (categoriesList != null && categoriesList.size() != 0) {
                                            // In version 3 mode there is no "All Types" row, so if
                                            // no category is chosen yet, the first category is
                                            // chosen and its label, title and id are filled in.
                                            if ((UserRemoteConfig && ApiEtipsVersion != -1 && ApiEtipsVersion == 3) || (!UserRemoteConfig && Constants.VIATORV3)) {
                                                if (categorySelectedId == -1 && categoriesList.size() != 0) {
                                                    // The first category's id is read the same way as in
                                                    // the popup: the Double categoryId truncated to int,
                                                    // or getId when that value fails Utils.isStringNull.
                                                    categorySelectedId = Utils.isStringNull(String.valueOf(categoriesList.get(0).getCategoryId())) ? categoriesList.get(0).getId() : (int) ((Double) categoriesList.get(0).getCategoryId()).doubleValue();
                                                    selectedItemPositionCategory = 0;
                                                    mTxtCategoryType.setText(categoriesList.get(0).getGroupName());
                                                    categoryTitle = categoriesList.get(0).getGroupName();
                                                    categoryId = String.valueOf(categorySelectedId);
                                                }
                                            }
                                        }
                                    }

                                    // Tours load after every category response, also one with no
                                    // data; their answer closes the dialog. A failed category
                                    // request only closes the dialog.
                                    if (categorySelectedId != -1) {
                                        categoryId = String.valueOf(categorySelectedId);
                                        loadToursList(cityName, categoryId, sortOrder);
                                    } else {
                                        loadToursList(cityName, "", sortOrder);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            App.getInstance().addToRequestQueue(jsonObjReq);
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Single-choice list adapter used by both popups. It shows each ChoiceListItem's title and
     * marks one row with bold text and a tick, and a click reports the row index to the listener
     * supplied by the popup.
     */
    public static class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {

        private final ArrayList<ChoiceListItem> list;
        /**
         * Defaults to 0, so the first row is marked until setSelectedItemPosition is called.
         */
        private int lastCheckedPosition = 0;

        private OnItemSelectListener onItemSelectListener;

        public ListAdapter(ArrayList<ChoiceListItem> list, OnItemSelectListener onItemSelectListener) {
            this.list = list;
            this.onItemSelectListener = onItemSelectListener;
        }

        @Override
        public ListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated without a parent, so layout parameters from the row's root element
            // are not applied.
            View v = View.inflate(parent.getContext(), R.layout.row_list_item, null);
            return new ListAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ListAdapter.ViewHolder holder, final int position) {
            holder.tvItem.setText(list.get(position).getTitle());
            if (lastCheckedPosition == position) {
                holder.tvItem.setTypeface(null, Typeface.BOLD);
                holder.imgTick.setVisibility(View.VISIBLE);
            } else {
                holder.tvItem.setTypeface(null, Typeface.NORMAL);
                holder.imgTick.setVisibility(View.GONE);
            }
            // The click handler captures the position at bind time. It stores the choice and then
            // calls the listener, and both popups close on that call.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelectedItemPosition(position);
                    onItemSelectListener.onItemSelect(position);
                }
            });
        }

        /**
         * Only stores the index and does not notify the adapter, so already bound rows keep their
         * old look until they are bound again.
         */
        public void setSelectedItemPosition(int position) {
            lastCheckedPosition = position;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Holds the title text and the tick image of one row so onBindViewHolder does not look
         * them up again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView tvItem;
            ImageView imgTick;

            public ViewHolder(View v) {
                super(v);
                this.tvItem = v.findViewById(R.id.TvItem);
                imgTick = v.findViewById(R.id.imgTick);
            }
        }

        /**
         * Called with the clicked row's index in the list given to the adapter. The caller maps
         * that index back to its own items.
         */
        public interface OnItemSelectListener {
            public void onItemSelect(int position);
        }
    }
}
