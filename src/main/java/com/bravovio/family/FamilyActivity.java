/*
 * Shows a screen with a grid of related apps above a column of banner suggestions, loaded by two
 * asynchronous requests that share one callback. onCreate works out the static sizes once and
 * builds the grid, then requestData sends each request whose state is 0. The callback routes
 * request code 0 to onAppsLoaded and code 1 to onSuggestionsLoaded, which rebuild the item views
 * and switch the loading and error views. Taps on items are handled by the view's tag: an
 * installed package name launches that app, and any other item opens its link directly or through
 * AppLinkHelper.
 */
package com.bravovio.family;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravovio.family.model.FamilyApps;
import com.bravovio.family.model.Suggestions;
import com.bravovio.image.ImageLoader;
import com.bravovio.util.AppLinkHelper;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;

import java.util.concurrent.locks.ReentrantLock;

public class FamilyActivity extends Activity {

	/**
	 * Held while item views are rebuilt and the loaded state is set; being static, one lock is
	 * shared by every instance of the activity.
	 */
	private static final ReentrantLock dataLock = new ReentrantLock();
	private LinearLayout container;
	private AppGridView appGrid;
	private ProgressBar loadingBar;
	private TextView loadingText;
	private TextView errorText;
	// 0 = not loaded or failed, 1 = loading, 2 = loaded
	private int appsState = 0;
	private int suggestionsState = 0;
	private AppItemView[] appItems;
	private SuggestionItemView[] suggestionItems;
	/**
	 * The static sizes are computed once per process, in onCreate while iconSize is still 0, and
	 * then reused by every instance and every measure and layout pass.
	 */
	private static int iconSize;
	private static int padding;
	private static int innerPadding;
	private static int verticalGap;
	private static int columnCount;
	private static boolean tabletFlag;
	private static boolean tabletChecked = false;
	
	/**
	 * Request codes here must match the codes passed in requestData. A null result changes
	 * nothing, so that request's state stays 1 and the loading views stay visible.
	 */
	private ResponseCallback dataListener = new ResponseCallback() {
		
		@Override
		public void onResponse(WebResponse result) {
			if(result != null) {
				if(result.requestCode == 0) {
					onAppsLoaded((FamilyApps)result.data);
				} else if(result.requestCode == 1) {
					onSuggestionsLoaded((Suggestions)result.data);
				}
			}
		}
		
	};
	
	/**
	 * Tags come from the bind methods: a String package name for an installed app, a FamilyApp for
	 * an app that is not installed, and a Suggestion for a banner. Placeholder grid items have no
	 * listener, so they never reach this code.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			
			Object tag = view.getTag();
			
			if(tag instanceof FamilyApps.FamilyApp){
				
				FamilyApps.FamilyApp family = (FamilyApps.FamilyApp)tag;
				if (TextUtils.isEmpty(family.downloadUrl)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(family.url));
					startActivity(intent);
				} else {
					AppLinkHelper.open(FamilyActivity.this, family.url, family.downloadUrl, family.name);
				}
				
			}else if(tag instanceof Suggestions.Suggestion) {
				Suggestions.Suggestion family = (Suggestions.Suggestion)tag;
				if (TextUtils.isEmpty(family.downloadUrl)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(family.url));
					startActivity(intent);
				} else {
					AppLinkHelper.open(FamilyActivity.this, family.url, family.downloadUrl, family.name);
				}
				
			}else if(tag instanceof String) {
				// getLaunchIntentForPackage returns null for a package with no launchable
				// activity; the tap is then ignored.
				Intent intent = getPackageManager().getLaunchIntentForPackage((String)tag);
				if (intent != null) {
					startActivity(intent);
				}
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(iconSize <= 0) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Example at density 3 with a 1080-pixel-wide screen: iconSize 192, padding 12,
			// innerPadding 18, so each column takes 192 + 24 + 36 = 252 pixels and columnCount =
			// 1080 / 252 = 4.
			iconSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, dm);
			padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm);
			innerPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, dm);
			verticalGap = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, dm);
			columnCount = dm.widthPixels / (iconSize + padding * 2 + innerPadding * 2);
		}
		setContentView(R.layout.qx_family_activity);
		container = findViewById(R.id.ll_qx_family_container);
		appGrid = new AppGridView(this);
		// The grid goes in at index 0 so it stays above the layout's other children, and
		// suggestion views appended later come after it.
		container.addView(appGrid, 0);
		
		loadingBar = findViewById(R.id.loading_view);
		loadingText = findViewById(R.id.loading_text);
		errorText = findViewById(R.id.error_text);
		errorText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestData();
			}
		});
		ImageView iv = findViewById(R.id.iv_back_view);
		iv.setImageDrawable(BackgroundImageProvider.loadDrawable(this, R.drawable.qx_family_back_image, 127));
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FamilyActivity.this.finish();
			}
		});
		
		requestData();
	}
	
	private void requestData() {
		
		// Only requests in state 0 are sent. A retry after one request failed therefore fetches
		// just that one, and a request still in flight is never sent twice.
		if(appsState == 0) {
			appsState = 1;
			AppDataApi.requestFamilyApps(getPackageName(), isTablet(this), 0, dataListener);
		}
		
		if(suggestionsState == 0) {
			suggestionsState = 1;
			AppDataApi.requestSuggestions(getPackageName(), isTablet(this), 1, dataListener);
		}
		
		updateViewState();
	}
	
	private void updateViewState() {
		// Loading wins over failure. For example, apps 1 and suggestions 0 still shows the
		// spinner. Apps 2 and suggestions 0 shows the clickable error text, and both at 2 hides
		// all three views.
		if(appsState == 1 || suggestionsState == 1) {
			loadingBar.setVisibility(View.VISIBLE);
			loadingText.setVisibility(View.VISIBLE);
			errorText.setVisibility(View.GONE);
		} else if(appsState == 0 || suggestionsState == 0) {
			loadingBar.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);
			errorText.setVisibility(View.VISIBLE);
		} else {
			loadingBar.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);
			errorText.setVisibility(View.GONE);
		}
	}
	
	private void onAppsLoaded(FamilyApps apps) {
		// Only a status of exactly "success" counts as loaded. Any other status, or a null body,
		// resets the state to 0 so the next tap on the error text asks again.
		if(apps != null && "success".equals(apps.status)) {
			dataLock.lock();
			showApps(apps);
			appsState = 2;
			updateViewState();
			dataLock.unlock();
		} else {
			appsState = 0;
			updateViewState();
		}
	}
	
	private void onSuggestionsLoaded(Suggestions sug) {
		if(sug != null && "success".equals(sug.status)) {
			dataLock.lock();
			showSuggestions(sug);
			suggestionsState = 2;
			updateViewState();
			dataLock.unlock();
		} else {
			suggestionsState = 0;
			updateViewState();
		}
	}
	
	private class AppGridView extends ViewGroup {

		private int gridWidth;
		private int rowHeight;

		public AppGridView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

			// Height is the number of rows, rounded up, times the tallest item, plus verticalGap.
			// For example, 8 items in 4 columns gives 2 rows.
			gridWidth = MeasureSpec.getSize(widthMeasureSpec);
			int height = 0;
			int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

			if(appItems != null) {
				rowHeight = 0;
				for(AppItemView item: appItems) {
					item.measure(spec, spec);
					rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
				}
				height += ((appItems.length + columnCount - 1) / columnCount) * rowHeight;
			}

			setMeasuredDimension(gridWidth, height + verticalGap);

		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {

			if(appItems != null) {

				int w = iconSize + padding * 2 + innerPadding * 2;
				// The spare width is split into columnCount + 1 equal gaps. Example: 1080 - 4 *
				// 252 = 72, divided by 5 gives 14 pixels per gap, with integer division dropping
				// the remainder.
				int gap = (gridWidth - columnCount * w) / (columnCount + 1);
				int top = 0;
				int left = gap + innerPadding;
				int count = appItems.length;
				for(int i=0; i<count; ++i) {
					appItems[i].layout(left, top, left + w, top + rowHeight);
					// After the last column of a row, left resets to the first column and top
					// moves down one row.
					if(i % columnCount == columnCount - 1) {
						left = gap + innerPadding;
						top += rowHeight;
					} else {
						left += w + gap;
					}
				}
			}
		}
	}

	public void showApps(FamilyApps apps) {

		// Old item views are removed before new ones are added, so calling this again replaces the
		// grid rather than adding to it.
		if(appItems != null) {
			for(AppItemView item: appItems) {
				appGrid.removeView(item);
			}
			appItems = null;
		}
		if(apps != null && apps.apps != null && apps.apps.length > 0) {
			int appCount = apps.apps.length;
			// pad the last row with placeholder items
			int itemCount = (appCount + columnCount - 1) / columnCount * columnCount;
			appItems = new AppItemView[itemCount];
			for(int i=0; i<itemCount; ++i) {
				appItems[i] = new AppItemView(this);
				appItems[i].bind(i < appCount ? apps.apps[i] : null);
				appGrid.addView(appItems[i]);
			}
		}

		appGrid.requestLayout();

	}

	private class AppItemView extends ViewGroup {

		private ImageView iconView;
		private TextView titleView;
		private int titleHeight;
		private View maskView;

		public AppItemView(Context context) {
			super(context);
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.qx_family_app_item, this);
			iconView = findViewById(R.id.iv_icon);
			titleView = findViewById(R.id.tv_title);
			maskView = findViewById(R.id.v_mask);
		}

		public void bind(FamilyApps.FamilyApp data) {
			// Null marks a placeholder: "stay tuned" text in the disabled colour, the default
			// icon, and no click listener.
			if(data == null) {
				titleView.setText(R.string.qx_family_stay_tuned);
				titleView.setTextColor(getContext().getResources().getColor(R.color.qx_family_text_white_disable));
				iconView.setImageResource(R.drawable.qx_family_default_app);
				setOnClickListener(null);
				return;
			}
			titleView.setText(data.name);
			titleView.setTextColor(getContext().getResources().getColor(R.color.qx_family_text_white));
			// The first installed name in array order wins. The item is then tagged with that
			// package name so a tap launches it, and it shows the installed icon instead of the
			// store icon.
			String pn = findInstalledPackage(getContext(), data.packageNames);
			if(pn != null) {
				setTag(pn);
				ImageLoader.load(data.installedIconUrl, iconView, R.drawable.qx_family_default_app);
			} else {
				setTag(data);
				ImageLoader.load(data.iconUrl, iconView, R.drawable.qx_family_default_app);
			}
			setOnClickListener(itemClickListener);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			
			// The width is fixed at the icon box. The title is measured at that width with
			// unbounded height, and the item's height is the icon box plus the title's height.
			titleView.measure(MeasureSpec.makeMeasureSpec(iconSize + padding * 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			titleHeight = titleView.getMeasuredHeight();
			setMeasuredDimension(iconSize + padding * 2, iconSize + padding * 2 + titleHeight);
			
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			
			iconView.layout(padding, padding, padding + iconSize, padding + iconSize);
			titleView.layout(0, padding + iconSize, iconSize + padding + padding, padding + iconSize + titleHeight);
			maskView.layout(0, 0, iconSize + padding + padding, iconSize + padding + padding + titleHeight);
		}
	}
	
	public void showSuggestions(Suggestions suggestions) {
		
		if(suggestionItems != null) {
			for(SuggestionItemView item: suggestionItems) {
				container.removeView(item);
			}
			suggestionItems = null;
		}
		if(suggestions != null && suggestions.items != null && suggestions.items.length > 0) {
			int count = suggestions.items.length;
			suggestionItems = new SuggestionItemView[count];
			for(int i=0; i<count; ++i) {
				suggestionItems[i] = new SuggestionItemView(this);
				suggestionItems[i].bind(suggestions.items[i]);
				container.addView(suggestionItems[i]);
			}
		}
		
		container.requestLayout();
	}
	
	private class SuggestionItemView extends ViewGroup {

		private ImageView iconView;
		private TextView titleView;
		private View maskView;
		private int imageWidth;
		private int imageHeight;
		private int itemWidth;
		private int itemHeight;
		private int titleHeight;
		
		public SuggestionItemView(Context context) {
			super(context);
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.qx_family_suggestion_item, this);
			iconView = findViewById(R.id.iv_icon);
			titleView = findViewById(R.id.tv_title);
			maskView = findViewById(R.id.v_mask);
		}
		
		/**
		 * Records the loaded bitmap's size so onMeasure can keep its aspect ratio. The token is
		 * the ImageView passed in bind. A failed load clears the size so the default ratio
		 * applies.
		 */
		private ImageLoader.Callback imageCallback = new ImageLoader.Callback() {
			
			@Override
			public void onLoaded(Object token, Bitmap bmp) {
				if(bmp != null) {
					imageWidth = bmp.getWidth();
					imageHeight = bmp.getHeight();
					((ImageView)token).setImageBitmap(bmp);
				}
			}

			@Override
			public void onLoadFailed(Object token, int resId) {
				imageWidth = 0;
				imageHeight = 0;
				((ImageView)token).setImageResource(resId);
			}
		};
		
		public void bind(Suggestions.Suggestion data) {
			
			// Each bind starts an image load whose callback writes imageWidth and imageHeight,
			// which the next onMeasure uses.
			titleView.setText(getString(R.string.qx_family_detail, data.name, data.detail));
			ImageLoader.loadWithCallback(data.imageUrl, imageCallback, iconView, R.drawable.qx_family_default_suggestion);
			setTag(data);
			setOnClickListener(itemClickListener);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			
			itemWidth = MeasureSpec.getSize(widthMeasureSpec);
			if(imageWidth > 0 && imageHeight > 0) {
				// Height scales with width to keep the image's ratio. Example: a 720x360 image at
				// itemWidth 1080 gives 360 * 1080 / 720 = 540. Without a size, the fallback gives
				// 282 * 1080 / 640 = 475 after integer division.
				itemHeight = imageHeight * itemWidth / imageWidth;
			} else {
				// default 640x282 banner aspect ratio
				itemHeight = 282 * itemWidth / 640;
			}
			titleView.measure(MeasureSpec.makeMeasureSpec(itemWidth - padding * 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			titleHeight = titleView.getMeasuredHeight();
			// From the top, the stack is verticalGap, padding, image, padding, title and a final
			// padding, which matches the offsets used in onLayout.
			setMeasuredDimension(itemWidth, itemHeight + titleHeight + padding + padding + padding + verticalGap);
			
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			
			iconView.layout(0, verticalGap + padding, itemWidth, verticalGap + padding + itemHeight);
			titleView.layout(padding, verticalGap + padding + padding + itemHeight, itemWidth - padding, verticalGap + padding + padding + itemHeight + titleHeight);
			// The mask spans from the top of the image to the bottom of the title, leaving out the
			// gap above and the trailing padding.
			maskView.layout(0, verticalGap + padding, itemWidth, verticalGap + padding + padding + itemHeight + titleHeight);
		}
	}

	private static boolean isPackageInstalled(Context context, String packageName) {
		if(packageName == null || "".equals(packageName))
			return false;
		try {
			// getApplicationInfo throws NameNotFoundException for a missing package, which is
			// turned into false. Null or empty names return false before the lookup.
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			return true;
		} catch (PackageManager.NameNotFoundException ex) {
			return false;
		}
	}

	private static String findInstalledPackage(Context context, String[] packageNames) {
		for (String packageName : packageNames) {
			if (isPackageInstalled(context, packageName)) {
				return packageName;
			}
		}
		return null;
	}
	
	// treats screens with a diagonal over 5 inches as tablets
	private static boolean isTablet(Activity context) {
		// Computed once and cached in statics, so later calls ignore any change in the display.
		// Pixel diagonal over densityDpi gives inches. Example: 1080x1920 at 480 dpi gives
		// sqrt(1166400 + 3686400) ≈ 2203 pixels, and 2203 / 480 ≈ 4.6, which counts as not a
		// tablet.
		if(!tabletChecked) {
			tabletChecked = true;
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int pixelsX = dm.widthPixels;
			int pixelsY = dm.heightPixels;
			double density = dm.densityDpi;
			double dpiX = pixelsX * pixelsX;
			double dpiY = pixelsY * pixelsY;
			double diagonal = Math.sqrt(dpiX + dpiY);
			tabletFlag = (diagonal / density) > 5;
		}
		return tabletFlag;
	}
	
}
