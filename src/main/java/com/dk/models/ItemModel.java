/*
 * A plain Serializable value of six strings, with equals and hashCode built from all six. Two
 * items with the same values therefore match in sets and maps.
 */
package com.dk.models;

import java.io.Serializable;
import java.util.Objects;

/**
 * One word of a spread: the German word (orth), its translation (trans) and their audio files.
 * Two items are equal when all their values are.
 */
public class ItemModel implements Serializable {

    private String id;
    private String orth;
    private String trans;
    private String orth_audio;
    private String trans_audio;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrth() {
        return orth;
    }

    public void setOrth(String orth) {
        this.orth = orth;
    }

    public String getTrans() {
        return trans;
    }

    public void setTrans(String trans) {
        this.trans = trans;
    }

    public String getOrth_audio() {
        return orth_audio;
    }

    public void setOrth_audio(String orth_audio) {
        this.orth_audio = orth_audio;
    }

    public String getTrans_audio() {
        return trans_audio;
    }

    public void setTrans_audio(String trans_audio) {
        this.trans_audio = trans_audio;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ItemModel)) return false;
        ItemModel that = (ItemModel) o;
        // Objects.equals treats two nulls as equal, so items with the same unset fields still
        // match.
        return Objects.equals(id, that.id) && Objects.equals(orth, that.orth) && Objects.equals(trans, that.trans)
                && Objects.equals(orth_audio, that.orth_audio) && Objects.equals(trans_audio, that.trans_audio)
                && Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal items hash alike. A new field
        // must be added to both.
        return Objects.hash(id, orth, trans, orth_audio, trans_audio, type);
    }
}
