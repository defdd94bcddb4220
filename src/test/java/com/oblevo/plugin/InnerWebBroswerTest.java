/*
 * Tests the in-game web browser as the game opens and closes it through SDKAgent, and as the
 * WebView reports pages through the WebViewClient the browser installs. Callbacks to the game are
 * read from the Unity log with GameHost.sent. WebView state such as loaded URLs, cleared history
 * and cache, and back steps is read from Robolectric's ShadowWebView. The flag test shows that
 * user flags set while a page loads are held until the page finishes, and are applied at once
 * otherwise.
 */
package com.oblevo.plugin;

import static com.oblevo.plugin.GameHost.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oblevo.utils.Rref;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class InnerWebBroswerTest {
	private MainU3DNativeActivity activity;

	@Before
	public void startGame() throws Exception {
		GameHost.reset();
		activity = GameHost.start().get();
	}

	private WebView webView() {
		// The browser's WebView is found by the resource name the layout gives it.
		return InnerWebBroswer.getInstance().findViewById(Rref.getId(activity, "seInnerWebView"));
	}

	@Test
	public void pageOpensReportsItsPagesAndCloses() {
		String a = "https://example.com/a", b = "https://example.com/b";
		SDKAgent._openUrl(a);
		InnerWebBroswer web = InnerWebBroswer.getInstance();
		assertTrue(web.isShowing());
		WebView view = webView();
		ShadowWebView shadow = shadowOf(view);
		assertEquals(a, shadow.getLastLoadedUrl());
		assertEquals(1, sent("_OpenWebCallback").size());

		WebViewClient client = shadow.getWebViewClient();
		// These client calls stand in for the WebView's own page events.
		client.onPageStarted(view, b, null);
		client.onPageFinished(view, b);
		// Finishing a page clears the WebView's history.
		assertTrue(shadow.wasClearHistoryCalled());
		client.onReceivedError(view, -2, "down", b);
		// The segm scheme is handled by the browser, reported to the game, and never loaded, so
		// the last loaded URL stays b.
		assertTrue(client.shouldOverrideUrlLoading(view, "segm://refresh"));
		assertEquals(b, shadow.getLastLoadedUrl());
		assertEquals(Collections.singletonList(b), sent("_PageStartedCallback"));
		assertEquals(Collections.singletonList(b), sent("_PageFinishedCallback"));
		// The error arrives as JSON in which each "/" in the URL is written as "\/".
		assertEquals(Collections.singletonList("{\"errorCode\":-2,\"description\":\"down\",\"url\":\"" + b.replace("/", "\\/") + "\"}"),
				sent("_PageErrorCallback"));
		assertEquals(Collections.singletonList("segm://refresh"), sent("_OverrideUrlCallback"));

		// A reload from the error page loads the failed page again.
		String error = "file:///android_asset/error.html";
		web.setErrorPage(error);
		client.onReceivedError(view, -2, "down", b);
		client.onPageStarted(view, error, null);
		assertEquals(error, shadow.getLastLoadedUrl());
		// The error page replaced b as the last loaded URL. reload(-1) from it loads b, the page
		// that failed.
		assertTrue(web.reload(-1));
		assertEquals(b, shadow.getLastLoadedUrl());

		// Back walks the history, then closes.
		shadow.setCanGoBack(true);
		// With history left, back goes back one page and keeps the browser open. Without history,
		// back closes it and tells the game.
		web.onBackPressed();
		assertEquals(1, shadow.getGoBackInvocations());
		shadow.setCanGoBack(false);
		web.onBackPressed();
		assertFalse(web.isShowing());
		assertEquals(1, sent("_CloseWebCallback").size());

		// Opening again reuses the same instance and sends a second open callback.
		SDKAgent._openUrl(a);
		assertTrue(web.isShowing());
		assertEquals(2, sent("_OpenWebCallback").size());
		SDKAgent._closeWeb();
		assertFalse(web.isShowing());
		assertEquals(2, sent("_CloseWebCallback").size());
	}

	@Test
	public void userFlagsApplyOnceAfterTheLoad() {
		InnerWebBroswer web = InnerWebBroswer.openBroswer(activity, "https://example.com/");
		ShadowWebView shadow = shadowOf(webView());
		// The flags set while the first page is loading.
		int loading = web.getFlags();
		web.setFlags(0xff);
		// While loading, the user flags are only recorded next to the loading flags. No cache is
		// cleared yet.
		assertEquals(loading | InnerWebBroswer.USER_FLAGS, web.getFlags());
		assertFalse(shadow.wasClearCacheCalled());
		// Finishing the page applies the held flags: history cleared and cache cleared with disk
		// files. The user bits are then reset.
		shadow.getWebViewClient().onPageFinished(webView(), "https://example.com/");
		assertTrue(shadow.wasClearHistoryCalled());
		assertTrue(shadow.didClearCacheIncludeDiskFiles());
		assertEquals(0, web.getFlags() & InnerWebBroswer.USER_FLAGS);

		// Not loading: applied at once; the memory cache alone is not the disk cache.
		web.setFlags(InnerWebBroswer.FLAG_CLEAR_CACHE);
		assertFalse(shadow.didClearCacheIncludeDiskFiles());
		// Afterwards no user bits remain, and only FLAG_SHOW and FLAG_STARTED are still set.
		assertEquals(Arrays.asList(0, InnerWebBroswer.FLAG_SHOW | InnerWebBroswer.FLAG_STARTED),
				Arrays.asList(web.getFlags() & InnerWebBroswer.USER_FLAGS, web.getFlags()));
	}
}
