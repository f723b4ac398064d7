package com.syrolia.rsf.server.database;

import com.syrolia.rsf.Configuration;

import java.io.IOException;

public final class StorageManager
{
	// The single database
	private static Database store;

	// Prevent instantiation
	private StorageManager()
	{
	}

	// Start the local stub database
	public static void initialize()
	{
		// Replaces any previously started store; callers must call this or start before getStore,
		// which otherwise returns null.
		StorageManager.store = new StubDatabase();
	}

	// Start the configured database
	public static void start(String xmlPath) throws IOException
	{
		// Configuration must be loaded before the SQL store is created, since the store connects
		// through it.
		ConnectionManager.loadConfig(xmlPath);
		StorageManager.store = new SqlDatabase();

		// Prepare the database
		StorageManager.store.updateAllLastLogout();

		// If reservation management is required...
		if (Configuration.reservationsEnabled())
			ReservationManager.initialize();
	}

	// Access the current database
	public static Database getStore()
	{
		return StorageManager.store;
	}
}
