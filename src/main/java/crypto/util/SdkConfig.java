/*
 * Adapts a Config into the ConfigSource shape and keeps one shared instance. The tamper flag from
 * the Config is read once into enabled. That flag selects which flag string FlagConfig decodes and
 * whether several LevelConfig values are their Flags constants or 0. The three inner sources are
 * non-static, so each reads base and enabled of the SdkConfig that created it.
 */
package crypto.util;

import app.integrity.Flags;
import app.integrity.StringCodec;
import app.guard.Config;

public class SdkConfig implements ConfigSource {
  public final Config base;
  public final boolean enabled;
  public final TextSource flagConfig = new FlagConfig();
  public final ArraySource endpointConfig = new EndpointConfig();
  public final IntSource levelConfig = new LevelConfig();

  /**
   * volatile lets getInstance's unlocked first read see a fully constructed instance.
   */
  public static volatile SdkConfig instance;

  public SdkConfig(Config base) {
    this.base = base;
    this.enabled = base.isKillOnTamper();
  }

  /**
   * Double-checked locking means only the first caller's Config is used. Later calls return that
   * same instance and ignore their argument.
   */
  public static SdkConfig getInstance(Config base) {
     SdkConfig localInstance = instance;
      if (localInstance == null) {
              synchronized (SdkConfig.class) {
                  localInstance = instance;
                  if (localInstance == null) {
                      instance = localInstance = new SdkConfig(base);
                  }
              }
      }
      return localInstance;
  }

  @Override public TextSource getFlags() {
      return flagConfig;
  }

  @Override public ArraySource getEndpoints() {
      return endpointConfig;
  }

  @Override public IntSource levels() {
      return levelConfig;
  }

  /**
   * Both getSeed and getSalt return null for every instance.
   */
  @Override public String getSeed() { return null; }

  @Override public String getSalt() { return null; }

  public class FlagConfig implements TextSource {

    /**
     * Chooses between two fixed encoded strings solely on enabled.
     */
    @Override public String getValue() {
      return StringCodec.decode(enabled
              ? "806FDA16092574800CB3D36CD0C028DF51BECBA2EFA61BD0DF1B084EF55C7F3A8E7DC85E192F689616A5C525879338CA4CB9D3A7ACB65482D1595118ED562961D1299A55556B3AC34BB5D5578E9D2CE111FA92A284A41480CC4356189C59343E8D44D914136B3E8067B4D96BDD8222CE04E494A8BEF80E85D25F5A1F9C53293CB772C0021F67"
              : "806FDA16092574800CB3D36CD0C028DF51BECBA2EFA61BD0DF1B084EF55C7F3A8E7DC85E192F689616A5C525879338CA4CB9D3A7ACB65482D1595118ED562961D1299A55556B3AC34BB5D5578E9D2CE105ED8B99BAAB1E96D1455B23A54D233EB76CDC0F0E7A74F05CBFD537929B3BDB0DE193A3E6B11B88CD495C23AF5021048175CA0302"
      );
    }

    @Override public boolean isTest() { return false; }

    @Override public boolean isPrimary() { return true; }

    @Override public boolean isSecondary() { return false; }

    @Override public String getName() { return null; }

  }

  public class EndpointConfig implements ArraySource {

    @Override public String[] getCertificateHashes() { return base.getCertificateHashes(); }

    /**
     * Always a one-element array holding the base package name.
     */
    @Override public String[] getPackageNames() { return new String[] {base.getPackageName()}; }

    @Override public String[] getStoreNames() { return base.getStoreNames(); }

  }

  /**
   * Values that depend on enabled become 0 when it is false. For example, getAlert gives 1 with
   * the flag set and 0 without it, while getFatal, getInfo and getWarning stay 1 either way.
   */
  public class LevelConfig implements IntSource {

    @Override public Integer getAlert() { return enabled ? 1 : 0; }

    @Override public Integer getCritical() { return Flags.CRITICAL; }

    @Override public Integer getDebug() { return enabled ? Flags.DEBUG : 0; }

    @Override public Integer getEmergency() { return Flags.EMERGENCY; }

    @Override public Integer getError() { return enabled ? Flags.ERROR : 0; }

    @Override public Integer getFatal() { return 1; }

    @Override public Integer getInfo() { return 1; }

    @Override public Integer getMinimum() { return 0; }

    @Override public Integer getNotice() { return enabled ? Flags.NOTICE : 0; }

    @Override public Integer getSecondary() { return enabled ? Flags.SECONDARY : 0; }

    @Override public Integer getTrace() { return 0; }

    @Override public Integer getVerbose() { return enabled ? Flags.VERBOSE : 0; }

    @Override public Integer getWarning() { return 1; }

    @Override public Integer getDefault() { return Flags.DEFAULT; }

  }

}
