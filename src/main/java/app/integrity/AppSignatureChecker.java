/*
 * Runs the app's own integrity checks and reports them through the SecurityReportTask base. start
 * calls runCheck, which times runChecks and passes its CheckResult to reportResult. runChecks
 * first stores whether ADB is on for pre-O devices. It then checks the installed signatures
 * against trusted digests and the package name against allowed names, and runs the native package
 * and signer probes and the EventSink probe. Last, it verifies the full signer set through the
 * PackageManager API suited to the OS level. Most helpers return true for "problem found" and add
 * a labelled pair or certificate to the report; verifySigners instead returns true for "passed".
 */
package app.integrity;

import common.EventDispatcher;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import app.guard.RandomUtil;
import crypto.util.CheckCallback;
import crypto.util.EventSink;

public final class AppSignatureChecker extends SecurityReportTask {
    /**
     * Probe whose check() returns a problem message, or null when it finds nothing; only
     * checkEnvironment reads it.
     */
    public final EventSink signerProbe;
    /**
     * Supplies both the allowed package names (getKeys) and the trusted Base64 signature digests
     * (getTags).
     */
    public final AppInfo trustList;

    public AppSignatureChecker(EventDispatcher tracker, BitFlagStore flagStore, CheckCallback logger, AppInfo trustList, EventSink signerProbe) {
        super(tracker, flagStore, logger);
        this.trustList = trustList;
        this.signerProbe = signerProbe;
    }

    /**
     * The helpers' booleans mean "problem found", so integrity and environmentIntegrity are
     * negated when the CheckResult is built, while signaturesVerified already means "passed".
     */
    private CheckResult runChecks(Context context) {
        boolean targetFlag = isLegacyAdbEnabled(context);
        setVerifyEnabled(targetFlag);

        boolean integrity = checkSignatures(getSignatures(context));
        // Stores only the signature outcome, before the package-name result is OR-ed in.
        storeFlag(integrity);

        // |= keeps an earlier signature failure even when the package name is allowed.
        integrity |= reportUnlistedPackage(context, context.getPackageName());


        // Plain | rather than || makes all three environment checks run and add their report
        // entries, even after one has already failed.
        boolean environmentIntegrity = findBadPackage(context) | findInstalledBadApp(context) | checkEnvironment();

        boolean signaturesVerified = verifySigners(context);

        return new CheckResult(!integrity, !environmentIntegrity, signaturesVerified);
    }

    /**
     * A missing digest algorithm is reported as a StatusException with code -8884.
     */
    public static byte[] hashBytes(byte[] bytes) throws StatusException {
        try {
            MessageDigest digest = MessageDigest.getInstance(StringCodec.decode("BB53EF4B482A6D"));
            return digest.digest(bytes);
        } catch (NoSuchAlgorithmException ex) {
            throw new StatusException(
                    -8884,
                    StringCodec.decode("AD69DC09083F2CC751BCD3288A9338D608E69AE6BFA40E8590"),
                    ex
            );
        }
    }

    /**
     * Returns the digest as unwrapped Base64, the same form as the trusted entries in
     * trustList.getTags(), so the two can be compared with equals.
     */
    public final String hashSignature(Signature signature) throws StatusException {
        byte[] sig = hashBytes(signature.toByteArray());
        String base64 = Base64.encodeToString(sig, Base64.NO_WRAP);
        // The raw digest array is overwritten after encoding so it does not stay in memory; the
        // Base64 String built from it is unaffected.
        RandomUtil.fillRandomBytes(sig);
        return base64;
    }

    /**
     * Parses the signature bytes with the named CertificateFactory type and casts the result;
     * bytes that are not a certificate throw CertificateException.
     */
    public static X509Certificate toX509Certificate(Signature signature) throws CertificateException {
        CertificateFactory factory = CertificateFactory.getInstance(StringCodec.decode("B02E9E5F"));
        return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));

    }

    /**
     * The hash list is added first. If any certificate fails to parse, the certificate list is
     * skipped, and the exception message is added as a secondary pair.
     */
    public final void reportSignatures(Signature[] signatures, List<String> hashes) {
        try {
            addStringList(StringCodec.decode("8175D80716763FFC51B7D869968739DB25E19AA3A8B1368DCD58"), hashes);

            ArrayList<X509Certificate> certificates = new ArrayList<>();
            for (Signature signature : signatures) {
                certificates.add(toX509Certificate(signature));
            }
            addCertificateList(StringCodec.xorToText(StringCodec.hexToBytes("8175D80716763FEC5DA2C261849B28DF15EDB4A8BDAA368DCD58")), certificates);
        } catch (Exception ex) {
            addSecondaryPair(StringCodec.decode("896BDE2F146B3EC84AB9C271A19A2EDD0ACD8FB4B4B7"), ex.getMessage());
        }
    }

    public final PackageInfo getPackageInfo(Context context, int flags) throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        PackageManager manager = context.getPackageManager();
        return manager.getPackageInfo(packageName, flags);
    }

    /**
     * Returns true, with the probe's message added as a primary pair, whenever signerProbe reports
     * a problem.
     */
    public final boolean checkEnvironment() {
        String problem = signerProbe.check();
        if (problem != null) {
            addPrimaryPair(StringCodec.decode("9B7FC52F146B3EC84AB9C271A19D26CE13E790AFA8A01E"), problem);
            return true;
        }
        return false;
    }

    /**
     * A missing package yields an empty array instead of an exception, which checkSignatures then
     * reports as a failure.
     */
    public final Signature[] getSignatures(Context context) {
        try {
            return fetchSignatures(context);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            return new Signature[]{};
        }
    }

    /**
     * Returns false on the first allowed name equal to packageName. Otherwise it adds
     * context.getPackageName() as a primary pair and returns true.
     */
    public final boolean reportUnlistedPackage(Context context, String packageName) {

        String[] allowedPackageNames = trustList.getKeys();

        for (String allowedPackageName : allowedPackageNames) {
            if (allowedPackageName.equals(packageName)) return false;
        }

        addPrimaryPair(
                StringCodec.decode("8175CD09086D3ECC4C80D76B89932CDB2FE990A3"),
                context.getPackageName()
        );
        return true;
    }


    /**
     * The native check is given the allowed names; a non-null return is the offending package name
     * and counts as a failure.
     */
    public final boolean findBadPackage(Context context) {
        String badPackageName = NativeSecurityChecks.checkAllowedPackages(context, trustList.getKeys());
        if (badPackageName != null) {
            addPrimaryPair(StringCodec.decode("8175CD09086D3ECC4C80D76B89932CDB2FE990A395A40E8DC849"), badPackageName);
            return true;
        }
        return false;
    }

    /**
     * Any non-null pair counts as a failure, even when its name part is null; only the name is
     * reported, and the certificate part is not used here.
     */
    public final boolean findInstalledBadApp(Context context) {
        Pair<String, X509Certificate> result = NativeSecurityChecks.getSignatureInfo(context, trustList.getTags());
        if (result != null) {
            if (result.first != null) {
                addPrimaryPair(StringCodec.decode("807ADD2F14693AC351B4E561859C2ACA14FA9882B2A21F97CA625E08AA4923"), result.first);
            }
            return true;
        }
        return false;
    }

    /**
     * Linear scan that returns true when the Base64 digest equals any trusted tag; hashing errors
     * propagate as StatusException.
     */
    public final boolean matchesKnownSignature(Signature signature) throws StatusException {

        String signatureHash = hashSignature(signature);

        String[] knownSigs = trustList.getTags();

        for (String knownSig : knownSigs) {
            if (knownSig.equals(signatureHash)) return true;
        }
        return false;
    }

    /**
     * True only below API 26 (VERSION_CODES.O); on newer releases && short-circuits, so the
     * setting is never read.
     */
    public final boolean isLegacyAdbEnabled(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O && isAdbEnabled(context);
    }

    /**
     * A hashing failure is logged and treated as "not known", so checkSignatures reports the
     * signer as unknown.
     */
    public final boolean isKnownSignature(Signature signature) {
        try {
            return matchesKnownSignature(signature);
        } catch (StatusException e) {
            addPrimaryPair(StringCodec.decode("896BDE2F146B3EC84AB9C271A19A2EDD0ACD8FB4B4B7"), e.getMessage());
            return false;
        }
    }

    public final boolean isAdbEnabled(Context context) {
        return readAdbSetting(context) == 1;
    }

    /**
     * Reads the global setting with a default of 0 when it is absent; isAdbEnabled counts only
     * exactly 1 as enabled.
     */
    public final int readAdbSetting(Context context) {
        return Settings.Global.getInt(
                context.getContentResolver(),
                StringCodec.decode("8175DD121B7337F056BFD8578F9339D504FCA2A7ABB509"),
                0
        );
    }

    /**
     * Returns true on a problem. Zero or several signatures each set a generic title and detail,
     * which the shared tail adds before returning true. With exactly one signature, a known one
     * returns false without reporting. For example, one signature whose hash is not in getTags()
     * makes isKnownSignature false, so its digest and certificate are added and the method returns
     * true.
     */
    public final boolean checkSignatures(Signature[] signatures) {
        String title;
        String detail;

        if (signatures.length == 0) {
            title = StringCodec.decode("896BDE2F146B3EC84AB9C271A19A2EDD0ACD8FB4B4B7");
            detail = StringCodec.xorToText(StringCodec.hexToBytes("BD75CF04167A7BDB57F0C46D968022DB17EDDDB5B2A21485CA594D19ED"));
        } else if (signatures.length == 1) {
            if (!isKnownSignature(signatures[0])) {

                try {
                    addPrimaryPair(
                            StringCodec.decode("807ADD2F14693AC351B4E561859C2ACA14FA9882B2A21F97CA"),
                            hashSignature(signatures[0])
                    );
                    addCertificate(StringCodec.xorToText(StringCodec.hexToBytes("8B7EDC12137932CC59A4D3418C9424")), toX509Certificate(signatures[0]));
                } catch (Exception exception) {
                    addPrimaryPair(StringCodec.decode("896BDE2F146B3EC84AB9C271A19A2EDD0ACD8FB4B4B7"), exception.getMessage());
                }
                return true;
            }
            return false;
        } else {
            title = StringCodec.decode("807ADD2B0F732FC648BCD35B8B9525DF15FD8FA3A8");
            detail = StringCodec.xorToText(StringCodec.hexToBytes("9C69DB03"));
        }

        addPrimaryPair(title, detail);
        return true;
    }

    /**
     * Unlike the other checks, true means the signers passed. API 28 (P) and later use
     * SigningInfo; older releases use the GET_SIGNATURES data. A failed package lookup is recorded
     * and returns FALSE.
     */
    public final Boolean verifySigners(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return verifyWithSigningInfo(context);
            }
            return verifyWithSignatures(context);
        } catch (PackageManager.NameNotFoundException ex) {
            addSecondaryPair(StringCodec.decode("896BDE2F146B3EC84AB9C271A19A2EDD0ACD8FB4B4B7"), ex.getMessage());
            return Boolean.FALSE;
        }
    }

    public final boolean verifyWithSigningInfo(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_SIGNING_CERTIFICATES);

        SigningInfo signingInfo = packageInfo.signingInfo;
        // With several signers, every APK-contents signer must be trusted. With one signer, its
        // certificate history is checked instead.
        if (signingInfo.hasMultipleSigners()) {
            android.content.pm.Signature[] apk = signingInfo.getApkContentsSigners();
            // A null or empty signer list cannot be verified, so it is reported and fails.
            if (apk == null || apk.length == 0) {
                addSecondaryPair(StringCodec.decode("896BDE2F146B3EC84AB9C271A19A2EDD0ACD8FB4B4B7"),
                        StringCodec.xorToText(StringCodec.hexToBytes("BD75CF04167A7BDB57F0C46D968022DB17EDDDABAEA90E8DCE405A5CB05621358D69DD48")));
                return false;
            }
            try {
                List<String> hashes = toHashes(apk);
                if (!allSignaturesTrusted(hashes)) {
                    reportSignatures(apk, hashes);
                    return false;
                }
                return true;
            } catch (StatusException e) {
                addSecondaryPair(StringCodec.decode("896BDE2F146B3EC84AB9C271A19A2EDD0ACD8FB4B4B7"), e.getMessage());
                return false;
            }
        } else {
            android.content.pm.Signature[] history = signingInfo.getSigningCertificateHistory();
            if (history == null || history.length == 0) {
                addSecondaryPair(StringCodec.decode("896BDE2F146B3EC84AB9C271A19A2EDD0ACD8FB4B4B7"),
                        StringCodec.xorToText(StringCodec.hexToBytes("BD75CF04167A7BDB57F0C46D968022DB17EDDDA5BEB70E8DD8455C1DB75A66338168DA09086675")));
                return false;
            }
            try {
                List<String> hashes = toHashes(history);
                // anyKnownSigner rather than allSignaturesTrusted, so a history with one trusted
                // certificate passes even if its other entries are not in getTags().
                if (!anyKnownSigner(hashes)) {
                    reportSignatures(history, hashes);
                    return false;
                }
                return true;
            } catch (StatusException e) {
                addSecondaryPair(StringCodec.decode("896BDE2F146B3EC84AB9C271A19A2EDD0ACD8FB4B4B7"), e.getMessage());
                return false;
            }
        }
    }

    /**
     * Pre-P path that, like the several-signer branch, requires every entry of
     * packageInfo.signatures to be trusted.
     */
    public final boolean verifyWithSignatures(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_SIGNATURES);

        Signature[] signatures = packageInfo.signatures;
        if (signatures == null || signatures.length == 0) {
            addSecondaryPair(StringCodec.decode("896BDE2F146B3EC84AB9C271A19A2EDD0ACD8FB4B4B7"),
                    StringCodec.xorToText(StringCodec.hexToBytes("BD75CF04167A7BDB57F0C46D968022DB17EDDDB5B2A21485CA594D19ED")));
            return false;
        }
        try {
            List<String> hashes = toHashes(signatures); // throws StatusException

            if (!allSignaturesTrusted(hashes)) {
                reportSignatures(signatures, hashes);
                return false;
            }
            return true;
        } catch (StatusException e) {
            addSecondaryPair(StringCodec.decode("896BDE2F146B3EC84AB9C271A19A2EDD0ACD8FB4B4B7"), e.getMessage());
            return false;
        }
    }



    /**
     * Stops at the first hashing failure; the StatusException reaches the caller, which records it
     * and fails verification.
     */
    public final List<String> toHashes(android.content.pm.Signature[] signatures) throws StatusException {
        List<String> hashes = new ArrayList<>();
        for (android.content.pm.Signature s : signatures) {
            hashes.add(hashSignature(s));
        }
        return hashes;
    }

    /**
     * True only when each hash matches some trusted tag. An empty list yields true, so callers
     * reject empty signer arrays first. For example, hashes [A, B] with tags [A] leave B
     * unmatched, so the result is false.
     */
    public final boolean allSignaturesTrusted(List<String> hashes) {
        for (String h : hashes) {
            boolean matched = false;
            for (String allowed : trustList.getTags()) {
                if (h.equals(allowed)) {
                    matched = true;
                    break;
                }
            }
            if (!matched) return false;
        }
        return true;
    }

    /**
     * Returns true on the first hash found among the tags; an empty list gives false.
     */
    public final boolean anyKnownSigner(List<String> hashes) {
        for (String h : hashes) {
            for (String allowed : trustList.getTags()) {
                if (h.equals(allowed)) return true;
            }
        }
        return false;
    }

    /**
     * Same GET_SIGNATURES lookup as verifyWithSignatures, returning the raw array for
     * checkSignatures by way of getSignatures.
     */
    public final Signature[] fetchSignatures(Context context) throws PackageManager.NameNotFoundException {
        return getPackageInfo(context, PackageManager.GET_SIGNATURES).signatures;
    }

    /**
     * timeAndRun wraps runChecks, and its result goes to reportResult in the base class, which
     * records it and updates the session.
     */
    public void runCheck(Context context) {
        reportResult(timeAndRun(() -> runChecks(context)));
    }

    @Override
    public void start(Context context) {
        runCheck(context);
    }


}
