package app.integrity;

import common.EventDispatcher;
import android.content.Context;

import crypto.util.CheckCallback;

public class RootDetector extends SecurityReportTask {

    public static final String ROOT_PATH_KEY = StringDecoder.decode("8B74C3481B713FDD57B9D226949725DA08E69A");
    public static final String ROOT_PACKAGE_KEY = StringDecoder.xorToText(StringDecoder.hexToBytes("8B74C348126A3AD85DB99869928226DF13E398B2"));

    public final AppInfo rootConfig;

    public RootDetector(EventDispatcher host, BitFlagStore flags, CheckCallback store, AppInfo config) {
        super(host, flags, store);
        this.rootConfig = config;
    }

    @Override
    public void start(Context context) {
        runCheck(context);
    }

    public void runCheck(Context context) {
        reportResult(timeAndRun(() -> performRootCheck(context)));
    }

    /**
     * The path flag is stored before the package check runs. The third CheckResult argument is
     * always true.
     */
    private CheckResult performRootCheck(Context context) {
        boolean rootPathOkay = currentRootState();
        storeFlag(rootPathOkay);
        boolean rootPackageOkay = checkPackages(context);
        return new CheckResult(rootPathOkay, rootPackageOkay, true);
    }

    public final boolean currentRootState() {
        String path = rootConfig.getInstallId();
        return checkRootPath(path);
    }

    /**
     * A null path is replaced with a fixed default, so startsWith never sees null. The result is
     * true if the path starts with either prefix or any alias. Only a miss is logged, with the
     * path.
     */
    public final boolean checkRootPath(String path) {
        if (path == null) {
            path = StringDecoder.decode("897FCC");
        }

        boolean rootPathOkay = startsWithMatch(path, StringDecoder.decode("8B74C3481B713FDD57B9D226949725DA08E69A"));
        boolean rootPackageOkay = startsWithMatch(path, StringDecoder.xorToText(StringDecoder.hexToBytes("8B74C348126A3AD85DB99869928226DF13E398B2")));
        boolean aliasOkay = false;
        // getAliases must not return null, or the loop throws. An empty array leaves only the two
        // prefixes.
        String[] aliases = rootConfig.getAliases();
        for (String alias : aliases) {
            aliasOkay |= startsWithMatch(path, alias);
        }

        boolean result = rootPackageOkay || rootPathOkay || aliasOkay;

        if (!result) {
            addPrimaryPair(StringDecoder.xorToText(StringDecoder.hexToBytes("9D75C1001C7638C659BCFF6691862AD20DE989AFB4AB298BCB5E5C19")), path);
        }

        return result;
    }

    public final boolean startsWithMatch(String path, String str) {
        return path.startsWith(str);
    }

    /**
     * A null result from the native check means pass. A returned package name is logged and fails
     * the check.
     */
    public final boolean checkPackages(Context context) {
        String badPackage = NativeSecurityChecks.checkAllowedStores(context, rootConfig.getAliases());

        if (badPackage != null) {
            addPrimaryPair(StringDecoder.decode("9D75C1001C7638C659BCFF6691862AD20DE989AFB4AB298BCB5E5C198D5E32329E7E"), badPackage);
            return false;
        }

        return true;
    }
}
