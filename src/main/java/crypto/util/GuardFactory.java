/*
 * Builds one running guard from a Config and starts it. The constructor wires shared pieces in
 * dependency order: the flag store, event dispatcher, request and check callback feed
 * SecurityComponents, which the attestation task uses, while the heartbeat takes the dispatcher
 * and callback. start runs attestation first, then starts each other non-null handler of
 * allStateHandlers, and last attaches the lifecycle receiver, which was given heartbeat::touch.
 */
package crypto.util;

import android.content.Context;

import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.Arrays;
import java.util.List;

import app.guard.Config;
import app.integrity.AppInfo;
import app.integrity.AppRequest;
import app.integrity.AttestationTask;
import app.integrity.BitFlagStore;
import app.integrity.DeviceIdStore;
import app.integrity.HeartbeatChecker;
import app.integrity.SecurityComponents;
import app.integrity.Startable;
import app.integrity.SystemIdentity;
import app.integrity.TrustedSignerLookup;
import common.EventDispatcher;

/**
 * One started library: builds the checks from the configuration and sets them going. The
 * attestation task runs its checks first; every other check of allStateHandlers is then started,
 * and the heartbeat follows the app's lifecycle.
 */
public final class GuardFactory {
    public final Context context;
    public final SdkConfig sdkConfig;
    public final BitFlagStore flagStore;
    public final EventDispatcher host;
    public final CheckCallback callback;
    public final AppRequest request;
    public final SecurityComponents components;
    public final AttestationTask attestation;
    public final HeartbeatChecker heartbeat;
    public final LifecycleReceiver lifecycleReceiver;

    public GuardFactory(Context context, Config config) {
        this.context = context;
        this.sdkConfig = SdkConfig.getInstance(config);
        this.flagStore = new BitFlagStore(new DeviceIdStore(context));
        // The dispatcher's enabled flag is the configuration's kill-on-tamper setting.
        this.host = new EventDispatcher(sdkConfig.base.isKillOnTamper());
        // No listener is given, so the callback's listener stays null.
        this.callback = new CheckCallback(context, sdkConfig.levels(), null);
        this.request = new AppRequest(new AppInfo(context, sdkConfig.getEndpoints()), new SystemIdentity(context), sdkConfig.getSeed());
        this.components = new SecurityComponents(context, flagStore, host, request, new TrustedSignerLookup(context)::resolveSigner, callback);
        this.attestation = new AttestationTask(components, context);
        this.heartbeat = new HeartbeatChecker(host, callback);
        ProcessLifecycleOwner.get().init(context);
        this.lifecycleReceiver = new LifecycleReceiver(context, heartbeat, heartbeat::touch);
    }

    public static GuardFactory create(Context context, Config config) {
        // The application context is preferred so the guard keeps the process-wide context rather
        // than the caller's; the given one is used only when that is null.
        Context app = context.getApplicationContext();
        GuardFactory guard = new GuardFactory(app != null ? app : context, config);
        guard.start();
        return guard;
    }

    public void start() {
        attestation.run();
        // The five checks in this list are left out of the loop below, which starts every other
        // non-null handler once.
        List<Object> ranByAttestation = Arrays.asList(components.environmentChecker, components.debugCheck,
                components.lockMonitor, components.adbCheck, components.networkCheck);
        for (Startable check : components.allStateHandlers()) {
            if (check != null && !ranByAttestation.contains(check)) {
                check.start(context);
            }
        }
        lifecycleReceiver.attach(context);
    }
}
