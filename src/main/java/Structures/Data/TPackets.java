package Structures.Data;

import Structures.Utils.TDateTime;

import java.util.Hashtable;

public class TPackets {
	private Hashtable<String,TPacket> PacketListIndexes = new Hashtable<String,TPacket>();
	//##########################################################################
	// Methods
	//Add new Packet
	public void addPacket(TPacket object)
	{
		PacketListIndexes.put(Integer.toString(PacketListIndexes.size()), object);
	}
	//Get by INT index
	public TPacket getPacket(int id)
	{
		return PacketListIndexes.get(Integer.toString(id));
	}
	//Get packet in current day
	public TPacket getPacketByDate(TDateTime currentDateTime)
	{
		TPacket result = null;
		for (int i=PacketListIndexes.size()-1;i>=0;i--)
		{
			TPacket object = PacketListIndexes.get(Integer.toString(i));
			// Same Year*372 + Month*31 + Day mapping as TLinka.isValid, with inclusive bounds. The list
			// holds the packets oldest first, so the first match from the end is the newest.
			int D1 = ((object.platny_od.Year * 12 * 31) + (object.platny_od.Month * 31) + object.platny_od.Day);
            int D2 = ((object.platny_do.Year * 12 * 31) + (object.platny_do.Month * 31) + object.platny_do.Day);
            int D3 = ((currentDateTime.Year * 12 * 31) + (currentDateTime.Month * 31) + currentDateTime.Day);
            if (!((D1 > D3) || (D2 < D3)))
            {
		    		result = object;            	
		    		break;
            }				
		}
		return result;
	}
	//Get size of the list
	public int size()
	{
		return PacketListIndexes.size();
	}
}
