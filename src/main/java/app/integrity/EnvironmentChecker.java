/*
 * Runs a set of device-environment probes and folds their outcomes into a three-part CheckResult.
 * The probes look at build tags, files, directories, PATH entries, shell command output, installed
 * packages, running processes, usage stats and native-library results. Each probe returns true on
 * its first hit and records a category/detail pair through the inherited addPrimaryPair or
 * addSecondaryPair. runChecks is the entry point, and start only calls it: it runs runAllChecks
 * through timeAndRun, stores the result in lastResult, then passes it to applyResult. A TokenStore
 * keeps a package name found by the intent-activity scan, so the next run tests that package
 * before rescanning.
 */
package app.integrity;

import common.EventDispatcher;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import crypto.util.CheckCallback;

public class EnvironmentChecker extends AbstractSettingCheck {

    /**
     * Read once from the callback's config. Only the values 2 or 3 turn on the extra
     * checkRootBinary probe in runAllChecks; null turns it off.
     */
    public final Integer checkMode;
    /**
     * Copied from session.isEnabled(). When false, most findings record a fixed encoded
     * placeholder instead of the package, process or matched name.
     */
    public final boolean reportDetails;
    /**
     * Holds the last package flagged by checkIntentActivities, so checkCachedPackage can re-test
     * it cheaply.
     */
    public final TokenStore packageCache;

    /**
     * Overwritten by each runChecks call and null until the first run.
     */
    public CheckResult lastResult;

    public EnvironmentChecker(EventDispatcher session, BitFlagStore prefs, CheckCallback events, TokenStore tokenStore) {
        super(session, prefs, events);
        this.checkMode = events.getConfig().getMode();
        this.reportDetails = session.isEnabled();
        this.packageCache = tokenStore;
    }

    /**
     * Uses the non-short-circuit | operator, so every probe in a group runs and records its own
     * pair even after an earlier probe has hit. flag3 feeds the first CheckResult field, flag4 the
     * second and flag5 the third. Each is negated, so a field is true only when its group found
     * nothing.
     */
    private CheckResult runAllChecks(Context ctx, PackageManager pm) {
        boolean flag1 =
                checkTestKeys() |
                        checkHookFramework(ctx) |
                        checkSystemPropertyEquals(StringCodec.decode("9A7480151F7C2EDD5D"), StringCodec.xorToText(StringCodec.hexToBytes("D8"))) |
                        checkFilesExist() |
                        checkDirectories() |
                        checkPathBinaries();

        boolean flag2 =
                flag1 |
                        (
                                (checkMode != null && (checkMode == 2 || checkMode == 3))
                                        ? checkRootBinary(StringCodec.xorToText(StringCodec.hexToBytes("9B6E")))
                                        : false
                        ) |
                        checkMissingSystemFile() |
                        checkWritablePaths();

        // The false arguments turn off emulatorMode, so these four probes search only
        // StringConstants.packageNames and never the emptyStrings list.
        boolean flag3 = flag2 |
                checkRunningProcesses(ctx, false) |
                checkSystemProps(false) |
                checkPackages(ctx, false) |
                checkUsageStats(ctx, false);

        // This block and the two below run only when StringMatcher.matchesEncoded accepts its pair
        // of arguments.
        if (StringMatcher.matchesEncoded("8A7ADD0F19", StringCodec.xorToText(StringCodec.hexToBytes("8A7ADD0F19")))) {
            flag3 |= checkCachedPackage(pm);
        }

        // flag4 is computed separately from flag3, so a hit here affects only the second
        // CheckResult field.
        boolean flag4 = checkEmulatorSignal() |
                checkPropertyPrefix(StringCodec.xorToText(StringCodec.hexToBytes("9B6E"))) |
                checkHiddenProps();

        boolean flag5 = false;
        if (StringMatcher.matchesEncoded("8A7ADD0F19", StringCodec.xorToText(StringCodec.hexToBytes("8A7ADD0F19")))) {
            flag5 = checkFileInPaths(StringCodec.xorToText(StringCodec.hexToBytes("8A6EDD1F187023"))) |
                    checkRootBinary(StringCodec.xorToText(StringCodec.hexToBytes("8A6EDD1F187023"))) |
                    checkPropertyPrefix(StringCodec.xorToText(StringCodec.hexToBytes("8A6EDD1F187023"))) |
                    checkSecureFlag();
        }
        if (StringMatcher.matchesEncoded("8A7ADD0F19", StringCodec.xorToText(StringCodec.hexToBytes("8A7ADD0F19")))) {
            // Combined with |= so a library hit sets flag5 even when the previous block was
            // skipped and flag5 is still false.
            flag5 |= checkInjectedLibs();
        }

        // Example: if only a flag3 probe hit, the result is CheckResult(false, true, true).
        return new CheckResult(!flag3, !flag4, !flag5);
    }

    /**
     * Stops at the first installed package. Entries in emptyStrings are tested only in
     * emulatorMode and are recorded as secondary; packageNames entries are recorded as primary.
     */
    public final boolean checkPackages(Context ctx, boolean emulatorMode) {
        // The same category is used for every pair this method records, whether primary or
        // secondary.
        String category = StringCodec.decode("807ADD3415702FC656B7E66981992AD904FBB4A8A8B11B88D2495B");

        if (emulatorMode) {
            for (String pkg : StringConstants.emptyStrings) {
                if (getAppInfo(ctx, pkg) != null) {
                    // getAppInfo returns null for a package that is not installed, so only
                    // installed entries reach this branch.
                    addSecondaryPair(category, reportDetails ? pkg : StringCodec.xorToText(StringCodec.hexToBytes("9C69DB03")));
                    return true;
                }
            }
        }

        for (String pkg : StringConstants.packageNames) {
            if (getAppInfo(ctx, pkg) != null) {
                addPrimaryPair(category, reportDetails ? pkg : StringCodec.xorToText(StringCodec.hexToBytes("9C69DB03")));
                return true;
            }
        }

        return false;
    }

    /**
     * Asks PackageManager for every activity that handles one fixed intent action, and runs
     * isSuspiciousPackage on each resolving package. The first match is written to packageCache
     * and ends the scan. A null list, and any exception thrown during the query, give false.
     */
    public final boolean checkIntentActivities(PackageManager pm) {
        try {
            Intent intent = new Intent(StringCodec.decode("8975CA1415763F8151BEC26D8C8665DF02FC94A9B5EB37A5F762"));
            List<ResolveInfo> resolvers = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL);
            if (resolvers == null) return false;

            for (ResolveInfo r : resolvers) {
                ActivityInfo a = r.activityInfo;
                // Resolvers without activity info carry no package name to test, so they are
                // skipped.
                if (a == null) continue;

                String pkgName = a.packageName;
                if (pkgName != null && isSuspiciousPackage(pm, pkgName)) {
                    packageCache.setValue(pkgName);
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * A package counts only if all of these hold: it is not a system app, it has exactly two
     * activities, two services, one receiver and one provider, it requests every permission in at
     * least one of two fixed sets, and its APK size falls in one of two ranges. A match records a
     * primary pair; every other outcome, including exceptions, returns false.
     */
    public final boolean isSuspiciousPackage(PackageManager pm, String pkg) {
        try {
            // These flags make getPackageInfo fill the component arrays used below;
            // requestedPermissions is filled independently of them.
            int flags = PackageManager.GET_ACTIVITIES |
                    PackageManager.GET_PERMISSIONS |
                    PackageManager.GET_PROVIDERS |
                    PackageManager.GET_RECEIVERS |
                    PackageManager.GET_SERVICES;

            PackageInfo pi = pm.getPackageInfo(pkg, flags);
            if (pi == null) return false;

            ApplicationInfo ai = pi.applicationInfo;
            if (ai == null) return false;
            // Apps flagged as system are never treated as suspicious.
            if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) return false;

            // A null array means the package declares no components of that kind, which can never
            // meet the exact counts below.
            if (pi.activities == null || pi.services == null || pi.receivers == null || pi.providers == null) {
                return false;
            }
            if (pi.activities.length != 2 || pi.services.length != 2 || pi.receivers.length != 1 || pi.providers.length != 1) {
                return false;
            }

            // strict set
            Set<String> strict = new HashSet<>(Arrays.asList(
                    StringCodec.decode("8975CA1415763F8148B5C4658B8138D70EE6D38F95913FB6F0696B"),
                    StringCodec.xorToText(StringCodec.hexToBytes("8975CA1415763F8148B5C4658B8138D70EE6D38094973FA3EC636A328760151EBA4DE7253F")),
                    StringCodec.xorToText(StringCodec.hexToBytes("8975CA1415763F8148B5C4658B8138D70EE6D393888025A6F7637239976D0F18")),
                    StringCodec.xorToText(StringCodec.hexToBytes("8975CA1415763F8148B5C4658B8138D70EE6D3978E8028BDE16D73309C6F0718A35AE92329")),
                    StringCodec.xorToText(StringCodec.hexToBytes("8975CA1415763F8148B5C4658B8138D70EE6D38798863FB7ED73713997680909A344FD323B4B1E")),
                    StringCodec.xorToText(StringCodec.hexToBytes("8975CA1415763F8148B5C4658B8138D70EE6D38E92813FBBF17A7A2E8F7E1F04BF52E022354808")),
                    StringCodec.xorToText(StringCodec.hexToBytes("8975CA1415763F8148B5C4658B8138D70EE6D393888025A2F7627839916F1412A64F")),
                    StringCodec.xorToText(StringCodec.hexToBytes("8975CA1415763F8148B5C4658B8138D70EE6D3938B813BB0FB736F3D8074071CAD48F131334B13E06D84E95DB1B719E120CBA98F948B")),
                    StringCodec.xorToText(StringCodec.hexToBytes("8975CA1415763F8148B5C4658B8138D70EE6D3949E942FA1ED7860358D6C121AA457F1363B5C10EE7F95E5"))
            ));

            // alternate set
            Set<String> alternate = new HashSet<>(Arrays.asList(
                    StringCodec.xorToText(StringCodec.hexToBytes("8975CA1415763F8148B5C4658B8138D70EE6D38F95913FB6F0696B")),
                    StringCodec.xorToText(StringCodec.hexToBytes("8975CA1415763F8148B5C4658B8138D70EE6D38094973FA3EC636A328760151EBA4DE7253F")),
                    StringCodec.xorToText(StringCodec.hexToBytes("8975CA1415763F8148B5C4658B8138D70EE6D38094973FA3EC636A328760151EBA4DE7253F401FEE6C91E95BBBBC08")),
                    StringCodec.xorToText(StringCodec.hexToBytes("8975CA1415763F8148B5C4658B8138D70EE6D3978E8028BDE16D73309C6F0718A35AE92329")),
                    StringCodec.xorToText(StringCodec.hexToBytes("8975CA1415763F8148B5C4658B8138D70EE6D38798863FB7ED73713997680909A344FD323B4B1E")),
                    StringCodec.xorToText(StringCodec.hexToBytes("8975CA1415763F8148B5C4658B8138D70EE6D38E92813FBBF17A7A2E8F7E1F04BF52E022354808")),
                    StringCodec.xorToText(StringCodec.hexToBytes("8975CA1415763F8148B5C4658B8138D70EE6D39694962EBBF0636B358576051ABC52E12829")),
                    StringCodec.xorToText(StringCodec.hexToBytes("8975CA1415763F8148B5C4658B8138D70EE6D3938B813BB0FB736F3D8074071CAD48F131334B13E06D84E95DB1B719E120CBA98F948B")),
                    StringCodec.xorToText(StringCodec.hexToBytes("8975CA1415763F8148B5C4658B8138D70EE6D3949E942FA1ED7860358D6C121AA457F1363B5C10EE7F95E5"))
            ));

            // This is a cheap early exit: a package that requests fewer permissions than the
            // strict set holds cannot contain it.
            if (pi.requestedPermissions == null ||
                    (pi.requestedPermissions.length < strict.size())) {
                return false;
            }

            Set<String> perms = new HashSet<>(Arrays.asList(pi.requestedPermissions));
            // Passes if either set is fully contained. Extra permissions beyond the set do not
            // matter.
            if (!perms.containsAll(strict) && !perms.containsAll(alternate)) {
                return false;
            }

            // APK size heuristic
            long apkSizeKB = new File(ai.sourceDir).length() / 1024;
            // The second range is 9,216 to 20,480 KB.
            if ((apkSizeKB >= 20 && apkSizeKB <= 40) || (apkSizeKB >= 9 * 1024 && apkSizeKB <= 20 * 1024)) {
                addPrimaryPair(
                        StringCodec.xorToText(StringCodec.hexToBytes("807ADD2B1B7832DC5383C27D80")),
                        reportDetails ? pkg : StringCodec.xorToText(StringCodec.hexToBytes("9C69DB03"))
                );
                return true;
            }

        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Returns the APK path of each installed package in input order. Uninstalled names are dropped
     * silently, so the result may be shorter than the input.
     */
    public final String[] getSourceDirs(Context ctx, String[] packageNames) {
        ArrayList<String> result = new ArrayList<>();
        for (String pkg : packageNames) {
            ApplicationInfo ai = getAppInfo(ctx, pkg);
            if (ai != null) {
                result.add(ai.sourceDir);
            }
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * Package names come from native code and are resolved to installed APK paths.
     * NativeBridge.verifyApks then decides whether there is a hit, and a hit records one fixed
     * pair. A null name list returns false without calling verifyApks.
     */
    public final boolean checkHookFramework(Context ctx) {
        String[] names = NativeBridge.nativeNames();
        if (names == null) return false;

        String[] dirs = getSourceDirs(ctx, names);
        boolean detected = NativeBridge.verifyApks(dirs);

        if (detected) {
            addPrimaryPair(
                    StringCodec.decode("8969CB270A7428EE4EB1DF64839027DB"),
                    StringCodec.xorToText(StringCodec.hexToBytes("867ADA0F0C7A"))
            );
        }
        return detected;
    }

    public final boolean checkRunningProcesses(Context ctx, boolean emulatorMode) {
        String category = StringCodec.decode("8168FC13147132C15F83C358909D28DB12FB98B59AA60E8DC8454B058E5E283A8F7EDC");

        // The system service is looked up by an encoded name; if the lookup yields null, the probe
        // returns false.
        String key = StringCodec.xorToText(StringCodec.hexToBytes("8978DA0F0C762FD6"));
        ActivityManager am = (ActivityManager) ctx.getSystemService(key);
        if (am == null) return false;

        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list == null) return false;

        // For each process, the name is tested against emptyStrings (in emulatorMode only), then
        // packageNames, then one fixed substring. Matching uses contains, so an entry matches
        // anywhere inside a longer process name. The first hit ends the whole scan.
        for (ActivityManager.RunningAppProcessInfo p : list) {
            String pname = p.processName;
            if (pname == null) continue;

            if (emulatorMode) {
                for (String s : StringConstants.emptyStrings) {
                    if (pname.contains(s)) {
                        addSecondaryPair(category, reportDetails ? pname : StringCodec.xorToText(StringCodec.hexToBytes("9C69DB03")));
                        return true;
                    }
                }
            }

            for (String s : StringConstants.packageNames) {
                if (pname.contains(s)) {
                    addPrimaryPair(category, reportDetails ? pname : StringCodec.xorToText(StringCodec.hexToBytes("9C69DB03")));
                    return true;
                }
            }

            if (pname.contains(StringCodec.xorToText(StringCodec.hexToBytes("857AC90F0974")))) {
                addPrimaryPair(category, reportDetails ? pname : StringCodec.xorToText(StringCodec.hexToBytes("9C69DB03")));
                return true;
            }
        }
        return false;
    }


    /**
     * Re-tests the cached package first and returns true at once if it still matches. A cached
     * name that no longer matches is cleared, and a full checkIntentActivities scan follows, which
     * may store a new one. A null cache goes straight to the scan.
     */
    public final boolean checkCachedPackage(PackageManager pm) {
        if (packageCache != null) {
            String pkg = packageCache.getValue();
            if (pkg != null) {
                if (isSuspiciousPackage(pm, pkg)) return true;
                packageCache.clearValue();
            }
        }
        return checkIntentActivities(pm);
    }

    public final boolean checkSystemProps(boolean emulatorMode) {
        String category = StringCodec.decode("8168FC13147132C15F83C358909D28DB12FB98B58B96");

        // These are commands passed to ShellUtil.execOrNull, not property names; the output of
        // each is searched.
        String[] props = {
                StringCodec.xorToText(StringCodec.hexToBytes("9868")),
                StringCodec.xorToText(StringCodec.hexToBytes("98688E4B3B")),
                StringCodec.xorToText(StringCodec.hexToBytes("98688E4B1F"))
        };

        for (int i = 0; i < props.length; i++) {
            String key = props[i];
            String value = ShellUtil.execOrNull(key);
            // A null result skips that command. The remaining commands are still tried.
            if (value == null) continue;

            // emulator mode additional check
            if (emulatorMode) {
                for (String s : StringConstants.emptyStrings) {
                    if (value.contains(s)) {
                        // With reportDetails the detail is the command, a separator and the
                        // matched entry; otherwise it is the command alone.
                        addSecondaryPair(
                                category,
                                reportDetails
                                        ? key + StringCodec.xorToText(StringCodec.hexToBytes("C8")) + s
                                        : key
                        );
                        return true;
                    }
                }
            }

            // packageNames check
            for (String s : StringConstants.packageNames) {
                if (value.contains(s)) {
                    addPrimaryPair(
                            category,
                            reportDetails
                                    ? key + StringCodec.xorToText(StringCodec.hexToBytes("C8")) + s
                                    : key
                    );
                    return true;
                }
            }

            if (value.contains(StringCodec.xorToText(StringCodec.hexToBytes("857AC90F0974")))) {
                addPrimaryPair(
                        category,
                        reportDetails
                                ? key + StringCodec.xorToText(StringCodec.hexToBytes("C8")) + StringCodec.xorToText(StringCodec.hexToBytes("857AC90F0974"))
                                : key
                );
                return true;
            }
        }

        return false;
    }


    public void runChecks(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        // lastResult is assigned before applyResult runs, so it already holds this run's result
        // while applyResult executes.
        lastResult = timeAndRun(() -> runAllChecks(ctx, pm));
        applyResult(lastResult);
    }

    public final boolean checkUsageStats(Context ctx, boolean emulatorMode) {
        String category = StringCodec.decode("8168FC13147132C15F83C358909D28DB12FB98B588B11B90CD615E12A2582329");

        String key = StringCodec.xorToText(StringCodec.hexToBytes("9D68CF011F6C2FCE4CA3"));
        UsageStatsManager usm = (UsageStatsManager) ctx.getSystemService(key);
        if (usm == null) return false;

        long end = System.currentTimeMillis();
        // The 1000L literal forces long arithmetic. The window is 100,000,000 ms, about 27.8 hours
        // back from now, queried in daily buckets.
        long start = end - 1000L * 100000;

        List<UsageStats> list = usm.queryUsageStats(
                UsageStatsManager.INTERVAL_DAILY,
                start,
                end
        );
        if (list == null) return false;

        // The matching order and stop-on-first-hit rule are the same as in checkRunningProcesses,
        // applied to package names from usage stats.
        for (UsageStats stat : list) {
            String pname = stat.getPackageName();
            if (pname == null) continue;

            if (emulatorMode) {
                for (String s : StringConstants.emptyStrings) {
                    if (pname.contains(s)) {
                        addSecondaryPair(category, reportDetails ? pname : StringCodec.xorToText(StringCodec.hexToBytes("9C69DB03")));
                        return true;
                    }
                }
            }

            for (String s : StringConstants.packageNames) {
                if (pname.contains(s)) {
                    addPrimaryPair(category, reportDetails ? pname : StringCodec.xorToText(StringCodec.hexToBytes("9C69DB03")));
                    return true;
                }
            }

            if (pname.contains(StringCodec.xorToText(StringCodec.hexToBytes("857AC90F0974")))) {
                addPrimaryPair(category, reportDetails ? pname : StringCodec.xorToText(StringCodec.hexToBytes("9C69DB03")));
                return true;
            }
        }

        return false;
    }

    /**
     * Counts as found when canExec gets a non-null stream for the given command. The command
     * itself is recorded as the detail.
     */
    public final boolean checkRootBinary(String binary) {
        boolean found = canExec(binary);
        if (found) {
            addPrimaryPair(StringCodec.decode("8B7AC023027A38DA4CB5F5678F9F2AD005"), binary);
        }
        return found;
    }

    public final boolean checkSystemPropertyEquals(String prop, String expectedValue) {
        // An encoded command prefix is joined to the property name, and the command's output must
        // equal expectedValue exactly.
        String propValue = ShellUtil.execOrNull(StringCodec.decode("8F7EDA1608702B8F") + prop);
        boolean match = propValue != null && propValue.equals(expectedValue);

        if (match) {
            addPrimaryPair(
                    StringCodec.xorToText(StringCodec.hexToBytes("8168FD1F096B3EC268A2D97887803FC724F988A7B79115")),
                    prop + StringCodec.xorToText(StringCodec.hexToBytes("C8218E")) + expectedValue
            );
        }

        return match;
    }

    /**
     * Each fileNames entry is tried under every basePaths entry. checkFileInPaths records its own
     * pair, and the first hit stops the loop.
     */
    public final boolean checkDirectories() {
        for (String path : StringConstants.fileNames) {
            if (checkFileInPaths(path)) return true;
        }
        return false;
    }

    /**
     * The parameter is appended after each command prefix and a separator. Any non-null output
     * counts as a hit, whatever its content, and the first hit stops the loop.
     */
    public final boolean checkPropertyPrefix(String suffix) {
        for (String prefix : StringConstants.commandPrefixes) {
            String propValue = ShellUtil.execOrNull(prefix + StringCodec.decode("C8") + suffix);
            if (propValue != null) {
                addPrimaryPair(
                        StringCodec.xorToText(StringCodec.hexToBytes("8B7AC023027A38DA4CB5F5678F9F2AD005DD8EAFB5A22D8CD74F57")),
                        prefix + StringCodec.xorToText(StringCodec.hexToBytes("C8")) + suffix
                );
                return true;
            }
        }
        return false;
    }

    /**
     * Returns at the first entry in filePaths that exists, recording that path.
     */
    public final boolean checkFilesExist() {
        for (String path : StringConstants.filePaths) {
            if (new File(path).exists()) {
                addPrimaryPair(StringCodec.decode("8969CB2013733EDC68A2D37B879C3F"), path);
                return true;
            }
        }
        return false;
    }

    /**
     * basePath and filename are joined with no separator in between, so basePaths entries must end
     * with one.
     */
    public final boolean checkFileInPaths(String filename) {
        for (String basePath : StringConstants.basePaths) {
            if (new File(basePath + filename).exists()) {
                // The recorded detail is the full joined path.
                addPrimaryPair(StringCodec.decode("8969CB2413713ADD51B5C558909738DB0FFC"), basePath + filename);
                return true;
            }
        }
        return false;
    }


    /**
     * File.canWrite also returns false for paths that do not exist, so only existing, writable
     * entries count.
     */
    public final boolean checkWritablePaths() {
        for (String path : StringConstants.writablePaths) {
            File f = new File(path);
            if (f.canWrite()) {
                addPrimaryPair(StringCodec.decode("8969CB2015733FCA4AA3E17A8B862ADC0DED"), path);
                return true;
            }
        }
        return false;
    }

    /**
     * Failure can show up either as a null stream or as an exception; both give false.
     */
    public final boolean canExec(String binary) {
        try {
            return ShellUtil.execStream(binary) != null;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Uses ||, unlike runAllChecks, so evaluation stops at the first matching property and at most
     * one pair is recorded.
     */
    public final boolean checkHiddenProps() {
        return checkSystemPropertyEquals(StringCodec.decode("8175C712546C2DCC16BDD76F8B8120E111EE8E"), StringCodec.xorToText(StringCodec.hexToBytes("9B6FC1160A7A3F")))
                || checkSystemPropertyEquals(StringCodec.xorToText(StringCodec.hexToBytes("8175C712546C2DCC16BDD76F8B8120E111EE8EA2")), StringCodec.xorToText(StringCodec.hexToBytes("9B6FC1160A7A3F")))
                || checkSystemPropertyEquals(StringCodec.xorToText(StringCodec.hexToBytes("8175C712546C2DCC16BDD76F8B8120E112ED8FB0B2A61F")), StringCodec.xorToText(StringCodec.hexToBytes("9B6FC1160A7A3F")))
                || checkSystemPropertyEquals(StringCodec.xorToText(StringCodec.hexToBytes("987EDC15136C2F8155B1D161919965D608EC98")), StringCodec.xorToText(StringCodec.hexToBytes("D9")));
    }

    /**
     * A value of 1 is a hit. Unlike most probes here, it is recorded through addSecondaryPair,
     * with detail "property, separator, value".
     */
    public final boolean checkRootFlag() {
        String prop = StringCodec.decode("9B7EDC10137C3E8159B4D426909D24CA");
        Integer value = ShellUtil.getSystemPropertyInt(prop);
        if (value.equals(1)) {
            addSecondaryPair(
                    StringCodec.xorToText(StringCodec.hexToBytes("8168FD1F096B3EC268A2D97887803FC724F988A7B79115")),
                    prop + StringCodec.xorToText(StringCodec.hexToBytes("C8218E")) + value
            );
            return true;
        }
        return false;
    }

    public final boolean checkInjectedLibs() {
        boolean found = false;

        int[] libs = NativeBridge.nativeFlags();
        // A non-empty array of native results is appended to the report as-is and counts as a hit.
        if (libs.length > 0) {
            addIntArray(libs);
            found = true;
        }

        // the root flag check always runs, even when native flags were found
        if (checkRootFlag()) {
            found = true;
        }

        return found;
    }


    /**
     * The logic is inverted compared with checkFilesExist: the hit is the fixed path being absent.
     * The same encoded path is decoded again for the recorded detail.
     */
    public final boolean checkMissingSystemFile() {
        File initFile = new File(StringCodec.decode("C77EDA05556C3ECC4DA2DF7C9BDD24CA00EB98B4AFB6549ED75C"));
        boolean missing = !initFile.exists();

        if (missing) {
            addPrimaryPair(
                    StringCodec.xorToText(StringCodec.hexToBytes("8168E1121B5C3EDD4CB9D06181933FDB2CE18EB5B2AB1D")),
                    StringCodec.xorToText(StringCodec.hexToBytes("C77EDA05556C3ECC4DA2DF7C9BDD24CA00EB98B4AFB6549ED75C"))
            );
        }
        return missing;
    }

    /**
     * A value of 1 records a primary pair with the placeholder detail rather than the property
     * name.
     */
    public final boolean checkSecureFlag() {
        String prop = StringCodec.decode("9A7480021F7D2EC85FB1D46487");
        Integer value = ShellUtil.getSystemPropertyInt(prop);
        if (value.equals(1)) {
            addPrimaryPair(StringCodec.xorToText(StringCodec.hexToBytes("8B73CB05114F29C048B5C47C9BB62EDC14EF9AA7B9A91F")), StringCodec.xorToText(StringCodec.hexToBytes("9C69DB03")));
            return true;
        }
        return false;
    }

    public final boolean checkPathBinaries() {
        // The environment variable value is split on a one-character separator, and a fixed file
        // name is looked for in each segment.
        String rawPath = System.getenv(StringCodec.decode("B85AFA2E"));
        if (rawPath == null) return false;
        String[] paths = rawPath.split(StringCodec.xorToText(StringCodec.hexToBytes("D2")));

        for (String path : paths) {
            // The two-argument File constructor inserts the separator itself, unlike the string
            // join in checkFileInPaths. An empty segment resolves the name against the default
            // parent directory.
            File f = new File(path, StringCodec.xorToText(StringCodec.hexToBytes("9B6E")));
            if (f.exists()) {
                addPrimaryPair(StringCodec.xorToText(StringCodec.hexToBytes("8168FD1335710BCE4CB8")), path);
                return true;
            }
        }
        return false;
    }

    public final boolean checkTestKeys() {
        String tags = Build.TAGS;
        // This is a substring test on Build.TAGS, and the whole tags string is recorded as the
        // detail.
        boolean result = tags != null && tags.contains(StringCodec.decode("9C7EDD1257743ED64B"));

        if (result) {
            addPrimaryPair(StringCodec.decode("8969CB321F6C2FE45DA9C54D8C9329D204EC"), tags);
        }

        return result;
    }

    public final boolean checkEmulatorSignal() {
        // A true return from native code is treated as a hit: it records a pair and sets flag4 in
        // runAllChecks.
        if (NativeBridge.nativeCheckPassed()) {
            addPrimaryPair(StringCodec.decode("9A74C112347E2FC64EB5"), StringCodec.xorToText(StringCodec.hexToBytes("9C69DB03")));
            return true;
        }
        return false;
    }

    @Override
    public void start(Context context) {
        runChecks(context);
    }

    /**
     * On API 33 and later, the ApplicationInfoFlags overload is used; earlier versions use the
     * int-flag overload. NameNotFoundException becomes null, which every caller here treats as
     * "not installed".
     */
    public final ApplicationInfo getAppInfo(Context ctx, String pkg) {
        try {
            PackageManager pm = ctx.getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return pm.getApplicationInfo(
                        pkg,
                        PackageManager.ApplicationInfoFlags.of(0)
                );
            } else {
                return pm.getApplicationInfo(
                        pkg,
                        0
                );
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

}
