/*
 * Bundles a name resource id, an icon resource id, a count and a type id; all but the count are
 * final, so setNumber is the only way to change an instance after construction.
 */
package com.galderio.bluetooth.data;

public class BriefData {
    private final int nameResID;
    //iconId
    private final int iconResID;

    private int number;

    private final int typeId;

    public BriefData(int nameResID, int iconResID,int number, int typeId){
        this.nameResID = nameResID;
        this.iconResID = iconResID;
        this.number = number;
        this.typeId = typeId;
    }
    public int getNameResID(){
        return nameResID;
    }
    public int getIconResID(){
        return iconResID;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getTypeId() {
        return typeId;
    }
}
