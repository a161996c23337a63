/*
 * Shows one EPUB document in a WebView and turns touches into reader actions. Single taps split
 * into left, right and center zones, while image double taps and link clicks go to
 * CustomWebViewInterface. Drags past a small threshold cancel text selection and are handed to the
 * PageCurlView. loadDataWithBaseURL skips reloading an unchanged base URL; when the page finishes,
 * it loads a follow-up URL or, in count mode, calls the page's getAllPagesInfo script. Resource
 * requests are answered from WebResourceInterface first.
 */
package com.draroren.epublib.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draroren.epublib.R;
import com.draroren.epublib.view.PageCurlView;

public class CustomWebView extends WebView {

	/**
	 * Position of the last ACTION_DOWN, compared with later events to detect a drag.
	 */
	private float oldXDown;
	private float oldYDown;
	/**
	 * Drag threshold in pixels along either axis; past it, selection is disabled and touches go to
	 * the page curl view.
	 */
	private static final int DELTA_DOWN = 30;
	public boolean textSelected = false;			//true if text is selected
	/**
	 * Set to 1, together with textSelected, on each long click.
	 */
	public int selectTextSize = 0;
	private CustomWebViewInterface customWebViewInterface;
	private WebResourceInterface webResourceInterface;
	/**
	 * True once the current touch has moved past DELTA_DOWN; reset on each ACTION_DOWN.
	 */
	private boolean selectionDisabled;
	/**
	 * Base URL of the loaded document; a load with the same value skips reloading the HTML.
	 */
	private String baseURL = null;
	/**
	 * URL to load after the document finishes; cleared once it is loaded.
	 */
	private String finishScrollURL = null;
	private boolean loading = false;
	private boolean countMode = false;
	/**
	 * When set, the next confirmed single tap is dropped and the flag resets.
	 */
	private boolean clickDisabled=false;
	private boolean isPageFinished=false;
	private int actualPage;
	private int spineIndex;

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
	{
		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			// A double tap on an image forwards the image URL from getExtra as a link click and
			// consumes the event.
			HitTestResult hitTestResult = getHitTestResult();

			if (hitTestResult.getType() == HitTestResult.IMAGE_TYPE)
			{
				if(customWebViewInterface!=null)
				{
					customWebViewInterface.shouldOverrideUrlLoading(hitTestResult.getExtra());
				}
				return true;
			}

			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			//drop single click if clicking is disabled
			if (isClickDisabled()) {
				clickDisabled = false;
				return false;
			}
			HitTestResult hitTestResult = getHitTestResult();
			if (hitTestResult == null) {
				return false;
			}
			// Hit types 7 and 8 count as a center tap, but the tap is not consumed.
			if (hitTestResult.getType() == 8 || hitTestResult.getType() == 7) {
				if(customWebViewInterface!=null)
				{
					customWebViewInterface.onTouchCenter();
				}
				return false;
			}

			if(customWebViewInterface!=null) {

				// The outer 30% on each side are page-turn zones. With a width of 1000, size is
				// 300, so x < 300 is left, x > 700 is right and anything between is center.
				int size = (getWidth() * 30) / 100;

				if(e.getX()<size)
				{
					customWebViewInterface.onTouchLeft();
				}
				else if(e.getX()>getWidth()-size)
				{
					customWebViewInterface.onTouchRight();
				}
				else
				{
					customWebViewInterface.onTouchCenter();
				}
			}
			return true;
		}
	};

	public CustomWebView(Context context)
	{
		super(context);
		initializeWebView();
	}

	public CustomWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initializeWebView();
	}

	/**
	 * Initialize web view: touch handling, clients and settings
	 */
	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "ClickableViewAccessibility"})
	private void initializeWebView()
	{
		final GestureDetector gestureDetector = new GestureDetector(getContext(),gestureListener);
		setWebChromeClient(new WebChromeClient());


		// Returning selectionDisabled consumes the long click after a drag, so the WebView starts
		// text selection only for a press held in place.
		setOnLongClickListener(v -> {
			selectTextSize = 1;
			textSelected = true;
			return selectionDisabled;
		});

		//disable scroll and detect swipe
		setOnTouchListener((v, event) -> {

			// Multi-touch is consumed here, so pinch gestures never reach the WebView.
			if(event.getPointerCount()>1)
			{
				return true;
			}

			// Events the gesture detector reports as handled are consumed before drag tracking.
			if (gestureDetector.onTouchEvent(event))
			{

				return true;
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				selectionDisabled = false;
				oldXDown = event.getX();
				oldYDown = event.getY();
			}

			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				// For example, down at (100, 100) and up at (135, 100) gives dx 35 > 30, so the
				// touch counts as a drag.
				if (Math.abs(event.getX() - oldXDown) > DELTA_DOWN || Math.abs(event.getY() - oldYDown) > DELTA_DOWN)
					selectionDisabled = true;
			}

			if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				if (Math.abs(event.getX() - oldXDown) > DELTA_DOWN || Math.abs(event.getY() - oldYDown) > DELTA_DOWN)
					selectionDisabled = true;
			}

			// Once a touch becomes a drag, its later events, ACTION_UP included, go to the page
			// curl view, and its result is returned.
			if(customWebViewInterface!=null && customWebViewInterface.getPageCurlView()!=null && selectionDisabled)
			{
				//deliver touch event to pagecurlview
				return customWebViewInterface.getPageCurlView().onTouchEvent(event);
			}
			else {
				// Otherwise only ACTION_MOVE is consumed, so the WebView does not scroll but still
				// sees down and up events for taps, links and selection.
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}

		});

		setLayerType(View.LAYER_TYPE_HARDWARE, null);

		// Remote WebView debugging is turned on only for debuggable builds.
		if ((0 != (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)))
		{
			setWebContentsDebuggingEnabled(true);
		}

		//hide vertical and horizontal scroll bars
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setScrollContainer(false);

		// Each new view clears the cache, history and form data; CookieManager is shared across
		// the app's WebViews, so removing cookies affects all of them.
		clearCache(true);
		CookieSyncManager.createInstance(getContext());
		CookieManager.getInstance().removeAllCookie();
		clearHistory();
		clearFormData();
		initializeWebViewSettings(getSettings());
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// The view is laid out now, so its size is known
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				if(customWebViewInterface!=null)
				{
					// onInit runs once, 500 ms after the first layout, with the measured width and
					// height; nothing is sent if the interface is not set by then.
					postDelayed(()-> customWebViewInterface.onInit(CustomWebView.this.getWidth(),CustomWebView.this.getHeight()),500);
				}
			}
		});

		setWebViewClient(new WebViewClient()
		{

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
			{
				String url = request.getUrl().toString();
				//first try to load resources through webResourceInterface, otherwise let the WebView load them
				if(webResourceInterface!=null) {
					// A non-null response is served as is; null falls back to the WebView's own
					// loading.
					WebResourceResponse webResourceResponse = webResourceInterface.getWebResourceResponseFromFile(url);
					if(webResourceResponse!=null)
					{
						return webResourceResponse;
					}
				}
				return super.shouldInterceptRequest(view, request);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Annotation-click URLs are swallowed here, and other links go to the interface;
				// without an interface, returning true blocks every navigation.
				if(url.contains("onEpubReaderAnnotationClick"))
				{
					return true;
				}
				else if(customWebViewInterface!=null)
				{
					return customWebViewInterface.shouldOverrideUrlLoading(url);
				}
				return true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
			{
				String url = request.getUrl().toString();
				if(url.contains("onEpubReaderAnnotationClick"))
				{
					return true;
				}
				else if(customWebViewInterface!=null)
				{
					return customWebViewInterface.shouldOverrideUrlLoading(request.getUrl().toString());
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				CustomWebView.this.onPageFinished(url);
			}

			@Override
			public void onScaleChanged(WebView view, float oldScale, float newScale) {
				if(customWebViewInterface!=null)
				{
					customWebViewInterface.onScaleChanged();
				}
			}
		});

	}


	/**
	 * Protected so subclasses can change the settings, but JavaScript must stay on for the
	 * evaluateJavascript calls. File and content URLs may load, but scripts in file URLs cannot
	 * reach other files or origins; zoom is off and nothing is cached.
	 */
	protected void initializeWebViewSettings(WebSettings webSettings)
	{
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowContentAccess(true);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSaveFormData(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setUseWideViewPort(false);
		webSettings.setRenderPriority(WebSettings.RenderPriority.LOW);
		webSettings.setAppCacheEnabled(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setPluginState(WebSettings.PluginState.ON);
	}

	public void onPageFinished(String url) {
		//count pages
		isPageFinished=true;
		// Count mode only asks the page for its page info and skips the finish callback.
		if(countMode) {
			evaluateJavascript("getAllPagesInfo(" + getActualPage() + ");", null);
			loading = false;
		}
		else {
			// loading stays true while a follow-up URL is pending and is cleared here only when
			// none is.
			if (finishScrollURL != null) {
				//on API 22 and lower, wait before loading the scroll URL
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
					loadUrl(finishScrollURL);
					finishScrollURL = null;
				} else {
					// The delayed task reads the field when it runs, so a URL set within those 500
					// ms is the one loaded.
					new Handler().postDelayed(() -> {
						loadUrl(finishScrollURL);
						finishScrollURL = null;
					}, 500);
				}
			} else {
				this.loading = false;
			}
			if(customWebViewInterface!=null)
			{
				customWebViewInterface.onPageFinished(url,actualPage);
			}
		}
	}

	/**
	 * Load data to WebView<br>
	 * <i>After loading, automatically load <b>finishScrollURL</b></i><br>
	 * If the base URL is already loaded, only <b>finishScrollURL</b> is loaded.
	 * @param baseURL base url of html file
	 * @param html html code of document
	 * @param finishScrollURL URL loaded after the document is finished
	 * @param page actual page
	 */
	public void loadDataWithBaseURL(String baseURL, String html, String finishScrollURL, int page) {
		// countMode is left as it is, so after a count-mode load it must be cleared with
		// setCountMode(false) before follow-up URLs and finish callbacks run.
		this.isPageFinished = false;
		this.finishScrollURL = finishScrollURL;
		this.actualPage = page;
		// Only a non-null base URL that differs from the current one reloads the HTML. For
		// example, loading chapter A and then A again with another finishScrollURL only loads that
		// URL and marks the page finished at once.
		if (baseURL != null && (this.baseURL == null || !this.baseURL.equals(baseURL))) {
			this.baseURL = baseURL;
			loading = true;
			loadDataWithBaseURL(baseURL, html, "application/xhtml+xml", "UTF8", null);
		} else {
			this.isPageFinished = true;
			loadUrl(finishScrollURL);
		}
	}

	/**
	 * Load data to WebView in count mode<br>
	 * <i>After loading, page info is requested from the document</i>
	 * @param baseURL base url of html file
	 * @param html html code of document
	 * @param page actual page
	 */
	public void loadDataWithBaseURL(String baseURL, String html, int page) {
		this.isPageFinished=false;
		this.actualPage = page;
		// Count mode stays on until setCountMode(false), and the HTML is always reloaded; storing
		// baseURL lets a later normal load of the same document skip the reload.
		this.countMode = true;
		this.baseURL = baseURL;
		loadDataWithBaseURL(baseURL, html, "application/xhtml+xml", "UTF8", null);
	}

	public void setCustomWebViewInterface(CustomWebViewInterface customWebViewInterface)
	{
		this.customWebViewInterface = customWebViewInterface;
	}

	public boolean isCountMode() {
		return countMode;
	}

	public void setCountMode(boolean countMode) {
		this.countMode = countMode;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public String getBaseURL() {
		return baseURL;
	}

	public String getFinishScrollURL() {
		return finishScrollURL;
	}

	/**
	 * Clear base URL, so the next load reloads the document
	 */
	public void clearURL()
	{
		this.baseURL = null;
	}

	public void setActualPage(int actualPage) {
		this.actualPage = actualPage;
	}

	public int getActualPage() {
		return actualPage;
	}

	public int getSpineIndex() {
		return spineIndex;
	}

	public void setSpineIndex(int spineIndex) {
		this.spineIndex = spineIndex;
	}

	public boolean isClickDisabled() {
		return clickDisabled;
	}

	public void setClickDisabled(boolean disableClick) {
		this.clickDisabled = disableClick;
	}

	public boolean isPageFinished() {
		return isPageFinished;
	}

	@Override
	public ActionMode startActionMode(ActionMode.Callback callback) {

		ActionMode.Callback wrapCallback = new ActionMode.Callback()
		{

			@Override
			public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
				return callback.onCreateActionMode(mode, menu);
			}

			@Override
			public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
				// The original callback prepares first, then its menu is replaced by
				// menu_selection while its return value is kept; the other steps pass straight
				// through.
				boolean res = callback.onPrepareActionMode(mode, menu);
				menu.clear();
				MenuInflater menuInflater = new MenuInflater(getContext());
				menuInflater.inflate(R.menu.menu_selection, menu);
				return res;
			}

			@Override
			public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
				return callback.onActionItemClicked(mode, item);
			}

			@Override
			public void onDestroyActionMode(android.view.ActionMode mode) {
				callback.onDestroyActionMode(mode);
			}
		};

		ActionMode mode = super.startActionMode(wrapCallback);

		if(customWebViewInterface!=null)
		{
			return customWebViewInterface.onStartActionMode(mode);
		}
		return mode;
	}

	@Override
	public ActionMode startActionMode(ActionMode.Callback callback, int type) {
		// Any requested type becomes a floating mode, and the menu is not replaced here.
		ActionMode mode = super.startActionMode(callback, ActionMode.TYPE_FLOATING);
		if(customWebViewInterface!=null)
		{
			return customWebViewInterface.onStartActionMode(mode);
		}
		return mode;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if(customWebViewInterface!=null)
		{
			customWebViewInterface.onScrollChanged();
		}
	}

	/**
	 * Set interface that supplies resources (style.css, jpg, png...) for requests
	 * @param webResourceInterface resource provider, may be null
	 */
	public void setWebResourceInterface(WebResourceInterface webResourceInterface) {
		this.webResourceInterface = webResourceInterface;
	}

	/**
	 * Interface for delivering web view events
	 */
	public interface CustomWebViewInterface
	{
		void onPageFinished(String url,int page);
		void onScrollChanged();
		void onScaleChanged();
		void onInit(int width,int height);
		ActionMode onStartActionMode(ActionMode mode);	//intercept for modify selection menu item
		boolean shouldOverrideUrlLoading(String url);	//link URL clicked
		/**
		 * Single taps in the left 30%, the right 30% or the middle of the view.
		 */
		void onTouchLeft();
		void onTouchRight();
		void onTouchCenter();
		/**
		 * When non-null, receives the events of touches that have become drags.
		 */
		PageCurlView getPageCurlView();
	}
}
