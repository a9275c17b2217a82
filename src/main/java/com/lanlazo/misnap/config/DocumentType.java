/*
 * Wraps a document-type string and answers which kind of document it names, using exact or prefix
 * matches. Some checks accept several spellings, and isAnyIdDocument joins six prefix checks into
 * one answer. Equality compares the wrapped string with either another DocumentType or a plain
 * String.
 */
package com.lanlazo.misnap.config;

import java.io.Serializable;

public final class DocumentType implements Serializable {

    private final String value;

    public DocumentType(String documentType) {
        // Null becomes the empty string, so every query can call startsWith or equals directly; an
        // empty value matches none of the checks.
        if (documentType == null) {
            documentType = "";
        }
        value = documentType;
    }

    public boolean isOneLineMrz() {
        /*
         * Accommodate any variant starting with 1LINE_MRZ
         */
        return value.startsWith("1LINE_MRZ");
    }

    public boolean isAutoInsurance() {
        return value.equals("AUTO_INSURANCE");
    }

    public boolean isBalanceTransfer() {
        return value.equals("BALANCE_TRANSFER");
    }

    public boolean isBarcodes() {
        /*
         * Accommodate 2 names:  BARCODES  PDF417
         */
        return (value.equals("BARCODES")|| value.equals("PDF417"));
    }

    public boolean isBusinessCard() {
        return value.equals("BUSINESS_CARD");
    }

    public boolean isCameraOnly() {
        return value.equals("CAMERA_ONLY");
    }

    /**
     * Values starting with ACH count both as checks and as check fronts, but never as check backs.
     */
    public boolean isCheck() {
        return value.startsWith("Check") || value.startsWith("ACH");
    }

    public boolean isCheckBack() {
        return value.startsWith("CheckBack");
    }

    public boolean isCheckFront() {
        return value.startsWith("CheckFront") || value.startsWith("ACH");
    }

    public boolean isCreditCard() {
        return value.equals("CREDIT_CARD");
    }

    public boolean isIdCardBack() {
        return value.startsWith("ID_CARD_BACK");
    }

    public boolean isIdCardFront() {
        return value.startsWith("ID_CARD_FRONT");
    }
    
    /**
     * True for DRIVER_LICENSE, ID_CARD_FRONT, ID_CARD_BACK, PASSPORT, TD1 or 1LINE_MRZ prefixes;
     * CaptureSettings uses it to turn the default torch mode to 0.
     */
    public boolean isAnyIdDocument() {
        return isDriverLicense() || isIdCardFront() || isIdCardBack() || isPassport() || isTd1() || isOneLineMrz();
    }

    public boolean isDriverLicense() {
        return value.startsWith("DRIVER_LICENSE");
    }

    public boolean isPassport() {
        return value.startsWith("PASSPORT");
    }

    public boolean isTd1() {
        return value.startsWith("TD1");
    }

    public boolean isRemittance() {
        return value.equals("REMITTANCE");
    }

    public boolean isVin() {
        return value.equals("VIN");
    }

    /**
     * A plain String compares equal when it matches the wrapped value, so new
     * DocumentType("VIN").equals("VIN") is true.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj instanceof String) {
            return value.equals((String) obj);
        } else if (obj instanceof DocumentType) {
            DocumentType otherValue = (DocumentType) obj;
            return value.equals(otherValue.toString());
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return value;
    }

    public boolean isW2() {
        return value.equals("W2");
    }
}
