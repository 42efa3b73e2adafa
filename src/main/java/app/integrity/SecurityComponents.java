package app.integrity;

import common.EventDispatcher;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import crypto.util.CheckCallback;
import crypto.util.EventSink;

/**
 * Builds every check for one session. lockMonitor stays null when no keyguard service exists, and
 * pendingHandler stays null until startSession.
 */
public final class SecurityComponents {

    public final EnvironmentChecker keyAuth;
    public final DebugCheck cacheStore;
    public final EmulatorChecker sensorChecks;
    public final LockCheck lockCheck;
    public final AppSignatureChecker trustChecks;
    public final RootDetector rootChecks;
    public final DeviceStateMonitor deviceStateMonitor;

    public final AdbCheck storageMonitor;
    public final NetworkCheck rootState;
    public final HookCheck biometricCheck;
    public final DeviceKeyManager keyManager;

    public LockScreenMonitor lockMonitor = null;
    public PowerStateTask storageHandler = null;
    public InstalledPackageChecker pendingHandler = null;

    public final EventDispatcher gateway;
    public final CheckCallback session;

    public SecurityComponents(Context context,
                              BitFlagStore stateStore,
                              EventDispatcher controller,
                              AppRequest request,
                              EventSink policy,
                              CheckCallback session) {

        this.gateway = controller;
        this.session = session;

        // This is fetched first because whether lockMonitor exists depends on it.
        KeyguardChecker keyguardChecker = KeyguardChecker.fromContext(context);

        this.keyAuth = new EnvironmentChecker(controller, stateStore, session, new TokenStore(context));
        this.cacheStore = new DebugCheck(controller, stateStore, session);
        this.sensorChecks = new EmulatorChecker(controller, stateStore, session);
        this.lockCheck = new LockCheck(controller, stateStore, session);
        this.trustChecks = new AppSignatureChecker(controller, stateStore, session, request.getAppInfo(), policy);
        this.rootChecks = new RootDetector(controller, stateStore, session, request.getAppInfo());
        this.deviceStateMonitor = new DeviceStateMonitor(controller, context);

        this.keyManager = new DeviceKeyManager(controller, session, context, request.getIdentifiers());

        this.storageHandler = new PowerStateTask(context, stateStore, session);
        this.biometricCheck = new HookCheck(controller, session);

        if (keyguardChecker != null) {
            this.lockMonitor = new LockScreenMonitor(keyguardChecker, stateStore, session);
        }

        this.storageMonitor = new AdbCheck(controller, session);
        this.rootState = new NetworkCheck(controller, session);
    }

    /**
     * Creates the package checker once. Later calls and a null tracker are ignored.
     */
    public void startSession(AppSession tracker, SessionConfig config) {
        if (pendingHandler == null && tracker != null) {
            pendingHandler = new InstalledPackageChecker(gateway, session, tracker, config);
        }
    }

    /**
     * Returns a new mutable list on each call, in a fixed order. It can contain a null lockMonitor
     * and never includes pendingHandler, so consumers must skip nulls.
     */
    public List<Startable> allStateHandlers() {
        return new ArrayList<>(Arrays.asList(
                trustChecks,
                cacheStore,
                rootChecks,
                sensorChecks,
                keyAuth,
                lockCheck,
                biometricCheck,
                storageHandler,
                lockMonitor,
                keyManager,
                deviceStateMonitor,
                storageMonitor,
                rootState

        ));
    }
}
