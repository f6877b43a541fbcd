package com.sollario.mustachetest.component;

//DO NOT RENAME 'GOOGLE_PUBLIC_KEY';
public class PublicKey {

    /**
     * The field is not final, so it can be reassigned at runtime before use.
     */
    public static String GOOGLE_PUBLIC_KEY = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
}
