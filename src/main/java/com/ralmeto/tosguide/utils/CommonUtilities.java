package com.ralmeto.tosguide.utils;

/**
 * Final holder of package-private constants, visible only inside the utils package.
 */
public final class CommonUtilities {
	
    /**
     * 這個是由Server端送到Client
     */
    static final String EXTRA_MESSAGE = "message";
 
    /**
     * Intent used to display a message in the screen.
     */
    /**
     * Client定義Intent Action Filter
     */
    static final String DISPLAY_MESSAGE_ACTION = "com.ralmeto.tosguide.DISPLAY_MESSAGE";	
		
}
