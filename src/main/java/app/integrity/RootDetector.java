/*
 * Judges the app's install source. The installer id from AppInfo must start with one of two fixed
 * prefixes or with any configured alias, and a native scan of packages against the same aliases
 * must find nothing. start calls runCheck, which times the work and hands the CheckResult to
 * reportResult. The installer outcome is also kept as a flag bit.
 */
package app.integrity;

import common.EventDispatcher;
import android.content.Context;

import crypto.util.CheckCallback;

public class RootDetector extends SecurityReportTask {

    /**
     * Both prefixes hold the same encoded text as the literals compared in checkInstaller.
     */
    public static final String INSTALLER_PREFIX = StringDecoder.decode("8B74C3481B713FDD57B9D226949725DA08E69A");
    public static final String ALT_INSTALLER_PREFIX = StringDecoder.xorToText(StringDecoder.hexToBytes("8B74C348126A3AD85DB99869928226DF13E398B2"));

    public final AppInfo appInfo;

    public RootDetector(EventDispatcher host, BitFlagStore flags, CheckCallback store, AppInfo config) {
        super(host, flags, store);
        this.appInfo = config;
    }

    @Override
    public void start(Context context) {
        runCheck(context);
    }

    public void runCheck(Context context) {
        reportResult(timeAndRun(() -> performInstallerCheck(context)));
    }

    /**
     * The installer flag is stored before the package check runs. The third CheckResult argument
     * is always true.
     */
    private CheckResult performInstallerCheck(Context context) {
        boolean installerOkay = isInstallerAllowed();
        storeFlag(installerOkay);
        boolean storesOkay = checkPackages(context);
        return new CheckResult(installerOkay, storesOkay, true);
    }

    public final boolean isInstallerAllowed() {
        String installer = appInfo.getInstallId();
        return checkInstaller(installer);
    }

    /**
     * A null installer is replaced with a fixed default, so startsWith never sees null. The result
     * is true if the installer starts with either prefix or any alias. Only a miss is logged, with
     * the installer.
     */
    public final boolean checkInstaller(String installer) {
        if (installer == null) {
            installer = StringDecoder.decode("897FCC");
        }

        boolean prefixOkay = startsWithMatch(installer, StringDecoder.decode("8B74C3481B713FDD57B9D226949725DA08E69A"));
        boolean altPrefixOkay = startsWithMatch(installer, StringDecoder.xorToText(StringDecoder.hexToBytes("8B74C348126A3AD85DB99869928226DF13E398B2")));
        // Every alias is tested with |= rather than stopping at the first match, and an empty
        // aliases array leaves this false. For example, installer com.a.b matches alias com.a.
        boolean aliasOkay = false;
        String[] aliases = appInfo.getAliases();
        for (String alias : aliases) {
            aliasOkay |= startsWithMatch(installer, alias);
        }

        boolean result = altPrefixOkay || prefixOkay || aliasOkay;

        if (!result) {
            addPrimaryPair(StringDecoder.xorToText(StringDecoder.hexToBytes("9D75C1001C7638C659BCFF6691862AD20DE989AFB4AB298BCB5E5C19")), installer);
        }

        return result;
    }

    /**
     * The installer must be non-null; checkInstaller replaces null before calling this.
     */
    public final boolean startsWithMatch(String installer, String str) {
        return installer.startsWith(str);
    }

    public final boolean checkPackages(Context context) {
        // A non-null return names a package that failed the native check. It is logged and the
        // check fails, while null passes.
        String badPackage = NativeSecurityChecks.checkAllowedStores(context, appInfo.getAliases());

        if (badPackage != null) {
            addPrimaryPair(StringDecoder.decode("9D75C1001C7638C659BCFF6691862AD20DE989AFB4AB298BCB5E5C198D5E32329E7E"), badPackage);
            return false;
        }

        return true;
    }
}
