package com.branelin.lqt;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.androidnative.AndroidNativeBridge;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.unity3d.player.UnityPlayer;
import com.wellbia.xigncode.XigncodeClient;
import com.wellbia.xigncode.XigncodeClientSystem;

import java.util.ArrayList;

import kr.co.nexon.npaccount.NPAccountForUnity;

public class LQTGameActivity extends AndroidNativeBridge implements XigncodeClientSystem.Callback, 
		GoogleApiClient.ConnectionCallbacks, 
		GoogleApiClient.OnConnectionFailedListener, 
		ActivityCompat.OnRequestPermissionsResultCallback {

	private static ConnectivityManager connManager = null;
	private static NotificationManager notiManager = null;
	
	private static ArrayList<String> usedUrlSchemeList = null;
	private static String currentUrlScheme = "";	
	
	/**
	 * Request code for the resolution started in onConnectionFailed. onActivityResult consumes it
	 * without passing it to super or the account SDK.
	 */
	public final int REQUEST_RESOLVE_ERROR = 97849523;

	private static GoogleApiClient mGoogleApiClientForRevoke = null;
	private static String mRevokeReceiver = "";
	private static String mRevokeReceiverMethod = "";

	private final String XIGNCODE_KEY = "YOUR_XIGNCODE_KEY";
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Lifts all StrictMode thread checks for the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		.permitAll().build();
		StrictMode.setThreadPolicy(policy);		

		// Kept static so the helper methods can use them. They stay null until onCreate runs, and
		// the helpers then return false.
		connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		notiManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Init xigncode
		int returnValue = XigncodeClient.getInstance().initialize(this,XIGNCODE_KEY,"",this); 
		// A nonzero init result is reported to Unity like a detection, with info "InitFail".
		if (returnValue != 0) 
		{ 
			OnHackDetected(returnValue, "InitFail"); 
		}

		// Debug
		Log.d("LQTGameActivity", "LQTGameActivity created");
		
	}

	/**
	 * Empty override, so the back button does nothing.
	 */
	@Override 
	public void onBackPressed() 
	{		
	}

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (requestCode == REQUEST_RESOLVE_ERROR) {			
			// A successful resolution retries the revoke with the saved receiver. A cancelled one
			// sends nothing back to Unity.
			if(resultCode == RESULT_OK) {				
				RevokeAccessAndDisconnect(mRevokeReceiver, mRevokeReceiverMethod);
			} 
		} else {
			super.onActivityResult(requestCode, resultCode, data);
			NPAccountForUnity.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
		}
	} 

	@Override 
	public void onDestroy() 
	{
		// Call before call super().
		XigncodeClient.getInstance().cleanup(); 
		super.onDestroy(); 
	}

	@Override 
	protected void onPause() 
	{ 
		super.onPause(); 
		XigncodeClient.getInstance().onPause(); 
	} 

	@Override 
	protected void onResume() 
	{
		super.onResume(); 
		XigncodeClient.getInstance().onResume();
		
		// Will cancel all notification upon app start/resume
		// Used so that there will not be permanent notifications when app is running
		cancelAllNotification();
	} 
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		NPAccountForUnity.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override 
	public void OnHackDetected(int code, String info) 
	{
		String xigncodeLog = "";
		try 
		{
			// Example: info "InitFail" with code 255 gives "InitFail|000000ff|255".
			xigncodeLog = String.format("%s|%08x|%d", info, code, code);
		}
		catch(Exception e) 
		{
			xigncodeLog = String.format("%s|%d|%d", info, code, code);
		}
		UnityPlayer.UnitySendMessage("GameApp", "OnHackDetected", xigncodeLog);
		UnityPlayer.UnitySendMessage("PatchGUI(Clone)", "OnHackDetected", xigncodeLog);
	}


	@Override 
	public int SendPacket(byte[] buffer) 
	{ 
		// Packets are not sent; always reports 0.
		return 0; 
	} 

	@Override 
	public void OnLog(String msg)     
	{ 
		// Xigncode log messages are ignored.
	} 

	/**
	 * New intents are ignored here. setIntent is not called, so getIntent keeps returning the
	 * launch intent.
	 */
	@Override
	public void onNewIntent(Intent intent) {
	}
	
	public void SaveUrlScheme(Intent intent) {
		if (intent != null) {
			try {
				Uri uri = intent.getData();
				if (uri != null) {
					String url = uri.toString();
					if (url != null && url.startsWith("fwarscheme://external")) {
						if (usedUrlSchemeList == null) {
							usedUrlSchemeList = new ArrayList<String>();
						}
						
						// Check whether the given url is already used
						if (!usedUrlSchemeList.contains(url)) {
							currentUrlScheme = url;
							usedUrlSchemeList.add(currentUrlScheme);
						}
					}
				}
			} catch (Exception e) {
				Log.e("LQTGameActivity", "Failed to get URL scheme: " + e.getMessage());
			}
		}	
	}
	
	public String GetCurrentUrlScheme() {
		return currentUrlScheme;
	}
	
	public boolean ResetCurrentUrlScheme() {
		// Clears only the current value. The URL stays in the used list, so it is never accepted
		// again.
		currentUrlScheme = "";
		return true;
	}
	
	/**
	 * Receiver names are saved for the connection callbacks. Unity gets "1" once the revoke is
	 * issued, or "-1" when the failure has no resolution.
	 */
	public boolean RevokeAccessAndDisconnect(String receiver, String receiverMethod) {
		
		mRevokeReceiver = receiver;
		mRevokeReceiverMethod = receiverMethod;
		
		mGoogleApiClientForRevoke = new GoogleApiClient.Builder(GetInstance().getApplicationContext())
			.addApi(Plus.API)
			.addScope(Plus.SCOPE_PLUS_LOGIN)
			.addScope(Plus.SCOPE_PLUS_PROFILE)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.build();
		
		if (mGoogleApiClientForRevoke != null) {
			mGoogleApiClientForRevoke.connect();
		}
					
		return true;
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.e("LQTGameActivity", "onConnectionSuspended " + cause);
	}

	@Override
	public void onConnected(final Bundle connectionHint) {
		if (mGoogleApiClientForRevoke != null && mGoogleApiClientForRevoke.isConnected()) {
			// Revoke-ing
			Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClientForRevoke);
			// "1" is sent right after the revoke call, without waiting for its result.
			UnityPlayer.UnitySendMessage(mRevokeReceiver, mRevokeReceiverMethod, "1");
		} else {
			Log.e("LQTGameActivity", "onConnected " + connectionHint);
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(GetInstance(), REQUEST_RESOLVE_ERROR);
			} catch (IntentSender.SendIntentException e) {
				// If the resolution cannot start, the whole revoke restarts with a new client.
				RevokeAccessAndDisconnect(mRevokeReceiver, mRevokeReceiverMethod);
			}
		} else {	
			Log.e("LQTGameActivity", "onConnectionFailed: has no resolution " + result.getErrorCode());
			UnityPlayer.UnitySendMessage(mRevokeReceiver, mRevokeReceiverMethod, "-1");
		}		
	}
	
	/**
	 * True when either Wi-Fi or mobile reports connected. Other network types are not checked.
	 */
	public boolean IsConnectedInternet(){
		boolean bIsConnectedInternet = true;
		
		if( connManager == null ){
			bIsConnectedInternet = false;
		} else {
			NetworkInfo wifiNetwork = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiNetwork == null || !wifiNetwork.isConnected()) {
				NetworkInfo mobileNetwork = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (mobileNetwork == null || !mobileNetwork.isConnected()) {
					bIsConnectedInternet = false;
				}
			}
		}
		
		return bIsConnectedInternet;
	}
	
	public boolean IsConnectedMobile(){
		boolean bIsConnectedMobile = false;
		
		if( connManager != null ){
			NetworkInfo mobileNetwork = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobileNetwork != null && mobileNetwork.isConnected()) {
				bIsConnectedMobile = true;
			}
		}
		
		return bIsConnectedMobile;
	}
	
	// Cancel all notification that the NotificationManager is maintaining.
	public boolean cancelAllNotification() {		
		// Returns false only when onCreate has not run yet.
		boolean bSuccess = false;
		if( notiManager == null ) {
			bSuccess = false;
		} else {
			notiManager.cancelAll();
			bSuccess = true;
		}
		
		return bSuccess;
	}	
}
