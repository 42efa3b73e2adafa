package app.integrity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import crypto.util.CheckCallback;

/**
 * The power state check: a device powered over USB (where a debugging host may sit) sets the
 * toggle flag. clear drops the flag again.
 */
public class PowerStateTask extends BaseToggle {

    public final Context context;

    public PowerStateTask(Context context, BitFlagStore flags, CheckCallback store) {
        super(flags, store);
        this.context = context;
    }

    @Override
    public void start(Context ctx) {
        Intent battery = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        applyActive(plugged == BatteryManager.BATTERY_PLUGGED_USB);
    }

    public void clear() {
        persistFlag(false);
    }
}
