/*
 * A JUnit test used as a launcher. It boots the app under Robolectric through AppRun.start and
 * prints the screen reached and each book's name, barcode, lock state and cover path, without
 * asserting anything.
 */
package com.dk;

import android.content.Intent;

import com.dk.models.BookModel;
import com.dk.utils.BookManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: runs the app in Robolectric and prints where it lands.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Intent next = AppRun.start();
        // next is null when an alert showed instead of a screen, and this line then throws.
        System.out.println("Screen: " + next.getComponent().getShortClassName());
        for (BookModel book : BookManager.getInstance().getBookList()) {
            System.out.println("Book: " + book.getDictionary() + " (" + book.getBarcode() + ")"
                    + (book.islocked() ? " locked" : " unlocked") + ", cover " + book.getCover_iamge_path());
        }
    }
}
