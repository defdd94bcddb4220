package com.oblevo.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.oblevo.utils.SEUtils;

public class InnerWebBroswer extends Dialog {
	
	public interface IWebListener
	{
		public void onOpenWebBroswer();
		public void onCloseWebBroswer();
		public void onPageStarted(String url);
		public void onPageFinished(String url);
		public void onReceivedError(int errorCode, String description, String failingUrl);
		/**
		 * @param extra always null now.
		 */
		public void onOverrideUrlLoading(String url, String extra);
	}
	
	public static final String SE_PROTOCOL = "segm://";
	public static final String SE_REFRESH_URL = SE_PROTOCOL + "refresh";
	
	public static final int FLAG_SHOW = 0x1;
	public static final int FLAG_STARTED = 0x1 << 1;
	public static final int FLAG_LOADING = 0x1 << 2;
	public static final int FLAG_CLEAR_HISTORY = 0x1 << 3;
	public static final int FLAG_CLEAR_CACHE = 0x1 << 4;
	/**
	 * Includes the FLAG_CLEAR_CACHE bit. With both bits set, clearCache(true) is used; with only
	 * the FLAG_CLEAR_CACHE bit set, clearCache(false) is used.
	 */
	public static final int FLAG_CLEAR_DISK_CACHE = FLAG_CLEAR_CACHE | (0x1 << 5);
	public static final int FLAG_LOAD_ERROR = 0x1 << 6;
	public static final int FLAG_SHOW_LOADING = 0x1 << 7;
	
	/**
	 * The only bits setFlags lets callers change, 0x38 in all.
	 */
	public static final int USER_FLAGS = FLAG_CLEAR_HISTORY | FLAG_CLEAR_CACHE | FLAG_CLEAR_DISK_CACHE;
	
	public class SEWebClient extends WebViewClient
	{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.startsWith(SE_PROTOCOL))
			{
				if(SE_REFRESH_URL.equals(url))
				{
					removeFlag(FLAG_LOAD_ERROR);
					mWebView.loadUrl(mCurrentUrl);
				}
				
				if(mListener != null)
					mListener.onOverrideUrlLoading(url, null);
				// Handled here; the WebView itself cannot load this scheme.
				return true;
			}
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			if(url != null && 
					!url.startsWith(SE_PROTOCOL) &&
					!url.equals(mErrorPage))
			{
				mCurrentUrl = url;
			}
			
			removeFlag(FLAG_SHOW_LOADING | FLAG_LOADING);
			mLoadProcess.setVisibility(View.INVISIBLE);
			
			if(hasAnyFlag(FLAG_CLEAR_HISTORY))
				mWebView.clearHistory();
			
			if(hasAllFlags(FLAG_CLEAR_DISK_CACHE))
				mWebView.clearCache(true);
			else if(hasAnyFlag(FLAG_CLEAR_CACHE))
				mWebView.clearCache(false);
			removeFlag(USER_FLAGS);
			
			if(mListener != null)
				mListener.onPageFinished(url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			// This timestamp is what reload compares requiredMillis against.
			mRefreshTime = System.currentTimeMillis();
			if(hasAnyFlag(FLAG_SHOW_LOADING))
				mLoadProcess.setVisibility(View.VISIBLE);
			addFlag(FLAG_LOADING);
			removeFlag(FLAG_LOAD_ERROR);
			
			if(url != null &&
					!url.startsWith(SE_PROTOCOL) &&
					!url.equals(mErrorPage))
			{
				mCurrentUrl = url;
			}
			
			if(mListener != null)
				mListener.onPageStarted(url);
		}

		/**
		 * The failing URL becomes mCurrentUrl, so a refresh or reload retries it rather than the
		 * error page.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			
			addFlag(FLAG_LOAD_ERROR);
			
			if(failingUrl != null && !failingUrl.startsWith(SE_PROTOCOL))
			{
				mCurrentUrl = failingUrl;
			}
			
			if(!SEUtils.isNullOrEmpty(mErrorPage))
			{
				view.loadUrl(mErrorPage);
			}
			
			if(mListener != null)
				mListener.onReceivedError(errorCode, description, failingUrl);
		}
		
	};
	
	/**
	 * Keeps the progress bar in step with the load, from 0 to 100.
	 */
	public class SEWebChormeClient extends WebChromeClient
	{

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			mLoadProcess.setProgress(newProgress);
		}
		
	};
	
	/**
	 * Page shown in place of one that fails to load. It is never recorded as mCurrentUrl.
	 */
	private String mErrorPage = null;
	/**
	 * The last real page, which refresh, reload and onStart go back to.
	 */
	private String mCurrentUrl = null;
	private Button mBtnClose;
	private WebView mWebView;
	private ProgressBar mLoadProcess;
	private int mFlags = 0;
	private long mRefreshTime;
	
	private IWebListener mListener = null;
	
	/**
	 * One dialog at a time, replaced when a different Activity asks for it.
	 */
	private static InnerWebBroswer mInstance = null; 
	
	public static InnerWebBroswer getInstance()
	{
		return mInstance;
	}
	
	/**
	 * Returns null only for a null activity. An instance owned by a different Activity is
	 * dismissed and replaced. If startLoad did nothing (an empty URL, or the same URL already
	 * current) and the dialog is not marked shown, the dialog is shown anyway.
	 */
	public static InnerWebBroswer openBroswer(Activity activity, String url)
	{
		if(activity == null)
			return null;
		if(mInstance == null || mInstance.getOwnerActivity() != activity)
		{
			if(mInstance != null)
				mInstance.dismiss();
			mInstance = new InnerWebBroswer(activity);
		}
		if(mInstance != null)
		{
			if(!mInstance.startLoad(url) && !mInstance.hasAnyFlag(InnerWebBroswer.FLAG_SHOW))
			{
				mInstance.show();
				mInstance.addFlag(InnerWebBroswer.FLAG_SHOW);
			}
		}
		return mInstance;
	}
	
	public static void closeBroswer()
	{
		if(mInstance != null)
			mInstance.dismiss();
	}
	
	public boolean hasAnyFlag(int flags)
	{
		return (mFlags & flags) != 0;
	}
	
	/**
	 * Example: with mFlags 0x10, hasAnyFlag(0x30) is true but hasAllFlags(0x30) is false.
	 */
	public boolean hasAllFlags(int flags)
	{
		return (mFlags & flags) == flags;
	}
	
	private void addFlag(int flags)
	{
		mFlags |= flags;
	}
	
	private void removeFlag(int flags)
	{
		mFlags = mFlags & (~flags);
	}
	
	/**
	 * Only the USER_FLAGS bits are replaced; for example, FLAG_CLEAR_HISTORY|FLAG_SHOW keeps only
	 * FLAG_CLEAR_HISTORY. With no load running, the requests take effect at once and are cleared;
	 * otherwise onPageFinished applies them.
	 */
	public void setFlags(int flags)
	{
		flags = flags & USER_FLAGS;
		mFlags = mFlags & (~USER_FLAGS);
		mFlags |= flags;
		
		if(!hasAnyFlag(FLAG_LOADING))
		{
			if(hasAnyFlag(FLAG_CLEAR_HISTORY))
				mWebView.clearHistory();
			
			if(hasAllFlags(FLAG_CLEAR_DISK_CACHE))
				mWebView.clearCache(true);
			else if(hasAnyFlag(FLAG_CLEAR_CACHE))
				mWebView.clearCache(false);
			removeFlag(USER_FLAGS);
		}
	}
	
	public int getFlags()
	{
		return mFlags;
	}
	
	public void setListener(IWebListener listener)
	{
		// openBroswer shows the page before its caller can set a listener, so a first listener
		// set on an open page is told of the open as onStart would have told it.
		if(mListener == null && listener != null && hasAnyFlag(FLAG_STARTED))
			listener.onOpenWebBroswer();
		mListener = listener;
	}
	
	/**
	 * If the dialog has started and the last load failed, the new error page is shown right away.
	 */
	public void setErrorPage(String url)
	{
		mErrorPage = url;
		if(!SEUtils.isNullOrEmpty(mErrorPage)
		 &&
		 hasAllFlags(FLAG_STARTED | FLAG_LOAD_ERROR))
		{
			mWebView.loadUrl(mErrorPage);
		}
	}
	
	private InnerWebBroswer(Activity activity)
	{
		super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.setOwnerActivity(activity);
	}
	
	/**
	 * A null or empty argument matches only when no current URL is recorded.
	 */
	public boolean isCurrentUrl(String url)
	{
		return SEUtils.isNullOrEmpty(url) ? SEUtils.isNullOrEmpty(mCurrentUrl) :
			url.equals(mCurrentUrl);
	}
	
	/**
	 * requiredMillis is the minimum age of the last load, and a negative value forces the reload.
	 * Example: with 5000 required and the last load 3000 ms ago, it returns false and does
	 * nothing. With no current URL it also returns false. If the dialog has not started, it is
	 * shown instead, and onStart loads mCurrentUrl.
	 */
	public boolean reload(long requiredMillis)
	{
		if(!isCurrentUrl(null) && 
				(requiredMillis < 0 || System.currentTimeMillis() - mRefreshTime >= requiredMillis))
		{
			if(hasAnyFlag(FLAG_STARTED))
			{
				// The error page stands for the failed page, which is loaded again.
				if(mErrorPage != null && mErrorPage.equals(mWebView.getUrl()))
					mWebView.loadUrl(mCurrentUrl);
				else
					mWebView.reload();
				mRefreshTime = System.currentTimeMillis();
			}
			else
			{
				this.show();
				addFlag(FLAG_SHOW);
			}
			addFlag(FLAG_LOADING);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns true only when a load was begun or queued for onStart. It returns false for an empty
	 * URL, or when the dialog has started and the URL is already current.
	 */
	public boolean startLoad(String url)
	{
		if(!SEUtils.isNullOrEmpty(url))
		{
			if(hasAnyFlag(FLAG_STARTED))
			{
				if(!isCurrentUrl(url))
				{
					addFlag(FLAG_LOADING);
					mRefreshTime = System.currentTimeMillis();
					mWebView.loadUrl(url);
					return true;
				}
			}
			else
			{
				mCurrentUrl = url;
				this.show();
				addFlag(FLAG_SHOW | FLAG_LOADING);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The layout and views are looked up by resource name, so the package must provide
	 * se_inner_webview_layout with the ids seBtnCloseWebView, seInnerWebView and seLoadProcess.
	 * FLAG_SHOW_LOADING is set here, and onPageFinished clears it, so only the first load shows
	 * the progress bar.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		Context ctx = this.getContext();
		Resources res = ctx.getResources();
		String pack = ctx.getPackageName();
		int id = res.getIdentifier("se_inner_webview_layout", 
				"layout", pack);
		this.setContentView(id);
		
		id = res.getIdentifier("seBtnCloseWebView", 
				"id", pack);
		mBtnClose = this.findViewById(id);
		id = res.getIdentifier("seInnerWebView", 
				"id", pack);
		mWebView = this.findViewById(id);
		id = res.getIdentifier("seLoadProcess", 
				"id", pack);
		mLoadProcess = this.findViewById(id);
		
		mBtnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		mLoadProcess.setProgress(100);
		mLoadProcess.setVisibility(View.INVISIBLE);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		mWebView.setWebViewClient(new SEWebClient());
		mWebView.setWebChromeClient(new SEWebChormeClient());
		mWebView.requestFocusFromTouch();
		setCanceledOnTouchOutside(false);
		
		addFlag(FLAG_SHOW | FLAG_SHOW_LOADING);
	}

	/**
	 * Loads the stored URL, or the error page if there is none. FLAG_STARTED is set after the load
	 * call, and from then on startLoad loads directly instead of waiting for onStart.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		if(!SEUtils.isNullOrEmpty(mCurrentUrl))
		{
			mWebView.loadUrl(mCurrentUrl);
			mWebView.requestFocusFromTouch();
			mRefreshTime = System.currentTimeMillis();
		}
		else if(!SEUtils.isNullOrEmpty(mErrorPage))
		{
			mWebView.loadUrl(mErrorPage);
		}
		
		addFlag(FLAG_STARTED);
		if(mListener != null)
			mListener.onOpenWebBroswer();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// With these cleared, the next startLoad or openBroswer shows the dialog again, and
		// onStart reloads mCurrentUrl.
		removeFlag(FLAG_SHOW | FLAG_STARTED);
		
		if(mListener != null)
			mListener.onCloseWebBroswer();
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the WebView's history, and closes the dialog only when there is
		// nothing left to go back to.
		if(mWebView.canGoBack())
		{
			mWebView.goBack();
		}
		else
		{
			this.dismiss();
		}
	}
	
	
}
