package com.bravetor.soar.loader.flags;

/**
 * Converts class file access flags.
 */
public final class AccessFlags {
    private static final int ACC_PRIVATE = 0x0002;
    /** ELF visibility of a symbol seen only inside its object. */
    private static final int STV_HIDDEN = 2;

    private AccessFlags() {
    }

    /** Returns the ELF visibility of a member's symbol: hidden for a private member. */
    public static int toSymbolFlags(int accessFlags) {
        return (accessFlags & ACC_PRIVATE) != 0 ? STV_HIDDEN : 0;
    }
}
