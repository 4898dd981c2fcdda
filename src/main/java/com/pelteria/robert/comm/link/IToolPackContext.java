/*
 * Contract for resettable packing state: a package size, a short package number and a package
 * count.
 */
package com.pelteria.robert.comm.link;

public interface IToolPackContext {
	public void ResetContext();
	public void SetPackSize(int packSize);
    public int  GetPackSize();
    
    public void SetPackNum(short packNum);
    public short  GetPackNum();
    public int GetPackCount();   
}
