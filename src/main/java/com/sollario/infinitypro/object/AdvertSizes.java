/*
 * An advert's width and height, held as strings and serializable with Java object serialization.
 */
package com.sollario.infinitypro.object;

import java.io.Serializable;

public class AdvertSizes implements Serializable {
    public String width;
    public String height;
}
