/*
 * Extends the expansion downloader library's DownloaderService and supplies, through overrides,
 * the three values the base service asks for: the licensing public key string, the salt array that
 * getSALT returns and ExpansionAlarmReceiver's class name.
 */
package com.calranor.OnyxEngine;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ExpansionDownloaderService extends DownloaderService 
{
	
	// Publickey
	@Override
	public String getPublicKey() 
	{
		return "YOUR_BASE64_PUBLIC_KEY";
	}

    public static final byte[] SALT = new byte[] 
	{
		(byte) 0, (byte) 0, (byte) 0, (byte) 0,
        (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
        (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
        (byte) 0, (byte) 0, (byte) 0, (byte) 0
    };

	@Override
	public byte[] getSALT() 
	{
		return SALT;
	}

	@Override
	public String getAlarmReceiverClassName() 
	{
		return ExpansionAlarmReceiver.class.getName();
	}

}
