package com.inet.xportal.web.data;

/**
 * Definition of all supported applications/variants.
 */
public enum VariantType
{
    /**
     * An Android app.
     */
    ANDROID( "android" ),
    /**
     * An iOS app.
     */
    IOS( "ios" ),
    /**
     * A Windows app.
     */
    WINDOWPHONE( "windowphone" ),
    /**
     * A simple push Website.
     */
    SIMPLE_PUSH( "icloudpush" );

    /**
     * Constructor including type name
     * 
     * @param typeName
     *            typeName, e.g. "android"
     */
    private VariantType( String typeName )
    {
        this.typeName = typeName;
    }

    /**
     * Fixed per constant when the enum loads and never changes afterwards.
     */
    private final String typeName;

    /**
     * @return typeName, e.g. "android"
     */
    public String getTypeName()
    {
        // Not the constant name: valueOf("android") throws, and SIMPLE_PUSH returns "icloudpush".
        return typeName;
    }
    
}
