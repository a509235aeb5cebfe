/*
 * One store book as Gson fills it. Each field is bound by @SerializedName to a capitalised JSON
 * key, so a Java field can be renamed freely, but changing an annotation string stops that key
 * from being read. Every value, languages and barcode included, stays a plain string, and there
 * are no setters.
 */
package com.dk.models;

import com.google.gson.annotations.SerializedName;

/**
 * One book of the store, with the keys of assets/lib_1.0.json.
 */
public class WBookModel {

    @SerializedName("Dictionary")
    private String dictionary;
    @SerializedName("ImageName")
    private String imageName;
    @SerializedName("BarCodeImage")
    private String barCodeImage;
    @SerializedName("Languages")
    private String languages;
    @SerializedName("BarCode")
    private String barCode;
    @SerializedName("DbPath")
    private String dbPath;

    public String getDictionary() {
        return dictionary;
    }

    public String getImageName() {
        return imageName;
    }

    public String getBarCodeImage() {
        return barCodeImage;
    }

    public String getLanguages() {
        return languages;
    }

    public String getBarCode() {
        return barCode;
    }

    public String getDbPath() {
        return dbPath;
    }
}
