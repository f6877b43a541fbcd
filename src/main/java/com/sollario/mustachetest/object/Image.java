package com.sollario.mustachetest.object;

import java.io.Serializable;

/**
 * An image handed to the image edit screen (extra "imageEditUrl").
 */
public class Image implements Serializable {

    public String mUrl;
}
