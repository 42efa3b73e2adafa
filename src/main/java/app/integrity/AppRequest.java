package app.integrity;

import java.util.UUID;

/**
 * What one start checks: the app, the device, and the challenge and nonce of this run.
 */
public class AppRequest {
    public final AppInfo appInfo;
    public final SystemIdentity identifiers;
    public final String challenge = UUID.randomUUID().toString();
    public final String nonce;

    public AppRequest(AppInfo appInfo, SystemIdentity identifiers, String nonce) {
        this.appInfo = appInfo;
        this.identifiers = identifiers;
        this.nonce = nonce;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public SystemIdentity getIdentifiers() {
        return identifiers;
    }

    public String getChallenge() {
        return challenge;
    }

    public String getNonce() {
        return nonce;
    }
}
