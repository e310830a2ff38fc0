/*
 * Drives the game activity's three asset-download managers (HD pack, content pack and voice-over)
 * against a temporary folder that acts as the asset server. Each test writes a catalog and payload
 * files under a per-app subfolder, launches the activity through Host, and calls initializeAMPS,
 * resumeDownloading or onResumeAMPS. It then checks the engine callbacks recorded by EngineCalls,
 * the activity's private preferences and the files placed under each manager's docsDir. The
 * managers work in the background, so results are polled with waitFor rather than asserted at
 * once. The server location is a system property that is set before and cleared after every test,
 * and clearing it mid-test is how an unreachable server is staged.
 */
package com.evtetec.common;

import static com.evtetec.TestSupport.heard;
import static com.evtetec.TestSupport.logged;
import static com.evtetec.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dmo.ampslib.DMOAssetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import host.EngineCalls;
import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith( RobolectricTestRunner.class )
public class AMPSManagersTest
{
	/**
	 * TemporaryFolder gives each test a fresh, empty root, so catalogs and payloads written by one
	 * test are never seen by another.
	 */
	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	@Before
	public void serveTheFolder()
	{
		System.setProperty( DMOAssetManager.SERVER_PROPERTY, server.getRoot().toURI().toString() );
	}

	@After
	public void stopServing()
	{
		// Clearing the property after each test keeps a later test class from seeing this test's
		// folder as the server.
		System.clearProperty( DMOAssetManager.SERVER_PROPERTY );
	}

	/**
	 * Files land at root/app/file. mkdirs creates the app folder on first use, and writing to the
	 * same path replaces the content, which the content-pack test relies on to serve a newer
	 * doof1.dat.
	 */
	private void serve( String app, String file, byte[] content ) throws IOException
	{
		File served = new File( server.getRoot(), app + "/" + file );
		served.getParentFile().mkdirs();
		Files.write( served.toPath(), content );
	}

	/**
	 * Calling this again overwrites the whole catalog, so any entry that is not repeated in the
	 * new text disappears from the server.
	 */
	private void catalog( String app, String lines ) throws IOException
	{
		serve( app, "catalog.txt", lines.getBytes( StandardCharsets.UTF_8 ) );
	}

	/** A zip of (name, text) pairs. */
	private static byte[] zip( String... entries ) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream( bytes );
		// Entries alternate between name and text, so the loop steps by two and the array must
		// have an even length.
		for( int i = 0; i < entries.length; i += 2 )
		{
			zip.putNextEntry( new ZipEntry( entries[i] ) );
			zip.write( entries[i + 1].getBytes( StandardCharsets.UTF_8 ) );
		}
		// Closing the stream finishes the archive, so the bytes are read only after it.
		zip.close();
		return bytes.toByteArray();
	}

	private static void onWifi( Context context )
	{
		// The managers tell wifi apart from a plain connection, so this installs a connected wifi
		// network as the active one. Setting the active network to null, as done elsewhere, means
		// no connection at all.
		shadowOf( (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE ) ).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance( NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED ) );
	}

	@Test
	public void hdPackIsOfferedDownloadedAndUnpacked() throws Exception
	{
		catalog( "wheresmyperry-v2", "hdpack hdpack.zip 1 true\n" );
		serve( "wheresmyperry-v2", "hdpack.zip", zip( "Content/hd.txt", "hd", "archive_desc.xml", "<archive/>" ) );
		WMWActivity game = Host.launch().setup().get();
		TabHDAssetAMPSManager hd = game.tabHDAssetAMPSManager;
		SharedPreferences prefs = game.getPreferences( Context.MODE_PRIVATE );

		// The catalog check runs asynchronously, and the timestamp key appearing in the
		// preferences is what the test waits on as the sign that the check finished.
		hd.initializeAMPS();
		waitFor( () -> prefs.contains( TabHDAssetAMPSManager.AMPS_TIMESTAMP_LAST_UPDATED ) );
		// An offered pack registers docsDir + "Content" with the engine exactly once and reports
		// availability true, all before any download starts.
		assertEquals( Collections.singletonList( "notifyAddFilePathToFileManager(" + hd.docsDir + "Content)" ), heard( "notifyAddFilePathToFileManager" ) );
		assertEquals( Collections.singletonList( "notifyAMPSAvailability(true)" ), heard( "notifyAMPSAvailability" ) );

		// resumeDownloading starts the actual download. The test waits for the archive-description
		// notice, then checks the begin, progress and finish notices together.
		hd.resumeDownloading();
		waitFor( () -> !heard( "notifyLoadArchiveDescription" ).isEmpty() );
		assertEquals( 1, heard( "notifyAMPSDownloadHasBegun" ).size() );
		assertTrue( heard( "notifyAMPSDownloadProgress" ).contains( "notifyAMPSDownloadProgress(1.0)" ) );
		assertEquals( 1, heard( "notifyAMPSDownloadFinished" ).size() );
		// The archive's archive_desc.xml is saved under a name with the asset appended, here
		// archive_desc-hdpack.xml, and that path is the second argument sent to the engine.
		assertEquals( hd.docsDir + "archive_desc-hdpack.xml", EngineCalls.named( "notifyLoadArchiveDescription" ).get( 0 ).args[1] );
		assertEquals( "hd", new String( Files.readAllBytes( new File( hd.docsDir, "Content/hd.txt" ).toPath() ), StandardCharsets.UTF_8 ) );
		// After unpacking, the zip itself is deleted and only its contents remain.
		assertFalse( new File( hd.docsDir, "hdpack.zip" ).exists() );

		// Downloaded in the server's version: nothing new.
		EngineCalls.clear();
		// Clearing the preferences removes the timestamp so the wait below observes a fresh check.
		// The pack is still recognised as downloaded afterwards, so that record does not live in
		// these preferences.
		prefs.edit().clear().commit();
		hd.initializeAMPS();
		waitFor( () -> prefs.contains( TabHDAssetAMPSManager.AMPS_TIMESTAMP_LAST_UPDATED ) );
		assertTrue( heard( "notifyAMPSAvailability" ).isEmpty() );
	}

	@Test
	public void contentPackDownloadsWhatIsNewOrNewer() throws Exception
	{
		catalog( "wheresmyperry-doofiap", "doof1 doof1.dat 1 false\n" );
		serve( "wheresmyperry-doofiap", "doof1.dat", "one".getBytes( StandardCharsets.UTF_8 ) );
		WMWActivity game = Host.launch().setup().get();
		DoofAssetAMPSManager doof = game.doofAssetAMPSManager;
		File doof1 = new File( doof.docsDir, "Content/doof1.dat" );

		// For a content pack, initializeAMPS alone downloads; no resumeDownloading call is needed.
		doof.initializeAMPS();
		waitFor( () -> !heard( "notifyAMPSDoofDownloadFinished" ).isEmpty() );
		assertTrue( heard( "notifyAMPSDoofDownloadProgress" ).contains( "notifyAMPSDoofDownloadProgress(1.0)" ) );
		assertEquals( "one", new String( Files.readAllBytes( doof1.toPath() ), StandardCharsets.UTF_8 ) );

		// A newer version is fetched again; a file the server lacks fails.
		catalog( "wheresmyperry-doofiap", "doof1 doof1.dat 2 false\ndoof2 doof2.dat 1 false\n" );
		// Overwriting the file with "two" alongside version 2 lets the assertion tell a fresh
		// download from a kept copy.
		serve( "wheresmyperry-doofiap", "doof1.dat", "two".getBytes( StandardCharsets.UTF_8 ) );
		EngineCalls.clear();
		doof.initializeAMPS();
		// doof2.dat is listed but never served, so the run ends in failure and sends no finished
		// notice, even though doof1 was downloaded again.
		waitFor( () -> !heard( "notifyAMPSDoofDownloadFailed" ).isEmpty() );
		assertEquals( "two", new String( Files.readAllBytes( doof1.toPath() ), StandardCharsets.UTF_8 ) );
		assertTrue( heard( "notifyAMPSDoofDownloadFinished" ).isEmpty() );
	}

	@Test
	public void hdAndContentPacksRetryOnResumeAfterAFailedCatalogOrNoNetwork() throws Exception
	{
		// hdpack.zip is never served in this test; for the HD manager only the catalog check is
		// exercised.
		catalog( "wheresmyperry-v2", "hdpack hdpack.zip 1 true\n" );
		catalog( "wheresmyperry-doofiap", "doof1 doof1.dat 1 false\n" );
		serve( "wheresmyperry-doofiap", "doof1.dat", "one".getBytes( StandardCharsets.UTF_8 ) );
		WMWActivity game = Host.launch().setup().get();
		TabHDAssetAMPSManager hd = game.tabHDAssetAMPSManager;
		DoofAssetAMPSManager doof = game.doofAssetAMPSManager;
		SharedPreferences prefs = game.getPreferences( Context.MODE_PRIVATE );

		// The server out of reach: once the catalog has failed, a resume asks again.
		System.clearProperty( DMOAssetManager.SERVER_PROPERTY );
		hd.initializeAMPS();
		doof.initializeAMPS();
		// Resume is called on every poll because a retry happens on resume once an error is
		// recorded. The loop ends when both managers have logged ampsErrorFound: true, under the
		// tags WMM and WMP.
		waitFor( () -> { hd.onResumeAMPS(); doof.onResumeAMPS(); return logged( "WMM", "ampsErrorFound: true" ) && logged( "WMP", "ampsErrorFound: true" ); } );
		serveTheFolder();
		// With the server back, a later resume retries. The HD timestamp together with a finished
		// content download shows that both managers recovered.
		waitFor( () -> { hd.onResumeAMPS(); doof.onResumeAMPS(); return prefs.contains( TabHDAssetAMPSManager.AMPS_TIMESTAMP_LAST_UPDATED ) && !heard( "notifyAMPSDoofDownloadFinished" ).isEmpty(); } );

		// No network: nothing is asked, and the first resume with a network asks.
		catalog( "wheresmyperry-doofiap", "doof1 doof1.dat 2 false\n" );
		prefs.edit().clear().commit();
		EngineCalls.clear();
		// A null active network means no connection, so the two initializeAMPS calls below make no
		// request.
		shadowOf( (ConnectivityManager) game.getSystemService( Context.CONNECTIVITY_SERVICE ) ).setActiveNetworkInfo( null );
		hd.initializeAMPS();
		doof.initializeAMPS();
		// The network comes back before the resumes, so those resumes alone must start both
		// catalog checks.
		onWifi( game );
		hd.onResumeAMPS();
		doof.onResumeAMPS();
		waitFor( () -> prefs.contains( TabHDAssetAMPSManager.AMPS_TIMESTAMP_LAST_UPDATED ) && !heard( "notifyAMPSDoofDownloadFinished" ).isEmpty() );
	}

	@Test
	public void voiceOverDownloadsOnlyItsLocaleOnWifiAndRetriesAfterErrors() throws Exception
	{
		// One catalog lists two locales, and only the one matching currentAssetName must be
		// fetched.
		catalog( "wheresmyperry-vo", "LocalizedVO-fr vo-fr.zip 1 true\nLocalizedVO-de vo-de.zip 1 true\n" );
		serve( "wheresmyperry-vo", "vo-fr.zip", zip( "Content/fr.txt", "bonjour" ) );
		serve( "wheresmyperry-vo", "vo-de.zip", zip( "Content/de.txt", "hallo" ) );
		WMWActivity game = Host.launch().setup().get();
		VOAssetAMPSManager vo = game.voAssetAMPSManager;
		SharedPreferences prefs = game.getPreferences( Context.MODE_PRIVATE );
		// currentAssetName is static and is set on the class. saveLocale persists it so that the
		// relaunch at the end can read it back.
		VOAssetAMPSManager.currentAssetName = "LocalizedVO-fr";
		vo.saveLocale();

		// Not on wifi: the error is kept.
		vo.initializeAMPS( true );
		assertTrue( prefs.getBoolean( "amps_vo_errors", false ) );

		onWifi( game );
		vo.onResumeAMPS();
		waitFor( () -> !heard( "notifyAMPSVODownloadFinished" ).isEmpty() );
		// The voice-over mapping is docsDir + "/Content", with a slash, unlike the HD path.
		assertEquals( Collections.singletonList( "notifySetLocalizedVOFolderMapping(" + vo.docsDir + "/Content)" ), heard( "notifySetLocalizedVOFolderMapping" ) );
		assertTrue( new File( vo.docsDir, "Content/fr.txt" ).exists() );
		assertFalse( new File( vo.docsDir, "Content/de.txt" ).exists() );
		// A successful download clears the stored error flag.
		assertFalse( prefs.getBoolean( "amps_vo_errors", false ) );

		// The server out of reach: the error is kept.
		System.clearProperty( DMOAssetManager.SERVER_PROPERTY );
		vo.initializeAMPS( true );
		waitFor( () -> prefs.getBoolean( "amps_vo_errors", false ) );

		// The next start takes up the saved locale and error, and its resume retries.
		serveTheFolder();
		// The new activity reads the saved locale and error flag during setup, and because the
		// flag is set its resume retries without any explicit call.
		Host.launch().setup();
		assertEquals( "LocalizedVO-fr", VOAssetAMPSManager.currentAssetName );
		waitFor( () -> !heard( "notifyAMPSVODownloadFinished" ).isEmpty() );
	}
}
