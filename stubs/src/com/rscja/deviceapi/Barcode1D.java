// Stand-in for a handheld's 1D barcode reader: open() succeeds and scan() returns the code set in
// the system property "barcode1d.code" (empty when none).
package com.rscja.deviceapi;

import com.rscja.deviceapi.exception.ConfigurationException;

public class Barcode1D {
    private static final Barcode1D INSTANCE = new Barcode1D();

    public static Barcode1D getInstance() throws ConfigurationException {
        return INSTANCE;
    }

    public boolean open() {
        return true;
    }

    public void close() {
    }

    public String scan() {
        return System.getProperty("barcode1d.code", "");
    }
}
