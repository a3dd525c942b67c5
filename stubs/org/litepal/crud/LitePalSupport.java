// Stand-in replacement for LitePal's LitePalSupport: base of a stored entity, one table row per object.
package org.litepal.crud;

import org.litepal.LitePalDB;

import java.io.Serializable;

/**
 * The row id is the base object id: 0 until the object is saved, set by save and saveOrUpdate,
 * and by the finds of LitePal on the objects they return. It is serialized with the object.
 */
public class LitePalSupport implements Serializable {

    private long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /** Inserts this object, or rewrites its row when it has one. */
    public boolean save() {
        if (isSaved() && LitePalDB.update(this, baseObjId) > 0) {
            return true;
        }
        baseObjId = LitePalDB.insert(this);
        return baseObjId > 0;
    }

    /** Writes this object's fields into row id; returns the rows changed. */
    public int update(long id) {
        return LitePalDB.update(this, id);
    }

    /**
     * conditions[0] is a where clause with ? marks, the rest its values. The rows matching are
     * rewritten with this object's fields and this object takes the first one's id; with none
     * matching (or no conditions) this object is saved.
     */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions != null && conditions.length > 0 && conditions[0] != null) {
            long id = LitePalDB.updateWhere(this, conditions);
            if (id > 0) {
                baseObjId = id;
                return true;
            }
        }
        return save();
    }

    /** Deletes this object's row; returns the rows deleted. */
    public int delete() {
        if (!isSaved()) {
            return 0;
        }
        int n = LitePalDB.deleteById(getClass(), baseObjId);
        baseObjId = 0;
        return n;
    }
}
