/*
 * Reads one secure system setting and turns it into a CheckResult for the parent's update path;
 * isEnabled is always false here.
 */
package app.integrity;

import common.EventDispatcher;
import android.content.Context;
import android.provider.Settings;

import crypto.util.CheckCallback;

@SuppressWarnings({"BooleanMethodIsAlwaysInverted", "unused", "FieldCanBeLocal"})
public class SecureSettingCheck extends BaseCheck {

	public SecureSettingCheck(EventDispatcher host, CheckCallback settings) {
		super(host, settings);
	}

	@Override
	public void execute(Context context) { runCheck(context);}

	@Override
	public boolean isEnabled() { return false;}

	public void runCheck(Context context) {
		super.applyUpdate(evaluate(() -> buildResult(context)));
	}

	private CheckResult buildResult(Context context) {
		boolean enabled = isSettingEnabled(context);
		// With the setting on, dynamicFlag is false, so isSafe is true and hasAnyFlag is true.
		// With the setting off, all three flags are true, so isSafe is false.
		return new CheckResult(!enabled, true, true);
	}

	public final boolean isSettingEnabled(Context context) {
		// The default of 0 means a missing setting counts as off; only the value 1 counts as on.
		int settingValue = Settings.Secure.getInt(
				context.getContentResolver(),
				StringDecoder.decode("8C7ED80316702BC25DBEC25791973FCA08E69AB584A01485DC405A18"), 0);

		if (settingValue == 1) {
			logEvent(StringDecoder.xorToText(StringDecoder.hexToBytes("8168EA030C7A37C048B5C4458D962EFB0FE99FAABEA1")),
					StringDecoder.xorToText(StringDecoder.hexToBytes("9C69DB03")));
			return true;
		}
		return false;
	}
}
