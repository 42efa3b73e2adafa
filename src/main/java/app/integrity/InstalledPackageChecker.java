package app.integrity;

import android.content.Context;

import java.util.ArrayList;

import app.guard.Finding;
import common.EventDispatcher;
import crypto.util.CheckCallback;

/**
 * The installed-package check of a session: each listed package that is installed becomes a
 * finding, and the findings are reported as a list.
 */
public class InstalledPackageChecker extends CheckReporter {

    public final AppSession session;
    public final SessionConfig config;

    public InstalledPackageChecker(EventDispatcher host, CheckCallback callback, AppSession session, SessionConfig config) {
        super(host, callback);
        this.session = session;
        this.config = config;
    }

    @Override
    public void start2(Context context) {
        ArrayList<Finding> findings = new ArrayList<>();
        CheckResult result = timeAndRun(() -> {
            for (String name : StringConstants.tagGroupF) {
                if (HookCheck.isInstalled(context, name)) findings.add(new Finding(TAG, name));
            }
            return new CheckResult(findings.isEmpty(), true, true);
        });
        reportResult(result, findings);
    }
}
