/*
 * Shows a web page in a WebView with a title bar, a load progress bar, in-page back navigation and
 * an optional home button. These are set from four Intent extras that createIntent writes and
 * onCreate reads back. onCreate stores the extras, sets up the WebView and loads the URL, then
 * registers a receiver that onDestroy unregisters. The chrome client passes progress and page
 * title to the views. The view client routes each link click through a connectivity probe and, if
 * the probe fails, swaps the page for a text view. Every exit path calls closeMusic, which
 * requests transient music audio focus.
 */
package com.meldevo.wificlient.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.slidingmenu.SlidingMenuActivity;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.common.views.HorizontalProgressBar;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

/**
 * 网页浏览：标题栏、进度条、网页内后退和回到首页
 */
public class WebViewActivity extends BaseActivity{
	/**
	 * Overwritten in onCreate from the "url" extra; protected so subclasses such as the share page
	 * can reuse the loaded address.
	 */
	protected String url="";
	/**
	 * Title from the launching Intent; it is shown until the page reports its own title through
	 * onReceivedTitle, and it is not updated afterwards.
	 */
	protected String defaultTitle;
	/**
	 * When true, onCreate hides the top bar; the default from the Intent is false.
	 */
	private boolean isHindTitleBar=false;
	/**
	 * When false, which is the default, onCreate hides the home view.
	 */
	private boolean isShowHome=false;
	@FindViewById(R.id.webView)
	WebView webView;
	@FindViewById(R.id.top_bar_title)
	TextView titleView;
	@FindViewById(R.id.webview_progress)
	HorizontalProgressBar progressBar;
	Context context;
	@FindViewById(R.id.top_bar)
	View titleBar;
	@FindViewById(R.id.webview_home)
	View homeView;
	@FindViewById(R.id.textView)
	TextView textView;
	/**
	 * Opens a plain page with the title bar shown and the home view hidden.
	 */
	public static void startThisActivity(Context context,String url,String title){
		startThisActivity(context, url, title ,false,false);
	}
	/**
	 * The two flags set the title bar and home view visibility that onCreate applies.
	 */
	@SuppressLint("ShowToast")
	public static void startThisActivity(Context context,String url,String defaultTitle,boolean isHindTitleBar,boolean isShowHome){
		context.startActivity(createIntent(context, WebViewActivity.class, url, defaultTitle, isHindTitleBar, isShowHome));
	}
	/**
	 * Puts the four values under the same keys that onCreate reads, so key names here and there
	 * must match; cls lets a subclass launch itself with the same extras.
	 */
	protected static Intent createIntent(Context context,Class<? extends WebViewActivity> cls,String url,String defaultTitle,boolean isHindTitleBar,boolean isShowHome){
		Intent intent=new Intent(context,cls);
		intent.putExtra("url", url);
		intent.putExtra("defaultTitle", defaultTitle);
		intent.putExtra("isHindTitleBar", isHindTitleBar);
		intent.putExtra("isShowHome", isShowHome);
		return intent;
	}
	/** 布局，分享页换成带分享按钮的布局 */
	protected int getLayoutId(){
		return R.layout.activity_webview;
	}
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView runs first so the views used below exist; a subclass layout from
		// getLayoutId needs the same view ids.
		setContentView(getLayoutId());
		context=this;
		url=getIntent().getStringExtra("url");
		defaultTitle=getIntent().getStringExtra("defaultTitle");
		isHindTitleBar=getIntent().getBooleanExtra("isHindTitleBar", false);
		isShowHome=getIntent().getBooleanExtra("isShowHome",false);
		// Lifts the thread policy so that isInternetReachable, which shouldOverrideUrlLoading
		// calls on the UI thread, may open a network connection there.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();   
		StrictMode.setThreadPolicy(policy);

		initWebView();
		// With no title extra, the title view keeps its layout text until the page sends one.
		if(defaultTitle!=null){
			titleView.setText(defaultTitle);
		}
		if(isHindTitleBar){
			titleBar.setVisibility(View.GONE);
		}else{
			titleBar.setVisibility(View.VISIBLE);
		}
		if(!isShowHome){
			homeView.setVisibility(View.GONE);
		}else{
			homeView.setVisibility(View.VISIBLE);
		}
		// The close-system-dialogs broadcast is sent when, for example, the Home key is pressed,
		// so closeMusic also runs when the user leaves this way; onDestroy unregisters it.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter( 
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; unregistering a receiver that is not registered
		// throws.
		unregisterReceiver(mHomeKeyEventReceiver);
		super.onDestroy();
	}
	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initWebView(){
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		
		// A scale of 1 percent is clamped to the WebView's minimum, so together with the wide
		// viewport the page opens fitted to the screen width.
		webView.setInitialScale(1);
		// setDisplayZoomControls exists only from API 11, so older versions keep the on-screen
		// zoom buttons while pinch zoom stays enabled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.getSettings().setDisplayZoomControls(false);
		}
		webView.setDownloadListener(new MyWebViewDownLoadListener());
		webView.loadUrl(url);
	}
	/**
	 * Starts the main menu screen on top without finishing this activity.
	 */
	public void onBackToHomeClick(View v){
		Intent intent=new Intent(WebViewActivity.this, SlidingMenuActivity.class);
		startActivity(intent);
		closeMusic();
	}
	@Override
	public void onBackClick(View v) {
		// Walks back through the page history first; the activity closes only when there is no
		// page to return to.
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			closeMusic();
			finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with page history goes back one page and consumes the key. Any other key, or Back
		// with no history, falls to default handling, which closes the activity on Back.
		// closeMusic runs for every such key, not only Back.
		boolean isback = true;
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
    	{
    		webView.goBack();
    		isback = true;
    	} else{
    		closeMusic();
        	isback = super.onKeyDown(keyCode, event);
    	}
    	return isback;
	}
	public void onHomeClick(View v){
		closeMusic();
		finish();
	}
	private WebChromeClient webChromeClient=new WebChromeClient(){
		public void onProgressChanged(WebView view, int newProgress) {
			// newProgress runs from 0 to 100 while a page loads.
			progressBar.setProgress(newProgress);
		}
		public void onReceivedTitle(WebView view, String title) {
			titleView.setText(title);
		}
	};
	public WebViewClient webViewClient=new WebViewClient() {
		
		// Reset to 0 on each load so the bar does not start at the previous page's value.
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
		}
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
		}
		// Every navigation is taken here and true is returned, so the WebView never loads it by
		// itself. If the probe succeeds, the same URL is loaded into the view; otherwise the page
		// is replaced by the text view. A malformed URL is only logged, and the click does
		// nothing.
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				if(isInternetReachable()){
					view.loadUrl(new URL(url).toString());
				}else{
					textView.setVisibility(View.VISIBLE);
					view.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			return true;
		}
	};
	
	/**
	 * Requests transient audio focus on the music stream, which tells other players to pause. It
	 * stops at the first grant or after ten attempts, whichever comes first.
	 */
	public void closeMusic(){
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);     
		int i = 0;
		while(true) {
			int focus = audioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
			    
				public void onAudioFocusChange(int focusChange) {
					Log.i("tag", "onAudioFocusChange: " + focusChange);
				} 
			}, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			if (focus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				Log.i("tag", "I get Audio right: ");
				break;
			}
			i++;  
			if (i >= 10) { 
				break;
			}
		}
	}
	
	/**
	 * Downloads a fixed public page and returns true only if the body contains that site's domain
	 * text, so a different page served in its place counts as no Internet. Any exception,
	 * including the connect timeout, returns false. It blocks the calling thread until the
	 * download ends.
	 */
	public static boolean isInternetReachable(){
		boolean isNet = false;
		String myString = "";
		try{
			URL url = new URL("http://www.baidu.com/index.html");
			URLConnection urlCon = url.openConnection();
			urlCon.setConnectTimeout(1500);//在1.5秒连接不上算没有连接
			InputStream is = urlCon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			// Reads byte by byte into a buffer that grows past its initial 50 bytes as needed.
			while((current = bis.read()) != -1){
				baf.append((byte)current);
			}
			 myString = EncodingUtils.getString(baf.toByteArray(), "UTF-8");
			 bis.close();
			 is.close();
		}catch(Exception e){
			e.printStackTrace();
			return isNet;
		}
		if(myString.indexOf("baidu.com") > -1){
			isNet = true;
		}
		return isNet;
	}
	
	/**
	 * 下载
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {
	    /**
	     * Hands each download to whichever app handles the URL through ACTION_VIEW, instead of
	     * fetching it in the WebView.
	     */
	    @Override
	    public void onDownloadStart(String url, String userAgent,
	    String contentDisposition, String mimetype, long contentLength) {
	    Uri uri = Uri.parse(url);
	    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        startActivity(intent);
	    }
	}
	
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) { 
			String action = intent.getAction();
			// Rechecks the action even though the filter in onCreate admits only this one.
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				closeMusic();
			}
		} 
	};
}
