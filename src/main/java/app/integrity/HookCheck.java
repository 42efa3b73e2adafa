package app.integrity;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

import app.guard.Finding;
import common.EventDispatcher;
import crypto.util.CheckCallback;

/**
 * The hook check: each hooking framework the native bridge names that is installed becomes a
 * finding, and the findings are reported as a list.
 */
public class HookCheck extends CheckReporter {

    public HookCheck(EventDispatcher host, CheckCallback callback) {
        super(host, callback);
    }

    @Override
    public void start(Context context) {
        ArrayList<Finding> findings = new ArrayList<>();
        CheckResult result = timeAndRun(() -> buildResult(context, findings));
        reportResult(result, findings);
    }

    /**
     * The packages looked for: the hooking frameworks the native bridge names.
     */
    public String[] names() {
        return NativeBridge.nativeNames();
    }

    private CheckResult buildResult(Context context, ArrayList<Finding> findings) {
        String[] names = names();
        if (names != null) {
            for (String name : names) {
                if (isInstalled(context, name)) findings.add(new Finding(TAG, name));
            }
        }
        return new CheckResult(findings.isEmpty(), true, true);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
