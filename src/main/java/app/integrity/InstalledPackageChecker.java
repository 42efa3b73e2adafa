package app.integrity;

import common.EventDispatcher;
import crypto.util.CheckCallback;

/**
 * The installed-package check of a session: the hook check run over the listed packages, each
 * installed one becoming a finding, reported as a list.
 */
public class InstalledPackageChecker extends HookCheck {

    public final AppSession session;
    public final SessionConfig config;

    public InstalledPackageChecker(EventDispatcher host, CheckCallback callback, AppSession session, SessionConfig config) {
        super(host, callback);
        this.session = session;
        this.config = config;
    }

    @Override
    public String[] names() {
        return StringConstants.packageNames;
    }
}
