/*
 * Holds the store's answer: a database version, an overwrite setting kept as text, and the list of
 * books, each readable through a getter only.
 */
package com.dk.models;

import java.util.ArrayList;

/**
 * The store's answer to json.php.
 */
public class StoreModel {

    private String dbversion;
    private String overwritedb;
    private ArrayList<WBookModel> databasearray;

    public String getDbversion() {
        return dbversion;
    }

    public String getOverwritedb() {
        return overwritedb;
    }

    public ArrayList<WBookModel> getDatabasearray() {
        return databasearray;
    }
}
