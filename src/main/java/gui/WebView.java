/*
 * Opens a URL for the player. On newer Android versions it hands the URL to an external viewer
 * through an intent; on older ones it shows the page in an in-game window with a title, close
 * button and loading spinner. The window is a lazily built singleton, and hide discards it
 * together with its client, so each in-game open starts fresh. MyWebViewClient keeps every
 * navigation inside the same WebView and keeps the page hidden behind the spinner until loading,
 * including redirects, has settled.
 */
package gui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import engine.GameActivity;

import managers.WindowManager;

@SuppressLint("SetJavaScriptEnabled")
public class WebView extends Window {
		
		private static WebView instance;
		private android.webkit.WebView webview;	
		private WebViewClient client;
		private ProgressBar loading;
		private TextView title; 
		private ImageView close; 
		
		private WebView() {
			super(GameActivity.getLayoutResourceID("webview"), AnimationStart.FROM_BOTTOM, AnimationEnd.TO_BOTTOM, false);
		}
		
		// From API 11 on the URL is handed to an external browser, otherwise it is shown in-game
		public static void open(String titleText, String url) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				GameActivity.instance.startActivity(intent); 
			}else if(!isOpen()) {
				checkInstance();
				// Both views start hidden. onPageStarted then reveals the spinner, and
				// onPageFinished reveals the page.
				instance.webview.setVisibility(View.GONE);
				instance.loading.setVisibility(View.GONE);
				instance.webview.clearView();
				instance.webview.getSettings().setJavaScriptEnabled(true);
				instance.webview.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2; en-ca; SGH-T959D Build/FROYO) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1"); 
				// A new client for each open resets the loading and redirect flags.
				instance.client = new MyWebViewClient();
				instance.webview.setWebViewClient(instance.client);
				instance.webview.loadUrl(url);
				instance.title.setText(titleText);
				instance.show();
			}
		}
		
		public static void close() {
			if (instance!=null)
				instance.hide();
		}
		
		@Override
		public void hide() {
			super.hide();
			if (instance!=null)
				instance.client = null;
			// The singleton is dropped even when client clearing was skipped, so isOpen reports
			// false afterwards.
			instance=null;
		}
		
		public static void checkInstance() {
			if(instance==null) {
				instance = new WebView();
				instance.inflate();
				
			}
		}
		
		public static boolean isOpen() {		
			return ((instance!=null)&&(WindowManager.isVisible(WebView.class.getName())));
		}
		@Override
		public void getElements() {
			View view = getView();	
			
			webview = (android.webkit.WebView) GameActivity.instance.findViewByName(view, "webview_content");
			loading = (ProgressBar) GameActivity.instance.findViewByName(view, "webview_loading");
			title = (TextView) GameActivity.instance.findViewByName(view, "webview_title");
			close = (ImageView) GameActivity.instance.findViewByName(view, "close");
		}

		@Override
		public void addListeners() {	
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (WebView.this.hasFocus())
					hide();
				}
			});	
		}
		
		/**
		 * The callbacks work on the static instance rather than the view argument, so any that
		 * arrive after hide find instance null and do nothing.
		 */
		static class MyWebViewClient extends WebViewClient {
		    private boolean loadingFinished = true;
		    private boolean redirect = false;
		    
		    @Override 
            public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the request instead of proceeding.
                handler.cancel();
            }

		    @Override
		    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String urlNewString) {
		    	// Returning true stops the WebView from handling the URL itself; this method loads
		    	// it into the same view instead. A navigation that arrives before the previous
		    	// page finished is flagged as a redirect.
		    	if (instance!=null) {
			        if (!loadingFinished) {
			            redirect = true;
			        }
			
			        loadingFinished = false;
			        instance.webview.loadUrl(urlNewString);
		    	}
		        return true;
		    }

		    @Override
		    public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
		    	if (instance!=null) {
			        loadingFinished = false;
				    instance.webview.setVisibility(View.GONE);
		        	instance.loading.setVisibility(View.VISIBLE);
		    	}
		    }

		    @Override
		    public void onPageFinished(android.webkit.WebView view, String url) {
		    	if (instance!=null) {
			        // Trace: page A starts, then a redirect to B arrives while A is still loading,
			        // setting redirect to true. When A finishes, the page stays hidden and
			        // redirect is reset. When B finishes, loadingFinished becomes true and the
			        // page is shown.
			        if(!redirect) {
			            loadingFinished = true;
			        }
			
			        if(loadingFinished && !redirect) {
			        	instance.webview.setVisibility(View.VISIBLE);
			        	instance.loading.setVisibility(View.GONE);
			        } else{
			            redirect = false;
			        }
		    	}
		    }
		}
}
