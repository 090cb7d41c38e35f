package com.inet.xportal.camel.data;

public enum DocumentType {

	legal,normal,petition;
	
	public static DocumentType documentType(String name,DocumentType defaultValue){
		
		try{
			// A null or unknown name throws here and falls through to the default.
			return DocumentType.valueOf(name)	;
		}catch(Exception ex){
			
		}
		return defaultValue;
	}
	
	
	public static DocumentType documentType(String name){
		return documentType(name,DocumentType.normal);
	}
	
	
	// 1-based index of the named type, or the default if unknown
	public static int indexOf(String name,int defaultValue){
		try{
			// Gives legal=1, normal=2, petition=3; reordering the constants changes these numbers.
			return DocumentType.valueOf(name).ordinal()+1;
		}catch(Exception ex){}
		return defaultValue;
	}
	
	
	// inverse of indexOf: maps a 1-based index back to its type
	public static DocumentType fromIndex(int index,DocumentType defaultDocType){
		try{
			// Index 0 or 4 falls outside the array and returns the default.
			return DocumentType.values()[index-1];
		}catch(Exception ex){}
		return defaultDocType;
	}
}
