/*
 * Builds the full set of integrity checks for one session and hands them out as Startable objects.
 * Most checks receive the dispatcher and the session callback, and only some also get the shared
 * BitFlagStore. A few take extra inputs such as app info, device identifiers or a policy sink.
 */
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
 * packageChecker stays null until startSession.
 */
public final class SecurityComponents {

    public final EnvironmentChecker environmentChecker;
    public final DebugCheck debugCheck;
    public final EmulatorChecker emulatorChecker;
    public final LockCheck lockCheck;
    public final AppSignatureChecker signatureChecker;
    public final RootDetector installerCheck;
    public final DeviceStateMonitor deviceStateMonitor;

    public final AdbCheck adbCheck;
    public final NetworkCheck networkCheck;
    public final HookCheck hookCheck;
    public final DeviceKeyManager keyManager;

    public LockScreenMonitor lockMonitor = null;
    /**
     * Starts null, but the constructor always assigns it, unlike lockMonitor and packageChecker.
     */
    public PowerStateTask powerStateTask = null;
    public InstalledPackageChecker packageChecker = null;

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

        // Looked up first, because its null result decides below whether lockMonitor is built.
        KeyguardChecker keyguardChecker = KeyguardChecker.fromContext(context);

        // Only the environment checker gets its own TokenStore, built from the same context.
        this.environmentChecker = new EnvironmentChecker(controller, stateStore, session, new TokenStore(context));
        this.debugCheck = new DebugCheck(controller, stateStore, session);
        this.emulatorChecker = new EmulatorChecker(controller, stateStore, session);
        this.lockCheck = new LockCheck(controller, stateStore, session);
        this.signatureChecker = new AppSignatureChecker(controller, stateStore, session, request.getAppInfo(), policy);
        this.installerCheck = new RootDetector(controller, stateStore, session, request.getAppInfo());
        this.deviceStateMonitor = new DeviceStateMonitor(controller, context);

        // The device key manager takes the request's identifiers as the source of the serial it
        // compares across runs, and it gets no BitFlagStore.
        this.keyManager = new DeviceKeyManager(controller, session, context, request.getIdentifiers());

        this.powerStateTask = new PowerStateTask(context, stateStore, session);
        this.hookCheck = new HookCheck(controller, session);

        if (keyguardChecker != null) {
            this.lockMonitor = new LockScreenMonitor(keyguardChecker, stateStore, session);
        }

        this.adbCheck = new AdbCheck(controller, session);
        this.networkCheck = new NetworkCheck(controller, session);
    }

    /**
     * Creates the package checker at most once. Later calls keep the first one even with a
     * different tracker or config. A null tracker leaves it unset, so a later call can still
     * create it.
     */
    public void startSession(AppSession tracker, SessionConfig config) {
        if (packageChecker == null && tracker != null) {
            packageChecker = new InstalledPackageChecker(gateway, session, tracker, config);
        }
    }

    /**
     * Returns a new mutable list on each call, in a fixed order. It can contain a null lockMonitor
     * and never includes packageChecker, so consumers must skip nulls.
     */
    public List<Startable> allStateHandlers() {
        // Thirteen entries, with the signature check first and the network check last. Callers
        // that start them in list order get that sequence.
        return new ArrayList<>(Arrays.asList(
                signatureChecker,
                debugCheck,
                installerCheck,
                emulatorChecker,
                environmentChecker,
                lockCheck,
                hookCheck,
                powerStateTask,
                lockMonitor,
                keyManager,
                deviceStateMonitor,
                adbCheck,
                networkCheck

        ));
    }
}
