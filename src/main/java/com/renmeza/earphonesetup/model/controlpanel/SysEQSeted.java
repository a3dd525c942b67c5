package com.renmeza.earphonesetup.model.controlpanel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An EQ preset. System presets come from the panel's "sys_eq" list, numbered from 1, with "name"
 * and lists (comma text or JSON arrays) "eqs" (gains), "qs" and "freqs". Presets the user saves are stored with an index
 * above 255. The lists are stored as the comma text fields, which every setter keeps in step.
 */
public class SysEQSeted extends LitePalSupport implements Serializable {
    /**
     * Saved presets are numbered from here up, above every system preset and the custom type 255.
     */
    private static final int FIRST_SAVED_INDEX = 256;
    /**
     * The custom curve: slider edits are sent as type 255, and a preset built without an index is
     * the custom slot that follows them.
     */
    private static final int CUSTOM_INDEX = 255;

    private int index = CUSTOM_INDEX;
    private String name;
    private String eqsText;
    private String qsText;
    private String freqsText;

    private ArrayList<Integer> eqs;

    public SysEQSeted() {
    }

    public SysEQSeted(int index, JSONObject object) {
        this.index = index;
        if (object != null) {
            name = object.optString("name");
            eqsText = listText(object, "eqs");
            qsText = listText(object, "qs");
            freqsText = listText(object, "freqs");
        }
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The same list each call, so edits to it are seen by later callers.
     */
    public ArrayList<Integer> getEqs() {
        if (eqs == null) {
            eqs = new ArrayList<>();
            for (String s : split(eqsText)) {
                try {
                    eqs.add(Integer.parseInt(s));
                } catch (NumberFormatException e) {
                    eqs.add(0);
                }
            }
        }
        return eqs;
    }

    public void setEqs(ArrayList<Integer> eqs) {
        this.eqs = eqs;
        eqsText = join(eqs);
    }

    public ArrayList<Float> getQs() {
        ArrayList<Float> qs = new ArrayList<>();
        for (String s : split(qsText)) {
            try {
                qs.add(Float.parseFloat(s));
            } catch (NumberFormatException e) {
                qs.add(3.0f);
            }
        }
        return qs;
    }

    public ArrayList<Integer> getFreqs() {
        ArrayList<Integer> freqs = new ArrayList<>();
        for (String s : split(freqsText)) {
            try {
                freqs.add(Integer.parseInt(s));
            } catch (NumberFormatException e) {
                freqs.add(0);
            }
        }
        return freqs;
    }

    /**
     * True when a saved preset already has this name.
     */
    public boolean hasSameName() {
        for (SysEQSeted saved : LitePal.findAll(SysEQSeted.class)) {
            if (saved.getName() != null && saved.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the saved preset that already holds these gains, without saving. Otherwise this one
     * takes the next free saved index, is saved, and null is returned.
     */
    public SysEQSeted checkOrSave() {
        eqsText = join(getEqs());
        List<SysEQSeted> saved = LitePal.findAll(SysEQSeted.class);
        int next = FIRST_SAVED_INDEX;
        for (SysEQSeted item : saved) {
            if (eqsText.equals(item.eqsText)) {
                return item;
            }
            next = Math.max(next, item.getIndex() + 1);
        }
        index = next;
        save();
        return null;
    }

    /**
     * Writes this preset over the stored one with the same index.
     */
    public boolean update() {
        if (eqs != null) {
            eqsText = join(eqs);
        }
        return saveOrUpdate("index = ?", String.valueOf(index));
    }

    /**
     * A list given either as comma text or as a JSON array, as comma text.
     */
    private static String listText(JSONObject object, String key) {
        JSONArray array = object.optJSONArray(key);
        if (array == null) {
            return object.optString(key);
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            if (i > 0) builder.append(',');
            builder.append(array.opt(i));
        }
        return builder.toString();
    }

    private static String[] split(String text) {
        if (text == null || text.trim().isEmpty()) {
            return new String[0];
        }
        String[] parts = text.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    private static String join(List<Integer> values) {
        StringBuilder builder = new StringBuilder();
        if (values != null) {
            for (Integer value : values) {
                if (builder.length() > 0) builder.append(',');
                builder.append(value);
            }
        }
        return builder.toString();
    }
}
