package Structures.Data;

import Structures.Utils.TDateTime;

/**
 * Both validity dates stay null until set.
 */
public class TPacket {
	   //Packet number
	   public int packet;
	   //Packet version
	   public int version;
	   //Valid from
	   public TDateTime platny_od = null;
	   //Valid to
	   public TDateTime platny_do = null;
	 }
