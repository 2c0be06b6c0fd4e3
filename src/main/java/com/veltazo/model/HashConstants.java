package com.veltazo.model;

/**
 * Holds a fixed table of hex strings.
 */
public final class HashConstants {

    /**
     * Six 32-character hex strings.
     */
    public static String [] digests = {
        "CBCF24867A93C281584295A5DC69417E",
    	"3E1D9E0CDDF7C9868351C3EDA8E6B1FB",
    	"4F2C8EFEC02B2C16AE9C970C522FF0EF",
    	"ECC5E2C1A23C8793CFE8D964BA19072D",
    	"DE882ACE6874CC72CFEB3EA72D258F10",
    	"57CDF2EC0EE348D0E3A88FF89C6F8D77",

    };
}
