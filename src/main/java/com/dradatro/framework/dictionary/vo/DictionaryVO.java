/*
 * Holds one dictionary item. toContVals writes each of its eight fields to the column of the same
 * name, and getID gives itemId as the row key.
 */
package com.dradatro.framework.dictionary.vo;

import android.content.ContentValues;

import com.dradatro.framework.base.BaseVO;

/**
 * 字典VO类
 */
public class DictionaryVO extends BaseVO {

    private static final long serialVersionUID = 1L;

    public String itemId;

    public String dictionaryCode;

    public String itemCode;

    public String itemValue;

    public String parentId;

    /**
     * Kept as a string, as it is parsed from the service text and read back from the cursor.
     */
    public String sortOrder;

    public String internalCode;

    public String isLeaf;

    @Override
    public String getID() {
        return itemId;
    }

    @Override
    protected ContentValues toContVals() {
        ContentValues cont = new ContentValues();
        cont.put("itemId", itemId);
        cont.put("dictionaryCode", dictionaryCode);
        cont.put("itemCode", itemCode);
        cont.put("itemValue", itemValue);
        cont.put("parentId", parentId);
        cont.put("sortOrder", sortOrder);
        cont.put("internalCode", internalCode);
        cont.put("isLeaf", isLeaf);
        return cont;
    }

    @Override
    public String toString() {
        // The string form is the item's display value, and it is null when itemValue is unset.
        return this.itemValue;
    }
}
