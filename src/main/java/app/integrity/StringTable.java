/*
 * Holds lookup strings that other checks read, each produced once during class initialization from
 * a hex literal. All go through hexToBytes then xorToText, except PROBE_A, which uses decode. They
 * come as single strings, string arrays and PathRule pairs of a string with an optional string
 * array. Many encoded literals recur across several lists, and each occurrence is decoded
 * separately, so editing one copy leaves the others unchanged. If any decoding call throws, the
 * class fails to initialize, and every later access to it fails as well.
 */
package app.integrity;

/**
 * Encoded string constants, decoded at class initialization.
 */
@SuppressWarnings({"BooleanMethodIsAlwaysInverted", "unused", "FieldCanBeLocal"})
public final class StringTable
{

    // The only constant here built with decode. Its hex literal recurs through xorToText in
    // PROBE_LIST_L, PROBE_LIST_O and PROBE_LIST_P, so changing the decoding path here does not
    // change those copies.
    public static final String PROBE_A = StringDecoder.decode("AC69C10F1E2B03");
    // Same encoded literal as one entry each in PROBE_LIST_L, PROBE_LIST_O and PROBE_LIST_R.
    public static final String PROBE_B = StringDecoder.xorToText(StringDecoder.hexToBytes("9C6FF82B25573FDD59B7D966"));
    // Standalone: its literal appears in no list or rule.
    public static final String PROBE_C = StringDecoder.xorToText(StringDecoder.hexToBytes("8975CA1415763F825AA5DF6486"));
    // PROBE_D through PROBE_G, like PROBE_C, match no other literal in the file; D and G share
    // their first four encoded bytes.
    public static final String PROBE_D = StringDecoder.xorToText(StringDecoder.hexToBytes("D92E9B534F2D6A9A0D"));
    public static final String PROBE_E = StringDecoder.xorToText(StringDecoder.hexToBytes("D0229E574E2E6B9C0AE18739D3CA7E8F51BFCFF6"));
    public static final String PROBE_F = StringDecoder.xorToText(StringDecoder.hexToBytes("DB2A9E544C2F6B9F08E08638D2C27B"));
    public static final String PROBE_G = StringDecoder.xorToText(StringDecoder.hexToBytes("D92E9B53482E6C9A08E48F"));
    // Same literal as entries in PROBE_LIST_N, PROBE_LIST_O and PROBE_LIST_R. It is also the
    // leading hex of longer entries in N and O; O holds the full chain of short, longer and
    // longest forms.
    public static final String PROBE_H = StringDecoder.xorToText(StringDecoder.hexToBytes("8F7EC003087638"));
    // PROBE_I, PROBE_J and PROBE_K are standalone values not repeated in any list or rule.
    public static final String PROBE_I = StringDecoder.xorToText(StringDecoder.hexToBytes("9D75CA031C7635CA5C"));
    public static final String PROBE_J = StringDecoder.xorToText(StringDecoder.hexToBytes("A674D6462A733AD65DA2"));
    public static final String PROBE_K = StringDecoder.xorToText(StringDecoder.hexToBytes("AA77DB03296B3ACC53A3"));

    // Ten entries, kept in the order written. Four of these literals recur among the values of one
    // PathRule in PROBE_RULES, and several more appear again in PROBE_LIST_O and PROBE_LIST_P.
    public static final String[] PROBE_LIST_L = {
            StringDecoder.xorToText(StringDecoder.hexToBytes("8F74C101167A04DC5CBB")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("9B7FC5")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("9B7FC53902276D")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("9E79C11E42292B")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("9B7FC5391D7034C854B5E9788A9D25DB3EF0C5F0")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("9B7FC5391D7034C854B5")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("8674D6")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("AC69C10F1E2B03")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("9C6FF82B25573FDD59B7D966")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A975CA1F"))
    };

    // Five entries, all repeated in PROBE_LIST_N in the same relative order.
    public static final String[] PROBE_LIST_M = {
            StringDecoder.xorToText(StringDecoder.hexToBytes("9D75C508156835")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("AF7EC01F17702FC657BE")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A975CA1F")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("8674D6")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("BC72CF080E763AC16E9D"))
    };

    // Eight entries: PROBE_LIST_M's five, with one more inserted after the third, and PROBE_H's
    // literal plus its longer form at the end.
    public static final String[] PROBE_LIST_N = {
            StringDecoder.xorToText(StringDecoder.hexToBytes("9D75C508156835")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("AF7EC01F17702FC657BE")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A975CA1F")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A552FA")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("8674D6")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("BC72CF080E763AC16E9D")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("8F7EC003087638")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("8F7EC003087638F040E880"))
    };

    // Nine entries, including PROBE_H's literal and both of its longer forms, and the literals of
    // PROBE_A and PROBE_B.
    public static final String[] PROBE_LIST_O = {
            StringDecoder.xorToText(StringDecoder.hexToBytes("8F7EC003087638")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("8F7EC003087638F040E880")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A975CA1F")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("9C6FF82B25573FDD59B7D966")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("AC69C10F1E2B03")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("8674D6")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("8F7EC003087638F040E88057D4C6")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("9E79C11E42292B")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("9B7FC5"))
    };

    // Seven entries. Its last three literals are identical to the last three of PROBE_LIST_Q, and
    // of those the second is the leading part of the first.
    public static final String[] PROBE_LIST_P = {
            StringDecoder.xorToText(StringDecoder.hexToBytes("9B7FC5")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("8F74C101167A04DC5CBB")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("AC69C10F1E2B03")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A975CA1F")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A975CA1415763F8F6B94FD28808722D215A89BA9A9E502DC88730948")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A975CA1415763F8F6B94FD28808722D215A89BA9A9E502DC88")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("AD76DB0A1B6B34DD"))
    };

    // Seven entries that share their last three literals with PROBE_LIST_P. Its first literal also
    // appears among the values of four PathRule entries.
    public static final String[] PROBE_LIST_Q = {
            StringDecoder.xorToText(StringDecoder.hexToBytes("8F74C2021C7628C7")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("9E79C11E4229")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("8674D6")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("9C6FF82B25676399")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A975CA1415763F8F6B94FD28808722D215A89BA9A9E502DC88730948")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A975CA1415763F8F6B94FD28808722D215A89BA9A9E502DC88")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("AD76DB0A1B6B34DD"))
    };

    // Four entries, each also found in at least one other list.
    public static final String[] PROBE_LIST_R = {
            StringDecoder.xorToText(StringDecoder.hexToBytes("8F7EC003087638")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("9E79C11E4229")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("A975CA1F")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("9C6FF82B25573FDD59B7D966"))
    };

    // Eighteen rules, each pairing one literal with an array of further literals. The first six
    // have the same single-value array. The next seven carry one to five values, several of them
    // drawn from the lists above. The last five pass null instead of an array, so code reading a
    // PathRule cannot assume its array is present. Each array is a new object per rule, even where
    // the contents repeat.
    public static final PathRule[] PROBE_RULES = {
            new PathRule(
                    StringDecoder.xorToText(StringDecoder.hexToBytes("8175C712546C2DCC16B7D56DBD9438E10CE793AFAFAA08")),
                    new String[]{StringDecoder.xorToText(StringDecoder.hexToBytes("9A6EC00813713C"))}
            ),
            new PathRule(
                    StringDecoder.xorToText(StringDecoder.hexToBytes("8175C712546C2DCC16B4D36592973DDB0FFC91A9BC")),
                    new String[]{StringDecoder.xorToText(StringDecoder.hexToBytes("9A6EC00813713C"))}
            ),
            new PathRule(
                    StringDecoder.xorToText(StringDecoder.hexToBytes("8175C712546C2DCC16B4C365929B3BDD0DE79A")),
                    new String[]{StringDecoder.xorToText(StringDecoder.hexToBytes("9A6EC00813713C"))}
            ),
            new PathRule(
                    StringDecoder.xorToText(StringDecoder.hexToBytes("8175C712546C2DCC16B4C365929E24D902E989")),
                    new String[]{StringDecoder.xorToText(StringDecoder.hexToBytes("9A6EC00813713C"))}
            ),
            new PathRule(
                    StringDecoder.xorToText(StringDecoder.hexToBytes("8175C712546C2DCC16B4C365929E24D902E989EBBEA309")),
                    new String[]{StringDecoder.xorToText(StringDecoder.hexToBytes("9A6EC00813713C"))}
            ),
            new PathRule(
                    StringDecoder.xorToText(StringDecoder.hexToBytes("8175C712546C2DCC16B6DF64879F24D0")),
                    new String[]{StringDecoder.xorToText(StringDecoder.hexToBytes("9A6EC00813713C"))}
            ),
            new PathRule(
                    StringDecoder.xorToText(StringDecoder.hexToBytes("9A7480001B7C2FC04AA9C26D9186")),
                    new String[]{StringDecoder.xorToText(StringDecoder.hexToBytes("9C69DB03")), StringDecoder.xorToText(StringDecoder.hexToBytes("D9")), StringDecoder.xorToText(StringDecoder.hexToBytes("91"))}
            ),
            new PathRule(
                    StringDecoder.xorToText(StringDecoder.hexToBytes("9A74800E1B6D3FD859A2D326949B39CA14E99199BFA00C8DDD49")),
                    new String[]{StringDecoder.xorToText(StringDecoder.hexToBytes("9E79C11E4229")), StringDecoder.xorToText(StringDecoder.hexToBytes("8F78CB3902276D"))}
            ),
            new PathRule(
                    StringDecoder.xorToText(StringDecoder.hexToBytes("9A74800D1F6D35CA54FED766868024D705EA92A9AFEB1285CC48481DB15A")),
                    new String[]{StringDecoder.xorToText(StringDecoder.hexToBytes("9E79C11E4229")), StringDecoder.xorToText(StringDecoder.hexToBytes("8F74C2021C7628C7")), StringDecoder.xorToText(StringDecoder.hexToBytes("9A7AC005126A")), StringDecoder.xorToText(StringDecoder.hexToBytes("8F78CB3902276D"))}
            ),
            new PathRule(
                    StringDecoder.xorToText(StringDecoder.hexToBytes("9A74800E1B6D3FD859A2D3")),
                    new String[]{StringDecoder.xorToText(StringDecoder.hexToBytes("8F74C2021C7628C7")), StringDecoder.xorToText(StringDecoder.hexToBytes("9A7AC005126A")), StringDecoder.xorToText(StringDecoder.hexToBytes("9E79C11E4229"))}
            ),
            new PathRule(
                    StringDecoder.xorToText(StringDecoder.hexToBytes("9A74800E1B6D3FD859A2D32683872FD70EA68DB4B2A81B96C7")),
                    new String[]{StringDecoder.xorToText(StringDecoder.hexToBytes("8F74C2021C7628C7"))}
            ),
            new PathRule(
                    StringDecoder.xorToText(StringDecoder.hexToBytes("9A74800415702F8150B1C46C959339DB")),
                    new String[]{StringDecoder.xorToText(StringDecoder.hexToBytes("9E79C11E4229")), StringDecoder.xorToText(StringDecoder.hexToBytes("8F78CB3902276D")), StringDecoder.xorToText(StringDecoder.hexToBytes("8F74C2021C7628C7")), StringDecoder.xorToText(StringDecoder.hexToBytes("9A7AC005126A"))}
            ),
            new PathRule(
                    StringDecoder.xorToText(StringDecoder.hexToBytes("9A7480040F7637CB16A0C467868728CA")),
                    new String[]{StringDecoder.xorToText(StringDecoder.hexToBytes("8F74C101167A04DC5CBB")), StringDecoder.xorToText(StringDecoder.hexToBytes("AC69C10F1E2B23")), StringDecoder.xorToText(StringDecoder.hexToBytes("9B7FC53902276D")), StringDecoder.xorToText(StringDecoder.hexToBytes("9B7FC5391D7034C854B5")), StringDecoder.xorToText(StringDecoder.hexToBytes("9E79C11E42292B"))}
            ),
            new PathRule(
                    StringDecoder.xorToText(StringDecoder.hexToBytes("8175C712546C2DCC16A6D4679ACA7D9312ED89B3AB")),
                    null
            ),
            new PathRule(
                    StringDecoder.xorToText(StringDecoder.hexToBytes("997EC313546C3D815EB1DD6DBD912AD304FA9C")),
                    null
            ),
            new PathRule(
                    StringDecoder.xorToText(StringDecoder.hexToBytes("8175C712546C2DCC16B7D964869422CD09A591A9BCA61B90")),
                    null
            ),
            new PathRule(
                    StringDecoder.xorToText(StringDecoder.hexToBytes("8175C712546C2DCC16B7D964869422CD09A58EA3AFB00A")),
                    null
            ),
            new PathRule(
                    StringDecoder.xorToText(StringDecoder.hexToBytes("8175C712546C2DCC16A1D3659796")),
                    null
            )
    };

    // Two entries whose literals match nothing else in the file.
    public static final String[] PROBE_LIST_T = {
            StringDecoder.xorToText(StringDecoder.hexToBytes("C768CA051B6D3F804FB9D86C8D85389123FB8995B3A40881DA6A5010A75A34")),
            StringDecoder.xorToText(StringDecoder.hexToBytes("C776C012556832C15CBFC17BCDB038CA32E09CB4BEA13C8BD2485A0E"))
    };
}
