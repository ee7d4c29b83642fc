/*
 * Shows an ad's landing URL, passed in the "extra_url" intent extra, in a WebView that fills the
 * screen above a bottom toolbar with back, forward, progress, reload and close controls, all built
 * in code. onCreate builds the views, wires the buttons, reads the ad format and then loads the
 * page. Links meant for other apps, such as tel:, mailto: or Play Store hosts, are handed to
 * ACTION_VIEW and the activity closes. finish() sets the shared finished flag and, for banners,
 * tells the banner adapter the ad was closed.
 */
package com.braleno.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.utils.DensityUtils;
import com.braleno.sdk.utils.Logger;
import com.braleno.sdk.webbrowser.WebViewBannerAdapter;

public class AMBrowser extends AppCompatActivity {

	private static final String logTag = AMBrowser.class.getSimpleName();
	private RelativeLayout rootLayout;
	private WebView webView;
	private ImageButton backButton;
	private ImageButton forwardButton;
	private ImageButton reloadButton;
	private ImageButton closeButton;
	private ProgressBar progressBar;

	/**
	 * Set only in finish(). Once it is true, shouldOverrideUrlLoading stops intercepting links, so
	 * a link arriving while the activity closes does not launch another app or call finish()
	 * again.
	 */
	private boolean finished = false;
	private boolean alive = false;
	/**
	 * Null when the intent has no extra under the AdFormat simple name; notifyAdClosed then does
	 * nothing.
	 */
	private AdFormat adType;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		getWindow().requestFeature( Window.FEATURE_PROGRESS );
		getWindow().setFeatureInt( Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON );
		// initViews creates the buttons that bindClickListeners dereferences, so it must run
		// first.
		initViews();
		bindClickListeners();
		setContentView( rootLayout );
		Intent intent = getIntent();

		adType = (AdFormat) intent.getSerializableExtra(AdFormat.class.getSimpleName());

		setupWebView( intent );

		// Creates the CookieSyncManager instance that onPause and onResume fetch with getInstance.
		startCookieSync();
	}

	private void initViews() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		float density = metrics.density;
		int densityDpi = metrics.densityDpi;

		String info = "screen " + screenWidth + "x" + screenHeight +
				", density=" + density + ", densityDpi=" + densityDpi + " (";
		// Only four densities get a label. Any other value, such as 480, leaves the text ending in
		// " (".
		switch ( densityDpi ) {
			case DisplayMetrics.DENSITY_LOW:    info += "DENSITY_LOW)";
				break;
			case DisplayMetrics.DENSITY_MEDIUM: info += "DENSITY_MEDIUM)";
				break;
			case DisplayMetrics.DENSITY_HIGH:   info += "DENSITY_HIGH)";
				break;
			case DisplayMetrics.DENSITY_XHIGH:  info += "DENSITY_XHIGH)";
				break;
		}

		Logger.logWarning( logTag, info );

		rootLayout = new RelativeLayout( this );
		RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
		rootLayout.setLayoutParams( rootLayoutParams );
		rootLayout.setPadding( 0, 0, 0, 0 );
		rootLayout.setBackgroundColor( Color.RED );

		LinearLayout toolbarLayout = new LinearLayout( this );
		// Fixed 50dp toolbar, pinned to the bottom of the root layout.
		RelativeLayout.LayoutParams toolbarLayoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, (int) DensityUtils.dpToPx( 50, getApplicationContext() ) );
		toolbarLayoutParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
		toolbarLayout.setLayoutParams( toolbarLayoutParams );
		toolbarLayout.setOrientation( LinearLayout.HORIZONTAL );
		toolbarLayout.setPadding( 0, 0, 0, 0 );
		toolbarLayout.setBackgroundColor( Color.parseColor( "#F2F2F2" ) );
		toolbarLayout.setId( R.id.nav_toolbar );

		progressBar = new ProgressBar(this);

		// Each button has width 0 and weight 1, so the four buttons share the width left over
		// after the progress bar.
		backButton = createNavButton( LinearLayout.LayoutParams.MATCH_PARENT, R.drawable.ic_arrow_back );
		forwardButton = createNavButton( LinearLayout.LayoutParams.MATCH_PARENT, R.drawable.ic_arrow_forward );
		reloadButton = createNavButton( LinearLayout.LayoutParams.MATCH_PARENT, R.drawable.ic_refresh );
		closeButton = createNavButton( LinearLayout.LayoutParams.MATCH_PARENT, R.drawable.ic_close );
		closeButton.setContentDescription("Advertisement close button");
		// Back and forward start grey; onPageFinished darkens each one only when the WebView has
		// history in that direction.
		backButton.setColorFilter( Color.parseColor( "#999999" ), PorterDuff.Mode.SRC_IN );
		forwardButton.setColorFilter( Color.parseColor( "#999999" ), PorterDuff.Mode.SRC_IN );

		toolbarLayout.addView( backButton );
		toolbarLayout.addView( forwardButton );
		toolbarLayout.addView(progressBar);
		toolbarLayout.addView( reloadButton );
		toolbarLayout.addView( closeButton );
		toolbarLayout.requestLayout();

		webView = new WebView( this );
		RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
		webViewLayoutParams.addRule( RelativeLayout.ABOVE, R.id.nav_toolbar );
		webView.setLayoutParams( webViewLayoutParams );

		WebSettings webSettings = webView.getSettings();
		webSettings.setRenderPriority( WebSettings.RenderPriority.HIGH);
		// No cache is used, so every load and reload fetches from the network.
		webSettings.setCacheMode( WebSettings.LOAD_NO_CACHE );

		rootLayout.addView( webView );
		rootLayout.addView( toolbarLayout );
	}

	/**
	 * buttonHeight is used as given; every caller passes MATCH_PARENT, so the buttons fill the
	 * toolbar's height.
	 */
	ImageButton createNavButton( int buttonHeight, @DrawableRes int resourceId ) {
		ImageButton button = new ImageButton( this );
		button.setImageResource( resourceId );
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( 0, buttonHeight, 1.0f );
		params.gravity = Gravity.CENTER_VERTICAL;
		button.setLayoutParams( params );
		button.setScaleType( ImageView.ScaleType.FIT_CENTER );
		button.setBackgroundColor( Color.TRANSPARENT );
		return button;
	}

	@SuppressLint ( "SetJavaScriptEnabled" )
	private void setupWebView( Intent intent ) {

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled( true );
		webSettings.setSupportZoom( true );
		webSettings.setBuiltInZoomControls( true );
		webSettings.setUseWideViewPort( true );

		String url = intent.getStringExtra( "extra_url" );
		webView.loadUrl( url );

		webView.setWebViewClient( new WebViewClient() {

			@Override
			@TargetApi(Build.VERSION_CODES.M)
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			}

			@Override
			public boolean shouldOverrideUrlLoading( WebView view, String url ) {

				// Returning false lets the WebView load the URL itself.
				boolean overrideUrlLoading = false;

				if ( url != null && !finished ) {
					String host = Uri.parse( url ).getHost();

					// links for other apps are handed over to them and the browser closes
					if ( url.startsWith( "market:" ) || url.startsWith( "tel:" ) || url.startsWith( "voicemail:" )
							|| url.startsWith( "sms:" ) || url.startsWith( "mailto:" ) || url.startsWith( "geo:" )
							|| url.startsWith( "google.streetview:" ) || "play.google.com".equals( host ) || "market.android.com".equals( host ) ) {

						// All three branches start the same ACTION_VIEW intent.
						try {
							if ( url.startsWith( "tel:" ) ) {
								startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ) );
							} else if ( url.startsWith( "sms:" ) ) {
								startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ) );
							} else {
								startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ) );
							}
						} catch ( ActivityNotFoundException e ) {
							Logger.logDebug( logTag, "Unable to start activity for " + url + ". " +
									"Ensure that your phone can handle this intent." );

						}
						// Runs even when no app could take the link, so the browser closes either
						// way. Returning true keeps the WebView from loading the link.
						finish();
						overrideUrlLoading = true;
					}
				}
				return overrideUrlLoading;
			}

			@Override
			public void onPageStarted( WebView view, String url, Bitmap favicon ) {
				super.onPageStarted( view, url, favicon );
				// A new load greys forward out until onPageFinished checks the history again.
				forwardButton.setColorFilter( Color.parseColor( "#999999" ), PorterDuff.Mode.SRC_IN );
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished( WebView view, String url ) {
				super.onPageFinished( view, url );

				forwardButton.setColorFilter( view.canGoForward() ? Color.DKGRAY : Color.parseColor( "#999999" ), PorterDuff.Mode.SRC_IN );
				backButton.setColorFilter( view.canGoBack() ? Color.DKGRAY : Color.parseColor( "#999999" ), PorterDuff.Mode.SRC_IN );
				progressBar.setVisibility(View.INVISIBLE);
			}
		} );

		webView.setWebChromeClient( new WebChromeClient() {

			@Override
			public void onProgressChanged( WebView view, int progress ) {
				Activity activity = (Activity) view.getContext();
				activity.setTitle( "Loading..." );
				// Activity.setProgress uses a 0..10000 scale, while WebChromeClient reports
				// 0..100. For example, 45 becomes 4500.
				activity.setProgress( progress * 100 );
				progressBar.setProgress( progress * 100 );

				// At 100 the "Loading..." title is replaced with the page URL.
				if ( progress == 100 ) {
					activity.setTitle( view.getUrl() );
				}
			}
		} );
	}

	private void bindClickListeners() {
		backButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// The guard makes a tap with no history do nothing instead of navigating.
				if ( webView.canGoBack() ) {
					webView.goBack();
				}
			}
		} );

		forwardButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				if ( webView.canGoForward() ) {
					webView.goForward();
				}
			}
		} );

		reloadButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				webView.reload();
			}
		} );

		closeButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				finish();
			}
		} );
	}

	private void startCookieSync() {
		// createInstance must come before getInstance, which onPause and onResume also rely on.
		CookieSyncManager.createInstance( this );
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sync stops while the activity is paused and restarts in onResume.
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void finish() {
		// The flag is set before notifyAdClosed and super.finish, so any link reaching
		// shouldOverrideUrlLoading afterwards is left to the WebView.
		finished = true;
		// Runs on every finish path: the close button, a link handed to another app, or any other
		// caller.
		notifyAdClosed();
		super.finish();
	}

	@Override
	public void startActivity( Intent intent ) {
		super.startActivity( intent );
	}

	/**
	 * Starts the intent straight from the given context; if no app can handle it, startActivity
	 * throws ActivityNotFoundException.
	 */
	public static void openUrlExternally( Context context, String url ) {
		context.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ) );
	}

	public static boolean isHttpUrl( String url ) {
		return url.startsWith( "http:" ) || url.startsWith( "https:" );
	}

	public static boolean isMarketUrl( String url ) {
		return url.startsWith( "market:" );
	}

	private void notifyAdClosed(){
		// The banner adapter instance is looked up by the int extra stored under
		// WebViewBannerAdapter.TAG, which defaults to -1 when absent.
		if ( AdFormat.BANNER == adType){
			WebViewBannerAdapter.getInstance(getIntent().getIntExtra(WebViewBannerAdapter.TAG, -1)).onClosed();
		}
	}
}
