/*
 * A translation text with an int weight. Equality and hash rest on the text only, so a collection
 * holds one option per text.
 */
package com.inet.xportal.nosql.web.data;

/**
 * An alternative translation, weighted by how often it was given.
 */
public class TransOption {

    private String text;
    private int weight;

    public String getText() {
        return text;
    }

    public void setText( String text ) {
        this.text = text;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight( int weight ) {
        this.weight = weight;
    }

    /**
     * Options are equal by text.
     */
    @Override
    public boolean equals( Object obj ) {
        // weight is ignored, so options with the same text and weights 3 and 5 are equal; a null
        // text equals only another null text.
        return obj instanceof TransOption && ( text == null ? ( (TransOption)obj ).text == null
            : text.equals( ( (TransOption)obj ).text ) );
    }

    @Override
    public int hashCode() {
        // A null text hashes to 0, consistent with equals.
        return text == null ? 0 : text.hashCode();
    }

}
