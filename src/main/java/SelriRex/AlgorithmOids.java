package SelriRex;

/**
 * OIDs of the content ciphers by their normalized names; an OID is returned as it is.
 */
class AlgorithmOids
{
    static String toOid(String name)
    {
        // Every RC2CBC name, whatever key size follows it, maps to the one RC2 OID.
        if (name.startsWith("RC2CBC"))
            return "1.2.840.113549.3.2";
        switch (name) {
            case "AESCBC128": return "2.16.840.1.101.3.4.1.2";
            case "AESCBC192": return "2.16.840.1.101.3.4.1.22";
            case "AESCBC256": return "2.16.840.1.101.3.4.1.42";
            case "3DES": case "TRIPLEDES": case "DESEDE3CBC": return "1.2.840.113549.3.7";
            case "DES": case "DESCBC": return "1.3.14.3.2.7";
            // Unknown names, dotted OIDs included, come back unchanged.
            default: return name;
        }
    }
}
