/*
 * Holds the decoded fields of a header record as public fields, and exposes single bits or small
 * bit groups of the four flag bytes through getters. Each getter shifts its flag byte right and
 * masks the result, so it returns 0 or 1 for a single bit, 0 to 3 for the key usage pair, 0 to 7
 * for bits 4 to 6 of flagsB, and 0 to 15 for the low nibble of flagsC. Callers write the fields
 * directly, and the getters keep no state of their own.
 */
package SelriRex;

class PacketHeader {

    public byte getCriticalFlag() {
        return (byte) (1 & flagsA);
    }

    public byte getVersionBit() {
        return (byte) (1 & (flagsA >>> 1));
    }

    public byte getKeyUsage() {
        // Bits 2 and 3 of flagsA: flagsA = 0x0C gives (0x0C >>> 2) & 3 = 3.
        return (byte) (3 & (flagsA >>> 2));
    }

    public byte getFlagsABit4() {
        return (byte) (1 & (flagsA >>> 4));
    }

    public byte getFlagsABit5() {
        return (byte) (1 & (flagsA >>> 5));
    }

    public byte getFlagsABit6() {
        return (byte) (1 & (flagsA >>> 6));
    }

    public byte getFlagsBHighBit() {
        // The byte is sign-extended to int before >>>, but the mask keeps only the wanted bit:
        // flagsB = (byte) 0x80 becomes 0xFFFFFF80, shifting by 7 gives 0x1FFFFFF, and & 1 gives 1.
        // getFlagsBBit7 returns the same bit.
        return (byte) (1 & (flagsB >>> 7));
    }

    public byte getFlagsBBit0() {
        return (byte) (1 & flagsB);
    }

    public byte getFlagsBBit1() {
        return (byte) (1 & (flagsB >>> 1));
    }

    public byte getFlagsBBit2() {
        return (byte) (1 & (flagsB >>> 2));
    }

    public byte getFlagsBBit3() {
        return (byte) (1 & (flagsB >>> 3));
    }

    public byte getFlagsBBits4To6() {
        return (byte) (7 & (flagsB >>> 4));
    }

    public byte getFlagsBBit7() {
        return (byte) (1 & (flagsB >>> 7));
    }

    public byte getLowNibble() {
        return (byte) (0xf & flagsC);
    }

    public byte getFlagsCBit4() {
        return (byte) (1 & (flagsC >>> 4));
    }

    public byte getFlagsCBit5() {
        return (byte) (1 & (flagsC >>> 5));
    }

    public byte getFlagsDBit0() {
        return (byte) (1 & flagsD);
    }

    public byte getFlagsDBit1() {
        return (byte) (1 & (flagsD >>> 1));
    }

    public byte getFlagsDBit2() {
        return (byte) (1 & (flagsD >>> 2));
    }

    public byte getFlagsDBit3() {
        return (byte) (1 & (flagsD >>> 3));
    }

    public byte getFlagsDBit4() {
        return (byte) (1 & (flagsD >>> 4));
    }
    public long     notBefore   = 0;
    public long     notAfter    = 0;
    public long     serialNumber= 0;
    public long     issuerId    = 0, subjectId = 0, validityEnd = 0;
    public byte     flagsA      = 0, flagsB = 0, flagsC = 0, flagsD = 0;
    public int      length      = 0;
    public byte[]   reserved    = new byte[4];
    public String   nameOne = null, nameTwo = null, nameThree = null, nameFour = null, nameFive = null;
    public HeaderRecord[] records = null;
    public String   nameSix   = null, nameSeven = null, nameEight = null;
    public byte[]   digest    = new byte[6];
    public byte[]   payload     = null;
    public String textA = null, textB = null;
    public long sequence = 0;

}
