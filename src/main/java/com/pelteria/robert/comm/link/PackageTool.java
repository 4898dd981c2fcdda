/*
 * Splits an outgoing byte array into numbered CommPackage frames and, on the receiving side,
 * collects incoming frames back into one array. Both directions use the same mPackList and
 * mPackNum, so PackData discards any frames AddPack has collected. PackData numbers frames upward
 * from mPackNum and stores an XOR (LRC) checksum of the whole message on the last frame. When the
 * ETX frame arrives, AddPack checks frame order and recomputes that checksum. IsUnPack then
 * reports completion, and UnPackData joins the frames and clears them.
 */
package com.pelteria.robert.comm.link;

import java.util.ArrayList;
import java.util.List;

public class PackageTool implements IToolPack, IToolUnPack, IToolPackContext
{
    //Store the broken comPackage
    protected List<CommPackage> mPackList = new ArrayList<CommPackage>();
    //Maximum length of common data, non-ETX, UnPack
    protected int mPackSize = 256;
    //Current comPackage number
    protected short mPackNum = 0;


    public PackageTool(){}

    public PackageTool(int packSize)
    {
        SetPackSize(packSize);
    }

    /**
     * PackData divides by this size, so it must be positive before packing.
     */
    public void SetPackSize(int packSize){mPackSize = packSize;}

    public int GetPackSize(){return mPackSize;}

    public void ResetContext()
    {
        mPackList.clear();
        // Zero restarts numbering; otherwise PackData continues from where the previous message
        // ended.
        mPackNum = 0;
    }

    public void SetPackNum(short packNum){mPackNum = packNum;}

    public short GetPackNum(){return mPackNum;}

    //lRC checksum func
    protected byte CalcLRCForPacks(List<CommPackage> packList)
    {
        // Computes the LRC over a finished outgoing list. It XORs together the first frame's type,
        // its number as high then low byte, each frame's data LRC and the summed frame lengths as
        // two bytes. An empty list gives 0.
        byte totalLRC = 0;
        int totalLen = 0;
        short firstFrameNum = 0;
        if (packList.size() > 0)
        {
            firstFrameNum = packList.get(0).getFrameNumber();

            totalLRC ^= packList.get(0).getFrameType();
            totalLRC ^= (byte)((firstFrameNum >> 8) & 0xFF);
            totalLRC ^= (byte)(firstFrameNum & 0xFF);

            for (int i = 0; i < packList.size(); i++)
            {
                totalLen += packList.get(i).getFrameLength();
                totalLRC ^= CommPackage.CalcLRC(packList.get(i).getFrameData(), 0, packList.get(i).getFrameData().length);
            }
            // Only the low 16 bits of the total length count; for example, 600 bytes contributes
            // 0x02 and 0x58.
            totalLRC ^= (byte)((totalLen >> 8) & 0xFF);
            totalLRC ^= (byte)(totalLen & 0xFF);
        }
        return totalLRC;
    }
    //check all current frame
    protected byte CalcLRCForPacks(List<CommPackage> packList, CommPackage packETX)
    {
        byte totalLRC = 0;
        int totalLen = 0;
        int firstFrameNum = 0;

        // Receive-side counterpart that folds the ETX frame into the same sum. Since XOR ignores
        // order, its data LRC counts the same as if it came last in the list.
        totalLen = packETX.getFrameLength();
        firstFrameNum = packETX.getFrameNumber();
        totalLRC ^= CommPackage.CalcLRC(packETX.getFrameData(), 0, packETX.getFrameData().length);

        if (packList.size() > 0)
        {
            firstFrameNum = packList.get(0).getFrameNumber();

            for (int i = 0; i < packList.size(); i++)
            {
                totalLen += packList.get(i).getFrameLength();
                totalLRC ^= CommPackage.CalcLRC(packList.get(i).getFrameData(), 0, packList.get(i).getFrameData().length);
            }
        }

        totalLRC ^= packETX.getFrameType();
        totalLRC ^= (byte)((firstFrameNum >> 8) & 0xFF);
        totalLRC ^= (byte)(firstFrameNum & 0xFF);
        totalLRC ^= (byte)((totalLen >> 8) & 0xFF);
        totalLRC ^= (byte)(totalLen & 0xFF);

        return totalLRC;
    }

    @Override
    public int PackData(byte packType, byte[] data)
    {
        int packNum = 0; // #packet
        int mPackLen = 0; // len of last packet
        int calcNum = 0; //#broken packets

        mPackList.clear();
        if (data != null)
        {
            //#packet
            packNum = ((data.length + mPackSize - 1) / mPackSize);
            // Ceiling division: 600 bytes with mPackSize 256 gives 3 frames, two full ones and a
            // last of 600 % 256 = 88 bytes.
            calcNum = packNum - 1;

            int moSize = data.length % mPackSize;
            // An exact multiple, such as 512, leaves remainder 0, so the last frame is a full 256
            // bytes.
            mPackLen = moSize == 0 ? mPackSize : moSize;

            for (int i = 0; i < calcNum; i++)
            {
                byte[] commData = new byte[mPackSize];
                System.arraycopy(data, i * mPackSize, commData, 0, mPackSize);

                CommPackage pack = new CommPackage(commData, packType, mPackNum, false);

                mPackList.add(pack);
                mPackNum++;
            }
            // Empty data gives packNum 0, so no frame is built and 0 is returned.
            if (packNum > 0)
            {
                byte[] commData = new byte[mPackLen];
                System.arraycopy(data, (packNum - 1) * mPackSize, commData, 0, mPackLen);

                CommPackage pack = new CommPackage(commData, packType, mPackNum, true);

                mPackList.add(pack);
                mPackNum++;

                // The checksum is computed once the last frame is in the list and is stored only
                // on that frame.
                byte LRC = CalcLRCForPacks(mPackList);
                mPackList.get(mPackList.size() - 1).setFrameLRC(LRC);
            }
        }
        else
        {
            // Null data still yields one final frame, and mPackNum is not advanced for it.
            CommPackage pack = new CommPackage(null, packType, mPackNum, true);
            mPackList.add(pack);
        }

        return mPackList.size(); // #packet
    }

    /**
     * return #of frames
     * */
    public int GetPackCount(){return mPackList.size();}
    public CommPackage GetPackByIndex(int index){return index < mPackList.size() ? mPackList.get(index) : null;}

    /**
     *Unzip all packets, return the entire frame of the original data.
     * */
    public byte[] UnPackData()
    {
        //uncompress only if more packets and the last packet is an ETX packet; otherwise return null
        if (mPackList.size() > 0 && mPackList.get(mPackList.size() - 1).getETX() == CommPackage.ETX)
        {
            //Total length is the sum of the data actually carried by each packet
            int totalLength = 0;
            for (int i = 0; i < mPackList.size(); i++)
            {
                totalLength += mPackList.get(i).getFrameData().length;
            }
            byte[] bs = new byte[totalLength];

            int iPos = 0;
            for (int i = 0; i < mPackList.size(); i++)
            {
                System.arraycopy(mPackList.get(i).getFrameData(), 0, bs, iPos, mPackList.get(i).getFrameData().length);
                iPos += mPackList.get(i).getFrameData().length;
            }
            //Clear the unpacked packets so they are not combined with later ones
            mPackList.clear();

            // mPackNum is kept, so the next message's first frame must follow the last one
            // received.
            return bs;
        }
        else
        {
            return null;
        }
    }

    /**
     * Unpack data, just judge comPackage grammar, not specific content
     * */
    @Override
    public int AddPack(CommPackage commPack)
    {
        //gramar check: the job of this layer
        //context check: the upper layer is responsible
        int iRet = commPack.GetLastError();
        // FRAME_NOT_OVER is let through because it is the normal state of a non-final frame; any
        // other error is returned unchanged.
        if (iRet != 0 && CommPackage.FRAME_NOT_OVER != iRet)
            return iRet;
        short frameNext = commPack.getFrameNumber();
        short frameCur = mPackNum ;
        // Short subtraction wraps: a last number of 32767 and a next of -32768 give 1.
        short frameResult = (short)(frameNext - frameCur);
        if (commPack.getFrameType() == CommPackage.PARAMETER)
        {
            mPackList.clear();// reset basic parama, just start synchronization
            // A PARAMETER frame restarts collection and is never reported as a repeat.
            frameResult = 1; //treat as a new frame
        }
        if (frameResult != 0)
        {
            // A gap in numbering, for example last 5 and incoming 8, drops the partial message and
            // starts over from the incoming frame.
            if (mPackList.size() > 0 && (short)(commPack.getFrameNumber() - mPackNum) != 1)
                mPackList.clear();
            if (commPack.getETX() == CommPackage.ETX && iRet == 0)
            {
                //last packet accept the packet
                byte lrc = CalcLRCForPacks(mPackList, commPack);
                // On mismatch the frame is not added and mPackNum stays unchanged, so a resent ETX
                // frame with the same number is checked again.
                if (lrc == commPack.getFrameLRC())
                {
                    mPackNum = commPack.getFrameNumber();
                    mPackList.add(commPack);

                    iRet = 0;
                }
                else
                    iRet = CommPackage.FRAME_LRC_ERROR;
            }
            else if (commPack.getETX() == CommPackage.ETB && iRet == CommPackage.FRAME_NOT_OVER)
            {
                //sub packet, allow checksum error
                mPackNum = commPack.getFrameNumber();
                mPackList.add(commPack);

                // Intermediate frames are kept without a checksum check; only the ETX frame's
                // whole-message LRC validates them.
                iRet = CommPackage.FRAME_NOT_OVER;
            }
            else
                throw new IllegalStateException("PackageTool:AddPack ETX state [" + commPack.getETX() + "] or CommPackage state [" + iRet + "] is wrong.");
        }
        else
            iRet = CommPackage.FRAME_REPEAT;//repeated frame, already received
        // Equal numbers mean this frame was already accepted, so it is ignored.
        return iRet;
    }

    @Override
    public int AddPack(byte[] pack)
    {
        CommPackage commPack = new CommPackage(pack);
        return AddPack(commPack);
    }
    public boolean IsUnPack()
    {
        // The message is complete only when the last stored frame is ETX, which AddPack stores
        // only after its LRC matched.
        if (mPackList.size() > 0 && mPackList.get(mPackList.size() - 1).getETX() == CommPackage.ETX)
            return true;
        else
            return false;
    }
}
