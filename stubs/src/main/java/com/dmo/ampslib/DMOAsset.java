package com.dmo.ampslib;

import java.io.IOException;

/**
 * One asset of a catalog. In a catalog file it is one line: name, file, version, whether the file
 * is a zip archive, and (in the local catalog) whether it is downloaded, separated by spaces.
 */
public class DMOAsset
{
	private final String assetName;
	private final String fileName;
	private final int assetVersion;
	private final boolean archive;
	private boolean downloaded;

	DMOAsset( String assetName, String fileName, int assetVersion, boolean archive, boolean downloaded )
	{
		this.assetName = assetName;
		this.fileName = fileName;
		this.assetVersion = assetVersion;
		this.archive = archive;
		this.downloaded = downloaded;
	}

	static DMOAsset parse( String line ) throws IOException
	{
		String[] fields = line.trim().split( "\\s+" );
		try
		{
			return new DMOAsset( fields[0], fields[1], Integer.parseInt( fields[2] ), Boolean.parseBoolean( fields[3] ),
					fields.length > 4 && Boolean.parseBoolean( fields[4] ) );
		}
		catch( RuntimeException e )
		{
			throw new IOException( "bad catalog line: " + line, e );
		}
	}

	String toLine()
	{
		return assetName + " " + fileName + " " + assetVersion + " " + archive + " " + downloaded;
	}

	public String getAssetName() { return assetName; }
	public String getFileName() { return fileName; }
	public int getAssetVersion() { return assetVersion; }
	public boolean isArchive() { return archive; }
	public boolean isDownloaded() { return downloaded; }

	void setDownloaded( boolean downloaded ) { this.downloaded = downloaded; }
}
