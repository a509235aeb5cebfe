package com.dk.listener;

/**
 * The library's book actions: a tapped cover passes the book's position, and a deleted book is
 * reported.
 */
public interface BookActionListener {
    void onBarCodeReaderOpen(int position);
    void isBookDeleted();
}
