/*
 * Plain holder for one subtitle entry: two catalog numbers, an index, three string pairs plus a
 * reference string, and a type that defaults to 3 and changes only through setType.
 */
package com.pelnoren.subtitle;

public class MySubTitle {
	/**
	 * Neither constructor sets this, so it stays 3 unless setType is called.
	 */
	private int type = 3;
	public int catalog1 = 0;
	public int catalog2 = 0;
	public int position = 0;//当前字幕索引
	public String strC1 = "";
	public String strE1 = "";
	public String strC2 = "";
	public String strE2 = "";
	public String strC3 = "";
	public String strE3 = "";
	public String strReference = "";
	public MySubTitle(){
		
	}
	public MySubTitle(int _catalog1, int _catalog2, int _position, String _strC1, String _strE1, String _strC2, String _strE2, String _strC3, String _strE3, String _strReference){
		catalog1 = _catalog1;
		catalog2 = _catalog2;
		position = _position;
		strC1 = _strC1;
		strE1 = _strE1;
		strC2 = _strC2;
		strE2 = _strE2;
		strC3 = _strC3;
		strE3 = _strE3;
		strReference = _strReference;
	}
	public void setType(int _type){
		type = _type;
	}
	public int getType(){
		return type;
	}
	/**
	 * Replaces nulls in this object with empty strings, then returns a new copy; the copy's type
	 * is the default 3, not this object's type.
	 */
	public MySubTitle getNotNullMySubTitle(){
		if(strC1==null) strC1 = "";
		if(strE1==null) strE1 = "";
		if(strC2==null) strC2 = "";
		if(strE2==null) strE2 = "";
		if(strC3==null) strC3 = "";
		if(strE3==null) strE3 = "";
		if(strReference==null) strReference = "";
		return new MySubTitle(catalog1, catalog2, position, strC1, strE1, strC2, strE2, strC3, strE3, strReference);
	}
}
