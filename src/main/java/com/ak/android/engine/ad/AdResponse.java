/*
 * Parsed ad server reply: an error number and the ads that AdModel collects.
 */
package com.ak.android.engine.ad;

import java.util.ArrayList;

public final class AdResponse {
    public String errno;
    public ArrayList ads;
}
