package com.inet.edxml.header;

/**
 * The code of a document: its number and notation, written "number/notation" (the number alone
 * when there is no notation).
 */
public class Code {

    private String codeNumber;
    private String codeNotation;

    public Code() {
    }

    public Code(String codeNumber, String codeNotation) {
        this.codeNumber = codeNumber;
        this.codeNotation = codeNotation;
    }

    public String getCodeNumber() {
        return codeNumber;
    }

    public void setCodeNumber(String codeNumber) {
        this.codeNumber = codeNumber;
    }

    public String getCodeNotation() {
        return codeNotation;
    }

    public void setCodeNotation(String codeNotation) {
        this.codeNotation = codeNotation;
    }

    @Override
    public String toString() {
        String number = codeNumber == null ? "" : codeNumber;
        return codeNotation == null || codeNotation.isEmpty() ? number : number + "/" + codeNotation;
    }
}
