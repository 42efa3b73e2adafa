/*
 * Describes emulator builds as profiles of expected system values and tests each against the
 * running device. A profile sets some Build fields and a cpu-info text; matchesDevice tests every
 * set field, counting hits in matchCount, and the profile matches only when that count reaches
 * fieldCount, computed from the same fields. Build fields are read from android.os.Build, and the
 * cpu-info test reads a text file into a key-value map on each call. getMatchingProfiles walks the
 * fixed table in order and returns every match, and toJson turns a match into the fields it set.
 */
package app.integrity

import android.os.Build
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.Scanner

/**
 * The profile strings are decoded when an instance is built, since the list is its initializer.
 * Each table profile sets at least one field, the first only roDevice and every other exactly two,
 * so fieldCount is 1 or 2 and no profile matches by default.
 */
class EmulatorProfiles {

    /**
     * Each profile lists only the fields it constrains; null fields are not checked. Profiles are
     * tested independently, and this order is the order of getMatchingProfiles' result.
     * assumedEmulatorBrand plays no part in matching.
     */
    val profiles: List<DeviceProfile> = listOf(
            DeviceProfile(
                    roProduct = null,
                    roHardware = null,
                    roBoard = null,
                    roCpuAbi = null,
                    roDevice = StringDecoder.decode("8D76DB0A1B6B34DD"),
                    roModel = null,
                    roRelease = null,
                    cpuInfo = null,
                    assumedEmulatorBrand = StringDecoder.decode("A674D6462A733AD65DA2")
            ),
            DeviceProfile(
                    roProduct = StringDecoder.decode("8F74C101167A7BFF51A8D364C2C0"),
                    roHardware = null,
                    roBoard = null,
                    roCpuAbi = null,
                    roDevice = null,
                    roModel = null,
                    roRelease = StringDecoder.decode("DF359F4848"),
                    cpuInfo = null,
                    assumedEmulatorBrand = StringDecoder.decode("A674D6462A733AD65DA2")
            ),
            DeviceProfile(
                    roProduct = null,
                    roHardware = null,
                    roBoard = null,
                    roCpuAbi = null,
                    roDevice = StringDecoder.decode("9B6FCF1448732FCA"),
                    roModel = null,
                    roRelease = StringDecoder.decode("DF359F4848"),
                    cpuInfo = null,
                    assumedEmulatorBrand = StringDecoder.decode("A674D6462A733AD65DA2")
            ),
            DeviceProfile(
                    roProduct = null,
                    roHardware = null,
                    roBoard = null,
                    roCpuAbi = StringDecoder.decode("902398"),
                    roDevice = null,
                    roModel = StringDecoder.decode("BB56832143296EE1"),
                    roRelease = null,
                    cpuInfo = null,
                    assumedEmulatorBrand = StringDecoder.decode("A674D6462A733AD65DA2")
            ),
            DeviceProfile(
                    roProduct = StringDecoder.decode("A45CE34B2C2C6B9F73"),
                    roHardware = null,
                    roBoard = null,
                    roCpuAbi = null,
                    roDevice = null,
                    roModel = null,
                    roRelease = StringDecoder.decode("DF359F4848"),
                    cpuInfo = null,
                    assumedEmulatorBrand = StringDecoder.decode("A674D6462A733AD65DA2")
            ),
            DeviceProfile(
                    roProduct = StringDecoder.decode("BF4CF12F4A2F6AEB"),
                    roHardware = null,
                    roBoard = null,
                    roCpuAbi = null,
                    roDevice = null,
                    roModel = null,
                    roRelease = StringDecoder.decode("DF359F4848"),
                    cpuInfo = null,
                    assumedEmulatorBrand = StringDecoder.decode("A674D6462A733AD65DA2")
            ),
            DeviceProfile(
                    roProduct = null,
                    roHardware = null,
                    roBoard = null,
                    roCpuAbi = null,
                    roDevice = null,
                    roModel = StringDecoder.decode("BB56832143276A9F"),
                    roRelease = StringDecoder.decode("DF359F4848"),
                    cpuInfo = null,
                    assumedEmulatorBrand = StringDecoder.decode("A674D6462A733AD65DA2")
            ),
            DeviceProfile(
                    roProduct = null,
                    roHardware = null,
                    roBoard = null,
                    roCpuAbi = null,
                    roDevice = null,
                    roModel = StringDecoder.decode("BB568321432868E1"),
                    roRelease = StringDecoder.decode("DF359F4848"),
                    cpuInfo = null,
                    assumedEmulatorBrand = StringDecoder.decode("A674D6462A733AD65DA2")
            ),
            DeviceProfile(
                    roProduct = null,
                    roHardware = null,
                    roBoard = null,
                    roCpuAbi = StringDecoder.decode("902398"),
                    roDevice = null,
                    roModel = StringDecoder.decode("BB568321432A6EE1"),
                    roRelease = null,
                    cpuInfo = null,
                    assumedEmulatorBrand = StringDecoder.decode("A674D6462A733AD65DA2")
            ),
            DeviceProfile(
                    roProduct = null,
                    roHardware = null,
                    roBoard = null,
                    roCpuAbi = StringDecoder.decode("902398"),
                    roDevice = null,
                    roModel = StringDecoder.decode("BB56832143286DE1"),
                    roRelease = null,
                    cpuInfo = null,
                    assumedEmulatorBrand = StringDecoder.decode("A674D6462A733AD65DA2")
            ),
            DeviceProfile(
                    roProduct = null,
                    roHardware = null,
                    roBoard = null,
                    roCpuAbi = StringDecoder.decode("902398"),
                    roDevice = null,
                    roModel = StringDecoder.decode("BB56832143286CE1"),
                    roRelease = null,
                    cpuInfo = null,
                    assumedEmulatorBrand = StringDecoder.decode("A674D6462A733AD65DA2")
            ),
            DeviceProfile(
                    roProduct = null,
                    roHardware = null,
                    roBoard = null,
                    roCpuAbi = StringDecoder.decode("902398"),
                    roDevice = null,
                    roModel = StringDecoder.decode("BB568321432763E1"),
                    roRelease = null,
                    cpuInfo = null,
                    assumedEmulatorBrand = StringDecoder.decode("A674D6462A733AD65DA2")
            ),
            DeviceProfile(
                    roProduct = null,
                    roHardware = null,
                    roBoard = null,
                    roCpuAbi = StringDecoder.decode("902398"),
                    roDevice = null,
                    roModel = StringDecoder.decode("BB568327422F6EE1"),
                    roRelease = null,
                    cpuInfo = null,
                    assumedEmulatorBrand = StringDecoder.decode("AA77DB03296B3ACC53A3")
            ),
            DeviceProfile(
                    roProduct = null,
                    roHardware = null,
                    roBoard = null,
                    roCpuAbi = StringDecoder.decode("902398"),
                    roDevice = null,
                    roModel = StringDecoder.decode("BB5483564B55"),
                    roRelease = null,
                    cpuInfo = null,
                    assumedEmulatorBrand = StringDecoder.decode("AA77DB03296B3ACC53A3")
            ),
            DeviceProfile(
                    roProduct = null,
                    roHardware = null,
                    roBoard = null,
                    roCpuAbi = StringDecoder.decode("902398"),
                    roDevice = null,
                    roModel = StringDecoder.decode("BB568321432A6EE9"),
                    roRelease = null,
                    cpuInfo = null,
                    assumedEmulatorBrand = StringDecoder.decode("AA77DB03296B3ACC53A3")
            ),
            DeviceProfile(
                    roProduct = null,
                    roHardware = null,
                    roBoard = null,
                    roCpuAbi = StringDecoder.decode("902398"),
                    roDevice = null,
                    roModel = StringDecoder.decode("BB568321432663ED"),
                    roRelease = null,
                    cpuInfo = null,
                    assumedEmulatorBrand = StringDecoder.decode("AA77DB03296B3ACC53A3")
            ),
            DeviceProfile(
                    roProduct = null,
                    roHardware = null,
                    roBoard = null,
                    roCpuAbi = StringDecoder.decode("902398"),
                    roDevice = null,
                    roModel = StringDecoder.decode("BB58E95648"),
                    roRelease = null,
                    cpuInfo = null,
                    assumedEmulatorBrand = StringDecoder.decode("AA77DB03296B3ACC53A3")
            ),
            DeviceProfile(
                    roProduct = null,
                    roHardware = null,
                    roBoard = null,
                    roCpuAbi = StringDecoder.decode("902398"),
                    roDevice = null,
                    roModel = StringDecoder.decode("BB56832143286CED"),
                    roRelease = null,
                    cpuInfo = null,
                    assumedEmulatorBrand = StringDecoder.decode("AA77DB03296B3ACC53A3")
            ),
            DeviceProfile(
                    roProduct = null,
                    roHardware = null,
                    roBoard = null,
                    roCpuAbi = StringDecoder.decode("902398"),
                    roDevice = null,
                    roModel = StringDecoder.decode("BB568321432868E9"),
                    roRelease = null,
                    cpuInfo = null,
                    assumedEmulatorBrand = StringDecoder.decode("AA77DB03296B3ACC53A3")
            ),
            DeviceProfile(
                    roProduct = null,
                    roHardware = null,
                    roBoard = null,
                    roCpuAbi = StringDecoder.decode("902398"),
                    roDevice = null,
                    roModel = StringDecoder.decode("A3599C564A2E"),
                    roRelease = null,
                    cpuInfo = null,
                    assumedEmulatorBrand = StringDecoder.decode("AA77DB03296B3ACC53A3")
            ),
            DeviceProfile(
                    roProduct = null,
                    roHardware = null,
                    roBoard = null,
                    roCpuAbi = StringDecoder.decode("902398"),
                    roDevice = null,
                    roModel = StringDecoder.decode("A755EB36364A088F79E58638D2"),
                    roRelease = null,
                    cpuInfo = null,
                    assumedEmulatorBrand = StringDecoder.decode("AA77DB03296B3ACC53A3")
            ),
            DeviceProfile(
                    roProduct = null,
                    roHardware = null,
                    roBoard = null,
                    roCpuAbi = StringDecoder.decode("902398"),
                    roDevice = null,
                    roModel = StringDecoder.decode("A755EB36364A088F79E38639D2"),
                    roRelease = null,
                    cpuInfo = null,
                    assumedEmulatorBrand = StringDecoder.decode("AA77DB03296B3ACC53A3")
            ),
            DeviceProfile(
                    roProduct = null,
                    roHardware = null,
                    roBoard = null,
                    roCpuAbi = StringDecoder.decode("902398"),
                    roDevice = null,
                    roModel = StringDecoder.decode("A45C832E432C6B"),
                    roRelease = null,
                    cpuInfo = null,
                    assumedEmulatorBrand = StringDecoder.decode("AA77DB03296B3ACC53A3")
            ),
            DeviceProfile(
                    roProduct = null,
                    roHardware = null,
                    roBoard = null,
                    roCpuAbi = StringDecoder.decode("902398"),
                    roDevice = null,
                    roModel = StringDecoder.decode("B852F623363F698F609C"),
                    roRelease = null,
                    cpuInfo = null,
                    assumedEmulatorBrand = StringDecoder.decode("AA77DB03296B3ACC53A3")
            ),
            DeviceProfile(
                    roProduct = null,
                    roHardware = null,
                    roBoard = null,
                    roCpuAbi = StringDecoder.decode("902398"),
                    roDevice = null,
                    roModel = StringDecoder.decode("A948FB3525456B9E6994"),
                    roRelease = null,
                    cpuInfo = null,
                    assumedEmulatorBrand = StringDecoder.decode("AA77DB03296B3ACC53A3")
            ),
            DeviceProfile(
                    roProduct = null,
                    roHardware = StringDecoder.decode("9978C10B"),
                    roBoard = null,
                    roCpuAbi = null,
                    roDevice = null,
                    roModel = null,
                    roRelease = null,
                    cpuInfo = StringDecoder.decode("AF7EC01313713EE656A4D364"),
                    assumedEmulatorBrand = StringDecoder.decode("9D75CA031C7635CA5C")
            ),
            DeviceProfile(
                    roProduct = null,
                    roHardware = StringDecoder.decode("9978C10B"),
                    roBoard = null,
                    roCpuAbi = null,
                    roDevice = null,
                    roModel = null,
                    roRelease = null,
                    cpuInfo = StringDecoder.decode("A96EDA0E1F712FC65B91FB4C"),
                    assumedEmulatorBrand = StringDecoder.decode("9D75CA031C7635CA5C")
            ),
            DeviceProfile(
                    roProduct = null,
                    roHardware = StringDecoder.decode("8D63D708156C"),
                    roBoard = null,
                    roCpuAbi = null,
                    roDevice = null,
                    roModel = null,
                    roRelease = null,
                    cpuInfo = StringDecoder.decode("AF7EC01313713EE656A4D364"),
                    assumedEmulatorBrand = StringDecoder.decode("9D75CA031C7635CA5C")
            ),
            DeviceProfile(
                    roProduct = null,
                    roHardware = StringDecoder.decode("8D63D708156C"),
                    roBoard = null,
                    roCpuAbi = null,
                    roDevice = null,
                    roModel = null,
                    roRelease = null,
                    cpuInfo = StringDecoder.decode("A96EDA0E1F712FC65B91FB4C"),
                    assumedEmulatorBrand = StringDecoder.decode("9D75CA031C7635CA5C")
            ),
            DeviceProfile(
                    roProduct = null,
                    roHardware = null,
                    roBoard = StringDecoder.decode("8D63D708156C"),
                    roCpuAbi = null,
                    roDevice = null,
                    roModel = null,
                    roRelease = null,
                    cpuInfo = StringDecoder.decode("AF7EC01313713EE656A4D364"),
                    assumedEmulatorBrand = StringDecoder.decode("9D75CA031C7635CA5C")
            ),
            DeviceProfile(
                    roProduct = null,
                    roHardware = null,
                    roBoard = StringDecoder.decode("8D63D708156C"),
                    roCpuAbi = null,
                    roDevice = null,
                    roModel = null,
                    roRelease = null,
                    cpuInfo = StringDecoder.decode("A96EDA0E1F712FC65B91FB4C"),
                    assumedEmulatorBrand = StringDecoder.decode("9D75CA031C7635CA5C")
            )
    )

    /**
     * Every profile is evaluated and all that match are returned, so several can match at once. An
     * empty list means none matched.
     */
    fun getMatchingProfiles(): List<DeviceProfile> {
        // A new list on each call; matches keep the table order, so if the second and fifth
        // profiles match they appear in that order.
        val matches = ArrayList<DeviceProfile>()
        // The six profiles at the end of the table each set cpuInfo, so one pass reads the
        // cpu-info file six times; the others only read Build values.
        for (profile in profiles) {
            // matchesDevice overwrites matchCount, so after the loop each profile, matched or not,
            // holds the count from this pass; a returned profile has matchCount equal to
            // fieldCount.
            if (profile.matchesDevice()) {
                matches.add(profile)
            }
        }
        // The list holds the same profile objects as profiles.
        return matches
    }

    /**
     * Matching differs by field. Product, hardware and board use substring tests. Device, model
     * and release need exact, case-sensitive equality. The ABI must equal one element of the
     * supported list. cpuInfo is a substring test on a cpu-info value.
     */
    class DeviceProfile(val roProduct: String? = null,
                        val roHardware: String? = null,
                        val roBoard: String? = null,
                        val roCpuAbi: String? = null,
                        val roDevice: String? = null,
                        val roModel: String? = null,
                        val roRelease: String? = null,
                        val cpuInfo: String? = null,
                        var assumedEmulatorBrand: String? = null) {

        /**
         * Counts the set fields that matched the device. matchesDevice compares it with
         * fieldCount.
         */
        var matchCount: Int = 0
        /**
         * Computed once at construction. This stays valid because the counted fields are vals.
         * assumedEmulatorBrand is a var but is not counted.
         */
        val fieldCount: Int = countFields()

        // A profile matches when every field it sets matches the running device.
        fun matchesDevice(): Boolean {
            // Every set field is tested even after one has failed, so the cpu-info file is still
            // read when an earlier field did not match. The count starts again on every call.
            matchCount = 0
            // Example: a profile with roProduct and roRelease has fieldCount 2; if the product
            // contains the value but the release differs, matchCount ends at 1 and there is no
            // match, while two hits give 2 and a match.
            roProduct?.let { if (productMatches(it)) matchCount++ }
            // Hardware, board and cpuInfo occur only in the last six table profiles, each pairing
            // hardware or board with cpuInfo.
            roHardware?.let { if (hardwareMatches(it)) matchCount++ }
            roBoard?.let { if (boardMatches(it)) matchCount++ }
            // Every table profile that sets roCpuAbi also sets roModel, so both must hit for the
            // count to reach 2.
            roCpuAbi?.let { if (abiMatches(it)) matchCount++ }
            roDevice?.let { if (deviceMatches(it)) matchCount++ }
            roModel?.let { if (modelMatches(it)) matchCount++ }
            roRelease?.let { if (releaseMatches(it)) matchCount++ }
            // The only test that does file I/O; the other seven read static Build values.
            cpuInfo?.let { if (brandMatches(it)) matchCount++ }
            // A profile with no fields set has fieldCount 0 and would match every device.
            return matchCount == fieldCount
        }

        /**
         * Must count exactly the fields that matchesDevice tests. Otherwise a profile either can
         * never match or matches with fields unchecked.
         */
        fun countFields(): Int {
            // Example: the first table profile sets only roDevice and gets 1, while one with
            // roHardware and cpuInfo gets 2; the order of the checks does not affect the total.
            var count = 0
            if (roProduct != null) count++
            if (roHardware != null) count++
            if (roBoard != null) count++
            if (roCpuAbi != null) count++
            if (roDevice != null) count++
            if (roModel != null) count++
            if (roRelease != null) count++
            if (cpuInfo != null) count++
            return count
        }

        /**
         * Substring test: a value "ab" matches a product "xaby". A null Build.PRODUCT gives false.
         */
        fun productMatches(productValue: String): Boolean {
            // A NoSuchFieldError, raised when the Build class at runtime lacks the field, becomes
            // false, so any profile setting roProduct then cannot match.
            return try {
                // Case-sensitive: a value differing only in letter case is not found.
                Build.PRODUCT?.contains(productValue) == true
            } catch (e: NoSuchFieldError) {
                StringDecoder.decode("A674FD1319771DC65DBCD24D908024CC")
                StringDecoder.xorToText(StringDecoder.hexToBytes("AD69DC09083F2CC751BCD328839128DB12FB94A8BCE53891D7405B52936D091FBD58FA461C763EC35C"))
                false
            }
        }

        /**
         * Substring test. A null Build.HARDWARE gives false.
         */
        fun hardwareMatches(hardwareValue: String): Boolean {
            // As in productMatches, a missing field counts as a miss and leaves matchCount short
            // of fieldCount.
            return try {
                // The value need only occur somewhere inside Build.HARDWARE.
                Build.HARDWARE?.contains(hardwareValue) == true
            } catch (e: NoSuchFieldError) {
                StringDecoder.decode("A674FD1319771DC65DBCD24D908024CC")
                StringDecoder.xorToText(StringDecoder.hexToBytes("AD69DC09083F2CC751BCD328839128DB12FB94A8BCE53891D7405B528B7E141FBF5AFC235A7932CA54B4"))
                false
            }
        }

        /**
         * Substring test. A null Build.BOARD gives false.
         */
        fun boardMatches(boardValue: String): Boolean {
            return try {
                // The last two table profiles use this test, each with a board value plus cpuInfo.
                Build.BOARD?.contains(boardValue) == true
            } catch (e: NoSuchFieldError) {
                StringDecoder.decode("A674FD1319771DC65DBCD24D908024CC")
                StringDecoder.xorToText(StringDecoder.hexToBytes("AD69DC09083F2CC751BCD328839128DB12FB94A8BCE53891D7405B5281700709AC3BC80F1F733F"))
                false
            }
        }

        /**
         * Array.contains compares whole elements, so a value must equal one ABI entry exactly. A
         * prefix of an entry does not match.
         */
        fun abiMatches(abiValue: String): Boolean {
            // Example: on a device listing arm64-v8a and armeabi-v7a, the value armeabi-v7a
            // matches and armeabi does not, since each element is compared whole.
            return try {
                Build.SUPPORTED_ABIS?.contains(abiValue) == true
            } catch (e: NoSuchFieldError) {
                StringDecoder.decode("A674FD1319771DC65DBCD24D908024CC")
                StringDecoder.xorToText(StringDecoder.hexToBytes("AD69DC09083F2CC751BCD328839128DB12FB94A8BCE53891D7405B52906A160BA749FA233E401AED7183966E8B9727DA"))
                false
            }
        }

        /**
         * Exact, case-sensitive equality. Putting the constant on the left keeps the comparison
         * null-tolerant.
         */
        fun deviceMatches(deviceValue: String): Boolean {
            // Unlike the substring tests, a device name that merely contains deviceValue does not
            // count.
            return try {
                deviceValue == Build.DEVICE
            } catch (e: NoSuchFieldError) {
                StringDecoder.decode("A674FD1319771DC65DBCD24D908024CC")
                StringDecoder.xorToText(StringDecoder.hexToBytes("AD69DC09083F2CC751BCD328839128DB12FB94A8BCE53891D7405B52877A1012AB5E8E00137A37CB"))
                false
            }
        }

        /**
         * Exact, case-sensitive equality with Build.MODEL.
         */
        fun modelMatches(modelValue: String): Boolean {
            return try {
                // A model with extra text, such as a suffix, misses.
                modelValue == Build.MODEL
            } catch (e: NoSuchFieldError) {
                StringDecoder.decode("A674FD1319771DC65DBCD24D908024CC")
                StringDecoder.xorToText(StringDecoder.hexToBytes("AD69DC09083F2CC751BCD328839128DB12FB94A8BCE53891D7405B528E70021EA43BC80F1F733F"))
                false
            }
        }

        /**
         * Exact string equality, so "10" does not match a release of "10.0".
         */
        fun releaseMatches(releaseValue: String): Boolean {
            return try {
                // The release profiles pair the same encoded release text with a product, device
                // or model value, so both must hit.
                Build.VERSION.RELEASE == releaseValue
            } catch (e: NoSuchFieldError) {
                StringDecoder.decode("A674FD1319771DC65DBCD24D908024CC")
                StringDecoder.xorToText(StringDecoder.hexToBytes("AD69DC09083F2CC751BCD328839128DB12FB94A8BCE53891D7405B52957A1408A154E048285A17EA7983F328849B2ED205"))
                false
            }
        }

        /**
         * The keys are tried in order. A later key is consulted only when the earlier one is
         * absent or its value lacks brandValue. The file is re-read on every call.
         */
        fun brandMatches(brandValue: String): Boolean {
            // The map is rebuilt on each call, so file changes between calls are seen; an empty
            // map makes all three lookups null and the result false.
            val cpuinfo = readCpuInfo()
            // An absent key gives null, which ?. and == true turn into false instead of an
            // exception; the test is a case-sensitive substring check on the stored value.
            var flag = cpuinfo[StringDecoder.decode("A07ADC020D7E29CA")]?.contains(brandValue) == true
            if (!flag) {
                // Reached only after the first lookup missed, for example when the first key is
                // absent from this device's file.
                flag = cpuinfo[StringDecoder.xorToText(StringDecoder.hexToBytes("8574CA03163F35CE55B5"))]?.contains(brandValue) == true
                if (!flag) {
                    // Last fallback; a miss here leaves flag false and the profile one short of
                    // its fieldCount of 2.
                    flag = cpuinfo[StringDecoder.xorToText(StringDecoder.hexToBytes("9E7EC002156D04C65C"))]?.contains(brandValue) == true
                }
            }
            return flag
        }

        /**
         * Insertion-ordered map of key to value. A key that repeats on later lines is overwritten,
         * so the last occurrence wins.
         */
        fun readCpuInfo(): Map<String, String> {
            // LinkedHashMap keeps the position of a key's first insertion; a later repeat replaces
            // the value but not its place in iteration order.
            val result = LinkedHashMap<String, String>()
            // Nullable and declared outside try so finally closes it only when opening succeeded.
            var scanner: Scanner? = null
            try {
                // Any exception while opening or reading stops parsing and returns what was
                // collected so far. An unreadable file gives an empty map, and brandMatches then
                // returns false. The scanner is closed on every path.
                scanner = Scanner(File(StringDecoder.decode("C76BDC09193038DF4DB9D86E8D")))
                // A failure mid-file keeps the pairs from earlier lines.
                while (scanner.hasNextLine()) {
                    val line = scanner.nextLine()
                    // Splits on every occurrence of the separator. Only the text between the first
                    // and second occurrence is kept as the value. Lines without the separator are
                    // skipped.
                    val parts = line.split(KEY_VALUE_SEPARATOR)
                    // Kotlin's split keeps trailing empty parts, so a line ending right after the
                    // separator has two parts and stores an empty value; a line without it has one
                    // part and is skipped.
                    if (parts.size > 1) {
                        // Spaces and control characters are trimmed from both sides.
                        val key = parts[0].trim { it <= ' ' }
                        val value = parts[1].trim { it <= ' ' }
                        result[key] = value
                    }
                }
            } catch (e: Exception) {
            } finally {
                // Runs after success and after any caught exception; closing the Scanner also
                // closes the file it opened.
                scanner?.close()
            }
            // Never null: at worst an empty map.
            return result
        }

        /**
         * Several of these carry the same hex text that brandMatches, readCpuInfo and toJson pass
         * inline instead of reading these fields. A change here must be mirrored at those call
         * sites.
         */
        companion object {
            /**
             * These are static fields of DeviceProfile, set once when the class is initialized,
             * before its first profile exists, so readCpuInfo finds KEY_VALUE_SEPARATOR ready.
             */
            @JvmField val CPU_INFO_KEY = StringDecoder.decode("8B6BDB301F713FC04A")
            @JvmField val CPU_INFO_PATH = StringDecoder.xorToText(StringDecoder.hexToBytes("C76BDC09193038DF4DB9D86E8D"))
            /**
             * readCpuInfo splits every line on this value, so changing it changes which lines
             * yield pairs and where each key ends.
             */
            @JvmField val KEY_VALUE_SEPARATOR = StringDecoder.xorToText(StringDecoder.hexToBytes("D23B"))
            @JvmField val SECONDARY_CPU_INFO_KEY = StringDecoder.xorToText(StringDecoder.hexToBytes("8574CA03163F35CE55B5"))
            @JvmField val TERTIARY_CPU_INFO_KEY = StringDecoder.xorToText(StringDecoder.hexToBytes("9E7EC002156D04C65C"))
            @JvmField val PRIMARY_CPU_INFO_KEY = StringDecoder.xorToText(StringDecoder.hexToBytes("A07ADC020D7E29CA"))
            @JvmField val PRODUCT_KEY = StringDecoder.xorToText(StringDecoder.hexToBytes("9869C1020F7C2F"))
            @JvmField val HARDWARE_KEY = StringDecoder.xorToText(StringDecoder.hexToBytes("807ADC020D7E29CA"))
            @JvmField val BOARD_KEY = StringDecoder.xorToText(StringDecoder.hexToBytes("8A74CF141E"))
            @JvmField val CPU_ABI_KEY = StringDecoder.xorToText(StringDecoder.hexToBytes("8B6BDB271876"))
            @JvmField val DEVICE_KEY = StringDecoder.xorToText(StringDecoder.hexToBytes("8C7ED80F197A"))
            @JvmField val MODEL_KEY = StringDecoder.xorToText(StringDecoder.hexToBytes("8574CA0316"))
            @JvmField val RELEASE_KEY = StringDecoder.xorToText(StringDecoder.hexToBytes("9A7EC2031B6C3E"))
        }

        /**
         * Only non-null matching fields are written. assumedEmulatorBrand and matchCount are not
         * included.
         */
        fun toJson(): JSONObject {
            // Example: the first table profile yields an object with one key, a profile with
            // roCpuAbi and roModel an object with two.
            val json = JSONObject()
            // A JSONException from any put skips the puts after it, and the object comes back with
            // the keys already written.
            try {
                if (roProduct != null) {
                    json.put(StringDecoder.decode("9869C1020F7C2F"), roProduct)
                }
                if (roHardware != null) {
                    json.put(StringDecoder.decode("807ADC020D7E29CA"), roHardware)
                }
                if (roBoard != null) {
                    json.put(StringDecoder.decode("8A74CF141E"), roBoard)
                }
                if (roCpuAbi != null) {
                    json.put(StringDecoder.decode("8B6BDB271876"), roCpuAbi)
                }
                if (roDevice != null) {
                    json.put(StringDecoder.decode("8C7ED80F197A"), roDevice)
                }
                if (roModel != null) {
                    json.put(StringDecoder.decode("8574CA0316"), roModel)
                }
                if (roRelease != null) {
                    json.put(StringDecoder.decode("9A7EC2031B6C3E"), roRelease)
                }
                if (cpuInfo != null) {
                    // The expected text is written, not what readCpuInfo found on the device.
                    json.put(StringDecoder.decode("8B6BDB301F713FC04A"), cpuInfo)
                }
            } catch (e: JSONException) {
            }
            // Never null; an early exception can leave it with fewer keys than the profile sets.
            return json
        }
    }
}
