/*
 * Runs in-app billing purchases behind a store page shown in a WebView. titleText picks between
 * the coin set (pay_title_text) and the VIP set (vip_title) of product ids, store details, names
 * and prices. Payment items are requested from ComicRequests with webCallback. querySkus asks
 * BillingHelper for the inventory of the chosen set, and queryItems copies store details and
 * prices from the result and collects the purchases found. appendPrices puts those prices into the
 * page URL and loads it, and handlePurchases saves each successful purchase locally and sends it
 * as an order. The listener, callback and runnable fields are built with this activity and work on
 * its package-visible fields.
 */
package com.sysato.comic.apps;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.sysato.comic.R;
import com.sysato.comic.models.HistoryOrder;
import com.sysato.comic.models.PaymentItemResult;
import com.bravovio.payment.Purchase;
import com.bravovio.util.SecurityUtils;
import com.bravovio.web.ComicRequestCallback;
import com.bravovio.web.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class PayGoogleActivity extends BaseActivity {

	private static final String TAG = PayGoogleActivity.class.getName();
	
	private String userToken;
	
	int titleText;
	
	String webViewUrl;
	
	com.bravovio.payment.BillingHelper billing;
	
	/**
	 * Compared with a purchase's developer payload by matchesPendingOrder; it starts empty.
	 */
	String pendingOrderId = "";
	
	/**
	 * Copy of the latest successful purchase, set by setPendingPurchase.
	 */
	Purchase pendingPurchase;
	
	/**
	 * -1 means nothing is selected; see hasSelection.
	 */
	int selectedIndex = -1;
	
	String[] coinProductIds;
	
	String[] vipProductIds;
	
	com.bravovio.payment.SkuDetails[] vipDetails;
	
	com.bravovio.payment.SkuDetails[] coinDetails;
	
	String[] vipNames;
	
	String[] coinNames;
	
	String[] vipPrices;
	
	String[] coinPrices;
	
	/**
	 * Number of coin entries that buildCoinOrder and queryCoinItems walk. The coin id, detail and
	 * price arrays must hold at least this many.
	 */
	int coinCount;
	
	/**
	 * Same bound as coinCount, but for the VIP id, detail and price arrays.
	 */
	int itemCount;
	
	boolean paySuccess;
	
    View loadingView;

    WebView webView;
    
    boolean loadStopped = false;

    private View errorView;
    
    ComicRequestCallback webCallback = new PayGoogleWebCallback(this);
    
    private WebViewClient webViewClient = new PayGoogleWebViewClient(this);

    Runnable refreshTask = new PayGoogleRefreshTask(this);

    com.bravovio.payment.BillingListener billingListener = new PayGoogleBillingListener(this);
    
    com.bravovio.payment.InventoryListener purchaseListener = new PayGooglePurchaseListener(this);

    com.bravovio.payment.QueryListener queryListener = new PayGoogleQueryListener(this);
    
    com.bravovio.payment.ConsumeListener consumeListener = new PayGoogleConsumeListener(this);

    com.bravovio.payment.SetupListener setupListener = new PayGoogleSetupListener(this);
    
    private View.OnClickListener clickListener = new PayGoogleClickListener(this);
	
	@Override
	public void initViews() {
        setTitle(titleText);
        
		webView = (WebView) findViewById(R.id.web_view);
		// The layout listener gets this activity so it can act on the views looked up here.
		webView.getViewTreeObserver().addOnGlobalLayoutListener(new PayGoogleLayoutListener(this));
		
		loadingView = findViewById(R.id.web_loading_view);
		errorView = findViewById(R.id.web_loading_error_view);
		
		hideErrorView();
		initWebView();
		// Starts the payment item request; webCallback gets the response.
		bindCallback();
	}

	/**
	 * Appends the prices of the current set to the page URL, joined by '|', and loads the page.
	 * For example, coin prices {"1","2","3"} add "&price=1|2|3". The "price" check stops a second
	 * call from adding them again, and then nothing is loaded. A title outside both sets loads the
	 * URL unchanged.
	 */
	final void appendPrices() {
		if (!webViewUrl.contains("price")) {
			if (R.string.pay_title_text == titleText) {
				webViewUrl += "&price=";
				for (int i = 0, n = coinPrices.length; i < n; ++i) {
					if (i == n - 1) {
						webViewUrl += coinPrices[i];
					} else {
						webViewUrl += coinPrices[i] + "|";
					}
				}
			} else if (R.string.vip_title == titleText) {
				webViewUrl += "&price=";
				for (int i = 0, n = vipPrices.length; i < n; ++i) {
					if (i == n - 1) {
						webViewUrl += vipPrices[i];
					} else {
						webViewUrl += vipPrices[i] + "|";
					}
				}
			}
			webView.loadUrl(webViewUrl);
		}
	}
	
	/**
	 * Rebuilds the URL through HttpRequest and then adds "&flag=active" to it.
	 */
	final void refreshUrl() {
		webViewUrl = HttpRequest.create(webViewUrl).getUriStr();
		webViewUrl += "&flag=active";
	}
	
	/**
	 * Picks the inventory query for the current set. Titles outside both sets start no query.
	 */
	final void querySkus() {
		if (R.string.pay_title_text == titleText) {
			queryCoinSkus();
		} else if (R.string.vip_title == titleText) {
			queryVipSkus();
		}
	}
	
	final void showToast(int resId) {
		Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT)
				.show();
	}

	final void hideLoadingView() {
		loadingView.setVisibility(View.GONE);
	}
	
	/**
	 * Copies the coin ids into a list and asks billing for their inventory. purchaseListener gets
	 * the result. If billing is null nothing happens, and exceptions are caught and dropped.
	 */
	private void queryCoinSkus() {
		if (billing != null) {
			try {
				ArrayList<String> list = new ArrayList<String>();
				for (int i = 0, n = coinProductIds.length; i < n; ++i) {
					list.add(coinProductIds[i]);
				}
				billing.queryInventory(true, list, purchaseListener);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Same as queryCoinSkus but for the VIP ids.
	 */
	private void queryVipSkus() {
		if (billing != null) {
			try {
				ArrayList<String> list = new ArrayList<String>();
				for (int i = 0, n = vipProductIds.length; i < n; ++i) {
					list.add(vipProductIds[i]);
				}
				billing.queryInventory(true, list, purchaseListener);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Hides the loading view and shows the error view together.
	 */
	final void toggleLoadingViews() {
		hideLoadingView();
		showErrorView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView.setWebViewClient(webViewClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	private void bindCallback() {
		com.sysato.comic.logics.request.ComicRequests.loadPaymentItems(webCallback);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes to billing first, and super runs only when billing does not handle it.
		// When billing is null neither runs.
		if (billing != null && !billing.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
        // The click listener is handed to the base class before the layout is set.
        setClickListener(clickListener);
        setContentView(R.layout.activity_web_view);
    }

	private void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			userToken = intent.getExtras().getString(
					"user_token", null);
			titleText = intent.getExtras().getInt(
					"title_text", 0);
			webViewUrl = intent.getExtras().getString(
					"web_view_url", null);
		}
		
		// Only a missing token closes the page here; the title and the URL are not checked.
		if (userToken == null) {
			closePage();
		}
	}

	final void abort() {
		loadStopped = true;
		if (webView != null) {
			webView.stopLoading();
		}
		closePage();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("pay_success", paySuccess);
			// Result code 1005 carries the payment flag back to the caller, and returning true
			// below keeps the default back handling from running.
			setResult(1005, intent);
			closePage();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * True once a product index has been chosen, meaning selectedIndex is no longer -1.
	 */
	final boolean hasSelection() {
		return selectedIndex != -1;
	}

	boolean matchesPendingOrder(Purchase purchase) {
		// An order matches when its developer payload equals pendingOrderId.
		return purchase.getDeveloperPayload().equals(pendingOrderId);
	}

	private void hideErrorView() {
		errorView.setVisibility(View.GONE);
	}

	private void showErrorView() {
		errorView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns the names, not the ids, of items whose productId starts with the prefix. For
	 * example, prefix "coin" with items coin_1 "100 coins" and vip_1 gives {"100 coins"}. With no
	 * match, the array passed in comes back unchanged. Items with a null productId are skipped.
	 */
	final String[] filterCoinIds(String[] coinNames, String prefix, PaymentItemResult.PaymentItemResultData[] items) {
		ArrayList<String> names = new ArrayList<String>();
		for (PaymentItemResult.PaymentItemResultData item : items) {
			if (item.productId != null && item.productId.startsWith(prefix)) {
				names.add(item.name);
			}
		}
		
		if (!names.isEmpty()) {
			coinNames = new String[names.size()];
			names.toArray(coinNames);
		}
		
		return coinNames;
	}
	
	/**
	 * Like filterCoinIds, but it collects the product ids of the matching items rather than their
	 * names.
	 */
	private String[] filterVipIds(String[] vipNames, String prefix, PaymentItemResult.PaymentItemResultData[] items) {
		ArrayList<String> names = new ArrayList<String>();
		for (PaymentItemResult.PaymentItemResultData item : items) {
			if (item.productId != null && item.productId.startsWith(prefix)) {
				names.add(item.productId);
			}
		}
		
		if (!names.isEmpty()) {
			vipNames = new String[names.size()];
			names.toArray(vipNames);
		}
		
		return vipNames;
	}

	/**
	 * Stores a new Purchase built from the item type, the JSON and the signature. If that throws,
	 * the previous pending purchase stays in place.
	 */
	private void setPendingPurchase(Purchase purchase) {
		try {
			this.pendingPurchase = new Purchase(purchase.getItemType(), purchase.getOriginalJson(), purchase.getSignature());
		} catch (Exception e) {
		}
	}

	/**
	 * Saves a VIP order, built by buildVipOrder, with the given status. Exceptions are caught and
	 * dropped.
	 */
	private void recordPurchaseOrder(Purchase purchase, int paymentStatus) {
		try {
			HistoryOrder orders = buildVipOrder(purchase);
			orders.status = paymentStatus;
			com.sysato.comic.logics.OrderRecorder.save(this, orders);
		} catch (Exception e) {
		}
	}

	/**
	 * Builds a history order for a coin purchase. Title and price come from coinDetails at the
	 * matching index, so that entry must be non-null.
	 */
	private HistoryOrder buildCoinOrder(Purchase s) {
		HistoryOrder order = new HistoryOrder();
		order.orderId = s.getOrderId();
		order.purchaseTime = String.valueOf(s.getPurchaseTime());
		order.purchaseData = s.getOriginalJson();

		String itemId = s.getSku();
		int index = 0;

		// falls back to the first product when the sku is not found
		for (int i = 0, n = coinCount; i < n; ++i) {
			if (itemId.equals(coinProductIds[i])) {
				index = i;
				break;
			}
		}

		order.productName = coinDetails[index].getTitle();
		order.price = coinDetails[index].getPrice();

		// The raw JSON set above is replaced by its encrypted form. The purchase time is passed to
		// SecurityUtils.encrypt along with the data, as it is for the signature.
		order.purchaseData = SecurityUtils.encrypt(s.getOriginalJson(), s.getPurchaseTime());
		order.signature = SecurityUtils.encrypt(s.getSignature(), s.getPurchaseTime());

		return order;
	}

	/**
	 * Same as buildCoinOrder but for the VIP ids and details, bounded by itemCount.
	 */
	private HistoryOrder buildVipOrder(Purchase s) {
		HistoryOrder order = new HistoryOrder();
		order.orderId = s.getOrderId();
		order.purchaseTime = String.valueOf(s.getPurchaseTime());
		order.purchaseData = s.getOriginalJson();

		String itemId = s.getSku();
		int index = 0;

		// falls back to the first product when the sku is not found
		for (int i = 0, n = itemCount; i < n; ++i) {
			if (itemId.equals(vipProductIds[i])) {
				index = i;
				break;
			}
		}

		order.productName = vipDetails[index].getTitle();
		order.price = vipDetails[index].getPrice();

		order.purchaseData = SecurityUtils.encrypt(s.getOriginalJson(), s.getPurchaseTime());
		order.signature = SecurityUtils.encrypt(s.getSignature(), s.getPurchaseTime());

		return order;
	}
	
	/**
	 * Walks the results by index and pairs each one with the purchase at the same index, so the
	 * two lists must line up. Each successful, non-null purchase becomes the pending purchase, is
	 * saved with status 2 and is sent as an order with webCallback.
	 */
	private void consumeVipPurchases(List<Purchase> purchases, List<com.bravovio.payment.BillingResult> results) {
		for (int i = 0, n = results.size(); i < n; ++i) {
			com.bravovio.payment.BillingResult result = results.get(i);
			if (result.isSuccess()) {
				Purchase s = purchases.get(i);
				if (s != null) {
					setPendingPurchase(s);
					recordPurchaseOrder(s, 2);
					com.sysato.comic.logics.request.ComicRequests.sendOrder(this, buildVipOrder(s), webCallback);
				}
			}
		}
	}

	/**
	 * Saves a coin order, built by buildCoinOrder, with the given status. Exceptions are caught
	 * and dropped.
	 */
	private void recordPurchase(Purchase purchase, int paymentStatus) {
		try {
			HistoryOrder orders = buildCoinOrder(purchase);
			orders.status = paymentStatus;
			com.sysato.comic.logics.OrderRecorder.save(this, orders);
		} catch (Exception e) {
		}
	}
	
	/**
	 * The coin version of consumeVipPurchases, with the same pairing by index and the same
	 * save-then-send order.
	 */
	private void consumeCoinPurchases(List<Purchase> purchases, List<com.bravovio.payment.BillingResult> results) {
		for (int i = 0, n = results.size(); i < n; ++i) {
			com.bravovio.payment.BillingResult result = results.get(i);
			
			if (result.isSuccess()) {
				Purchase s = purchases.get(i);
				if (s != null) {
					setPendingPurchase(s);
					recordPurchase(s, 2);

					HistoryOrder order = buildCoinOrder(s);

					com.sysato.comic.logics.request.ComicRequests.sendOrder(this, order, webCallback);
				}
			}
		}
	}
	
	/**
	 * Sends the purchases and results to the coin or VIP handler that matches the title. Other
	 * titles do nothing.
	 */
	private void handlePurchases(List<Purchase> purchases, List<com.bravovio.payment.BillingResult> results) {
		if (R.string.pay_title_text == titleText) {
			consumeCoinPurchases(purchases, results);
		} else if (R.string.vip_title == titleText) {
			consumeVipPurchases(purchases, results);
		}
	}

	/**
	 * For each of the first coinCount ids, stores the store details and price and collects any
	 * purchase found. An exception skips only the rest of that one id.
	 */
	private ArrayList<Purchase> queryCoinItems(com.bravovio.payment.BillingResult list, com.bravovio.payment.Inventory info) {
		ArrayList<Purchase> purchaseInList = new ArrayList<Purchase>();

		for (int i = 0, n = coinCount; i < n; ++i) {
			try {
				coinDetails[i] = info.getSkuDetails(coinProductIds[i]);
				if (coinDetails[i] != null) {
					coinPrices[i] = coinDetails[i].getPrice();
				}
				
				if (info.getPurchase(coinProductIds[i]) != null) {
					purchaseInList.add(info.getPurchase(coinProductIds[i]));
				}
			} catch (Exception e) {
			}
		}
		
		return purchaseInList;
	}
	
	/**
	 * The VIP version of queryCoinItems, without the try. Here a purchase is collected only when
	 * the details for that id are non-null.
	 */
	private ArrayList<Purchase> queryVipItems(com.bravovio.payment.BillingResult list, com.bravovio.payment.Inventory info) {
		ArrayList<Purchase> purchaseInList = new ArrayList<Purchase>();

		for (int i = 0, n = itemCount; i < n; ++i) {
			vipDetails[i] = info.getSkuDetails(vipProductIds[i]);
			if (vipDetails[i] != null) {
				vipPrices[i] = vipDetails[i].getPrice();
				
				if (info.getPurchase(vipProductIds[i]) != null) {
					purchaseInList.add(info.getPurchase(vipProductIds[i]));
				}
			}
		}
		
		return purchaseInList;
	}
	
	/**
	 * Returns an empty list when the title matches neither set.
	 */
	private ArrayList<Purchase> queryItems(com.bravovio.payment.BillingResult list, com.bravovio.payment.Inventory info) {
		ArrayList<Purchase> purchaseInList = new ArrayList<Purchase>();
		
		if (R.string.pay_title_text == titleText) {
			purchaseInList = queryCoinItems(list, info);
		} else if (R.string.vip_title == titleText) {
			purchaseInList = queryVipItems(list, info);
		}
		
		return purchaseInList;
	}

}
