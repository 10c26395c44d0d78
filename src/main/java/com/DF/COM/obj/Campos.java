/*
 * Holds one frame field's two-char ID, its declared length and its text value; CDataTrans fills
 * these while building and parsing frames.
 */
package com.DF.COM.obj;

public class Campos 
{
    private String _ID;
    private int _LengData;
    private String _Data;

    public String getID() 
    {
        return _ID;
    }

    public void setID(String ID) 
    {
        this._ID = ID;
    }

    public int getLengData() {
        return _LengData;
    }

    public void setLengData(int LengData) {
        this._LengData = LengData;
    }

    public String getData() {
        return _Data;
    }

    public void setData(String Data) 
    {
        this._Data = Data;
    }
    
}
