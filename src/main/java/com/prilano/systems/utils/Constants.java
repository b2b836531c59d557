package com.prilano.systems.utils;

import org.json.JSONObject;

/**
 * App-wide keys, flags and settings. The server addresses are mutable settings whose defaults are
 * the production addresses; a run against a stand-in server points them elsewhere.
 */
public class Constants {

    // Server addresses (settings).
    public static String API_HOST = "https://api.apphost.example/";
    /**
     * A full address of its own: pointing API_HOST elsewhere does not move it.
     */
    public static String SERVER_URL_LOGIN = "https://api.apphost.example/login/";
    // SplashAct formats it with getPackageName().
    public static String LINKS_URL = "https://api.apphost.example/links/android/%s.json";
    public static String TOKEN_URL = "https://test.apphost.example/token/";
    // Guide image thumbnails, each followed by prefix/nodeId/file: the first for the home's first
    // section and the place page, the second for the home's later sections, the third for search.
    public static String THUMBNAILS_URL = "https://content.contenthost.example/v1/thumbnails/";
    /**
     * Each thumbnail base ends in "/" so prefix/nodeId/file can be appended; the three are set
     * separately and need not share a host.
     */
    public static String SMALL_THUMBNAILS_URL = "https://content.travelguide.example/v1/thumbnails/";
    public static String SEARCH_THUMBNAILS_URL = "https://content.cityguide.example/v1/thumbnails/";

    // Salt of the login hash: SHA1(secret + base64 payload). The login server holds the same value.
    public static final String SECRET_STRING_LOGIN_SAVE_ETIPS = "etips-login-secret";

    // Tours API.
    public static boolean VIATORV3 = true;
    public static boolean GATE_BRAINTREE_ENABLED = false;
    // v2 relative paths; SEE_ALL_TOURS is the same endpoint ToursFragment calls as products?fix=true.
    public static final String SEE_ALL_TOURS = "products?fix=true";
    public static final String SEE_ALL_SEARCH_TOURS = "freetext";

    // This guide's city. A non-empty dest_id wins over prefix_name.
    public static String prefix_name = "mexico-city";
    /**
     * Mutable: a value set at runtime lasts only until the process ends, since nothing here saves
     * it.
     */
    public static String dest_id = "";
    public static String alias_name = "Mexico City";
    /**
     * Fixed, unlike dest_id above, which may stay empty.
     */
    public static final String APP_VIATOR_DESTID = "628";

    // Currency.
    public static final String DEFAULT_CURRENCY_CODE = "USD";
    /**
     * A preference key, not a currency code: the chosen code is stored under it.
     */
    public static final String SELECTED_CURRENCY_CODE = "SELECTED_CURRENCY_CODE";

    // Content folders: the first lies under getFilesDir(), the second is an assets path ending in "/".
    public static final String worldDownloadFolderName = "world_download";
    /**
     * Ends in "/" so a file name can be appended directly, unlike worldDownloadFolderName.
     */
    public static final String world_reduced_content_folder_name = "world_reduced/";

    // Keys of the links file, also used as preference keys.
    public static final String KEY_HOTELS_DEALS_LINK = "hotels_deals_link";
    /**
     * The same text is both the JSON key and the preference key, so renaming it here loses values
     * stored under the old name.
     */
    public static final String KEY_HOTEL_GENERIC_LINKS = "hotel_generic_links";
    public static final String KEY_SLIDE_POI_DATA = "slide_poi_data";

    // Preference keys.
    public static final String KEY_IS_CONTENT_LOAD_FROM_LOCAL = "KEY_IS_CONTENT_LOAD_FROM_LOCAL";
    /**
     * Renaming any key below leaves values saved under the old name unread on existing installs.
     */
    public static final String KEY_IS_ALREADY_SHOW_APP_FEEDBACK_DIALOG = "KEY_IS_ALREADY_SHOW_APP_FEEDBACK_DIALOG";
    public static final String KEY_IS_SHOW_LOVE_POPUP = "KEY_IS_SHOW_LOVE_POPUP";
    public static final String KEY_IS_GET_RESPONSE_FROM_SWITCH_PROVIDER = "KEY_IS_GET_RESPONSE_FROM_SWITCH_PROVIDER";
    public static final String KEY_SWITCH_DYNAMIC_REFERRAL = "KEY_SWITCH_DYNAMIC_REFERRAL";
    public static final String KEY_RESPONSE_SWITCH_PROVIDER = "KEY_RESPONSE_SWITCH_PROVIDER";
    public static final String SwitchHotelLinkAndroid = "SwitchHotelLinkAndroid";
    public static final String SwitchSwipeLinkParamsAndroid = "SwitchSwipeLinkParamsAndroid";
    public static final String KEY_GYG_EVENT = "KEY_GYG_EVENT";
    // Analytics event logged when a GetYourGuide page opens.
    public static final String KEY_GYG_EVENT_NAME = "gyg_event";

    // Filled by SplashAct from the links data: city links, default links per language, links per node path.
    public static JSONObject cityData, defaultLink, data;

    /**
     * Base of the tours API for version 2 or 3, ending in "/".
     */
    public static String getBaseUrl(int apiVersion) {
        // With API_HOST ending in "/", version 3 gives API_HOST + "v3/"; without the trailing "/"
        // the host and "v3" run together.
        return API_HOST + "v" + apiVersion + "/";
    }
}
