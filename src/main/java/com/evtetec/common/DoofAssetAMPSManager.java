/*
 * Keeps a local asset catalog in step with an asset server and reports download progress and
 * results to the BaseActivity. initializeAMPS builds a DMOAssetManager from fixed settings,
 * restores the saved catalog when it can, and requests the server list.
 * assetManagerServerListDidFinishLoading then starts downloads for new, newer or unfinished
 * assets. ampsOnProcessing blocks overlapping starts, and ampsErrorFound marks a failed start so
 * onResumeAMPS retries. totalNumberOfDownloads counts started downloads down to the finish notice.
 */
package com.evtetec.common;

import android.os.Environment;
import android.util.Log;

import com.dmo.ampslib.DMOAsset;
import com.dmo.ampslib.DMOAssetDownloaderDelegateProtocol;
import com.dmo.ampslib.DMOAssetManager;
import com.dmo.ampslib.DMOAssetManagerDelegateProtocol;

import java.io.IOException;
import java.util.List;

public class DoofAssetAMPSManager implements DMOAssetManagerDelegateProtocol, DMOAssetDownloaderDelegateProtocol {
	/**
	 * Read at start-up and rewritten after the server list is processed and after each completed
	 * download.
	 */
	private String catalogFileName = "localAmpsCatalog.catalog";
	private DMOAssetManager dam;
	/**
	 * Passed to the server request as its build-catalog argument; true when no saved catalog could
	 * be read.
	 */
	private boolean buildCatalog = true;
	/**
	 * Set once any download starts and never cleared here; requestAMPSDownloadAvailable reports
	 * it.
	 */
	private boolean hasAssetsToDownload = false;
	private boolean ampsErrorFound = false;
	private boolean ampsOnProcessing = false;
	public String docsDir = "/";

	/**
	 * Passed as they are to the DMOAssetManager constructor in initializeAMPS.
	 */
	private String appName = "wheresmyperry-doofiap";
	private String locale = "ge";
	private String quality = "HQ";
	private String appVersion = "1.0";
	private String device = "android";
	private String screenSize = "0480x0800";
	
	
	private String TAG = "WMP-DOOF-AMPS";
	
	private String AMPS_TIMESTAMP_LAST_UPDATED = "AMPS_TIMESTAMP_LAST_UPDATED";
	
	private BaseActivity mBaseActivity;
	/**
	 * Hands the Content folder to the file manager once per instance, even when initializeAMPS
	 * runs again after an error.
	 */
	private boolean didFilePathSetup = false;
	
	public DoofAssetAMPSManager (BaseActivity mb) {
		mBaseActivity = mb;
		// Ends with a slash, so file names are appended directly.
		docsDir = Environment.getExternalStorageDirectory() + "/Android/data/" + mBaseActivity.getPackageName() + "/amps/doof/";
	}
	
	public DoofAssetAMPSManager() {
	}
	
	public void requestAMPSDownloadAvailable() {
		mBaseActivity.notifyAMPSAvailability(hasAssetsToDownload);
	}
	
	/**
	 * Retries only after a failed start; a start that is running or has succeeded is left alone.
	 */
	public void onResumeAMPS() {
		if (ampsErrorFound) {
			Log.i("WMP", "initializeAMPS DOOF CALLED");
			initializeAMPS();
		}
	}

	public void onSuspendAMPS() {
		
	}

	public void initializeAMPS() {
		try {
			Log.i("WMP", "ampsOnProcessing: " + ampsOnProcessing);
			Log.i("WMP", "ampsErrorFound: " + ampsErrorFound);
			// A repeated call while the server list is pending returns at once; the flag is
			// cleared when the list loads or fails.
			if (ampsOnProcessing)
				return;
			
			ampsOnProcessing = true;
			ampsErrorFound = false;

			// Each retry replaces any earlier manager.
			dam = new DMOAssetManager(docsDir, appName, locale, quality, appVersion, device, screenSize);

			// Allow downloading over cellular as well as wifi
			dam.setNetworkUseWifiOnly(false);
			// Use the production server
			dam.useStagingServer(false);
			
			// One download at a time
			dam.setMaxConcurrentDownloads(1);
			
			if (!didFilePathSetup) {
				mBaseActivity.notifyAddFilePathToFileManager(docsDir + "Content");
				didFilePathSetup = true;
			}
			
			// A missing or unreadable catalog file is not fatal: it switches to building a fresh
			// catalog.
			try {
				dam.restoreLocalAssetCatalogStateFromFileAtPath(docsDir + catalogFileName);
				buildCatalog = false;
			} catch(IOException e) {
				e.printStackTrace();
				buildCatalog = true;
			}
			
			Log.i(getClass().getSimpleName() , "Network Reachable: " + dam.isNetworkReachable(mBaseActivity.getApplicationContext()));
			if (dam.isNetworkReachable(mBaseActivity.getApplicationContext())) {
				dam.downloadAssetCatalogFromServerBuildAssetCatalog(buildCatalog, this);
			} else {
				// Without a network the start counts as failed, so the next onResumeAMPS tries
				// again.
				ampsOnProcessing = false;
				ampsErrorFound = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any exception during start-up also frees the guard and marks failure, so resume
			// retries.
			ampsOnProcessing = false;
			ampsErrorFound = true;
		}
	}
	
	/**
	 * Called when the server content list has downloaded successfully.
	 */
	@Override
	public void assetManagerServerListDidFinishLoading()
	{
		Log.i("", "Serverlist finished loading.");
		
		// Reset so the count covers only downloads started for this server list.
		totalNumberOfDownloads = 0;
		try {
			List<DMOAsset> serverCat = dam.getServerAssetCatalog();
			Log.d("", "sever catalog size: " + serverCat.size());
			Log.d(TAG, "sever catalog size: " + serverCat.size());
			// The guard is released before downloads finish, so a later initializeAMPS may begin a
			// new pass.
			ampsOnProcessing = false;
			for (int i = 0; i < serverCat.size(); i++) {
				DMOAsset serverCatalogAsset = serverCat.get(i);
				
				try {
					Log.d(TAG, "[server asset] assetNAme: " + serverCatalogAsset.getAssetName() + " fileName: " + serverCatalogAsset.getFileName() + " isArchive: " + serverCatalogAsset.isArchive());
					
					DMOAsset localCatalogAsset = dam.getCurrentLocalAssetCatalog().get(serverCatalogAsset.getAssetName());
					boolean startDownload = false;
					
					if (localCatalogAsset != null) {
						Log.i(TAG, "localAsset version: " + localCatalogAsset.getAssetVersion());
						Log.i(TAG, "serverAsset version: " + serverCatalogAsset.getAssetVersion());
						
						// Determine if we need to download
						
						if(dam.serverHasNewerVersionForAssetNamed(serverCatalogAsset.getAssetName())) {
							Log.d(TAG, "serverHasNewerVersionForAssetNamed");
						}
						
						if(!localCatalogAsset.isDownloaded()) {
							Log.d(TAG, "!isDownloaded");
						}
						
						Log.i(TAG, "localAsset: " + localCatalogAsset.getFileName() + " isDownloaded: " + localCatalogAsset.isDownloaded());
						
						// Only the check here decides; the two above just log. For example, an
						// asset whose version matches the server's but whose isDownloaded is false
						// is still downloaded.
						if (!dam.serverHasNewerVersionForAssetNamed(serverCatalogAsset.getAssetName()) && localCatalogAsset.isDownloaded()) {
							startDownload = false;
						} else { //doesn't exist or diff version
							startDownload = true;
						}
					}
					else
					{
						// Unknown assets join the local catalog first, so the saved catalog lists
						// them before their download ends.
						dam.getCurrentLocalAssetCatalog().put(serverCatalogAsset.getAssetName(), serverCatalogAsset);
						Log.d(TAG, "[No local asset found]  assetName: " + serverCatalogAsset.getAssetName() + " fileName: " + serverCatalogAsset.getFileName() + " version: " + serverCatalogAsset.getAssetVersion() + " ADDED!!");
						startDownload = true;
					}
					
					if (startDownload) {
						hasAssetsToDownload = true;
						totalNumberOfDownloads++;
		            	dam.resumeDownloadingAssets(serverCatalogAsset, this);
		            	Log.d(TAG, "Kick off downloading: " + serverCatalogAsset.getAssetName());
					}
					
				} catch(Exception ex) {
					// A failure on one asset skips it without stopping the rest of the list.
					ex.printStackTrace();
				}
			}
			
			// store the current asset catalog to file
			dam.saveLocalAssetCatalogStateToFileAtPath(docsDir + catalogFileName);
			buildCatalog = false;
		} catch (IOException e) {
			Log.e("", "Cannot save to: " + docsDir + catalogFileName);
		}
	}
	
	/**
	 * Called if the server content list fails to load for any reason, including lack of network connection etc.
	 * @param th the failure
	 */
	@Override
	public void assetManagerServerListDidFailWithError(Throwable th)
	{
		System.out.println("Serverlist finished failed.");
		ampsOnProcessing = false;
		ampsErrorFound = true;
	}
	

	/**
	 * Only onAssetDownloadComplete decrements it; cancelled and failed downloads are reported
	 * separately.
	 */
	private int totalNumberOfDownloads;
	
	/**
	 * Called when all asset downloads have finished.
	 */
	@Override
	public void onAssetDownloadAllFinished() {
		Log.d("", "onAssetDownloadAllFinished CALLED");
	}
	
	/**
	 * Called when a single asset download is complete.
	 * @param assetName the assetName that was downloaded
	 */
	@Override
	public void onAssetDownloadComplete(String assetName) {
		Log.d("", "onAssetDownloadComplete CALLED: " + assetName);
		
			try {
				
				// Saving after each asset records progress made so far, even if later downloads
				// never finish.
				dam.saveLocalAssetCatalogStateToFileAtPath(docsDir + catalogFileName);
			} catch (IOException e) {
				Log.e("", "Cannot save to: " + docsDir + catalogFileName);
			}
			
		totalNumberOfDownloads--;
		// For example, with three downloads started the count falls 3, 2, 1, 0, and the finish
		// notice fires on the third completion.
		if (totalNumberOfDownloads == 0){
			mBaseActivity.notifyAMPSDoofDownloadFinished();
		}				
	}

	/**
	 * Called when a single asset download was cancelled.
	 * @param userInfo the assetName that was cancelled
	 */
	@Override
	public void onAssetDownloadCancelled(String userInfo)
	{
		Log.d("", "onAssetDownloadCancelled CALLED: " + userInfo);
		mBaseActivity.notifyAMPSDoofDownloadFailed();
	}

	/**
	 * Called when a single asset download is started.
	 * @param userInfo The assetName that is being downloaded.
	 */
	@Override
	public void onAssetDownloadStarted(String userInfo)
	{
		Log.d("", "onAssetDownloadStarted CALLED: " + userInfo);
	}

	/**
	 * Called if an the asset download fails.
	 * @param userInfo The assetName to which this error applies.
	 * @param error The failure.
	 */
	@Override
	public void onAssetDownloadFailed(String userInfo, Exception error) {
		Log.d("", "onAssetDownloadFailed CALLED: " + userInfo + ", Error: " + error.toString());
		mBaseActivity.notifyAMPSDoofDownloadFailed();
	}

	/**
	 * Progress callback for single asset download.
	 */
	@Override
	public void onAssetDownloadProgressUpdate(String userInfo, float percentDownloaded)
	{
	}
	
	/**
	 * Starts at 0, so an update below 1 percent is never forwarded.
	 */
	int oldPercent = 0;
	
	@Override
	public void onAssetDownloadTotalProgressUpdate(float percentDownloaded)
	{
		// Forwards only even whole percents that differ from the last one. For example, 37.8
		// becomes 37, which is odd and skipped, while 38.2 becomes 38 and is sent as 0.382, a
		// fraction rather than a percent.
		if((int)percentDownloaded != oldPercent && (int)percentDownloaded % 2 == 0){
			Log.d("", "onAssetDownloadTotalProgressUpdate CALLED:  percentDownloaded: " + (percentDownloaded / 100)+ " %");
			oldPercent = (int)percentDownloaded;
			mBaseActivity.notifyAMPSDoofDownloadProgress(percentDownloaded / 100);
		}
		
	}
}
