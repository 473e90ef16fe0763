/*
 * A serializable description of an available update for one package. It holds the target version,
 * a referral string, whether the update is forced, whether it downloads silently, and the file's
 * location and size. The class only stores these values.
 */
package com.dorlebex.lib.app.data_infrastructure;

import java.io.Serializable;

public class OTAInfo implements Serializable
{
	/**
	 * A fixed serialVersionUID lets streams written before a field change still load. Fields
	 * missing from the stream come back as null, 0 or false.
	 */
	private static final long serialVersionUID = 1L;
	
	private String mPackageName;

	private int mAppVersion;

	private String mReferal;

	private boolean mForceUpdate;
	private boolean mSilentDownload;

	private String mFileUrl;

	private String mFileSize;
	
	public OTAInfo()
	{
		
	}
	
	public String getPackageName()
	{
		return mPackageName;
	}

	public void setPackageName(String packageName)
	{
		mPackageName = packageName;
	}

	public int getAppVersion()
	{
		return mAppVersion;
	}

	public void setAppVersion(int appVersion)
	{
		mAppVersion = appVersion;
	}

	public String getReferal()
	{
		return mReferal;
	}

	public void setReferal(String referal)
	{
		mReferal = referal;
	}

	public boolean isForceUpdate()
	{
		return mForceUpdate;
	}

	public void setForceUpdate(boolean forceUpdate)
	{
		mForceUpdate = forceUpdate;
	}

	public boolean isSilentDownload()
	{
		return mSilentDownload;
	}

	public void setSilentDownload(boolean silentDownload)
	{
		mSilentDownload = silentDownload;
	}

	public String getFileUrl()
	{
		return mFileUrl;
	}

	public void setFileUrl(String fileUrl)
	{
		mFileUrl = fileUrl;
	}

	public String getFileSize()
	{
		return mFileSize;
	}

	public void setFileSize(String fileSize)
	{
		mFileSize = fileSize;
	}
}
