/*
 * Fetches a remote asset catalog for the tablet build and tracks which assets must be downloaded
 * into a folder on external storage, reporting each stage to the owning BaseActivity.
 * initializeAMPS builds a fresh asset manager, restores the saved local catalog or flags it for
 * rebuild, and requests the server list when the network is reachable. The library then calls
 * assetManagerServerListDidFinishLoading, which compares the server and local entries, counts the
 * downloads needed, saves the catalog and announces availability. Downloads begin only when
 * resumeDownloading is called, and the completion callbacks count down to a final notification.
 * The flags ampsOnProcessing and ampsErrorFound block overlapping starts and let onResumeAMPS
 * retry after a failure.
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

import java.io.File;
import java.io.IOException;
import java.util.List;

public class TabHDAssetAMPSManager implements	DMOAssetManagerDelegateProtocol,DMOAssetDownloaderDelegateProtocol{
	
	private DMOAssetManager dam;
	/**
	 * Appended straight to docsDir, which the BaseActivity constructor ends with a slash.
	 */
	private String catalogFileName = "localAmpsCatalog.catalog";
    /**
     * Passed with the server request; true when the saved catalog could not be restored and must
     * be rebuilt.
     */
    private boolean buildCatalog = true;
    public boolean hasAssetsToDownload = false;
    /**
     * Preferences key under which the time of the last saved server-list result is stored.
     */
    static public String AMPS_TIMESTAMP_LAST_UPDATED = "TAB_HD_AMPS_TIMESTAMP_LAST_UPDATED";
    
    /**
     * Set by every failure path and cleared at the start of each run; onResumeAMPS retries only
     * while it is true.
     */
    private boolean ampsErrorFound = false;
    /**
     * True from the start of a request until the server list arrives or fails; it blocks a second
     * initializeAMPS meanwhile.
     */
    private boolean ampsOnProcessing = false;
    
    /**
     * Keeps this default only with the no-argument constructor, which also leaves mBaseActivity
     * null.
     */
    public String docsDir = "/";
    
    /**
     * These six values are passed to the asset manager constructor on every run.
     */
    private String appName = "wheresmyperry-v2";
    private String locale = "ge";
    private String quality = "HQ";
    private String appVersion = "1.0";
    private String device = "android";
    private String screenSize = "0480x0800";
    
    private String TAG = "WMP-TAB_HD-AMPS";
    private BaseActivity mBaseActivity;
    /**
     * Set from the server list and decremented per completed download; zero triggers the finish
     * steps.
     */
    private int totalNumberOfDownloads;
    
    public TabHDAssetAMPSManager(){
		
	}
	
	public TabHDAssetAMPSManager(BaseActivity base){
		mBaseActivity = base;
		
		// Resolves to .../Android/data/<package>/amps/tabhd/ on external storage.
		docsDir = Environment.getExternalStorageDirectory() + "/Android/data/" + mBaseActivity.getPackageName() + "/amps/tabhd/";			
		
		
	}
	
	public void onResumeAMPS()
	{
		// A pending or successful run is left alone; only a recorded error causes a new request.
		if( ampsErrorFound ) {
			Log.i("WMP", "initializeAMPS() TAB HD CALLED");
			initializeAMPS();
		}
	}
	
	public void onSuspendAMPS()
	{
		
	}

	/**
	 * Keeps the Content folder from being registered with the file manager more than once per
	 * instance, however often initializeAMPS runs.
	 */
	private boolean didFilePathSetup = false;
	
	public void requestAMPSDownloadAvailable(){
		mBaseActivity.notifyAMPSAvailability(hasAssetsToDownload);
	}
	
	public void initializeAMPS(){
		
		try{	    
			Log.i("WMM", "ampsOnProcessing: " + ampsOnProcessing);
			Log.i("WMM", "ampsErrorFound: " + ampsErrorFound);
			
		    // A call while a request is pending does nothing.
		    if( !ampsOnProcessing )
		    {
		    	ampsOnProcessing = true;
		    	ampsErrorFound = false;
		    	
			    // Each run replaces the previous manager, so earlier download state held by it is
			    // dropped.
			    dam = new DMOAssetManager(docsDir, appName, locale, quality, appVersion, device, screenSize);			    
			    
			    dam.setNetworkUseWifiOnly(false);
			    dam.useStagingServer(false);
				dam.setMaxConcurrentDownloads(1);
				
				if (!didFilePathSetup ) {
					mBaseActivity.notifyAddFilePathToFileManager(docsDir + "Content");
					didFilePathSetup = true;
				}
			    
			    // Attempt to reload the last saved local asset catalog.
			    // If reloading from the last saved state fails, we need to rebuild the local asset catalog.
			    try {
			        dam.restoreLocalAssetCatalogStateFromFileAtPath(docsDir + catalogFileName);
			        buildCatalog = false;
			    }
			    catch (IOException e) {
			        // The local asset catalog needs to be rebuilt.
			        e.printStackTrace();
			        buildCatalog = true;
			    }
			    
			    Log.i(getClass().getSimpleName(), "Network Reachable: " + dam.isNetworkReachable(mBaseActivity.getApplicationContext()));
			    // With no network nothing is requested and the error is recorded, so the next
			    // resume retries.
			    if(dam.isNetworkReachable(mBaseActivity.getApplicationContext()))
			    	dam.downloadAssetCatalogFromServerBuildAssetCatalog(buildCatalog, this);
			    else {
			    	ampsOnProcessing = false;
			    	ampsErrorFound = true;
			    }
		    }
		}
		catch( Exception ex ) {
			
			ex.printStackTrace();
			
			ampsOnProcessing = false;
			ampsErrorFound = true;
		}
	}
	
	@Override
	public void assetManagerServerListDidFinishLoading() {
		
		Log.i("", "Serverlist finished loading.");
		// Reset so a repeated server list does not add to an older count.
		totalNumberOfDownloads = 0;
		try {
			    
			List<DMOAsset> serverCatalog = dam.getServerAssetCatalog();
			    
			Log.d("", "sever catalog size: " + serverCatalog.size());
			Log.d(TAG, "sever catalog size: " + serverCatalog.size());
			
			boolean hasElementToDownload = false;
			
			// Cleared before the loop, so an exception later in this method still leaves a retry
			// possible.
			ampsOnProcessing = false;
			
			for (int i=0; i<serverCatalog.size(); i++) {
				
				DMOAsset serverAsset = serverCatalog.get(i);
				
				try {
					Log.d(TAG, "[server asset] assetNAme: " + serverAsset.getAssetName() + " fileName: " + serverAsset.getFileName() 
							+ " isArchive: " + serverAsset.isArchive());
					
					boolean needToAdd = false;																													
					
					DMOAsset localAsset = dam.getCurrentLocalAssetCatalog().get(serverAsset.getAssetName());
					
					if (localAsset != null)
					{
						Log.i(TAG, "localAsset version: " + localAsset.getAssetVersion());
						Log.i(TAG, "serverAsset version: " + serverAsset.getAssetVersion());
						
						
						if ( dam.serverHasNewerVersionForAssetNamed(serverAsset.getAssetName()) ) {
							Log.d(TAG, "serverHasNewerVersionForAssetNamed");
						}
						
						if ( localAsset.isDownloaded()==false ) {
							Log.d(TAG, "!isDownloaded");
						}																																																		
						
						Log.i(TAG, "localAsset: " + localAsset.getFileName() + " isDownloaded: " + localAsset.isDownloaded());
						
						// Example: local version 1 downloaded and server newer gives true; same
						// version but not downloaded gives true; same version and downloaded gives
						// false.
						if( dam.serverHasNewerVersionForAssetNamed(serverAsset.getAssetName()) || 
								localAsset.isDownloaded()==false ) {
							needToAdd = true;
						}
						else{
							needToAdd = false;
						}
					}
					else {
						// add new 
						dam.getCurrentLocalAssetCatalog().put(serverAsset.getAssetName(), serverAsset);
						Log.d(TAG, "[No local asset found]  assetName: " + serverAsset.getAssetName() + " fileName: " + serverAsset.getFileName() + " version: " + serverAsset.getAssetVersion() 
								+" ADDED!!");
						
						// An asset seen for the first time is put into the local catalog and
						// always counted.
						needToAdd = true;
					}					
					
					if (needToAdd) {
						hasElementToDownload = true;
						totalNumberOfDownloads += 1;
						Log.d(TAG, "Kick off downloading: " + serverAsset.getAssetName());
					}
				} catch (Exception e) {
					e.printStackTrace();						
				}					
				
			}

			// The saved catalog includes the server entries just added above.
			dam.saveLocalAssetCatalogStateToFileAtPath(docsDir + catalogFileName);
			buildCatalog = false;
			
			if (hasElementToDownload) {
				
				// Only ever set to true here; a later list with nothing to download leaves it as
				// it was.
				hasAssetsToDownload = true;
				
				requestAMPSDownloadAvailable();
			}									
			
			// Reached only if the save succeeded; an IOException skips the timestamp.
			SharedPreferences settings = mBaseActivity.getPreferences(Context.MODE_PRIVATE);
	       	SharedPreferences.Editor prefEditor = settings.edit();  	    
	    	prefEditor.putLong(AMPS_TIMESTAMP_LAST_UPDATED, System.currentTimeMillis());
	    	prefEditor.commit();			
		} catch (IOException e) {
			Log.e("", "Cannot save to: " + docsDir + catalogFileName);
		}
	}
	
	/**
	 * Starts the downloads counted earlier; dam exists only after initializeAMPS has run.
	 */
	public void resumeDownloading(){
		dam.resumeDownloadingAssets(this);
	}
	
	@Override
	public void assetManagerServerListDidFailWithError(Throwable error) {
		System.out.println("Serverlist finished failed.");
		
		ampsOnProcessing = false;
		ampsErrorFound = true;
	}
	
	@Override
	public void onAssetDownloadAllFinished() {
		Log.d("", "onAssetDownloadAllFinished CALLED");
	}	
	
	@Override
	public void onAssetDownloadComplete(String userInfo) {
		Log.d("", "onAssetDownloadComplete CALLED: " + userInfo);
		
		try {
			dam.saveLocalAssetCatalogStateToFileAtPath(docsDir + catalogFileName);
		} catch (IOException e) {
			Log.e("", "Cannot save to: " + docsDir + catalogFileName);
		}
		
		// Only completions count down; with 3 assets counted, the third completion reaches 0.
		// Cancelled or failed callbacks leave the count unchanged.
		totalNumberOfDownloads = totalNumberOfDownloads - 1;
		if( totalNumberOfDownloads==0 )
		{
			mBaseActivity.notifyAMPSDownloadFinished();
			
			// The description file is renamed with the userInfo of the download that finished
			// last.
			File fSrc = new File( docsDir,"archive_desc.xml"); 
			File fDest = new File( docsDir,"archive_desc-" + userInfo + ".xml" );
			
			try{
				fSrc.renameTo(fDest);
			
				mBaseActivity.notifyLoadArchiveDescription( docsDir + "/Content", fDest.getAbsolutePath() );
			}
			catch( Exception ex ){
				ex.printStackTrace();
			}
			finally{
        
				// Runs after the activity call returns or throws, so the renamed file is removed
				// in both cases.
				fDest.delete(); 
			}
		
		}			
	}
	
	@Override
	public void onAssetDownloadCancelled(String userInfo) {
		Log.d("", "onAssetDownloadCancelled CALLED: " + userInfo);
		mBaseActivity.notifyAMPSDownloadFinished();		
	}
	
	@Override
	public void onAssetDownloadStarted(String userInfo) {
		Log.d("", "onAssetDownloadStarted CALLED: " + userInfo);
		mBaseActivity.notifyAMPSDownloadHasBegun();
	}
	
	@Override
	public void onAssetDownloadFailed(String userInfo, Exception error ) {
		Log.d("", "onAssetDownloadFailed CALLED: " + userInfo +", Error: " + error.toString());
		mBaseActivity.notifyAMPSDownloadFinished();
	}
	
	@Override
	public void onAssetDownloadProgressUpdate(String userInfo, float percentDownloaded) {
	}
	
	int oldPercent = 0;	
	@Override
	public void onAssetDownloadTotalProgressUpdate(float percentDownloaded) {
		
		// Reports only even whole percentages that differ from the last one: 37.6 truncates to 37
		// and is skipped, 38.2 is sent as 0.382.
		if( (int)percentDownloaded!=oldPercent && (int)percentDownloaded%2==0 ) {
		
			Log.d("", "onAssetDownloadTotalProgressUpdate CALLED:  percentDownloaded: " + percentDownloaded/100 + " %");
			oldPercent = (int)percentDownloaded;
			mBaseActivity.notifyAMPSDownloadProgress( percentDownloaded/100 );
		}
	}

}
