package com.pelteria.robert.comm.link;

/**
 * Splits apart nothing itself; it collects received packets and joins their data once the final
 * packet has arrived.
 */
public interface IToolUnPack
{
    int AddPack(byte[] pack);          // add pack to package tool, returns 0 or an error code
    int AddPack(CommPackage commPack);  // add pack to package tool, returns 0 or an error code

    boolean IsUnPack();                 // Judgement of receiving all data packets

    /**
     * In PackageTool this returns null unless IsUnPack holds, and clears the stored packets.
     */
    byte[] UnPackData();                        // UnPack all data
}
