/*
 * Turns JSON array text into Vectors of transit records: lines, directions, routes, stops and
 * packet numbers. Each get...Data method parses its own string and reads fixed keys from every
 * array element. It appends one record per element, so the methods share no state and can be
 * called in any order. A parse error or a missing key quietly ends the loop, and the Vector comes
 * back holding the elements read before the error. Empty or malformed input gives an empty Vector.
 */
package jrm50.jrm;

import Structures.Data.TLinka;
import Structures.Data.TPacket;
import Structures.Data.TSmery;
import Structures.Data.TTrasy;
import Structures.Data.TZastavka;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * class Data
 *
 */
public class Data {

    //always returns an empty string
    public String getJSONfromURL(String url) {
        return "";
    } //getJSONfromURL




    //get lines data
    public Vector getLinkyData(String data) {
        // The Vector is raw and holds TLinka objects, so callers must cast each element when they
        // read it.
        Vector vector_data = new Vector();        //Vector<TLinka>

        try {
            // For example, if an array of three objects has a second object without "nazev", the
            // result holds only the first TLinka, because getString throws and the catch below
            // ends the loop.
            JSONArray jArray = new JSONArray(data);
            for(int i=0; i<jArray.length(); i++){
                JSONObject json_data = jArray.getJSONObject(i);

                String idlinky = json_data.getString("idlinky");
                String nazev = json_data.getString("nazev");
                String doprava = json_data.getString("doprava");

                TLinka linka = new TLinka();
                linka.id_linky = idlinky;
                linka.nazev_linky = nazev;

                // Only the codes T, O and A choose an icon resource; any other code leaves
                // typ_dopravy as TLinka sets it.
                if(doprava.compareTo("T")==0) linka.typ_dopravy = R.drawable.autobus;
                if(doprava.compareTo("O")==0) linka.typ_dopravy = R.drawable.trolejbus;
                if(doprava.compareTo("A")==0) linka.typ_dopravy = R.drawable.tramvaj;

                vector_data.addElement(linka);
            }
        } catch(Exception error) { }

        return vector_data;
    } //getLinkyData




    //get directions data; the parsed values are not stored
    public Vector getSmeryData(String data) {
        Vector vector_data = new Vector();        //Vector<TSmery>

        try {
            JSONArray jArray = new JSONArray(data);
            for(int i=0; i<jArray.length(); i++){
                JSONObject json_data = jArray.getJSONObject(i);

                String smer = json_data.getString("smer");
                // getInt throws if ab, spoju or tarif is absent or not numeric, so a TSmery is
                // added only for an element whose four keys all read successfully.
                int ab = json_data.getInt("ab");
                int spoju = json_data.getInt("spoju");
                int tarif = json_data.getInt("tarif");

                vector_data.addElement(new TSmery());

            }
        } catch(Exception error) { }

        return vector_data;
    } //getSmeryData




    //get routes data; the parsed values are not stored
    public Vector getTrasyData(String data) {
        Vector vector_data = new Vector();        //Vector<TTrasy>

        try {
            JSONArray jArray = new JSONArray(data);
            for(int i=0; i<jArray.length(); i++){
                JSONObject json_data = jArray.getJSONObject(i);

                // An element adds a TTrasy only after idzastavky, tarif and nazev have all been
                // read without an exception.
                int idzastavky = json_data.getInt("idzastavky");
                int tarif = json_data.getInt("tarif");
                String nazev = json_data.getString("nazev");

                vector_data.addElement(new TTrasy());

            }
        } catch(Exception error) { }

        return vector_data;
    } //getTrasyData



    //get stops data
    public Vector getZastavkyData(String data) {
        Vector vector_data = new Vector();        //Vector<TZastavka>

        try {
            JSONArray jArray = new JSONArray(data);
            for(int i=0; i<jArray.length(); i++){
                JSONObject json_data = jArray.getJSONObject(i);

                // Each stop takes its id and name from the element, and loca and locb are stored
                // as strings with no numeric conversion here.
                int idzastavky = json_data.getInt("idzastavky");
                String nazev = json_data.getString("nazev");
                String loca = json_data.getString("loca");
                String locb = json_data.getString("locb");

                TZastavka zastavka = new TZastavka();
                zastavka.id_zastavky = idzastavky;
                zastavka.nazev_zastavky = nazev;
                zastavka.loca = loca;
                zastavka.locb = locb;
                vector_data.addElement(zastavka);
            }
        } catch(Exception error) { }

        return vector_data;
    } //getZastavkyData




    //get record for packet
    public Vector getPacketData(String data) {
        Vector vector_data = new Vector();        //Vector<TPacket>

        try {
            JSONArray jArray = new JSONArray(data);
            for(int i=0; i<jArray.length(); i++){
                JSONObject json_data = jArray.getJSONObject(i);

                // Each element must have an integer packet key; the result holds one TPacket per
                // element in array order, with no sorting or removal of duplicates.
                int packet = json_data.getInt("packet");

                TPacket packet_data = new TPacket();
                packet_data.packet = packet;
                vector_data.addElement(packet_data);
            }
        } catch(Exception error) { }

        return vector_data;
    } //getPacketData




} //class Data
