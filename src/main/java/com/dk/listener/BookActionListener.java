package com.dk.listener;

/**
 * Opening the barcode reader passes a request code along with it.
 */
public interface TortoiseListener {
    void onBarCodeReaderOpen(int requestCode);
    void isBookDeleted();
}
