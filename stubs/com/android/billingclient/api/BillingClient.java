// Stand-in for Play Billing 4.x: no Play store behind it, so it answers unpaid. Setup succeeds,
// queryPurchasesAsync reports no purchases and a purchase flow ends USER_CANCELED, unless a test's
// own call through BillingClient.Testing says otherwise. SKU details are made from the SKU ids asked
// for (title = id, price from Testing.setPrice, else DEFAULT_PRICE). Callbacks run on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each client reads and changes the static state in Testing, so every instance sees the same setup
 * code, prices and owned purchases. The ready flag is set only when the posted startConnection
 * callback runs. Until then, the query, consume and flow calls answer SERVICE_DISCONNECTED.
 * Made-up purchases are built as JSON and kept per SKU type until consumeAsync removes them by
 * token.
 */
public class BillingClient {
    private final Context context;
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> {
            int code = Testing.setupCode;
            ready = code == BillingResponseCode.OK;
            stateListener.onBillingSetupFinished(new BillingResult(code, ready ? "" : "Billing service unavailable on device."));
        });
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        BillingResult result = status();
        List<Purchase> owned = ready ? Testing.purchases(skuType) : Collections.emptyList();
        post(() -> responseListener.onQueryPurchasesResponse(result, owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        BillingResult result = status();
        List<SkuDetails> details = new ArrayList<>();
        if (ready) for (String sku : params.getSkusList()) details.add(skuDetails(sku, params.getSkuType()));
        post(() -> responseListener.onSkuDetailsResponse(result, details));
    }

    /**
     * The activity argument is ignored and no purchase screen appears. The result goes straight to
     * the listener, unlike Play Billing, which shows its own purchase UI.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return status();
        int[] flow = Testing.takeNextFlow();
        if (flow == null) {
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "No purchase flow in the billing stand-in."), null));
        } else if (flow[0] != BillingResponseCode.OK) {
            post(() -> listener.onPurchasesUpdated(new BillingResult(flow[0], ""), null));
        } else {
            SkuDetails sku = params.skuDetails;
            Purchase purchase = Testing.addPurchase(sku.getType(), sku.getSku(), flow[1], context.getPackageName(), params.accountId);
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(Collections.singletonList(purchase))));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        BillingResult result = !ready ? status() : Testing.remove(token)
                ? new BillingResult(BillingResponseCode.OK, "") : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        post(() -> responseListener.onConsumeResponse(result, token));
    }

    private BillingResult status() {
        return ready ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready.");
    }

    private static SkuDetails skuDetails(String sku, String type) {
        try {
            return new SkuDetails(new JSONObject().put("productId", sku).put("type", type).put("title", sku)
                    .put("price", Testing.price(sku)).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This stub ignores the call and build() never checks for it. The Play Billing 4.x
         * builder, by contrast, throws IllegalArgumentException from build() unless
         * enablePendingPurchases() was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(context, listener);
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    /** Test hooks. Static state: call reset() between tests. */
    public static final class Testing {
        public static final String DEFAULT_PRICE = "₩1,000";
        static volatile int setupCode = BillingResponseCode.OK;
        private static final Map<String, String> prices = new HashMap<>();
        private static final Map<String, List<Purchase>> owned = new HashMap<>();
        private static int[] nextFlow;

        private Testing() {
        }

        /** Response code the next startConnection reports (default OK). */
        public static void setSetupResult(int responseCode) {
            setupCode = responseCode;
        }

        /** Price shown for sku (default DEFAULT_PRICE). */
        public static synchronized void setPrice(String sku, String price) {
            prices.put(sku, price);
        }

        /**
         * The next launchBillingFlow ends with responseCode; if OK, the flow's SKU is bought in
         * purchaseState (Purchase.PurchaseState.PURCHASED or PENDING), owned and reported to the listener.
         */
        public static synchronized void setNextFlowResult(int responseCode, int purchaseState) {
            nextFlow = new int[]{responseCode, purchaseState};
        }

        /** An owned purchase (as if bought earlier) that queryPurchasesAsync reports until consumed. */
        public static Purchase addPurchase(String skuType, String sku, int purchaseState) {
            return addPurchase(skuType, sku, purchaseState, "kr.pelvara.common", null);
        }

        /** Copy of the owned purchases of skuType. */
        public static synchronized List<Purchase> purchases(String skuType) {
            List<Purchase> list = owned.get(skuType);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }

        public static synchronized void reset() {
            setupCode = BillingResponseCode.OK;
            prices.clear();
            owned.clear();
            nextFlow = null;
        }

        static synchronized String price(String sku) {
            String price = prices.get(sku);
            return price == null ? DEFAULT_PRICE : price;
        }

        static synchronized int[] takeNextFlow() {
            int[] flow = nextFlow;
            nextFlow = null;
            return flow;
        }

        static synchronized boolean remove(String token) {
            for (List<Purchase> list : owned.values()) {
                for (Purchase p : list) {
                    if (p.getPurchaseToken().equals(token)) return list.remove(p);
                }
            }
            return false;
        }

        static synchronized Purchase addPurchase(String skuType, String sku, int state, String packageName, String accountId) {
            String token = UUID.randomUUID().toString();
            try {
                JSONObject json = new JSONObject().put("orderId", "GPA." + token.substring(0, 18)).put("packageName", packageName)
                        .put("productIds", new JSONArray().put(sku)).put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", state == Purchase.PurchaseState.PENDING ? 4 : 0)
                        .put("purchaseToken", token).put("acknowledged", false)
                        .put("autoRenewing", SkuType.SUBS.equals(skuType));
                if (accountId != null) json.put("obfuscatedAccountId", accountId);
                Purchase purchase = new Purchase(json.toString(), "");
                owned.computeIfAbsent(skuType, k -> new ArrayList<>()).add(purchase);
                return purchase;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
