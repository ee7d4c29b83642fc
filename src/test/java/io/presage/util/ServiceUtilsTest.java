/*
 * Checks ServiceUtils against simulated apps, each installed with a PresageProvider content
 * provider at "<pkg>.PresageProvider" and a service that answers the PIVOT intent. install records
 * each app's build, api key and data opt-in in its provider, except that apps below build 100 keep
 * the key in manifest meta-data. put, get and count reach those tables through the
 * ContentResolver, exactly as ServiceUtils does. The tests cover choosing and deduplicating the
 * Presage service, listing keys and versions with this app's own first, writing the aaid and
 * profig, clearing the profig and syncing api keys across providers.
 */
package io.presage.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.os.Bundle;

import io.presage.parser.model.AppProfig;
import io.presage.parser.model.Timeouts;
import io.presage.provider.PresageProvider;
import io.presage.provider.PresageProvider.UriType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ServiceUtils against Presage providers of this app and of other installed apps. */
@RunWith( RobolectricTestRunner.class )
public class ServiceUtilsTest {

	/**
	 * Class name used both for the services that resolve the PIVOT intent and for the simulated
	 * running services.
	 */
	private static final String SERVICE = "io.presage.PresageService";

	private Application app;
	private String own;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Tests that call install(own, ...) make this app one of the Presage providers, which the
		// "own first" tests rely on.
		own = app.getPackageName();
	}

	@Test
	public void selectServiceInfoPicksOptinThenHighestBuildThenFirstName() {
		install( "com.a", 120, "1", false );
		install( "com.c", 110, "3", true );
		// com.b and com.c tie on opt-in and on build 110; com.b is expected to win by name, even
		// though it was installed after com.c. com.a has the highest build, 120, but no opt-in.
		install( "com.b", 110, "2", true );
		install( "com.f", 105, "5", true );
		install( "com.d", 90, "4", true );
		install( "com.e", 200, "0", true );
		assertEquals( "com.b", ServiceUtils.selectServiceInfo( app ).packageName );
	}

	@Test
	public void selectServiceInfoWithoutOptinTakesHighestBuildAndNoneGivesNull() {
		assertNull( ServiceUtils.selectServiceInfo( app ) );
		install( "com.e", 200, "0", false );
		install( "com.d", 90, "4", false );
		put( "com.d", UriType.APIKEY, "package", "com.d", "apikey", "4", "update_time", 1L );
		// com.e and com.d alone still give null, even after com.d, whose key sits in meta-data,
		// also gets a key row in its provider.
		assertNull( ServiceUtils.selectServiceInfo( app ) );
		install( "com.b", 110, "2", false );
		install( "com.a", 120, "1", false );
		// With com.b (110) and com.a (120) added, the higher build, com.a, is chosen.
		assertEquals( "com.a", ServiceUtils.selectServiceInfo( app ).packageName );
	}

	@Test
	public void findRunningServiceKeepsTheSelectedOneAndStopsTheOthers() {
		ActivityManager am = (ActivityManager) app.getSystemService( Context.ACTIVITY_SERVICE );
		shadowOf( am ).setServices( Arrays.asList( running( "com.a" ), running( own, "other.Service" ) ) );
		// No packages are installed and this app's entry runs another class, so com.a is returned
		// and no stop request is recorded.
		assertEquals( "com.a", ServiceUtils.findRunningService( app, SERVICE ).service.getPackageName() );
		assertNull( shadowOf( app ).getNextStoppedService() );

		install( "com.a", 100, "1", false );
		install( "com.b", 100, "2", true );
		install( "com.c", 100, "3", false );
		shadowOf( am ).setServices( Arrays.asList( running( "com.a" ), running( "com.b" ), running( "com.c" ) ) );
		// Of three running copies, the opted-in com.b is kept and the other two are expected to be
		// stopped.
		assertEquals( "com.b", ServiceUtils.findRunningService( app, SERVICE ).service.getPackageName() );
		List<String> stopped = new ArrayList<>();
		// Drains the shadow's stop requests until none remain; the list is sorted next because the
		// order of stopping is not asserted.
		for ( Intent i; ( i = shadowOf( app ).getNextStoppedService() ) != null; ) {
			stopped.add( i.getComponent().getPackageName() );
		}
		Collections.sort( stopped );
		assertEquals( Arrays.asList( "com.a", "com.c" ), stopped );
	}

	@Test
	public void getApiKeysPutsThisAppsKeyFirst() {
		install( "com.a", 100, "1", false );
		install( own, 100, "9", false );
		put( own, UriType.APIKEY, "package", "com.a", "apikey", "1", "update_time", 1L );
		// This app's provider holds its own key "9", put by install, plus a row for com.a's key
		// "1"; the result starts with "9".
		assertArrayEquals( new String[]{ "9", "1" }, ServiceUtils.getApiKeys( app ) );
	}

	@Test
	public void getSdkVersionsPutsThisAppsVersionFirst() {
		install( "com.a", 100, "1", false );
		install( "com.b", 100, "2", false );
		install( own, 100, "9", false );
		put( "com.b", UriType.SDK_VERSION, "sdkversion", "1.1.0" );
		put( own, UriType.SDK_VERSION, "sdkversion", "2.0.0" );
		// Only com.b and this app get an SDK_VERSION row; the third expected value, "1.0.0", is
		// never written by this test.
		assertArrayEquals( new String[]{ "2.0.0", "1.1.0", "1.0.0" }, ServiceUtils.getSdkVersions( app ) );
	}

	@Test
	public void saveAaidWritesEveryProvider() {
		install( own, 100, "9", false );
		install( "com.a", 90, "1", false );
		// The aaid is expected in both providers, the build-100 one and the build-90 one.
		ServiceUtils.saveAaid( app, "aaid-1" );
		assertEquals( "aaid-1", get( own, UriType.AAID ) );
		assertEquals( "aaid-1", get( "com.a", UriType.AAID ) );
	}

	@Test
	public void writeProfigToProvidersWritesTheProfigOfEachKey() {
		install( own, 100, "9", false );
		install( "com.a", 90, "1", false );
		install( "com.b", 100, "2", false );
		assertFalse( ServiceUtils.isProfigSaved( app ) );
		// The profigs are matched by api key: "1" belongs to com.a and "9" to this app, while
		// com.b's key "2" has no profig.
		List<AppProfig> profigs = Arrays.asList( new AppProfig( "1", true, new Timeouts( 30 ), Arrays.asList( "ads" ) ),
				new AppProfig( "9", false, new Timeouts( 0 ), Arrays.asList( "launch" ) ) );
		ServiceUtils.writeProfigToProviders( app, profigs, "{json}" );

		assertTrue( ServiceUtils.isProfigSaved( app ) );
		// For this app the data opt-in stays "0", Timeouts(0) leaves no timeout row, and "launch"
		// in the list sets launch opt-in to "1" and ads opt-in to "0". Booleans come back as "0"
		// or "1".
		assertArrayEquals( new String[]{ "9", "0", null, "{json}", "1", "0" }, profig( own ) );
		// For com.a the profig's true turns the data opt-in that install wrote as false into "1",
		// the timeout 30 is stored, and "ads" sets ads opt-in to "1".
		assertArrayEquals( new String[]{ "1", "1", "30", "{json}", "0", "1" }, profig( "com.a" ) );
		// com.b keeps only the data opt-in row written by install.
		assertArrayEquals( new String[]{ null, "0", null, null, null, null }, profig( "com.b" ) );
	}

	@Test
	public void clearProfigEmptiesProvidersAndCsTimingPreferences() {
		install( own, 100, "9", false );
		install( "com.a", 100, "1", false );
		ServiceUtils.writeProfigToProviders( app, Arrays.asList( new AppProfig( "9", true, null, Arrays.asList( "ads" ) ),
				new AppProfig( "1", true, null, Arrays.asList( "ads" ) ) ), "{json}" );
		SharedPreferences prefs = app.getSharedPreferences( "presage", Context.MODE_PRIVATE );
		// CS1 and timing_ads are expected to be removed by clearProfig, while keep shows that
		// other preferences survive.
		prefs.edit().putString( "CS1", "x" ).putLong( "timing_ads", 1 ).putString( "keep", "y" ).commit();

		ServiceUtils.clearProfig( app );
		assertFalse( ServiceUtils.isProfigSaved( app ) );
		assertEquals( 0, count( own, UriType.PROFIG ) );
		assertEquals( 0, count( "com.a", UriType.PROFIG ) );
		assertEquals( Collections.singleton( "keep" ), prefs.getAll().keySet() );
	}

	@Test
	public void syncApiKeysKeepsLatestDropsUninstalledAndClearsChangedProfig() {
		install( "com.a", 100, "2", false );
		install( own, 100, "9", false );
		install( "com.old", 90, "4", false );
		// com.a's own provider records key "2" at update_time 5, newer than the "1" at time 1 that
		// this app's provider holds for com.a.
		put( "com.a", UriType.APIKEY, "package", "com.a", "apikey", "2", "update_time", 5L );
		put( own, UriType.APIKEY, "package", "com.a", "apikey", "1", "update_time", 1L );
		// com.gone is not installed, so after the sync its row is expected to be gone from every
		// provider.
		put( own, UriType.APIKEY, "package", "com.gone", "apikey", "7", "update_time", 1L );
		ServiceUtils.writeProfigToProviders( app, Arrays.asList( new AppProfig( "9", false, null, Arrays.asList( "ads" ) ),
				new AppProfig( "2", false, null, Arrays.asList( "ads" ) ) ), "{json}" );
		// com.a's stored profig key "1" no longer matches its current key "2", so the sync is
		// expected to empty com.a's PROFIG table while isProfigSaved stays true.
		put( "com.a", UriType.MY_PROFIG_APIKEY, "k", "apikey", "v", "1" );

		ServiceUtils.syncApiKeys( app );
		for ( String provider : new String[]{ own, "com.a" } ) {
			assertEquals( "9", key( provider, own ) );
			assertEquals( "2", key( provider, "com.a" ) );
			// com.old is below build 100, so its key "4" comes only from its manifest meta-data
			// yet ends up in both providers.
			assertEquals( "4", key( provider, "com.old" ) );
			assertNull( key( provider, "com.gone" ) );
		}
		assertTrue( ServiceUtils.isProfigSaved( app ) );
		assertEquals( 0, count( "com.a", UriType.PROFIG ) );
	}

	/** Installs pkg with a PIVOT service and a provider of the given build; its key in its provider (build >= 100) or meta-data. */
	private void install( String pkg, int build, String key, boolean optin ) {
		ProviderInfo provider = new ProviderInfo();
		provider.name = PresageProvider.class.getName();
		provider.packageName = pkg;
		provider.authority = pkg + ".PresageProvider";
		PackageInfo info = new PackageInfo();
		try {
			// For this app's own package the real PackageInfo is reused; any other package gets a
			// new one with its own ApplicationInfo.
			info = app.getPackageManager().getPackageInfo( pkg, PackageManager.GET_META_DATA );
		} catch ( PackageManager.NameNotFoundException e ) {
			info.packageName = pkg;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = pkg;
		}
		info.providers = new ProviderInfo[]{ provider };
		// Below build 100 the key goes into manifest meta-data; from build 100 up it is written to
		// the APIKEY table further down.
		if ( build < 100 ) {
			info.applicationInfo.metaData = new Bundle();
			info.applicationInfo.metaData.putString( "presage_key", key );
		}
		shadowOf( app.getPackageManager() ).installPackage( info );
		ResolveInfo resolveInfo = new ResolveInfo();
		resolveInfo.serviceInfo = new ServiceInfo();
		resolveInfo.serviceInfo.packageName = pkg;
		resolveInfo.serviceInfo.name = SERVICE;
		// Each install adds a resolve entry, so a query for the PIVOT intent lists every installed
		// package.
		shadowOf( app.getPackageManager() ).addResolveInfoForIntent( new Intent( "io.presage.PresageService.PIVOT" ), resolveInfo );
		// Creates the provider under its authority so that later ContentResolver calls to
		// "<pkg>.PresageProvider" reach it.
		Robolectric.buildContentProvider( PresageProvider.class ).create( provider );
		put( pkg, UriType.SDK_BUILD, "sdkbuild", build );
		if ( build >= 100 ) {
			put( pkg, UriType.APIKEY, "package", pkg, "apikey", key, "update_time", 1L );
		}
		put( pkg, UriType.DATA_OPTIN_ABOVE_V_2_1, "k", "data_optin_v21", "v", optin );
	}

	private static ActivityManager.RunningServiceInfo running( String pkg, String... name ) {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		// Without a name the service runs SERVICE, the class that findRunningService is asked
		// about.
		info.service = new ComponentName( pkg, name.length > 0 ? name[0] : SERVICE );
		return info;
	}

	private void put( String pkg, UriType type, Object... columns ) {
		ContentValues values = new ContentValues();
		// columns alternates column names and values; Booleans are stored as booleans, any Number
		// is widened to long and anything else is cast to String.
		for ( int i = 0; i < columns.length; i += 2 ) {
			Object v = columns[i + 1];
			if ( v instanceof Boolean ) {
				values.put( (String) columns[i], (Boolean) v );
			} else if ( v instanceof Number ) {
				values.put( (String) columns[i], ( (Number) v ).longValue() );
			} else {
				values.put( (String) columns[i], (String) v );
			}
		}
		app.getContentResolver().update( PresageProvider.buildUri( type, pkg + ".PresageProvider" ), values, null, null );
	}

	/** The last value of the column ("v" by default) in pkg's table, or null. */
	private String get( String pkg, UriType type, String... column ) {
		// A second argument after the column filters rows by their package column, which key()
		// uses to look up one app's key in another app's provider.
		String c = column.length > 0 ? column[0] : "v";
		String where = column.length > 1 ? "package = ?" : null;
		String[] args = column.length > 1 ? new String[]{ column[1] } : null;
		try ( Cursor cursor = app.getContentResolver().query( PresageProvider.buildUri( type, pkg + ".PresageProvider" ),
				new String[]{ c }, where, args, null ) ) {
			// Takes the last matching row, and returns null when the table has none.
			return cursor.moveToLast() ? cursor.getString( 0 ) : null;
		}
	}

	private String key( String provider, String pkg ) {
		return get( provider, UriType.APIKEY, "apikey", pkg );
	}

	private int count( String pkg, UriType type ) {
		// Counts every row of the table, with no projection and no filter.
		try ( Cursor cursor = app.getContentResolver().query( PresageProvider.buildUri( type, pkg + ".PresageProvider" ), null, null, null, null ) ) {
			return cursor.getCount();
		}
	}

	/** apikey, data optin, ads timeout, profig json, launch optin, ads optin as pkg's provider keeps them. */
	private String[] profig( String pkg ) {
		// The order here fixes the order of the values in the arrays that the profig assertions
		// compare against.
		UriType[] types = { UriType.MY_PROFIG_APIKEY, UriType.DATA_OPTIN_ABOVE_V_2_1, UriType.ADS_TIMEOUT, UriType.PROFIG_JSON, UriType.LAUNCH_OPTIN, UriType.ADS_OPTIN };
		String[] values = new String[types.length];
		for ( int i = 0; i < types.length; i++ ) {
			values[i] = get( pkg, types[i] );
		}
		return values;
	}
}
