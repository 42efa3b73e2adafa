/*
 * Flags an active VPN on the current default network and passes the outcome to the inherited
 * applyState as a CheckResult. Its first argument is false when a VPN is seen, and its other two
 * are true. start calls checkNetwork, which runs buildNetworkResult through timeAndRun.
 * isVpnActive also records a pair through addPrimaryPair when it fires.
 */
package app.integrity;

import common.EventDispatcher;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import crypto.util.CheckCallback;

public class NetworkCheck extends AbstractFlagHandler {

    public NetworkCheck(EventDispatcher host, CheckCallback callback) {
        super(host, callback);
    }

    private CheckResult buildNetworkResult(Context context) {
        boolean tunnelActive = isVpnActive(context);
        return new CheckResult(!tunnelActive, true, true);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    public void checkNetwork(Context context) {
        super.applyState(timeAndRun(() -> buildNetworkResult(context)));
    }

    @Override
    public void start(Context context) {
        checkNetwork(context);
    }

    public final boolean isVpnActive(Context context) {
        ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
        if (connectivityManager == null) {
            return false;
        }

        // Only the default network is inspected, so a VPN carried by a non-default network is not
        // seen. A null manager, no active network or missing capabilities all count as no VPN.
        Network activeNetworkRef = connectivityManager.getActiveNetwork();
        if (activeNetworkRef == null) {
            return false;
        }

        NetworkCapabilities activeNetworkCaps = connectivityManager.getNetworkCapabilities(activeNetworkRef);
        if (activeNetworkCaps != null && activeNetworkCaps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            addPrimaryPair(StringCodec.decode("8168F816144D2EC156B9D86F"), StringCodec.xorToText(StringCodec.hexToBytes("9C69DB03")));
            return true;
        }

        return false;
    }
}
