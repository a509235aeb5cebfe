/*
 * Serializable so a book can travel in a Bundle, and Cloneable with copies of its own per-slot
 * arrays. Each pack array has two slots, 0 for German and 1 for the second language. A new book
 * starts locked and new, with no packs downloaded or downloading and both download ids at -1.
 */
package com.dk.models;

import java.io.Serializable;

/**
 * One book of the library. Slot 0 of the pack arrays is the German pack, slot 1 the second
 * language's pack; a download id of -1 means none.
 */
public class BookModel implements Serializable, Cloneable {

    private String book_name;
    private String cover_iamge_path;
    private String[] languages;
    private String barcode;
    private String barcode_img;
    private String dictionary;
    private String xmlpath;
    private String xmlabsolutepath;
    /**
     * BarcodeCaptureActivity sets this to false when the book's barcode is scanned.
     */
    private boolean islocked = true;
    private boolean isnew = true;
    /**
     * The two slots follow the class's slot rule, and both start false.
     */
    private boolean[] ispackdownloaded = new boolean[2];
    private boolean[] isdownloading = new boolean[2];
    /**
     * -1 in a slot means that slot has no download.
     */
    private long[] download_id = new long[]{-1, -1};

    public BookModel() {
    }

    /**
     * The other fields keep their defaults: locked, new, and no packs.
     */
    public BookModel(String cover_iamge_path, String book_name, String[] languages, String barcode) {
        this.cover_iamge_path = cover_iamge_path;
        this.book_name = book_name;
        this.languages = languages;
        this.barcode = barcode;
    }

    public String getBook_name() {
        return book_name;
    }

    public void setBook_name(String book_name) {
        this.book_name = book_name;
    }

    public String getCover_iamge_path() {
        return cover_iamge_path;
    }

    public void setCover_iamge_path(String cover_iamge_path) {
        this.cover_iamge_path = cover_iamge_path;
    }

    public String[] getLanguages() {
        return languages;
    }

    public void setLanguages(String[] languages) {
        this.languages = languages;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setBarcode_img(String barcode_img) {
        this.barcode_img = barcode_img;
    }

    public String getDictionary() {
        return dictionary;
    }

    public void setDictionary(String dictionary) {
        this.dictionary = dictionary;
    }

    public String getXmlpath() {
        return xmlpath;
    }

    public void setXmlpath(String xmlpath) {
        this.xmlpath = xmlpath;
    }

    public void setXmlabsolutepath(String xmlabsolutepath) {
        this.xmlabsolutepath = xmlabsolutepath;
    }

    public boolean islocked() {
        return islocked;
    }

    public void setIslocked(boolean islocked) {
        this.islocked = islocked;
    }

    public boolean isnew() {
        return isnew;
    }

    public void setIsnew(boolean isnew) {
        this.isnew = isnew;
    }

    /**
     * Returns the array itself, so writing to it changes this model. Use clone for a separate
     * copy.
     */
    public boolean[] getIspackdownloaded() {
        return ispackdownloaded;
    }

    public void setIspackdownloaded(boolean[] ispackdownloaded) {
        this.ispackdownloaded = ispackdownloaded;
    }

    public boolean[] getIsdownloading() {
        return isdownloading;
    }

    public void setIsdownloading(boolean[] isdownloading) {
        this.isdownloading = isdownloading;
    }

    public long[] getDownload_id() {
        return download_id;
    }

    public void setDownload_id(long[] download_id) {
        this.download_id = download_id;
    }

    /**
     * A copy whose pack and download arrays are its own.
     */
    @Override
    public Object clone() {
        try {
            // super.clone copies the fields shallowly. The strings and the languages array stay
            // shared with the original, while the three per-slot arrays are replaced below.
            BookModel copy = (BookModel) super.clone();
            copy.ispackdownloaded = ispackdownloaded.clone();
            copy.isdownloading = isdownloading.clone();
            copy.download_id = download_id.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
