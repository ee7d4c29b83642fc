/*
 * Finds every installed package that declares a service for the "io.presage.PresageService.PIVOT"
 * action, locates the PresageProvider inside each package, and reads or writes that provider's
 * rows through ContentResolverWrapper on URIs made by PresageProvider.buildUri. Most methods
 * follow the same path: queryServices, then getPackageInfo with GET_PROVIDERS, then
 * findPresageProvider, then a query or update on that provider's authority. Each package's failure
 * is caught and logged, so the loop goes on. The sdk build read from a provider decides where a
 * package's api key lives: builds of 100 and above keep it in the provider, and older builds keep
 * it in the manifest meta-data "presage_key". The shared state is these providers, this app's own
 * provider and its "presage" shared preferences; selectServiceInfo chooses one service among the
 * packages, and findRunningService uses that choice to stop other running copies.
 */
package io.presage.util;

import android.app.ActivityManager;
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
import android.net.Uri;
import android.os.Bundle;

import io.presage.parser.model.AppProfig;
import io.presage.provider.ContentResolverWrapper;
import io.presage.provider.PresageProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServiceUtils {

    /**
     * Tag passed to every Logger call in this class.
     */
    public static final String logTag = ServiceUtils.class.getSimpleName();

    /**
     * Chooses one service among the packages resolving the pivot action. A package is a candidate
     * only if its provider reports an sdk build of at least 100 and an api key that parses to a
     * non-zero int. Candidates are grouped by build, and opted-in ones also go into a second map,
     * which wins when it is non-empty. Within the chosen map the highest build wins, then the
     * smallest package name. Example: a (build 120, no opt-in), b and c (build 110, opted in) give
     * {110: [b, c]}, so b's service is returned. Null is returned when context or its resolver is
     * null, the service query fails or nothing qualifies.
     */
    public static ServiceInfo selectServiceInfo(Context context) {
        ServiceInfo serviceInfo = null;
        if (context != null && context.getContentResolver() != null) {
            List<ResolveInfo> services = queryServices(context, "io.presage.PresageService.PIVOT");

            if (services != null) {

                // Both maps are keyed by sdk build. Every opted-in service is also added to
                // otherServices, so otherServices holds all candidates and optinServices holds a
                // subset of them.
                Map<Integer, List<ServiceInfo>> optinServices = new HashMap<Integer, List<ServiceInfo>>();
                Map<Integer, List<ServiceInfo>> otherServices = new HashMap<Integer, List<ServiceInfo>>();

                ContentResolverWrapper resolver = new ContentResolverWrapper(context.getContentResolver());
                for (ResolveInfo resolveInfo : services) {
                    try {
                        // GET_PROVIDERS fills info.providers for findPresageProvider. A package
                        // that can't be found throws here; the outer catch logs it, and the loop
                        // continues with the next package.
                        PackageInfo info = context.getPackageManager().getPackageInfo(
                                resolveInfo.serviceInfo.packageName, PackageManager.GET_PROVIDERS);
                        // When no matching provider exists this is null, and the exception raised
                        // on provider.authority below lands in the same outer catch, so that
                        // package is skipped.
                        ProviderInfo provider = findPresageProvider(info);

                        // query sdk build version
                        int buildVersion = -1;
                        Uri uriBuildVersion = PresageProvider.buildUri(PresageProvider.UriType.SDK_BUILD, provider.authority);
                        // A null cursor leads to one more query on a freshly built URI of the same
                        // type before the build is treated as unknown.
                        Cursor cursorBuildVersion = resolver.query(uriBuildVersion, null, null, null, null);
                        if (cursorBuildVersion == null) {
                            uriBuildVersion = PresageProvider.buildUri(PresageProvider.UriType.SDK_BUILD, provider.authority);
                            cursorBuildVersion = resolver.query(uriBuildVersion, null, null, null, null);
                        }

                        if (cursorBuildVersion != null) {
                            // Only the last row is read; an empty cursor leaves buildVersion at
                            // -1.
                            if (cursorBuildVersion.moveToLast()) {
                                buildVersion = cursorBuildVersion.getInt(cursorBuildVersion.getColumnIndex("sdkbuild"));
                            }
                            cursorBuildVersion.close();
                        }

                        // -1 means the build could not be read, and the package is only logged.
                        // Builds from 0 to 99 fall through without being logged or added to either
                        // map.
                        if (buildVersion != -1) {

                            // only builds >= 100 keep the api key in their provider
                            if (buildVersion >= 100) {
                                // query api key
                                String apikey = null;
                                Uri uriApikey = PresageProvider.buildUri(PresageProvider.UriType.APIKEY, provider.authority);
                                String[] projection = new String[]{"apikey"};
                                // The selection keeps only rows whose package column matches the
                                // provider's own package, so a provider holding keys of several
                                // apps yields its own key here.
                                String where = "package = \"" + provider.packageName + "\"";
                                Cursor cursorApikey = resolver.query(uriApikey, projection, where, null, null);
                                if (cursorApikey == null) {
                                    uriApikey = PresageProvider.buildUri(PresageProvider.UriType.APIKEY, provider.authority);
                                    cursorApikey = resolver.query(uriApikey, projection, where, null, null);
                                }
                                if (cursorApikey != null) {
                                    if (cursorApikey.moveToLast()) {
                                        apikey = cursorApikey.getString(cursorApikey.getColumnIndex("apikey"));
                                    }
                                    cursorApikey.close();
                                }

                                // A null or empty key leaves the package out of both maps.
                                if (apikey != null && !apikey.isEmpty()) {
                                    try {
                                        // The key must parse as a non-zero int. "1234" passes,
                                        // while "0" and "abc" each skip the package with a warning
                                        // through continue.
                                        int intValue = Integer.parseInt(apikey);
                                        if (intValue == 0) {
                                            Logger.warn(logTag, "api key is 0");
                                            continue;
                                        }
                                    } catch (Exception e) {
                                        Logger.warn(logTag, "invalid api key");
                                        continue;
                                    }

                                    boolean optin = false;
                                    // The opt-in row is read from the same provider. A missing
                                    // cursor or row leaves optin false, so the package still
                                    // competes through otherServices.
                                    Uri uriOptin = PresageProvider.buildUri(PresageProvider.UriType.DATA_OPTIN_ABOVE_V_2_1, provider.authority);
                                    Cursor cursorOptin = resolver.query(uriOptin, null, null, null, null);
                                    if (cursorOptin == null) {
                                        uriOptin = PresageProvider.buildUri(PresageProvider.UriType.DATA_OPTIN_ABOVE_V_2_1, provider.authority);
                                        cursorOptin = resolver.query(uriOptin, null, null, null, null);
                                    }
                                    if (cursorOptin != null) {
                                        if (cursorOptin.moveToLast()) {
                                            // Only the value 1 in column "v" counts as opted in;
                                            // any other number counts as not opted in.
                                            optin = cursorOptin.getInt(cursorOptin.getColumnIndex("v")) == 1;
                                        }
                                        cursorOptin.close();
                                    }
                                    if (optin) {
                                        if (!optinServices.containsKey(buildVersion)) {
                                            optinServices.put(buildVersion, new ArrayList<ServiceInfo>());
                                        }

                                        // get cannot return null here because the list was put
                                        // just above when it was missing.
                                        optinServices.get(buildVersion).add(resolveInfo.serviceInfo);
                                    }

                                    if (!otherServices.containsKey(buildVersion)) {
                                        otherServices.put(buildVersion, new ArrayList<ServiceInfo>());
                                    }

                                    otherServices.get(buildVersion).add(resolveInfo.serviceInfo);

                                }
                            }
                        } else {
                            Logger.warn(logTag, "can not get sdk build version");

                        }
                    } catch (Exception e) {
                        Logger.error(
                                logTag,
                                "the package name (" + resolveInfo.serviceInfo.packageName
                                        + ") is not found or is dead", e);
                    }

                }

                // has data optin packages

                if (!optinServices.isEmpty()) {
                    // Collections.max picks the largest key, so builds {105, 120} give 120. The
                    // list under that key is never empty, because lists are created only when an
                    // element is about to be added.
                    int maxBuildVersion = Collections.max(optinServices.keySet());
                    serviceInfo = sortAndPickFirst(optinServices.get(maxBuildVersion));
                }
                else {
                    // has package but none data optin
                    if (!otherServices.isEmpty()) {
                        Logger.debug(logTag, "none data optin");
                        int maxBuildVersion = Collections.max(otherServices.keySet());
                        // With no opted-in candidate, the same choice by highest build, then
                        // package name, is made over all candidates.
                        serviceInfo = sortAndPickFirst(otherServices.get(maxBuildVersion));
                    }
                    else {
                        // no package with api key
                        Logger.debug(logTag, "no app is with apikey :(");
                        serviceInfo = null;
                    }
                }
            }

        }

        return serviceInfo;
    }

    /**
     * Sorts the given list in place by package name, ascending, and returns its first element, so
     * the same set of services always yields the same one. A null list gives null. Callers in this
     * class pass only non-empty lists.
     */
    public static ServiceInfo sortAndPickFirst(List<ServiceInfo> serviceInfos) {
        ServiceInfo serviceInfo = null;
        // String.compareTo orders by UTF-16 code units, so "com.b" precedes "com.c" and any ASCII
        // upper-case letter precedes the lower-case ones.
        if (serviceInfos != null) {
            // sort by package name
            Collections.sort(serviceInfos, new Comparator<ServiceInfo>() {
                @Override
                public int compare(ServiceInfo lhs, ServiceInfo rhs) {
                    // compare by package name asc
                    return lhs.packageName.compareTo(rhs.packageName);
                }
            });

            // pick first
            serviceInfo = serviceInfos.get(0);
        }
        return serviceInfo;
    }

    /**
     * Returns the services that resolve the given action, queried with no flags, or null when the
     * PackageManager throws a RuntimeException. Each caller in this class tests for null before
     * looping.
     */
    public static List<ResolveInfo> queryServices(Context context, String action) {
        List<ResolveInfo> services = null;
        try {
            Intent intent = new Intent(action);
            services = context.getPackageManager().queryIntentServices(intent, 0);
        } catch (RuntimeException e) {
            Logger.error(logTag, "can not query presage service", e);
        }
        return services;
    }

    /**
     * Returns the package's manifest meta-data. An empty Bundle is returned when the package is
     * not found, the lookup throws or no meta-data exists, so callers always get a non-null
     * Bundle.
     */
    public static Bundle getAppMetaData(Context context, String packageName) {
        Bundle result;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    packageName, PackageManager.GET_META_DATA);
            result = ai.metaData;
            if (result == null) {
                result = new Bundle();
            }
        } catch (Exception e) {
            // fall back to an empty bundle
            result = new Bundle();
        }
        return result;
    }

    /**
     * Finds the running service whose class name equals serviceName. With one match, that match is
     * returned. With several matches, selectServiceInfo names the winner, every other match is
     * stopped, and the winner's entry is returned. Null is returned when serviceName is null,
     * nothing matches, listing fails, selectServiceInfo returns null, or the chosen service is not
     * among the running ones. When several match but selectServiceInfo returns null, no service is
     * stopped.
     */
    public static ActivityManager.RunningServiceInfo findRunningService(Context context, String serviceName) {
        ActivityManager.RunningServiceInfo runningServiceInfo = null;
        if (serviceName != null) {
            final ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningServiceInfo> presageRunningServices = new ArrayList<ActivityManager.RunningServiceInfo>();
            try {
                // Integer.MAX_VALUE asks for all running services. Matching uses the class name
                // only, so copies of the same class from different packages all land in the list.
                final List<ActivityManager.RunningServiceInfo> servicesInfos = manager
                        .getRunningServices(Integer.MAX_VALUE);
                for (ActivityManager.RunningServiceInfo serviceInfo : servicesInfos) {
                    if (serviceName.equals(serviceInfo.service
                            .getClassName())) {
                        presageRunningServices.add(serviceInfo);
                    }
                }
            } catch (Exception e) {
                Logger.error(logTag, e.getMessage(), e);
                // A failure while listing returns null before any service is stopped.
                return runningServiceInfo;
            }


            if (presageRunningServices.size() != 0) {
                if (presageRunningServices.size() == 1) {
                    runningServiceInfo = presageRunningServices.get(0);
                    // only one service is good..
                } else {

                    Logger.debug(logTag, "there are more than one running service -> not good");

                    // selectServiceInfo scans every package's provider again, and its result need
                    // not be one of the running entries.
                    ServiceInfo serviceInfo = selectServiceInfo(context);
                    if (serviceInfo != null) {
                        // ComponentName equality compares both package and class name, so only the
                        // selected package's copy is kept running.
                        ComponentName componentName = new ComponentName(serviceInfo.packageName,
                                serviceInfo.name);

                        for (ActivityManager.RunningServiceInfo runningServiceInfoTerminator : presageRunningServices) {
                            if (!runningServiceInfoTerminator.service.equals(componentName)) {
                                // stop the duplicate service
                                Intent intent = new Intent();
                                intent.setComponent(runningServiceInfoTerminator.service);
                                // The explicit component makes stopService target exactly that
                                // package's service.
                                context.stopService(intent);
                            } else {
                                runningServiceInfo = runningServiceInfoTerminator;
                            }
                        }
                    }
                }
            }
        }
        return runningServiceInfo;
    }

    /**
     * Reads every row of this app's own api key table and returns the keys as an array, with this
     * app's own key first and the others in cursor order. Example: rows (x, k1), (own, k2), (y,
     * k3) give [k2, k1, k3]. Rows with a null package are skipped. A missing cursor gives an empty
     * array, and null is returned only for a null context.
     */
    public static String[] getApiKeys(Context context) {
        String[] packages = null;
        if (context != null) {
            ContentResolverWrapper resolver = new ContentResolverWrapper(context.getContentResolver());
            List<String> apiKeys = new ArrayList<String>();

            // Unlike the per-package lookups, this uses the authority of this app's own provider,
            // taken from getAuthority.
            Uri uriApikey = PresageProvider.buildUri(PresageProvider.UriType.APIKEY, PresageProvider.getAuthority(context));
            Cursor cursorApikey = resolver.query(uriApikey, null, null, null, null);
            if (cursorApikey == null) {
                uriApikey = PresageProvider.buildUri(PresageProvider.UriType.APIKEY, PresageProvider.getAuthority(context));
                cursorApikey = resolver.query(uriApikey, null, null, null, null);
            }

            if (cursorApikey != null) {
                while (cursorApikey.moveToNext()) {
                    String packageName = cursorApikey.getString(cursorApikey.getColumnIndex("package"));
                    String apikey = cursorApikey.getString(cursorApikey.getColumnIndex("apikey"));
                    if (packageName != null && context.getPackageName() != null) {
                        // add(0, ...) shifts the existing keys right, so if the own package
                        // appears in several rows, the last one read ends up first.
                        if (context.getPackageName().equals(packageName)) {
                            // the api key of the own package goes first
                            apiKeys.add(0, apikey);
                        }
                        else {
                            apiKeys.add(apikey);
                        }
                    }
                }
                cursorApikey.close();
            }

            // toArray with an array of the exact size fills and returns that array, so the order
            // built above is kept.
            packages = apiKeys.toArray(new String[apiKeys.size()]);

        }

        return packages;
    }

    /**
     * Returns one sdk version per service resolving the pivot action, in resolve order, except
     * that this app's version is moved to index 0. Example: services [a, own, b] with versions va,
     * vo, vb. Slot 0 gets va; own at i=1 swaps to give [vo, va]; then vb fills slot 2. A package
     * that fails or has no row leaves null in its slot. The array is null only when context is
     * null or the service query fails.
     */
    public static String[] getSdkVersions(Context context) {
        String[] sdkVersions = null;
        if (context != null) {
            ContentResolverWrapper resolver = new ContentResolverWrapper(context.getContentResolver());
            List<ResolveInfo> services = queryServices(context, "io.presage.PresageService.PIVOT");
            if (services != null) {
                // The array is sized to the service count, and i advances after each package, even
                // after a failure, so slots stay aligned with services.
                sdkVersions = new String[services.size()];

                int i = 0;
                for (ResolveInfo resolveInfo : services) {
                    String sdkVersion = null;
                    Cursor cursor = null;
                    try {

                        PackageInfo info = context.getPackageManager().getPackageInfo(resolveInfo.serviceInfo.packageName, PackageManager.GET_PROVIDERS);
                        ProviderInfo provider = findPresageProvider(info);

                        Uri uri = PresageProvider.buildUri(PresageProvider.UriType.SDK_VERSION, provider.authority);
                        cursor = resolver.query(uri, null, null, null, null);
                        if (cursor == null) {
                            uri = PresageProvider.buildUri(PresageProvider.UriType.SDK_VERSION, provider.authority);
                            cursor = resolver.query(uri, null, null, null, null);
                        }

                        if (cursor != null) {
                            if (cursor.moveToLast()) {
                                sdkVersion = cursor.getString(cursor.getColumnIndex("sdkversion"));
                            }
                            cursor.close();
                        }

                        // When the own package is already at i = 0, no swap is needed and the else
                        // branch stores its version in place. Otherwise the value at slot 0 moves
                        // to slot i.
                        if (info.packageName.equals(context.getPackageName()) && i != 0) {
                            // keep the sdk version of this application at the first position
                            String first = sdkVersions[0];
                            sdkVersions[0] = sdkVersion;
                            sdkVersions[i] = first;
                        }
                        else {
                            sdkVersions[i] = sdkVersion;
                        }


                    } catch (Exception e) {
                        Logger.error(
                                logTag,
                                "the package name (" + resolveInfo.serviceInfo.packageName
                                        + ") is not found or is dead", e);
                    }
                    finally {
                        // The finally block closes the cursor even when an exception left it open;
                        // an error while closing is only logged.
                        if (cursor != null) {
                            try {
                                cursor.close();
                            }
                            catch (Exception e) {
                                Logger.error(logTag, "cursor close error", e);
                            }
                        }
                    }
                    i++;
                }
            }
        }
        return sdkVersions;
    }

    /**
     * Returns the first provider in the package whose class name equals the canonical name of
     * PresageProvider. Null is returned when none matches or when providers is null, which is what
     * PackageManager gives unless GET_PROVIDERS was requested.
     */
    public static ProviderInfo findPresageProvider(PackageInfo info) {
        ProviderInfo providerInfo = null;
        ProviderInfo[] providers = info.providers;
        if (providers != null) {
            for (ProviderInfo provider : providers) {
                if (provider.name.equals(PresageProvider.class.getCanonicalName())) {
                    providerInfo = provider;
                    break;
                }
            }
        }
        return providerInfo;
    }

    /**
     * Writes the given aaid under key "aaid" to the provider of every package resolving the pivot
     * action, one update per package. A failure in one package is logged and the loop continues.
     */
    public static void saveAaid(Context context, String aaid) {
        if (context != null) {
            ContentResolverWrapper resolver = new ContentResolverWrapper(context.getContentResolver());

            List<ResolveInfo> services = queryServices(context, "io.presage.PresageService.PIVOT");
            if (services != null) {
                for (ResolveInfo resolveInfo : services) {
                    try {
                        //get provider
                        PackageInfo info = context.getPackageManager().getPackageInfo(
                                resolveInfo.serviceInfo.packageName, PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
                        ProviderInfo provider = findPresageProvider(info);

                        //call provider
                        ContentValues values = new ContentValues();
                        values.put("k", "aaid");
                        values.put("v", aaid);
                        // The update carries no selection, so which row is written is up to the
                        // provider behind the AAID URI.
                        resolver.update(PresageProvider.buildUri(PresageProvider.UriType.AAID, provider.authority), values, null, null);

                    } catch (Exception e) {
                        Logger.error(
                                logTag,
                                "the package name (" + resolveInfo.serviceInfo.packageName
                                        + ") is not found or is dead", e);
                    }
                }
            }
        }
    }

    /**
     * Pushes configuration into each package's provider. For each package resolving the pivot
     * action, it reads the sdk build, takes the api key from the provider for builds of 100 and
     * above or from meta-data "presage_key" otherwise, and looks for the first profig whose api
     * key equals it. On a match it writes the api key, data opt-in, ads timeout when positive, the
     * shared raw json, and the launch and ads opt-ins. Packages with an unreadable build, no key
     * or no matching profig are left unchanged.
     */
    public static void writeProfigToProviders(Context context, List<AppProfig> profigs, String json) {
        if (context != null) {
            ContentResolverWrapper resolver = new ContentResolverWrapper(context.getContentResolver());

            List<ResolveInfo> services = queryServices(context, "io.presage.PresageService.PIVOT");
            if (services != null) {
                for (ResolveInfo service : services) {
                    try {
                        PackageInfo info = context
                                .getPackageManager().getPackageInfo(
                                        service.serviceInfo.packageName,
                                        PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);

                        ProviderInfo provider = findPresageProvider(info);


                        // -1 marks an unknown build. It stays -1 when the query throws, because
                        // that exception is caught and logged here, and the warning branch below
                        // then skips the package.
                        int buildVersion = -1;

                        Cursor cursorBuildVersion = null;
                        try {
                            Uri uriBuildVersion = PresageProvider.buildUri(PresageProvider.UriType.SDK_BUILD, provider.authority);
                            cursorBuildVersion = resolver.query(uriBuildVersion, null, null, null, null);
                            if (cursorBuildVersion == null) {
                                uriBuildVersion = PresageProvider.buildUri(PresageProvider.UriType.SDK_BUILD, provider.authority);
                                cursorBuildVersion = resolver.query(uriBuildVersion, null, null, null, null);
                            }

                            if (cursorBuildVersion != null) {
                                if (cursorBuildVersion.moveToLast()) {
                                    buildVersion = cursorBuildVersion.getInt(cursorBuildVersion.getColumnIndex("sdkbuild"));
                                }
                                cursorBuildVersion.close();
                            }
                        } catch (Exception e) {
                            Logger.error(logTag, "can not get sdk build version", e);
                        } finally {
                            if (cursorBuildVersion != null) {
                                try {
                                    cursorBuildVersion.close();
                                }
                                catch (Exception e) {
                                    Logger.error(logTag, "cursor close error", e);
                                }
                            }
                        }

                        if (buildVersion != -1) {
                            String apiKey = null;

                            // builds >= 100 keep the api key in their provider, older ones in the meta-data
                            if (buildVersion >= 100) {
                                // query api key
                                Cursor cursorApikey = null;
                                try {
                                    Uri uriApikey = PresageProvider.buildUri(PresageProvider.UriType.APIKEY, provider.authority);
                                    String[] projection = new String[]{"apikey"};
                                    // Only the provider's own package row is read, as in
                                    // selectServiceInfo.
                                    String where = "package = \"" + provider.packageName + "\"";
                                    cursorApikey = resolver.query(uriApikey, projection, where, null, null);
                                    if (cursorApikey == null) {
                                        uriApikey = PresageProvider.buildUri(PresageProvider.UriType.APIKEY, provider.authority);
                                        cursorApikey = resolver.query(uriApikey, projection, where, null, null);
                                    }
                                    if (cursorApikey != null) {
                                        if (cursorApikey.moveToLast()) {
                                            apiKey = cursorApikey.getString(cursorApikey.getColumnIndex("apikey"));
                                        }
                                        cursorApikey.close();
                                    }
                                } catch (Exception e) {
                                    Logger.error(logTag, "can not get api key ", e);
                                } finally {
                                    if (cursorApikey != null) {
                                        try {
                                            cursorApikey.close();
                                        }
                                        catch (Exception e) {
                                            Logger.error(logTag, "cursor close error", e);
                                        }
                                    }
                                }
                            } else {
                                // Numeric manifest meta-data is stored as a number in the Bundle,
                                // so toString is used to compare it as a string with the profig
                                // keys.
                                Bundle appMetaData = getAppMetaData(context, service.serviceInfo.packageName);
                                if (appMetaData != null) {
                                    Object keyObj = appMetaData
                                            .get("presage_key");
                                    if (keyObj != null) {
                                        apiKey = keyObj.toString();
                                    }
                                }

                            }


                            // A missing or empty key means no profig can match, and the package is
                            // skipped.
                            if (apiKey != null && !apiKey.isEmpty()) {
                                for (AppProfig profig : profigs) {
                                    // Profigs whose api key differs are passed over. With key
                                    // "42", profigs for "7" and "42" write only the second.
                                    if (!profig.getApiKey().equals(apiKey)) {
                                        continue;
                                    }
                                    // write the matching profig values into the provider
                                    ContentValues values = new ContentValues();
                                    values.put("k", "apikey");
                                    values.put("v", profig.getApiKey());
                                    resolver.update(PresageProvider.buildUri(PresageProvider.UriType.MY_PROFIG_APIKEY, provider.authority), values, null, null);

                                    values = new ContentValues();
                                    values.put("k", "data_optin_v21");
                                    // ContentValues stores the flag as a Boolean; the same is done
                                    // for both opt-ins below.
                                    values.put("v", profig.isDataOptin());
                                    resolver.update(PresageProvider.buildUri(PresageProvider.UriType.DATA_OPTIN_ABOVE_V_2_1, provider.authority), values, null, null);

                                    // No ads timeout update is sent when timeouts are absent or
                                    // the ads value is zero or negative.
                                    if (profig.getTimeouts() != null && profig.getTimeouts().getAds() > 0) {
                                        values = new ContentValues();
                                        values.put("k", "ads_timeout");
                                        values.put("v", profig.getTimeouts().getAds());
                                        resolver.update(PresageProvider.buildUri(PresageProvider.UriType.ADS_TIMEOUT, provider.authority), values, null, null);
                                    }

                                    values = new ContentValues();
                                    values.put("k", "raw_string");
                                    // The whole json is the same for every package, unlike the
                                    // per-profig values above.
                                    values.put("v", json);
                                    resolver.update(PresageProvider.buildUri(PresageProvider.UriType.PROFIG_JSON, provider.authority), values, null, null);


                                    // Each opt-in is true only if the profig's optins list
                                    // contains that exact string.
                                    boolean launchOptin = profig.getOptins().contains("launch");
                                    values = new ContentValues();
                                    values.put("k", "launch_optin");
                                    values.put("v", launchOptin);
                                    resolver.update(PresageProvider.buildUri(PresageProvider.UriType.LAUNCH_OPTIN, provider.authority), values, null, null);


                                    boolean adsOptin = profig.getOptins().contains("ads");
                                    values = new ContentValues();
                                    values.put("k", "ads_optin");
                                    values.put("v", adsOptin);
                                    resolver.update(PresageProvider.buildUri(PresageProvider.UriType.ADS_OPTIN, provider.authority), values, null, null);

                                    // Only the first matching profig is written to a package.
                                    break;
                                }
                            }
                        } else {
                            Logger.warn(logTag, "can not get sdk build version");
                        }
                    } catch (Exception e) {
                        // A failure in one package, including a null provider, is logged, and the
                        // next package is processed.
                        Logger.error(logTag, "error in updateCacheProfig", e);
                    }

                }
            }
        }
    }

    /**
     * Deletes the rows behind the PROFIG URI in the provider of every package resolving the pivot
     * action. It then removes every key starting with "CS" or "timing" from this app's "presage"
     * shared preferences. A package failure is logged and the loop goes on, and the preferences
     * are cleared even when the service query fails.
     */
    public static void clearProfig(Context context) {
        if (context != null) {
            ContentResolverWrapper resolver = new ContentResolverWrapper(context.getContentResolver());

            List<ResolveInfo> services = queryServices(context, "io.presage.PresageService.PIVOT");
            if (services != null) {
                for (ResolveInfo service : services) {
                    try {
                        PackageInfo info = context
                                .getPackageManager().getPackageInfo(
                                        service.serviceInfo.packageName,
                                        PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);

                        ProviderInfo provider = findPresageProvider(info);
                        // Packages without the provider are skipped here without raising an
                        // exception.
                        if (provider != null) {
                            final Uri uriProfig = PresageProvider.buildUri(PresageProvider.UriType.PROFIG, provider.authority);
                            if (uriProfig != null) {
                                // No selection is given, so the scope of the delete is left to the
                                // provider.
                                resolver.delete(uriProfig, null, null);

                            }
                        }
                    } catch (Exception e) {
                        Logger.error(
                                logTag,
                                "the package name (" + service.serviceInfo.packageName
                                        + ") is not found or is dead", e);
                    }
                }
            }

            // remove the "CS" and "timing" entries from the shared preferences
            SharedPreferences sharedPreferences = context.getSharedPreferences("presage", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                // getAll returns a copy, and editor removals take effect only at commit, so
                // calling remove does not disturb this loop.
                Map<String, ?> sprefs = sharedPreferences.getAll();
                if (sprefs != null) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    for (Map.Entry<String, ?> item : sprefs.entrySet()) {
                        String key = item.getKey();

                        if (key != null) {
                            // Only prefixes count: "CS_x" and "timing" are removed, while "xCS" is
                            // kept.
                            if (key.startsWith("CS") || key.startsWith("timing")) {
                                editor.remove(key);
                            }
                        }
                    }

                    // commit writes synchronously. With no matching keys it still runs but changes
                    // nothing.
                    editor.commit();
                }
            }
        }
    }

    /**
     * Pairs an api key with its update time, so that syncApiKeys keeps the newest when several
     * providers report the same package.
     */
    private static class ApiKeyEntry {

        public String apiKey;
        public long updateTime;

    }

    /**
     * Makes the api key tables of all providers of build 100 or above hold the same set of keys.
     * It first collects one entry per package: rows from every such provider's table, keeping the
     * largest update_time, plus meta-data "presage_key" for older builds, stamped with the current
     * time. It then drops entries whose package no longer resolves the pivot action, deletes those
     * rows from each newer provider and writes every remaining entry. Finally, it deletes a
     * provider's profig when the stored profig api key differs from the collected key.
     */
    public static void syncApiKeys(Context context) {
        if (context != null) {
            ContentResolverWrapper resolver = new ContentResolverWrapper(context.getContentResolver());

            PackageManager packageManager;
            try {
                packageManager = context.getPackageManager();
                // Without a PackageManager nothing is read or written.
                if (packageManager == null) return;
            } catch (Exception e) {
                Logger.error(logTag, "the PackageManager is not found or is dead", e);
                return;
            }
            Logger.debug(logTag, "sync api key");

            List<ResolveInfo> servicesList = queryServices(context, "io.presage.PresageService.PIVOT");
            if (servicesList != null) {
                //save API keys with timestamp into Map
                Map<String, ApiKeyEntry> keys = new HashMap<String, ApiKeyEntry>();

                // Only packages whose providers report build 100 or above are written to in the
                // second phase.
                List<ResolveInfo> servicesListForKey = new ArrayList<ResolveInfo>();
                for (ResolveInfo resolveInfo : servicesList) {
                    try {
                        Cursor cursorProvider = null;
                        ProviderInfo providerInfo = findPresageProvider(packageManager.getPackageInfo(resolveInfo.serviceInfo.packageName, PackageManager.GET_PROVIDERS));

                        int buildVersion = -1;

                        try {
                            Uri uriBuildVersion = PresageProvider.buildUri(PresageProvider.UriType.SDK_BUILD, providerInfo.authority);
                            cursorProvider = resolver.query(uriBuildVersion, null, null, null, null);
                            if (cursorProvider == null) {
                                uriBuildVersion = PresageProvider.buildUri(PresageProvider.UriType.SDK_BUILD, providerInfo.authority);
                                cursorProvider = resolver.query(uriBuildVersion, null, null, null, null);
                            }

                            if (cursorProvider != null) {
                                if (cursorProvider.moveToLast()) {
                                    buildVersion = cursorProvider.getInt(cursorProvider.getColumnIndex("sdkbuild"));
                                }
                                cursorProvider.close();
                            }
                        } catch (Exception e) {
                            Logger.error(logTag, "can not get sdk build version", e);
                        } finally {
                            if (cursorProvider != null) {
                                try {
                                    cursorProvider.close();
                                }
                                catch (Exception e) {
                                    Logger.error(logTag, "cursor close error", e);
                                }
                            }
                        }

                        // builds >= 100 keep the api keys in their provider, older ones in the meta-data
                        if (buildVersion != -1) {

                            if (buildVersion >= 100) {

                                // The package is added before its table is read, so it still
                                // receives the collected keys if this read fails.
                                servicesListForKey.add(resolveInfo);

                                Cursor cursor = null;
                                try {
                                    Uri uri = PresageProvider.buildUri(PresageProvider.UriType.APIKEY, providerInfo.authority);
                                    cursor = resolver.query(uri, null, null, null, null);
                                    if (cursor == null) {
                                        uri = PresageProvider.buildUri(PresageProvider.UriType.APIKEY, providerInfo.authority);
                                        cursor = resolver.query(uri, null, null, null, null);
                                    }
                                    if (cursor != null) {
                                        // Every row of the table is read, not just the provider's
                                        // own package, so keys of other apps spread from one
                                        // provider to the others.
                                        while (cursor.moveToNext()) {
                                            ApiKeyEntry apiKeyEntry = new ApiKeyEntry();
                                            String packageName = cursor.getString(cursor.getColumnIndex("package"));
                                            apiKeyEntry.apiKey = cursor.getString(cursor.getColumnIndex("apikey"));
                                            apiKeyEntry.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
                                            // put the API key if it doesn't exist yet
                                            if (!keys.containsKey(packageName)) {
                                                // Example: provider A has x with k1 at time 100 and
                                                // provider B has x with k2 at time 200, so k2 is
                                                // kept. With equal times, the first one read stays.
                                                keys.put(packageName, apiKeyEntry);
                                            } else {
                                                // else put the API if it's the latest update time
                                                if (apiKeyEntry.updateTime > keys.get(packageName).updateTime) {
                                                    keys.put(packageName, apiKeyEntry);
                                                }
                                            }
                                        }
                                        cursor.close();
                                    }
                                } catch (Exception e) {
                                    Logger.error(
                                            logTag,
                                            "the package name (" + resolveInfo.serviceInfo.packageName
                                                    + ") is not found or is dead", e);
                                } finally {
                                    if (cursor != null) {
                                        try {
                                            cursor.close();
                                        }
                                        catch (Exception e) {
                                            Logger.error(logTag, "cursor close error", e);
                                        }
                                    }
                                }
                            } else {
                                // The package name comes from the resolved service rather than a
                                // table, so an older build contributes only its own key.
                                String apiKey = null, packageName = resolveInfo.serviceInfo.packageName;

                                Bundle appMetaData = getAppMetaData(context, packageName);
                                if (appMetaData != null) {
                                    Object keyObj = appMetaData
                                            .get("presage_key");
                                    if (keyObj != null) {
                                        apiKey = keyObj.toString();
                                    }
                                }
                                if (apiKey != null && !apiKey.isEmpty()) {
                                    ApiKeyEntry apiKeyEntry = new ApiKeyEntry();
                                    apiKeyEntry.apiKey = apiKey;
                                    // The current time is used as the update time. keys.put here
                                    // replaces any earlier entry for the package, while a provider
                                    // row read later replaces it only with a larger update_time.
                                    apiKeyEntry.updateTime = System.currentTimeMillis();
                                    keys.put(packageName, apiKeyEntry);
                                }
                            }
                        } else {
                            Logger.warn(logTag, "can not get sdk build version");
                        }

                    } catch (Exception e) {
                        Logger.error(logTag, "the package name (" + resolveInfo.serviceInfo.packageName + ") is not found or is dead", e);
                    }
                }

                // remove API keys for uninstalled applications
                if (keys != null && !keys.isEmpty()) {
                    // The iterator's remove is used so entries can be dropped while looping over
                    // the map.
                    for (Iterator<Map.Entry<String, ApiKeyEntry>> iterator = keys.entrySet()
                            .iterator(); iterator.hasNext(); ) {
                        Map.Entry<String, ApiKeyEntry> apiKeyEntry = iterator.next();

                        boolean isAppInstalled = false;
                        // A package counts as installed only if it still resolves the pivot
                        // action. A package named in some provider's table but with no such
                        // service is dropped.
                        for (ResolveInfo resolveInfo : servicesList) {
                            if (resolveInfo.serviceInfo != null) {
                                if (apiKeyEntry.getKey().equals(resolveInfo.serviceInfo.packageName)) {
                                    isAppInstalled = true;
                                    break;
                                }
                            }
                        }

                        if (!isAppInstalled) {
                            Logger.debug(logTag, apiKeyEntry.getKey() + " already uninstalled");
                            iterator.remove();
                        }
                    }

                    //clear api key in database if applications are uninstalled
                    for (ResolveInfo resolveInfo : servicesListForKey) {
                        //get provider of app
                        ProviderInfo providerInfo;
                        // Each newer package's provider is handled on its own, and an exception
                        // ends work on that package only.
                        try {
                            PackageInfo info = context
                                    .getPackageManager().getPackageInfo(
                                            resolveInfo.serviceInfo.packageName,
                                            PackageManager.GET_PROVIDERS);

                            providerInfo = findPresageProvider(info);

                            Uri uri = PresageProvider.buildUri(PresageProvider.UriType.APIKEY, providerInfo.authority);
                            if (uri == null) {
                                uri = PresageProvider.buildUri(PresageProvider.UriType.APIKEY, providerInfo.authority);
                            }
                            // A package whose URI can't be built is skipped.
                            if (uri == null) continue;

                            Cursor cursor = resolver.query(uri, new String[]{"package"}, null, null, null);
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    String packageName = cursor.getString(cursor.getColumnIndex("package"));
                                    if (!keys.containsKey(packageName)) {
                                        Logger.error(logTag, packageName + " is already uninstalled");
                                        // Rows of packages missing from keys are deleted with a
                                        // bound selection argument, which removes the keys dropped
                                        // above from this provider.
                                        resolver.delete(uri, "package = ?", new String[]{packageName});
                                    }
                                }
                                cursor.close();
                            }

                            // save latest api key
                            for (Map.Entry<String, ApiKeyEntry> apiKeyEntry : keys.entrySet()) {
                                // Each entry goes in a separate update with no selection, so
                                // matching rows by the package column is up to the provider.
                                ContentValues values = new ContentValues();
                                values.put("package", apiKeyEntry.getKey());
                                values.put("apikey", apiKeyEntry.getValue().apiKey);
                                values.put("update_time", apiKeyEntry.getValue().updateTime);
                                resolver.update(uri, values, null, null);
                            }

                            //check if api key is changed
                            ApiKeyEntry apiKeyEntry = keys.get(resolveInfo.serviceInfo.packageName);
                            // A package with no collected entry gets no profig check, for example
                            // when its table read failed and no other provider listed it.
                            if (apiKeyEntry == null) continue;

                            String apikeyCurrent = apiKeyEntry.apiKey;
                            // A null key skips the check, since equals below needs a non-null
                            // receiver.
                            if (apikeyCurrent == null) continue;

                            // read the profig api key
                            Uri uriProfigKey = PresageProvider.buildUri(PresageProvider.UriType.MY_PROFIG_APIKEY, providerInfo.authority);
                            if (uriProfigKey == null) {
                                uriProfigKey = PresageProvider.buildUri(PresageProvider.UriType.MY_PROFIG_APIKEY, providerInfo.authority);
                            }
                            // A null URI skips the profig check for this package.
                            if (uriProfigKey == null) continue;

                            Cursor cursorProfig = null;
                            String apikeyProfig = null;
                            try {
                                // The stored profig api key is the "v" column of the last row; no
                                // row leaves it null.
                                cursorProfig = resolver.query(uriProfigKey, null, null, null, null);
                                if (cursorProfig != null) {
                                    if (cursorProfig.moveToLast()) {
                                        apikeyProfig = cursorProfig.getString(cursorProfig.getColumnIndex("v"));
                                    }
                                    cursorProfig.close();
                                }
                            } catch (Exception e) {
                                Logger.error(
                                        logTag,
                                        "the package name (" + resolveInfo.serviceInfo.packageName
                                                + ") is not found or is dead", e);
                            } finally {
                                if (cursorProfig != null) {
                                    try {
                                        cursorProfig.close();
                                    }
                                    catch (Exception e) {
                                        Logger.warn(logTag, "cursor close error");
                                    }
                                }
                            }

                            // A missing profig key triggers nothing. A differing one deletes that
                            // provider's profig, for example when the collected key is "123" and
                            // the stored one is "456".
                            if (apikeyProfig != null && !apikeyCurrent.equals(apikeyProfig)) {
                                Logger.info(logTag, "api key is changed");
                                final Uri uriProfig = PresageProvider.buildUri(PresageProvider.UriType.PROFIG, providerInfo.authority);
                                resolver.delete(uriProfig, null, null);
                            }

                        } catch (Exception e) {
                            Logger.error(
                                    logTag,
                                    "the package name (" + resolveInfo.serviceInfo.packageName
                                            + ") is not found or is dead", e);
                        }
                    }
                }
            }
        }
    }


    /**
     * Returns true when the last row behind this app's own PROFIG_JSON URI has a non-null "v",
     * even an empty one. A null context, no cursor, no row or any exception gives false.
     */
    public static boolean isProfigSaved(final Context context) {
        if (context == null) return false;

        boolean result = false;

        Cursor cursor = null;
        String fullProfig = null;
        try {
            ContentResolverWrapper resolver = new ContentResolverWrapper(context.getContentResolver());

            Uri uriData = PresageProvider.buildUri(PresageProvider.UriType.PROFIG_JSON, PresageProvider.getAuthority(context));
            cursor = resolver.query(uriData, null, null, null, null);
            if (cursor == null) {
                uriData = PresageProvider.buildUri(PresageProvider.UriType.PROFIG_JSON, PresageProvider.getAuthority(context));
                cursor = resolver.query(uriData, null, null, null, null);
            }
            if (cursor != null) {
                if (cursor.moveToLast()) {
                    fullProfig = cursor.getString(cursor.getColumnIndex("v"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error(logTag, "isProfigSaved error", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                }
                catch (Exception e) {
                    Logger.error(logTag, "close cursor error", e);
                }
            }
        }

        if (fullProfig != null) {
            result = true;
        }

        return result;
    }
}
