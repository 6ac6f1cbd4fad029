// Stand-in for Play Billing: a product's store listing, made by the stand-in from the SKU id asked for.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public String getTitle() {
        return json.optString("title");
    }

    /**
     * This stub re-serialises the JSON; Play Billing returns the string it was given.
     */
    public String getOriginalJson() {
        return json.toString();
    }
}
