/*
 * Downloads one localized voice-over asset, chosen by the static currentAssetName, into an
 * external-storage folder and tells the BaseActivity how it goes. initializeAMPS stops any earlier
 * manager, builds a Wi-Fi-only one, restores or rebuilds the local catalog and asks for the server
 * list. The server-list callback looks for the asset whose name matches currentAssetName ignoring
 * case, and downloads only that asset when it is new locally, newer on the server or not yet
 * downloaded. On overall success the catalog marks just that asset as downloaded; on failure or
 * cancel every asset is marked not downloaded. The error flag and chosen name are kept in activity
 * preferences, so a later session can reload them and retry through onResumeAMPS.
 */
package com.evtetec.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.dmo.ampslib.DMOAsset;
import com.dmo.ampslib.DMOAssetDownloaderDelegateProtocol;
import com.dmo.ampslib.DMOAssetManager;
import com.dmo.ampslib.DMOAssetManagerDelegateProtocol;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

public class VOAssetAMPSManager implements  DMOAssetManagerDelegateProtocol,  
											DMOAssetDownloaderDelegateProtocol {
	
	private DMOAssetManager dam;
	
	/**
	 * Starts with a slash because docsDir here has no trailing one.
	 */
	static private String catalogFileName = "/localAmpsCatalog.catalog";
	
	static public String locVOFolderName = "Localized_VO";
	static public String locVOAssetName = "LocalizedVO-";
	
	static private String appName = "wheresmyperry-vo";
	
	static private String locale = "ge";
	static private String quality = "hq";
	private String appVersion = "";
	private String device = "iphone";
	private String screenSize = "0320x0480";
	private boolean didFilePathSetup = false;
	
	/**
	 * Static, so every instance shares it; saveLocale and loadSavedLocale keep it across sessions.
	 */
	static public String currentAssetName = "";
	
	private BaseActivity mBaseActivity;
	static private String AMPS_VO_ERRORS = "amps_vo_errors";
	static private String AMPS_VO_LOCALE = "amps_vo_locale";
	static private String TAG = "WMW-LOW-AMPS";
	
	static private String AMPS_TIMESTAMP_LAST_UPDATED = "AMPS_TIMESTAMP_LAST_UPDATED";
	
	public String docsDir = "/";
	
	private boolean buildCatalog = true;
	
	public VOAssetAMPSManager(	){
	}
	
	
	public VOAssetAMPSManager( BaseActivity base	) {		
		
		mBaseActivity = base;
		
		// No trailing slash; catalogFileName and "/Content" add the separator.
		docsDir = Environment.getExternalStorageDirectory() + "/Android/data/" + mBaseActivity.getPackageName() + "/amps/vo";
	}
	/**
	 * Set to true once a download of the current asset is started.
	 */
	private boolean hasAssetsToDownload = false;
	
	
	
	
	public void onResumeAMPS()
	{
		// The flag may come from preferences through loadSavedAmpsVoErrorStatus, so an error from
		// an earlier session also triggers a retry.
		if( ampsVoErrorFound ) {
			Log.i("WMP", "initializeAMPS() CALLED");
			initializeAMPS(false);
		}
	}
	
	public void onSuspendAMPS()
	{
		
	}
	
	
	
	public void requestAMPSDownloadAvailable(){
		mBaseActivity.notifyAMPSAvailability(hasAssetsToDownload);
	}
	
	private boolean ampsVoErrorFound = false;
	private boolean ampsVoOnProcessing = false;
	
	/**
	 * commit writes the value synchronously before returning.
	 */
	private void saveAmpsVoErrorStatus( boolean isError ) {
		SharedPreferences settings = mBaseActivity.getPreferences(Context.MODE_PRIVATE);
       	SharedPreferences.Editor prefEditor = settings.edit();  	    
    	prefEditor.putBoolean(AMPS_VO_ERRORS, isError);
    	prefEditor.commit();	
	}
	
	public void loadSavedAmpsVoErrorStatus() {
		SharedPreferences settings = mBaseActivity.getPreferences(Context.MODE_PRIVATE);
		ampsVoErrorFound = settings.getBoolean(AMPS_VO_ERRORS, false);
	}
	
	/**
	 * Stores currentAssetName under the locale key, not the locale field.
	 */
	public void saveLocale() {
		SharedPreferences settings = mBaseActivity.getPreferences(Context.MODE_PRIVATE);
       	SharedPreferences.Editor prefEditor = settings.edit();  	    
    	prefEditor.putString(AMPS_VO_LOCALE, currentAssetName);
    	prefEditor.commit();	
	}
	
	public void loadSavedLocale() {
		SharedPreferences settings = mBaseActivity.getPreferences(Context.MODE_PRIVATE);
		currentAssetName = settings.getString(AMPS_VO_LOCALE, "");
	}
	
	/**
	 * With shouldReset false the asset matching currentAssetName is marked downloaded and all
	 * others not; with true every asset is marked not downloaded. Example: catalog {A, B}, current
	 * "a", false gives A true, B false. Errors are printed and the save is skipped.
	 */
	private void setCurrentVOLocalAsset( boolean shouldReset ) {
			
		try{
			Collection<DMOAsset> listOfAssets = dam.getCurrentLocalAssetCatalog().values();
			
			for( DMOAsset asset: listOfAssets ) {
				if( asset.getAssetName().equalsIgnoreCase(currentAssetName) ) {
					if( !shouldReset ) {
						dam.markDownloadStatusOfAssetNamed(currentAssetName, true);
						continue;
					}
					else {
						dam.markDownloadStatusOfAssetNamed(asset.getAssetName(), false);
					}					
				}
				else {
					dam.markDownloadStatusOfAssetNamed(asset.getAssetName(), false);
				}
			}
			dam.saveLocalAssetCatalogStateToFileAtPath(docsDir + catalogFileName);
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}						
	}
	
	public void initializeAMPS( boolean calledFromNDK ){
		
		try {

			Log.i("WMP", "ampsVoOnProcessing: " + ampsVoOnProcessing);
			Log.i("WMP", "ampsVoErrorFound: " + ampsVoErrorFound);

			// calledFromNDK true bypasses the in-progress guard and restarts a running request.
			if ( ampsVoOnProcessing && !calledFromNDK )
				return;

			// Before replacing the manager, its downloads are stopped, the activity is told they
			// failed, and its catalog is reset and saved.
			if( dam != null ) {
				dam.stopAllDownloads();
				mBaseActivity.notifyAMPSVODownloadFailed();
				setCurrentVOLocalAsset( true );
			}
			
			ampsVoOnProcessing = true;
			ampsVoErrorFound = false;

			dam = new DMOAssetManager(docsDir, appName, locale, quality,
					appVersion, device, screenSize);
			

			// Catalog and asset traffic are limited to Wi-Fi.
			dam.setNetworkUseWifiOnly(true);


			// Attempt to reload the last saved local asset catalog. If reloading
			// from the last saved state fails, we need to rebuild the local
			// asset catalog.
			try {
				dam.restoreLocalAssetCatalogStateFromFileAtPath(docsDir
						+ catalogFileName);
				buildCatalog = false;
			} catch (IOException e) {
				// The local asset catalog needs to be rebuilt.
				e.printStackTrace();
				buildCatalog = true;
			}

			Log.i(getClass().getSimpleName(), "Network Reachable: "
					+ dam.isNetworkReachable(mBaseActivity
							.getApplicationContext()));
			Log.i("WMP", "Network Reachable: "
					+ dam.isNetworkReachable(mBaseActivity
							.getApplicationContext()));
			// Without a network no request is made; the error stored below lets the next resume
			// retry.
			if (dam.isNetworkReachable(mBaseActivity.getApplicationContext()))
				dam.downloadAssetCatalogFromServerBuildAssetCatalog(buildCatalog,
						this);
			else {
				ampsVoErrorFound = true;
				ampsVoOnProcessing = false;
			}

		} catch (Exception ex) {

			ex.printStackTrace();

			ampsVoOnProcessing = false;
			ampsVoErrorFound = true;

		}
		finally {
			// Runs on every path, so a started request stores false and any failure stores true.
			saveAmpsVoErrorStatus( ampsVoErrorFound );
		}
	}	
	@Override
	public void assetManagerServerListDidFinishLoading() {
		Log.i("WMP", "Serverlist finished loading.");
		try {
			    
			List<DMOAsset> serverCatalog = dam.getServerAssetCatalog();
			    
			Log.d("WMP", "sever catalog size: " + serverCatalog.size());						
			
			boolean localizedVoExists = false;
			
			// Cleared before matching and set again only when a download begins.
			ampsVoOnProcessing = false;
			
			DMOAsset serverAsset = null;
			
			// The break leaves serverAsset on the matching entry; serverAsset is used below only
			// when a match was found.
			for (int i=0; i<serverCatalog.size(); i++) {
				
				serverAsset = serverCatalog.get(i);
				
				try {
					Log.d("WMP", "[server asset] assetNAme: " + serverAsset.getAssetName() + " fileName: " + serverAsset.getFileName() 
							+ " isArchive: " + serverAsset.isArchive());
					
				} catch (Exception e) {
					e.printStackTrace();						
				}
				
				Log.i("WMP", "currentAssetName: " + currentAssetName + " vs serverAssetName: " + serverAsset.getFileName() + " isDownloaded: " + serverAsset.isDownloaded());
				if( serverAsset.getAssetName().equalsIgnoreCase( currentAssetName ) ) {
					localizedVoExists = true;
					break;
				}				
			}
			
			if( localizedVoExists ) {
			
				boolean needToAdd = false;		
				
				DMOAsset localAsset = dam.getCurrentLocalAssetCatalog().get(serverAsset.getAssetName());
				
				if (localAsset != null)
				{
					if ( dam.serverHasNewerVersionForAssetNamed(serverAsset.getAssetName()) ) {
						Log.d("WMP", "serverHasNewerVersionForAssetNamed");					
					}
					
					if ( localAsset.isDownloaded()==false ) {
						Log.d("WMP", "!isDownloaded");						
					}
					
					Log.i("WMP", "currentAssetName: " + currentAssetName + ", localAsset: " + localAsset.getFileName() + " isDownloaded: " + localAsset.isDownloaded());
				
				}
				else {
					// add new 
					dam.getCurrentLocalAssetCatalog().put(serverAsset.getAssetName(), serverAsset);
					Log.d("WMP", "[No local asset found]  assetName: " + serverAsset.getAssetName() + " fileName: " + serverAsset.getFileName() + " version: " + serverAsset.getAssetVersion() 
							+" ADDED!!");
					
					needToAdd = true;
				}					
				
				
				// Example: local copy present, downloaded and not older stays false; present but
				// not downloaded becomes true; absent was already true above.
				if( dam.serverHasNewerVersionForAssetNamed(serverAsset.getAssetName()) || 
						( localAsset!=null && localAsset.isDownloaded()==false ) ) {
					needToAdd = true;					
				}
					
				if( needToAdd ) {
					hasAssetsToDownload = true;
					ampsVoOnProcessing = true;
					// Only this one asset is requested, not the whole server list.
					dam.resumeDownloadingAssets(serverAsset, this);
					Log.d("WMP", "Kick off downloading: " + serverAsset.getAssetName());
				}
			}
			
			// Saved whether or not a match was found, so newly added entries persist.
			dam.saveLocalAssetCatalogStateToFileAtPath(docsDir + catalogFileName);
			buildCatalog = false;
			
		} catch (IOException e) {
			Log.e("", "Cannot save to: " + docsDir + catalogFileName);
		}
	}
	
	@Override
	public void assetManagerServerListDidFailWithError(Throwable error) {
		System.out.println("Serverlist finished failed.");	
		
		ampsVoErrorFound = true;
		ampsVoOnProcessing = false;
		
		// The error is persisted so a later session can also retry.
		saveAmpsVoErrorStatus( ampsVoErrorFound );
	}
	
	
	@Override
	public void onAssetDownloadAllFinished() {
		Log.d("", "onAssetDownloadAllFinished CALLED");
		
		try {			
			dam.saveLocalAssetCatalogStateToFileAtPath(docsDir + catalogFileName);
		} catch (IOException e) {
			Log.e("", "Cannot save to: " + docsDir + catalogFileName);
		}
		
		// The Content folder mapping is sent before the download marks are adjusted.
		mBaseActivity.notifySetLocalizedVOFolderMapping(docsDir + "/Content");
		
		mBaseActivity.notifyAMPSVODownloadFinished();
		
		setCurrentVOLocalAsset( false );
				
		SharedPreferences settings = mBaseActivity.getPreferences(Context.MODE_PRIVATE);
       	SharedPreferences.Editor prefEditor = settings.edit();  	    
    	prefEditor.putLong(AMPS_TIMESTAMP_LAST_UPDATED, System.currentTimeMillis());
    	prefEditor.commit();		
    	
    	// A finished download clears the persisted error, so onResumeAMPS stops retrying.
    	ampsVoErrorFound = false;		
		ampsVoOnProcessing = false;
		
		saveAmpsVoErrorStatus( ampsVoErrorFound );		
	}
	

	
	@Override
	public void onAssetDownloadComplete(String userInfo) {
		Log.d("", "onAssetDownloadComplete CALLED: " + userInfo);		
	}
	
	@Override
	public void onAssetDownloadCancelled(String userInfo) {
		Log.d("", "onAssetDownloadCancelled CALLED: " + userInfo);
		// Failure and cancel are handled the same: notify, persist the error for a retry, and mark
		// every asset not downloaded.
		mBaseActivity.notifyAMPSVODownloadFailed();
		
		ampsVoErrorFound = true;
		ampsVoOnProcessing = false;
		
		saveAmpsVoErrorStatus( ampsVoErrorFound );
		
		setCurrentVOLocalAsset( true );
		
		
	}
	
	@Override
	public void onAssetDownloadStarted(String userInfo) {
		Log.d("", "onAssetDownloadStarted CALLED: " + userInfo);
		mBaseActivity.notifyAMPSVODownloadHasBegun();
	}
	
	@Override
	public void onAssetDownloadFailed(String userInfo, Exception error ) {
		Log.d("", "onAssetDownloadFailed CALLED: " + userInfo +", Error: " + error.toString());
		mBaseActivity.notifyAMPSVODownloadFailed();
		
		ampsVoErrorFound = true;
		ampsVoOnProcessing = false;
		
		saveAmpsVoErrorStatus( ampsVoErrorFound );
		
		setCurrentVOLocalAsset( true );
		
	}
	
	@Override
	public void onAssetDownloadProgressUpdate(String userInfo, float percentDownloaded) {
	}
	
	int oldPercent = 0;	
	@Override
	public void onAssetDownloadTotalProgressUpdate(float percentDownloaded) {		
		
		// Even whole percentages only, sent as a fraction: 50.3 gives 0.503, and 51.0 is skipped.
		if( (int)percentDownloaded!=oldPercent && (int)percentDownloaded%2==0 ) {
		
			Log.d("", "onAssetDownloadTotalProgressUpdate CALLED:  percentDownloaded: " + percentDownloaded/100 + " %");
			mBaseActivity.notifyAMPSVODownloadProgress( percentDownloaded/100 );
			oldPercent = (int)percentDownloaded;
		}		
	}
	
}
