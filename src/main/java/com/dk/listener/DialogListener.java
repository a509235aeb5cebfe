/*
 * Dialog menu actions; audio download passes a position, and the page jump passes its number as
 * text.
 */
package com.dk.listener;

public interface DialogListener {
    void onBarcodeScannerClicked();

    void onDownloadAudioClicked(int position);

    void onHowToUseClicked();

    void onFeedbackButtonClicked();

    void onAboutDkClicked();

    void onLibraryClicked();

    void onJumpToPageNumberClicked(String pageNumber);
}
