/*
 * Plain record. actualpacket starts at -1 until a packet is set.
 */
package Structures.Utils;

/**
 * One city of the download list.
 */
public class TLocations {
    public int id;
    public String text = "";
    public int actualpacket = -1;
}
