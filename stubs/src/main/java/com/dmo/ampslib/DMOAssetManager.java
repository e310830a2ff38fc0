package com.dmo.ampslib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Replacement for the asset library, whose content server is not to be had here. The server is a
 * base URL (file: or http://localhost) in the system property dmo.amps.server; an app's files are
 * under base/appName/, with its catalog in base/appName/catalog.txt (see DMOAsset for a line's
 * form). Locale, quality, version, device and screen size are taken but not asked for: this server
 * keeps one catalog per app. The catalog request and the downloads run in order on the manager's
 * worker threads (one unless setMaxConcurrentDownloads says more); each call to a delegate is
 * posted from there to the main thread, as an Android library does. A zip archive unpacks into
 * docsDir; any other file is saved in docsDir/Content.
 */
public class DMOAssetManager
{
	public static final String SERVER_PROPERTY = "dmo.amps.server";

	private final File docsDir;
	private final String appName;
	private boolean wifiOnly = false;
	private boolean staging = false;
	private ExecutorService worker = newWorker( 1 );
	private final Handler main = new Handler( Looper.getMainLooper() );

	private final Map<String, DMOAsset> localCatalog = new LinkedHashMap<String, DMOAsset>();
	private List<DMOAsset> serverCatalog = new ArrayList<DMOAsset>();

	// The downloads queued since the queue was last empty
	private int queued = 0;
	private int finished = 0;
	private boolean batchFailed = false;

	public DMOAssetManager( String docsDir, String appName, String locale, String quality, String appVersion, String device, String screenSize )
	{
		this.docsDir = new File( docsDir );
		this.appName = appName;
	}

	private static ExecutorService newWorker( int threads )
	{
		return Executors.newFixedThreadPool( Math.max( 1, threads ), new ThreadFactory()
		{
			public Thread newThread( Runnable r )
			{
				Thread thread = new Thread( r, "DMOAssetManager" );
				thread.setDaemon( true );
				return thread;
			}
		} );
	}

	public void setNetworkUseWifiOnly( boolean wifiOnly ) { this.wifiOnly = wifiOnly; }

	public void useStagingServer( boolean staging ) { this.staging = staging; }

	public synchronized void setMaxConcurrentDownloads( int count )
	{
		worker.shutdown();
		worker = newWorker( count );
	}

	public boolean isNetworkReachable( Context context )
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && ( !wifiOnly || info.getType() == ConnectivityManager.TYPE_WIFI );
	}

	private URL serverFile( String fileName ) throws IOException
	{
		String base = System.getProperty( SERVER_PROPERTY );
		if( base == null )
		{
			throw new IOException( "no asset server set in " + SERVER_PROPERTY );
		}
		return new URL( ( base.endsWith( "/" ) ? base : base + "/" ) + ( staging ? "staging/" : "" ) + appName + "/" + fileName );
	}

	private static List<DMOAsset> readCatalog( InputStream in ) throws IOException
	{
		List<DMOAsset> catalog = new ArrayList<DMOAsset>();
		BufferedReader reader = new BufferedReader( new InputStreamReader( in, StandardCharsets.UTF_8 ) );
		try
		{
			for( String line; ( line = reader.readLine() ) != null; )
			{
				if( line.trim().length() > 0 && !line.startsWith( "#" ) )
				{
					catalog.add( DMOAsset.parse( line ) );
				}
			}
		}
		finally
		{
			reader.close();
		}
		return catalog;
	}

	public synchronized void restoreLocalAssetCatalogStateFromFileAtPath( String path ) throws IOException
	{
		List<DMOAsset> saved = readCatalog( new FileInputStream( path ) );
		localCatalog.clear();
		for( DMOAsset asset : saved )
		{
			localCatalog.put( asset.getAssetName(), asset );
		}
	}

	public synchronized void saveLocalAssetCatalogStateToFileAtPath( String path ) throws IOException
	{
		File file = new File( path );
		file.getParentFile().mkdirs();
		PrintWriter out = new PrintWriter( file, "UTF-8" );
		for( DMOAsset asset : localCatalog.values() )
		{
			out.println( asset.toLine() );
		}
		out.close();
		if( out.checkError() )
		{
			throw new IOException( "cannot write " + path );
		}
	}

	/**
	 * Fetches the server's catalog; with buildCatalog the local catalog starts again empty.
	 */
	public synchronized void downloadAssetCatalogFromServerBuildAssetCatalog( boolean buildCatalog, final DMOAssetManagerDelegateProtocol delegate )
	{
		if( buildCatalog )
		{
			localCatalog.clear();
		}
		worker.execute( new Runnable()
		{
			public void run()
			{
				try
				{
					List<DMOAsset> catalog = readCatalog( serverFile( "catalog.txt" ).openStream() );
					synchronized( DMOAssetManager.this )
					{
						serverCatalog = catalog;
					}
				}
				catch( IOException e )
				{
					main.post( () -> delegate.assetManagerServerListDidFailWithError( e ) );
					return;
				}
				main.post( () -> delegate.assetManagerServerListDidFinishLoading() );
			}
		} );
	}

	public synchronized List<DMOAsset> getServerAssetCatalog()
	{
		return serverCatalog;
	}

	public synchronized Map<String, DMOAsset> getCurrentLocalAssetCatalog()
	{
		return localCatalog;
	}

	private synchronized DMOAsset serverAssetNamed( String assetName )
	{
		for( DMOAsset asset : serverCatalog )
		{
			if( asset.getAssetName().equals( assetName ) )
			{
				return asset;
			}
		}
		return null;
	}

	public synchronized boolean serverHasNewerVersionForAssetNamed( String assetName )
	{
		DMOAsset server = serverAssetNamed( assetName );
		DMOAsset local = localCatalog.get( assetName );
		return server != null && ( local == null || server.getAssetVersion() > local.getAssetVersion() );
	}

	public synchronized void markDownloadStatusOfAssetNamed( String assetName, boolean downloaded )
	{
		DMOAsset local = localCatalog.get( assetName );
		if( local != null )
		{
			local.setDownloaded( downloaded );
		}
	}

	public synchronized void resumeDownloadingAssets( final DMOAsset asset, final DMOAssetDownloaderDelegateProtocol delegate )
	{
		queued++;
		worker.execute( new Runnable()
		{
			public void run()
			{
				download( asset, delegate );
			}
		} );
	}

	/**
	 * Downloads each asset of the server's catalog that is not downloaded here in its version.
	 */
	public synchronized void resumeDownloadingAssets( DMOAssetDownloaderDelegateProtocol delegate )
	{
		for( DMOAsset asset : serverCatalog )
		{
			DMOAsset local = localCatalog.get( asset.getAssetName() );
			if( local == null || !local.isDownloaded() || serverHasNewerVersionForAssetNamed( asset.getAssetName() ) )
			{
				resumeDownloadingAssets( asset, delegate );
			}
		}
	}

	/**
	 * Drops the queued downloads; one under way stops unreported.
	 */
	public synchronized void stopAllDownloads()
	{
		worker.shutdownNow();
		worker = newWorker( 1 );
		queued = finished = 0;
		batchFailed = false;
	}

	private void download( DMOAsset asset, DMOAssetDownloaderDelegateProtocol delegate )
	{
		String name = asset.getAssetName();
		main.post( () -> delegate.onAssetDownloadStarted( name ) );
		File saved = asset.isArchive() ? new File( docsDir, asset.getFileName() ) : new File( new File( docsDir, "Content" ), asset.getFileName() );
		try
		{
			URLConnection connection = serverFile( asset.getFileName() ).openConnection();
			long length = connection.getContentLengthLong();
			saved.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream( saved );
			try
			{
				byte[] buffer = new byte[8192];
				long done = 0;
				for( int n; ( n = in.read( buffer ) ) > 0; )
				{
					if( Thread.currentThread().isInterrupted() )
					{
						return;
					}
					out.write( buffer, 0, n );
					done += n;
					if( length > 0 )
					{
						reportProgress( name, (float) done / length, delegate );
					}
				}
			}
			finally
			{
				in.close();
				out.close();
			}
			if( asset.isArchive() )
			{
				unpack( saved );
				saved.delete();
			}
		}
		catch( IOException e )
		{
			synchronized( this )
			{
				batchFailed = true;
			}
			main.post( () -> delegate.onAssetDownloadFailed( name, e ) );
			endOfDownload( delegate );
			return;
		}

		reportProgress( name, 1f, delegate );
		synchronized( this )
		{
			asset.setDownloaded( true );
			localCatalog.put( name, asset );
		}
		main.post( () -> delegate.onAssetDownloadComplete( name ) );
		endOfDownload( delegate );
	}

	private void reportProgress( String name, float fraction, DMOAssetDownloaderDelegateProtocol delegate )
	{
		float total;
		synchronized( this )
		{
			total = 100f * ( finished + fraction ) / queued;
		}
		main.post( () -> delegate.onAssetDownloadProgressUpdate( name, 100f * fraction ) );
		main.post( () -> delegate.onAssetDownloadTotalProgressUpdate( total ) );
	}

	private void endOfDownload( DMOAssetDownloaderDelegateProtocol delegate )
	{
		boolean allDownloaded;
		synchronized( this )
		{
			if( ++finished < queued )
			{
				return;
			}
			allDownloaded = !batchFailed;
			queued = finished = 0;
			batchFailed = false;
		}
		if( allDownloaded )
		{
			main.post( () -> delegate.onAssetDownloadAllFinished() );
		}
	}

	private void unpack( File archive ) throws IOException
	{
		ZipInputStream zip = new ZipInputStream( new FileInputStream( archive ) );
		try
		{
			byte[] buffer = new byte[8192];
			for( ZipEntry entry; ( entry = zip.getNextEntry() ) != null; )
			{
				File target = new File( docsDir, entry.getName() );
				if( entry.isDirectory() )
				{
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream( target );
				try
				{
					for( int n; ( n = zip.read( buffer ) ) > 0; )
					{
						out.write( buffer, 0, n );
					}
				}
				finally
				{
					out.close();
				}
			}
		}
		finally
		{
			zip.close();
		}
	}
}
