package Structures.Data;

import Structures.Utils.SysUtils;
import Structures.Utils.TDateTime;
import Structures.Utils.TListOdjezdy;
import Structures.Utils.TListTrasaData;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.NetworkOnMainThreadException;
import android.os.StrictMode;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.AccessControlException;
import java.util.ArrayList;

import jrm50.jrm.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds no state of its own: every method declared directly on this class is static and writes its
 * results into the TSharedData, TLinka or return value it is given.
 */
public class TLoadData {

    public TLoadData() {

    }

    /**
     * Performs a blocking HTTP GET with OkHttp on the calling thread and returns the whole
     * response body as a string. On an I/O, access-control or main-thread network failure, the
     * error message is printed and the initial empty return_data is returned, so a caller that
     * then builds a JSONArray gets a parse exception instead of data.
     */
    public static String getJSONfromURL(String server_url) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        String return_data = "";
        System.out.println(server_url);

        // The permit-all policy is set on the current thread before the request, which lifts
        // StrictMode's network-on-main-thread check so the synchronous execute() below can run
        // from the UI thread.
        StrictMode.setThreadPolicy(policy);
        try {
            Request request = new Request.Builder().url(server_url).build();
            okhttp3.Response responses;
            OkHttpClient client = new OkHttpClient();
            responses = client.newCall(request).execute();
            // body().string() reads the entire body into memory in one go, so the method returns
            // only after the full download has finished.
            return_data = responses.body().string();
        } catch(IOException ex) {
            System.out.println(ex.getMessage());
        } catch (AccessControlException ex) {
            System.out.println(ex.getMessage());
        } catch(NetworkOnMainThreadException ex) {
            System.out.println("NETWORK : " + ex.getMessage());
        }
        return return_data;
    }

    /**
     * Returns the "packet" value of the first array element, or -1 when the array is empty or the
     * text does not parse. For example, [{"packet":7},{"packet":9}] gives 7. The rest of the array
     * is only walked for printing, so a bad later element raises an exception after the first
     * value has already been stored, and that value is still returned.
     */
    public static int getPacketDataOnLine(String json_data) {
        int return_data = -1;
        System.out.println(json_data);
        try {
            JSONArray jsonArray = new JSONArray(json_data);
            System.out.println(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                int packetId = jsonArray.getJSONObject(i).getInt("packet");
                System.out.println(packetId);
                // Only index 0 assigns, so later packet ids never replace the first one.
                if (i == 0) {
                    return_data = packetId;
                }
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return return_data;
    }

    /**
     * Writes the JSON packet list to <location>_packets.xml as <root> holding one <i> element per
     * array entry, each with packet, oD/oM/oY (valid from), dD/dM/dY (valid to) and ver children.
     * Returns true only when the whole document has been written and closed. Any exception,
     * including a missing JSON field, returns false and may leave a partly written file in place.
     */
    public static boolean getPacketsDataOnLine(String json_data, int location, String package_name) {
        boolean return_data = false;
        FileOutputStream fos = null;
        try {
            JSONArray jsonArray = new JSONArray(json_data);
            // The same folder path is rebuilt in every offline reader and writer, so all files for
            // one package live side by side.
            String sdcard = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator
                    + "data" + File.separator + package_name + File.separator + "data";
            File dir = new File(sdcard);
            if (!dir.exists()) {
                // The mkdirs result is not checked; if the folder still cannot be created, the
                // FileOutputStream constructor throws and the method returns false.
                dir.mkdirs();
            }
            // One packets file per location in the app's external data folder; FileOutputStream
            // replaces an existing file.
            File file = new File(sdcard + File.separator + location + "_packets.xml");
            fos = new FileOutputStream(file);
            String tag;
            XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput(fos, "UTF-8");
            // Writes an XML declaration with UTF-8 encoding and standalone="yes".
            xmlSerializer.startDocument(null, Boolean.TRUE);
            xmlSerializer.startTag(null, "root");

            // All eight fields are read from the JSON object before any tag for the entry is
            // written, so a missing field aborts before a half-filled <i> is started.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                int packet = obj.getInt("packet");
                int platnost_od_D = obj.getInt("platnost_od_D");
                int platnost_od_M = obj.getInt("platnost_od_M");
                int platnost_od_Y = obj.getInt("platnost_od_Y");
                int platnost_do_D = obj.getInt("platnost_do_D");
                int platnost_do_M = obj.getInt("platnost_do_M");
                int platnost_do_Y = obj.getInt("platnost_do_Y");
                int version = obj.getInt("version");

                xmlSerializer.startTag(null, "i");

                // The entry index is written as bare text inside <i> ahead of the child tags;
                // getPacketsDataOffLine reacts only to tags, so this text is passed over on
                // reading.
                xmlSerializer.text(Integer.toString(i));

                // The tag names written from here on must match the endsWith checks in
                // getPacketsDataOffLine, and packet must come first because that reader creates
                // the new TPacket when it reaches the packet tag.
                tag = "packet";
                xmlSerializer.startTag(null, tag);
                xmlSerializer.text(Integer.toString(packet));
                xmlSerializer.endTag(null, tag);

                tag = "oD";
                xmlSerializer.startTag(null, tag);
                xmlSerializer.text(Integer.toString(platnost_od_D));
                xmlSerializer.endTag(null, tag);
                tag = "oM";
                xmlSerializer.startTag(null, tag);
                xmlSerializer.text(Integer.toString(platnost_od_M));
                xmlSerializer.endTag(null, tag);
                tag = "oY";
                xmlSerializer.startTag(null, tag);
                xmlSerializer.text(Integer.toString(platnost_od_Y));
                xmlSerializer.endTag(null, tag);

                tag = "dD";
                xmlSerializer.startTag(null, tag);
                xmlSerializer.text(Integer.toString(platnost_do_D));
                xmlSerializer.endTag(null, tag);
                tag = "dM";
                xmlSerializer.startTag(null, tag);
                xmlSerializer.text(Integer.toString(platnost_do_M));
                xmlSerializer.endTag(null, tag);
                tag = "dY";
                xmlSerializer.startTag(null, tag);
                xmlSerializer.text(Integer.toString(platnost_do_Y));
                xmlSerializer.endTag(null, tag);

                tag = "ver";
                xmlSerializer.startTag(null, tag);
                xmlSerializer.text(Integer.toString(version));
                xmlSerializer.endTag(null, tag);

                xmlSerializer.endTag(null, "i");
            }
            xmlSerializer.endTag(null, "root");
            xmlSerializer.endDocument();
            xmlSerializer.flush();
            fos.close();
            return_data = true;
        } catch (Exception ex) {
            return_data = false;
            if (fos != null) try { fos.close(); } catch (IOException iex) { }
        }
        return return_data;
    }

    /**
     * Rebuilds data.DataPackets from <location>_packets.xml. If the file cannot be opened, an
     * IOException returns false and DataPackets is left untouched, because the new TPackets is
     * created only after the stream is open. Any parse error stops reading but keeps the packets
     * already added and still returns true.
     */
    public static boolean getPacketsDataOffLine(int location, TSharedData data, String package_name) {
        boolean return_data = true;
        try {

            String sdcard = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator
                    + "data" + File.separator + package_name + File.separator + "data";
            File file = new File(sdcard + File.separator + location + "_packets.xml");
            System.out.println(location + "_packets.xml");
            FileInputStream stream = new FileInputStream(file);
            try {

                int eventtype;

                XmlPullParserFactory pullParserFactory;
                XmlPullParser parser = null;
                pullParserFactory = XmlPullParserFactory.newInstance();
                pullParserFactory.setNamespaceAware(true);
                parser = pullParserFactory.newPullParser();

                parser.setInput(stream, null);
                String start_tag;
                String end_tag;
                TPacket packet = null;

                eventtype = parser.getEventType();
                // DataPackets is replaced only after the file has opened, so a missing file keeps
                // the previous packet list.
                data.DataPackets = new TPackets();
                // Walks the pull-parser events; each branch that reads a value moves the parser to
                // the value's TEXT event itself, and the next() at the bottom of the loop then
                // moves on to that field's END_TAG.
                while (eventtype != XmlPullParser.END_DOCUMENT) {

                    // The name is taken before any branch advances the parser, so end_tag belongs
                    // to the event that began this iteration; after a START_TAG branch has moved
                    // on to TEXT, the END_TAG test below does not fire for that iteration.
                    end_tag = parser.getName();
                    if (eventtype == XmlPullParser.START_TAG){
                        start_tag = parser.getName();
                        // Reaching packet starts a new TPacket with fresh from/to dates. A date or
                        // version tag seen before any packet tag would dereference a null packet,
                        // and the resulting exception ends parsing.
                        if (start_tag.endsWith("packet")){
                            // The value of an element is the TEXT event right after its start tag;
                            // next() moves there so getText() returns the number.
                            eventtype = parser.next();
                            packet = new TPacket();
                            packet.packet = Integer.parseInt(parser.getText());
                            packet.platny_od = new TDateTime();
                            packet.platny_do = new TDateTime();
                        }
                        if (start_tag.endsWith("oD")){
                            eventtype = parser.next();
                            // Byte.parseByte accepts -128..127, enough for a day or month; years
                            // are parsed as short.
                            packet.platny_od.Day = Byte.parseByte(parser.getText());
                        }
                        if (start_tag.endsWith("oM")){
                            eventtype = parser.next();
                            packet.platny_od.Month = Byte.parseByte(parser.getText());
                        }
                        if (start_tag.endsWith("oY")){
                            eventtype = parser.next();
                            packet.platny_od.Year = Short.parseShort(parser.getText());
                        }

                        if (start_tag.endsWith("dD")){
                            eventtype = parser.next();
                            packet.platny_do.Day = Byte.parseByte(parser.getText());
                        }
                        if (start_tag.endsWith("dM")){
                            eventtype = parser.next();
                            packet.platny_do.Month = Byte.parseByte(parser.getText());
                        }
                        if (start_tag.endsWith("dY")){
                            eventtype = parser.next();
                            packet.platny_do.Year = Short.parseShort(parser.getText());
                        }

                        if (start_tag.endsWith("ver")){
                            eventtype = parser.next();
                            packet.version = Short.parseShort(parser.getText());
                        }
                    }

                    // Among the tags the writer emits, only "i" ends in "i", so a packet is
                    // committed when its <i> element closes. For example,
                    // <i>0<packet>3</packet>...<ver>2</ver></i> adds one TPacket with packet 3 and
                    // version 2.
                    if (eventtype == XmlPullParser.END_TAG && end_tag.endsWith("i")) {
                        data.DataPackets.addPacket(packet);
                    }

                    eventtype = parser.next();
                }
            } catch (Exception ex) {
                // return data regardless of parse error
            }
            // The stream is closed after parsing ends, whether parsing succeeded or not; only an
            // IOException from opening or closing changes the result to false.
            stream.close();

        } catch (IOException iex) {
            return_data = false;
        }
        return return_data;
    }

    /**
     * Replaces data.DataLinky with lines from the JSON array, keyed by "idlinky". The transport
     * code picks the icon: "T" gives autobus, "O" trolejbus and "A" tramvaj; any other code leaves
     * typ_dopravy at its default. Because the collection is replaced before parsing, unparseable
     * JSON leaves an empty TLinky, and a failure partway keeps the lines added before it.
     */
    public static void getLinkyDataOnLine(String json_data, TSharedData data) {
        try {
            data.DataLinky = new TLinky();
            JSONArray jsonArray = new JSONArray(json_data);

            for (int i = 0; i < jsonArray.length(); i++) {
                TLinka linka = new TLinka();
                linka.id_linky = jsonArray.getJSONObject(i).getString("idlinky");
                linka.nazev_linky = jsonArray.getJSONObject(i).getString("nazev");
                String doprava = jsonArray.getJSONObject(i).getString("doprava");

                if (doprava.compareTo("T") == 0) linka.typ_dopravy = R.drawable.autobus;
                if (doprava.compareTo("O") == 0) linka.typ_dopravy = R.drawable.trolejbus;
                if (doprava.compareTo("A") == 0) linka.typ_dopravy = R.drawable.tramvaj;

                data.DataLinky.addLinka(linka, linka.id_linky);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Replaces data.DataLinky with line records read from a binary file. The layout is a one-byte
     * line count (0..255), then for each line a six-byte name, one transport byte, a three-byte
     * offset into the trip data, a three-byte offset into the chronometer data, eight bytes of
     * validity dates and flags, an optional description-presence byte and optional direction
     * texts. The two offsets are later used by getSpojeDataOffLine and getSmeryTrasaDataOffLine to
     * skip straight to this line's blocks. An IOException ends reading silently and keeps the
     * lines read so far.
     */
    public static void getLinkyDataOffLine(String filename, TSharedData data, String package_name, Context context) {
        data.DataLinky = new TLinky();

        String sdcard = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator
                + "data" + File.separator + package_name + File.separator + "data";

        try {
            InputStream file = new FileInputStream(sdcard + File.separator + filename);

            byte[] pocet_linek = new byte[1];
            file.read(pocet_linek);
            // Masking with 0xFF reads the byte as unsigned, so 0xC8 gives 200 rather than -56.
            short pocet_linek_d = (short) (pocet_linek[0] & 0xFF);

            System.out.println("------ pocet linek : " + pocet_linek_d);

            for (int i = 0; i < pocet_linek_d; i++) {

                TLinka linka = new TLinka();

                byte[] nl = new byte[6];
                file.read(nl);
                String nl_s = SysUtils.Bytes2String(nl);
                // The six name bytes serve as both the line id and its display name, and the id is
                // also the key in DataLinky.
                linka.id_linky = linka.nazev_linky = nl_s;

                byte[] ts = new byte[1];
                file.read(ts);
                short ts_d = (short) (ts[0] & 0xFF);
                // In the file, 0 means bus, 1 tram and 2 trolleybus; other values leave
                // typ_dopravy unset.
                if (ts_d == 0)
                    linka.typ_dopravy = R.drawable.autobus;
                if (ts_d == 2)
                    linka.typ_dopravy = R.drawable.trolejbus;
                if (ts_d == 1)
                    linka.typ_dopravy = R.drawable.tramvaj;

                byte[] os = new byte[3];
                file.read(os);

                // Big-endian three-byte offset: bytes 0x01, 0x02, 0x03 give 65536 + 512 + 3 =
                // 66051.
                int os_d = (os[0] & 0xFF) * 65536 + (os[1] & 0xFF) * 256 + (os[2] & 0xFF);
                linka.index_spoje = os_d;

                System.out.println("linka : " + linka.nazev_linky);
                System.out.println("offset spoje : " + linka.index_spoje);
                System.out.println(os[0] + "," + os[1] + "," + os[2]);

                // The chronometer-block offset uses the same big-endian three-byte layout and is
                // consumed by the skip in getSmeryTrasaDataOffLine.
                byte[] oc = new byte[3];
                file.read(oc);
                int oc_d = (oc[0] & 0xFF) * 65536 + (oc[1] & 0xFF) * 256 + (oc[2] & 0xFF);
                linka.index_chrono = oc_d;

                byte[] platnost_data = new byte[8];
                file.read(platnost_data);
                byte datum_1_d = (byte) (platnost_data[0] & 0xFF);
                byte datum_2_d = (byte) (platnost_data[1] & 0xFF);
                short datum_3_d = (short) (platnost_data[2] & 0xFF);
                // Years are stored as an offset from 2000, so a stored byte n becomes year 2000 +
                // n; the same applies to the end date below.
                datum_3_d += 2000;
                byte datum_4_d = (byte) (platnost_data[3] & 0xFF);
                byte datum_5_d = (byte) (platnost_data[4] & 0xFF);
                short datum_6_d = (short) (platnost_data[5] & 0xFF);
                datum_6_d += 2000;
                byte platnost_dat_a = (byte) (platnost_data[6] & 0xFF);
                byte platnost_dat_b = (byte) (platnost_data[7] & 0xFF);
                linka.platnost_od = new TDateTime(datum_1_d, datum_2_d, datum_3_d);
                linka.platnost_do = new TDateTime(datum_4_d, datum_5_d, datum_6_d);
                // A non-zero flag byte means the line runs in direction A (and, below, in
                // direction B); getSmeryTrasaDataOffLine creates a direction only when its flag is
                // set.
                if (platnost_dat_a == 0)
                    linka.jedeA = false;
                else
                    linka.jedeA = true;
                if (platnost_dat_b == 0)
                    linka.jedeB = false;
                else
                    linka.jedeB = true;

                boolean exist_popis_A = false;
                boolean exist_popis_B = false;
                // The description-presence byte is read only when DataLocation is 1, 2 or -1. For
                // other locations the record has no such byte, and both directions get no stored
                // description, so their names later come from terminal stop names.
                if (data.DataLocation == 1 || data.DataLocation == 2 || data.DataLocation == -1) {
                    byte[] epopis = new byte[1];
                    file.read(epopis);
                    short epopis_d = (short) (epopis[0] & 0xFF);
                    // The value works as two bits: 3 means both texts follow, 2 only A, 1 only B
                    // and 0 none. Values above 3 match no branch and leave both false.
                    if (epopis_d == 3) {
                        exist_popis_A = true;
                        exist_popis_B = true;
                    }
                    if (epopis_d == 2) {
                        exist_popis_A = true;
                        exist_popis_B = false;
                    }
                    if (epopis_d == 1) {
                        exist_popis_A = false;
                        exist_popis_B = true;
                    }
                    if (epopis_d == 0) {
                        exist_popis_A = false;
                        exist_popis_B = false;
                    }
                }


                System.out.println("exist popisy : " + exist_popis_A + " : " + exist_popis_B);

                // Each direction text has a one-byte length prefix, so it is at most 255 bytes; A
                // is read before B when both are present.
                if (exist_popis_A) {
                    byte[] smera_l = new byte[1];
                    file.read(smera_l);
                    short smera_l_d = (short) (smera_l[0] & 0xFF);

                    byte[] smera = new byte[smera_l_d];
                    file.read(smera);

                    String smera_s = SysUtils.Bytes2String(smera);
                    linka.smerA = smera_s;
                }
                if (exist_popis_B) {
                    byte[] smerb_l = new byte[1];
                    file.read(smerb_l);
                    short smerb_l_d = (short) (smerb_l[0] & 0xFF);

                    byte[] smerb = new byte[smerb_l_d];
                    file.read(smerb);

                    String smerb_s = SysUtils.Bytes2String(smerb);
                    linka.smerB = smerb_s;
                }
                System.out.println("smery : " + linka.smerA + " : " + linka.smerB);
                data.DataLinky.addLinka(linka, linka.id_linky);
            }
            // An IOException, including a missing file, ends here silently, leaving DataLinky
            // empty or with the lines read before the error.
            file.close();
        } catch (IOException ex) {

        }
    }

    /**
     * Adds the JSON directions to linka.Smery, keyed by the "ab" id, creating the collection on
     * first use. Existing directions are not cleared first, and a parse failure keeps the ones
     * already added.
     */
    public static void getSmeryDataOnLine(String json_data, TLinka linka, TSharedData data) {
        try {
            JSONArray jsonArray = new JSONArray(json_data);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);

                TSmer smer = new TSmer();
                smer.popis_smeru = obj.getString("smer");
                smer.id_smeru = obj.getInt("ab");
                smer.pocet_spoju = obj.getInt("spoju");
                smer.tarif_cislo_zastavky = obj.getInt("tarif");

                if (linka.Smery == null)
                    linka.Smery = new TSmery();
                linka.Smery.addSmer(smer, Integer.toString(smer.id_smeru));
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Rebuilds linka.Trasy, the ordered stop list of a line, from JSON. Each entry is keyed by its
     * tariff number, which also becomes id_trasy. Because Trasy is cleared to null first and
     * created only for the first element, an empty array leaves it null.
     */
    public static void getTrasyDataOnLine(String json_data, TLinka linka, TSharedData data) {
        linka.Trasy = null;
        try {
            System.out.println(json_data);
            JSONArray jsonArray = new JSONArray(json_data);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);

                    TTrasa trasa = new TTrasa();
                    trasa.id_zastavky = obj.getInt("idzastavky");
                    // The JSON carries no zone, so pasmo is set to an empty string.
                    trasa.pasmo = "";
                    trasa.id_trasy = trasa.tarifni_cislo = obj.getInt("tarif");
                    trasa.nazev_zastavky = obj.getString("nazev");
                    // staviA and staviB are true for any non-zero value.
                    if (obj.getInt("staviA") == 0)
                        trasa.staviA = false;
                    else
                        trasa.staviA = true;
                    if (obj.getInt("staviB") == 0)
                        trasa.staviB = false;
                    else
                        trasa.staviB = true;

                    if (linka.Trasy == null)
                        linka.Trasy = new TTrasy();
                    System.out.println(trasa.id_trasy + " , " + trasa.id_zastavky + " - " + trasa.tarifni_cislo + " , " + trasa.nazev_zastavky);
                    linka.Trasy.addTrasa(trasa, Integer.toString(trasa.id_trasy));
                }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }

    }

    /**
     * Loads a line's stop list, both directions and its two chronometer sets from the block at
     * linka.index_chrono, but only when Smery or Trasy is still missing. The block starts with two
     * bytes, the chronometer count and the stop count, followed by one record per stop and then
     * one record per chronometer. Every stop id must resolve in data.DataZastavky, so
     * getZastavkyDataOffLine has to run first. Only an IOException is caught, so a stop id with no
     * match ends the call with an exception.
     */
    public static void getSmeryTrasaDataOffLine(String filename, TLinka linka, TSharedData data, String package_name, Context context) {
        System.out.println(filename);
        // When only one of the two is null, both Smery and Trasy are replaced together with the
        // Chrono slots, keeping the three consistent.
        if (linka.Smery == null || linka.Trasy == null) {
            linka.Smery = new TSmery();

            linka.Trasy = new TTrasy();
            // Chrono has exactly two slots, indexed by direction id: 0 for A and 1 for B.
            linka.Chrono = new TChrono[2];
            linka.Chrono[0] = null;
            linka.Chrono[1] = null;

            String sdcard = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator
                    + "data" + File.separator + package_name + File.separator + "data";

            try {
                InputStream file = new FileInputStream(sdcard + File.separator + filename);

                // Jumps to this line's chronometer block using the offset from
                // getLinkyDataOffLine; the number of bytes actually skipped is not checked.
                file.skip(linka.index_chrono);

                byte[] pl_linka = new byte[2];
                file.read(pl_linka);
                short pls_c = (short) (pl_linka[0] & 0xFF);
                short pls_d = (short) (pl_linka[1] & 0xFF);

                TSmer smerA = new TSmer();
                TSmer smerB = new TSmer();

                int doba_jizdy = 0;

                System.out.println("Linka : "+linka.nazev_linky+" , "+pls_d);

                // Stop records appear in route order: a two-byte stop id, a length-prefixed zone
                // string, a one-byte tariff number, then one byte holding the stop flags and the
                // count of note bytes that follow.
                for (int k = 0; k < pls_d; k++) {
                    TTrasa trasa = new TTrasa();

                    byte[] zastavka = new byte[2];
                    file.read(zastavka);
                    // Big-endian two-byte stop id: 0x01, 0x2C gives 256 + 44 = 300.
                    short zastavka_d = (short) ((zastavka[0] & 0xFF) * 256 + (zastavka[1] & 0xFF));
                    System.out.println(k+". / cislo zast > "+zastavka_d+","+zastavka[0]+","+zastavka[1]);

                    trasa.id_zastavky = zastavka_d;
                    // Registers this line on the stop's own line list, so a stop knows which lines
                    // serve it once the line's routes are loaded.
                    data.DataZastavky.getZastavkaById(Integer.toString(trasa.id_zastavky)).addLinka(linka,linka.id_linky);


                    trasa.nazev_zastavky = data.DataZastavky.getZastavkaById(Integer.toString(zastavka_d)).nazev_zastavky;

                    byte[] pasmo_length = new byte[1];
                    file.read(pasmo_length);
                    short pasmo_length_d = (short) (pasmo_length[0] & 0xFF);
                    byte[] pasmo = new byte[pasmo_length_d];
                    file.read(pasmo);
                    String pasmo_s = SysUtils.Bytes2String(pasmo);
                    trasa.pasmo = pasmo_s;

                    byte[] tarifni_cislo = new byte[1];
                    file.read(tarifni_cislo);
                    short tarifni_cislo_d = (short) (tarifni_cislo[0] & 0xFF);
                    // The tariff number is both id_trasy and the Trasy key; the chronometer loops
                    // below rely on getTrasaByIndex returning stops in this insertion order.
                    trasa.id_trasy = trasa.tarifni_cislo = tarifni_cislo_d;

                    System.out.println(linka.nazev_linky + "(" + linka.id_linky + ") - " + trasa.tarifni_cislo + " - " + trasa.id_zastavky + " - " + trasa.nazev_zastavky);

                    // Direction B runs from the last stop towards the first, so its terminus is
                    // the first stop; direction A's terminus is the last stop, set below. A stored
                    // direction text takes priority over the stop name.
                    if (k == 0 && linka.jedeB) {
                        smerB.id_smeru = 1;
                        // The trip count is set to -1 here rather than read from this block.
                        smerB.pocet_spoju = -1;
                        smerB.tarif_cislo_zastavky = tarifni_cislo[0] & 0xFF;
                        if (linka.smerB != null) {
                            smerB.popis_smeru = linka.smerB;
                        } else {
                            smerB.popis_smeru = data.DataZastavky.getZastavkaById(Integer.toString(zastavka_d)).nazev_zastavky;
                        }
                    }
                    if (k == pls_d - 1 && linka.jedeA) {
                        smerA.id_smeru = 0;
                        smerA.pocet_spoju = -1;
                        smerA.tarif_cislo_zastavky = tarifni_cislo[0] & 0xFF;
                        if (linka.smerA != null) {
                            smerA.popis_smeru = linka.smerA;
                        } else {
                            smerA.popis_smeru = data.DataZastavky.getZastavkaById(Integer.toString(zastavka_d)).nazev_zastavky;
                        }
                    }
                    System.out.println("smer A : " + smerA.popis_smeru + " : smerB : " + smerB.popis_smeru);

                    // Bit 7 means the stop is served in direction A, bit 6 in direction B, and the
                    // low six bits give 0..63 note bytes to skip. For example, 0xC3 gives staviA
                    // and staviB true and three bytes skipped. The byte is widened with its sign,
                    // but the 0x80 and 0x40 tests still see the original bits.
                    byte[] stavi_pocet_pozn = new byte[1];
                    file.read(stavi_pocet_pozn);
                    short poznamky_d = (short) (stavi_pocet_pozn[0] & 0x3F);
                    byte poznamky_d1 = (byte) (stavi_pocet_pozn[0] & 0xFF);
                    trasa.staviA = false;
                    trasa.staviB = false;
                    if ((poznamky_d1 & 0x80) != 0x00)
                        trasa.staviA = true;
                    if ((poznamky_d1 & 0x40) != 0x00)
                        trasa.staviB = true;

                    System.out.println("Zastávka : " + trasa.id_zastavky + " - " + trasa.tarifni_cislo + " - " + trasa.nazev_zastavky + " - stavíA : " + trasa.staviA + " - staviB : " + trasa.staviB +   " počet poznámek : "+poznamky_d);

                    // the notes of the stop are skipped
                    byte[] tsi_poznamky = new byte[poznamky_d];
                    file.read(tsi_poznamky);

                    linka.Trasy.addTrasa(trasa, Integer.toString(trasa.id_trasy));
                }

                // Each chronometer record starts with two bytes, its id and its direction slot
                // (which must be 0 or 1 to fit Chrono), followed by one two-byte pair per stop.
                for (int c = 0; c < pls_c; c++) {
                    TChronometr chrono = new TChronometr();

                    byte[] chrono_i = new byte[2];
                    file.read(chrono_i);
                    chrono.id_chronometr = chrono_i[0] & 0xFF;

                    // The slot's TChrono is created when its first chronometer is read, so a
                    // direction with no chronometers leaves its slot null.
                    if (linka.Chrono[chrono_i[1] & 0xFF] == null)
                        linka.Chrono[chrono_i[1] & 0xFF] = new TChrono();
                    linka.Chrono[chrono_i[1] & 0xFF].addChronometr(chrono, Integer.toString(chrono.id_chronometr));

                    // Slot 0 pairs follow the stop order and slot 1 pairs run from the last stop
                    // back to the first, so in both cases each item is keyed by the tariff number
                    // of the stop the pair describes. The running total restarts at zero for every
                    // chronometer.
                    if ((chrono_i[1] & 0xFF) == 0) {
                        doba_jizdy = 0;
                        for (int h = 0; h < pls_d; h++) {
                            TChronometrItem chrono_item = new TChronometrItem();
                            chrono_item.tarifni_cislo = linka.Trasy.getTrasaByIndex(h).tarifni_cislo;

                            byte[] chrono_i_i = new byte[2];
                            file.read(chrono_i_i);
                            if ((chrono_i_i[0] & 0xFF) == 0)
                                chrono_item.stavi = false;
                            else
                                chrono_item.stavi = true;
                            // In each pair, the first byte is the stop flag and the second the
                            // travel value, where 255 marks no time: doba_jizdy becomes -1,
                            // doba_jizdy_pocatek is not assigned and the running total is
                            // unchanged. For example, values 0, 3, 255, 4 give doba_jizdy_pocatek
                            // 0, 3, unassigned, 7.
                            if ((chrono_i_i[1] & 0xFF) == 255) {
                                chrono_item.doba_jizdy = -1;
                            } else {
                                chrono_item.doba_jizdy = chrono_i_i[1] & 0xFF;
                                doba_jizdy += chrono_item.doba_jizdy;
                                chrono_item.doba_jizdy_pocatek = doba_jizdy;
                            }
                            chrono.addChronometrItem(chrono_item, Integer.toString(chrono_item.tarifni_cislo));
                        }
                    } else {
                        doba_jizdy = 0;
                        for (int h = pls_d-1; h >= 0; h--) {
                            TChronometrItem chrono_item = new TChronometrItem();
                            chrono_item.tarifni_cislo = linka.Trasy.getTrasaByIndex(h).tarifni_cislo;

                            byte[] chrono_i_i = new byte[2];
                            file.read(chrono_i_i);
                            if ((chrono_i_i[0] & 0xFF) == 0)
                                chrono_item.stavi = false;
                            else
                                chrono_item.stavi = true;
                            if ((chrono_i_i[1] & 0xFF) == 255) {
                                chrono_item.doba_jizdy = -1;
                            } else {
                                chrono_item.doba_jizdy = chrono_i_i[1] & 0xFF;
                                doba_jizdy += chrono_item.doba_jizdy;
                                chrono_item.doba_jizdy_pocatek = doba_jizdy;
                            }
                            chrono.addChronometrItem(chrono_item, Integer.toString(chrono_item.tarifni_cislo));
                        }
                    }
                    // Marks the terminus of the chronometer: scanning back from the last item, the
                    // first one whose doba_jizdy_pocatek is not -1 gets konecna. Items that hit
                    // the 255 case keep whatever doba_jizdy_pocatek TChronometrItem starts with. A
                    // chronometer with a single item marks that item directly.
                    int posledni = chrono.size()-1;
                    if (chrono.size() > 1) {
                        boolean konecna_nalezena = false;
                        for (int d = chrono.size() - 1; d >= 0 && konecna_nalezena == false; d--) {
                            if (chrono.getChronometrItemByIndex(d).doba_jizdy_pocatek != -1 ) {
                                chrono.getChronometrItemByIndex(d).konecna = true;
                                konecna_nalezena = true;
                            }
                        }
                    }
                    else
                    {
                        chrono.getChronometrItemByIndex(posledni).konecna = true;
                    }
                }

                // Directions are added only after the stop loop, because their descriptions are
                // set while reading the first and last stops, and only for directions the line
                // runs in.
                if (linka.jedeA) {
                    System.out.println("SMERA = " + smerA.popis_smeru);
                    linka.Smery.addSmer(smerA, Integer.toString(smerA.id_smeru));
                }
                if (linka.jedeB) {
                    System.out.println("SMERB = " + smerB.popis_smeru);
                    linka.Smery.addSmer(smerB, Integer.toString(smerB.id_smeru));
                }


                // An IOException is swallowed, leaving the Smery, Trasy and Chrono objects that
                // were already created partly filled.
                file.close();

            } catch (IOException ex) {

            }
        }
    }

    /**
     * Replaces data.DataZastavky with stops from JSON, keyed by stop id. If either coordinate is
     * the text "null", both are cleared to null. Otherwise the pair is reordered so that loca
     * holds the larger number: "10.5" and "40.2" become loca "40.2", locb "10.5". A coordinate
     * that is not a number throws, and parsing stops with the stops added so far.
     */
    public static void getZastavkyDataOnLine(String json_data, TSharedData data) {
        System.out.println("data zastavky");
        System.out.println(json_data);
        data.DataZastavky = new TZastavky();
        try {
            JSONArray jsonArray = new JSONArray(json_data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                TZastavka zastavka = new TZastavka();

                zastavka.id_zastavky = obj.getInt("idzastavky");
                zastavka.nazev_zastavky = obj.getString("nazev");
                zastavka.loca = obj.getString("loca");
                zastavka.locb = obj.getString("locb");

                if ("null".equals(zastavka.loca) || "null".equals(zastavka.locb))
                {
                    zastavka.loca = null;
                    zastavka.locb = null;
                }
                else {
                    // The swap re-reads both values from the JSON object, so it does not depend on
                    // the fields it is overwriting.
                    if (Double.parseDouble(zastavka.loca) < Double.parseDouble(zastavka.locb)) {
                        zastavka.loca = obj.getString("locb");
                        zastavka.locb = obj.getString("loca");
                    }
                }
                data.DataZastavky.addZastavka(zastavka, Integer.toString(zastavka.id_zastavky));
                System.out.println(zastavka.id_zastavky + ". " + zastavka.nazev_zastavky+"lat = "+zastavka.loca+" , lng = "+zastavka.locb);
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Builds a new, separate stop collection from a differently shaped JSON (ID, Name, Lat, Lon)
     * and does not touch the shared data. Coordinates are taken as given, with no "null" or
     * ordering handling. An empty or partial collection is returned on error.
     */
    public static TZastavky getZastavkyVOkoliDataOnLine(String json_data) {
        TZastavky zastavky = new TZastavky();
        try {
            System.out.println(json_data);
            JSONArray jsonArray = new JSONArray(json_data);
            System.out.println("JSON < "+jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                TZastavka z = new TZastavka();

                z.id_zastavky = obj.getInt("ID");
                z.nazev_zastavky = obj.getString("Name");
                z.loca = obj.getString("Lat");
                z.locb = obj.getString("Lon");

                zastavky.addZastavka(z, Integer.toString(z.id_zastavky));
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return zastavky;
    }

    /**
     * Loads the stop table only when DataZastavky is still null, which keeps repeated calls from
     * re-reading it. Layout: a two-byte stop count, then for each stop a flag byte, an optional
     * transfer block, and a length-prefixed name. Stops get ids 1..n in file order, and these are
     * the ids that route, transfer and connection lookups use.
     */
    public static void getZastavkyDataOffLine(String filename, TSharedData data, String package_name, Context context) {
        if (data.DataZastavky == null) {
            data.DataZastavky = new TZastavky();

            String sdcard = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator
                    + "data" + File.separator + package_name + File.separator + "data";

            try {
                InputStream file = new FileInputStream(sdcard + File.separator + filename);

                byte[] pocet_zastavek = new byte[2];
                file.read(pocet_zastavek);
                // Big-endian two-byte count: 0x02, 0x10 gives 528 stops.
                short pocet_zastavek_d = (short) ((pocet_zastavek[0] & 0xFF) * 256 + (pocet_zastavek[1] & 0xFF));

                for (int i = 0; i < pocet_zastavek_d; i++) {
                    TZastavka zastavka = new TZastavka();

                    zastavka.id_zastavky = i + 1;

                    byte[] prestup = new byte[1];
                    file.read(prestup);
                    short prestup_d;

                    boolean prestup_b = false;
                    byte[] max_prestupy = new byte[1];

                    prestup_d = (short) (prestup[0] & 0xFF);
                    // Bit 1 of the flag sets pref_prestup and bit 0 says a transfer block follows,
                    // so the value must be 0..3; other values match no branch, leave pref_prestup
                    // at its default and read no block.
                    if (prestup_d == 0x00)
                        zastavka.pref_prestup = false;
                    if (prestup_d == 0x01) {
                        zastavka.pref_prestup = false;
                        prestup_b = true;
                    }
                    if (prestup_d == 0x02)
                        zastavka.pref_prestup = true;
                    if (prestup_d == 0x03) {
                        zastavka.pref_prestup = true;
                        prestup_b = true;
                    }

                    // the transfer block is skipped
                    if (prestup_b) {
                        file.read(max_prestupy);
                        byte[] b_max_prestupy = new byte[max_prestupy[0] & 0xFF];
                        file.read(b_max_prestupy);
                    }

                    // The name has a one-byte length prefix, so it is at most 255 bytes.
                    byte[] nazev_l = new byte[1];
                    file.read(nazev_l);
                    byte[] nazev = new byte[nazev_l[0] & 0xFF];
                    file.read(nazev);
                    zastavka.nazev_zastavky = SysUtils.Bytes2String(nazev);

                    data.DataZastavky.addZastavka(zastavka, Integer.toString(zastavka.id_zastavky));
                }
                file.close();
            } catch (IOException ex) {

            }
        }
    }

    /**
     * Replaces data.DataPoznamky with notes from JSON, keyed by note id. casova and zobrazovat are
     * true only when the field is exactly 1, and the pictogram is looked up from the label using
     * data.Context. Unlike the offline reader, no code bit is assigned here.
     */
    public static void getPoznamkyDataOnLine(String json_data, TSharedData data) {
        data.DataPoznamky = new TPoznamky();
        try {
            JSONArray jsonArray = new JSONArray(json_data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                TPoznamka poznamka = new TPoznamka();

                poznamka.id_poznamky = obj.getInt("id_poznamky");
                if (obj.getInt("casova") == 1)
                    poznamka.casova = true;
                else
                    poznamka.casova = false;
                if (obj.getInt("zobrazovat") == 1)
                    poznamka.zobrazovat = true;
                else
                    poznamka.zobrazovat = false;
                poznamka.oznaceni_poznamky = obj.getString("oznaceni");
                poznamka.pictogram = SysUtils.getPictogram(data.Context, poznamka.oznaceni_poznamky);
                poznamka.popis_poznamky = obj.getString("popis");

                data.DataPoznamky.addPoznamka(poznamka, Integer.toString(poznamka.id_poznamky));
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Loads the note table only when DataPoznamky is null. Layout: a two-byte count, then for each
     * note one flag byte and two length-prefixed strings (label, then description). Notes get ids
     * 1..n in file order, and these ids are referenced by trip and calendar records. In the flag
     * byte, bit 1 means timed (casova) and bit 0 means shown (zobrazovat); values above 3 leave
     * both at their defaults.
     */
    public static void getPoznamkyDataOffLine(String filename, TSharedData data, String package_name, Context context) {
        if (data.DataPoznamky == null) {
            data.DataPoznamky = new TPoznamky();


            String sdcard = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator
                    + "data" + File.separator + package_name + File.separator + "data";

            try {
                InputStream file = new FileInputStream(sdcard + File.separator + filename);

                byte[] pocet_poznamek = new byte[2];
                file.read(pocet_poznamek);
                short pocet_poznamek_d = (short) ((pocet_poznamek[0] & 0xFF) * 256 + (pocet_poznamek[1] & 0xFF));

                int pocet_casovych_pozn = 0;

                for (int i = 0; i < pocet_poznamek_d; i++) {
                    TPoznamka poznamka = new TPoznamka();

                    poznamka.id_poznamky = i + 1;

                    byte[] ab = new byte[1];
                    file.read(ab);
                    short ab_d;

                    ab_d = (short) (ab[0] & 0xFF);
                    if (ab_d == 0) {
                        poznamka.casova = false;
                        poznamka.zobrazovat = false;
                    }
                    if (ab_d == 1) {
                        poznamka.casova = false;
                        poznamka.zobrazovat = true;
                    }
                    if (ab_d == 2) {
                        poznamka.casova = true;
                        poznamka.zobrazovat = false;
                    }
                    if (ab_d == 3) {
                        poznamka.casova = true;
                        poznamka.zobrazovat = true;
                    }

                    // each time note gets its own bit
                    if (poznamka.casova) {
                        // Timed notes get successive powers of two in file order: the first gets
                        // 1, the second 2 and the third 4. getSpojeDataOffLine sums these codes
                        // per trip, so a trip with the first and third timed notes gets code 5.
                        // From the 64th timed note on, the double-to-long cast saturates at
                        // Long.MAX_VALUE, so codes stay distinct bits for the first 63 only.
                        poznamka.code = (long) Math.pow(2, pocet_casovych_pozn);
                        pocet_casovych_pozn++;
                    }

                    // The label drives the pictogram lookup and must be read before the
                    // description, which follows it in the record.
                    byte[] oznaceni_l = new byte[1];
                    file.read(oznaceni_l);
                    byte[] oznaceni = new byte[oznaceni_l[0] & 0xFF];
                    file.read(oznaceni);
                    poznamka.oznaceni_poznamky = SysUtils.Bytes2String(oznaceni);
                    poznamka.pictogram = SysUtils.getPictogram(data.Context, poznamka.oznaceni_poznamky);


                    byte[] popis_l = new byte[1];
                    file.read(popis_l);
                    byte[] popis = new byte[popis_l[0] & 0xFF];
                    file.read(popis);
                    poznamka.popis_poznamky = SysUtils.Bytes2String(popis);

                    data.DataPoznamky.addPoznamka(poznamka, Integer.toString(poznamka.id_poznamky));
                }
                file.close();
            }
            catch (IOException ex) {
            }
        }
    }

    /**
     * Rebuilds linka.Spoje from JSON for one direction. Trips go into the slot given by
     * smer.id_smeru, which must be 0 or 1 for the two-slot array. Of the note ids in pk1..pk10,
     * non-zero ones whose note is shown and not timed go to spoj_poznamky. The chpk1..chpk11 ids,
     * with the same filter, go into one per-stop group keyed by the given trasa's tariff number. A
     * missing pkN or chpkN field throws and ends parsing, keeping the trips added so far.
     */
    public static void getSpojeDataOnLine(String json_data, TLinka linka, TSmer smer, TTrasa trasa, TSharedData data) {
        try {
            // The whole two-slot array is replaced, so trips of the other direction loaded earlier
            // are dropped.
            linka.Spoje = new TSpoje[2];
            JSONArray jsonArray = new JSONArray(json_data);

            for (int i = 0; i < jsonArray.length(); i++) {
                TSpoj spoj = new TSpoj();

                spoj.id_spoje = Integer.parseInt(jsonArray.getJSONObject(i).getString("id_spoje"));
                spoj.HH = Integer.parseInt(jsonArray.getJSONObject(i).getString("HH"));
                spoj.MM = Integer.parseInt(jsonArray.getJSONObject(i).getString("MM"));
                spoj.tarif_konecna = Integer.parseInt(jsonArray.getJSONObject(i).getString("konecna"));
                spoj.smer = smer.id_smeru;

                spoj.spoj_poznamky = new TPoznamky();

                for (int p = 1; p <= 10; p++) {
                    int pk = jsonArray.getJSONObject(i).getInt("pk" + String.valueOf(p));
                    TPoznamka note_a;
                    if (pk > 0) {
                        note_a = data.DataPoznamky.getPoznamkaById(String.valueOf(pk));
                        if (!note_a.casova && note_a.zobrazovat) {
                            spoj.spoj_poznamky.addPoznamka(note_a, String.valueOf(pk));
                        }
                    }
                }

                // The per-stop group is registered before it is filled; the loop below adds to the
                // same object, so its notes appear in chrono_poznamky.
                spoj.chrono_poznamky = new TPoznChrono();
                TPoznamky trasa_pozn = new TPoznamky();
                spoj.chrono_poznamky.addChronoPoznamky(trasa_pozn, String.valueOf(trasa.tarifni_cislo));

                for (int p = 1; p <= 11; p++) {
                    int pk = jsonArray.getJSONObject(i).getInt("chpk" + String.valueOf(p));
                    TPoznamka note_a;
                    if (pk > 0) {
                        note_a = data.DataPoznamky.getPoznamkaById(String.valueOf(pk));
                        if (!note_a.casova && note_a.zobrazovat) {
                            trasa_pozn.addPoznamka(note_a, String.valueOf(pk));
                        }
                    }
                }

                // A slot is created when its first trip arrives, so a direction with no trips
                // stays null.
                if (linka.Spoje[spoj.smer] == null)
                    linka.Spoje[spoj.smer] = new TSpoje();
                linka.Spoje[spoj.smer].addSpoj(spoj, spoj.id_spoje);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Loads every trip of a line from the block at linka.index_spoje, but only when Spoje is still
     * null. Needs Chrono from getSmeryTrasaDataOffLine and DataPoznamky from
     * getPoznamkyDataOffLine. The block is a two-byte trip count followed by one record per trip:
     * four fixed bytes, then one byte per note id, then an optional per-stop note list. Trips are
     * numbered 0..n-1 in file order and keyed by that number.
     */
    public static void getSpojeDataOffLine(String filename, TLinka linka, TSharedData data, String package_name, Context context) {
        if (linka.Spoje == null) {
            linka.Spoje = new TSpoje[2];

            String sdcard = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator
                    + "data" + File.separator + package_name + File.separator + "data";

            try {
                InputStream file = new FileInputStream(sdcard + File.separator + filename);

                file.skip(linka.index_spoje);

                byte[] spoje = new byte[2];
                file.read(spoje);
                short spoje_d = (short) ((spoje[0] & 0xFF) * 256 + (spoje[1] & 0xFF));

                for (int i = 0; i < spoje_d; i++) {
                    TSpoj spoj = new TSpoj();

                    spoj.id_spoje = i;

                    // The fixed bytes are the chronometer id, the hour (low five bits), the minute
                    // (low six bits) and a flags byte.
                    byte[] spoj_b = new byte[4];
                    file.read(spoj_b);

                    spoj.HH = spoj_b[1] & 0x1F;
                    spoj.MM = spoj_b[2] & 0x3F;
                    // Bit 1 of the flags byte is the direction: 0x02 gives 2 / 2 = 1, so the trip
                    // goes into slot 1 and takes its chronometer from Chrono[1].
                    spoj.smer = (spoj_b[3] & 0x02) / 2;

                    // Chronometer ids are looked up as decimal strings, the same key format
                    // getSmeryTrasaDataOffLine used when storing them.
                    spoj.Chronometr = linka.Chrono[spoj.smer].getChronometrById(Integer.toString(spoj_b[0] & 0xFF));

                    // The top six bits hold the note count: flags 0x0B give (0x08) / 4 = 2 notes,
                    // direction 1 and bit 0 set, so a per-stop note list follows.
                    short pocet_poznamek = (short) ((spoj_b[3] & 0xFC) / 4);

                    boolean exist_chrono_poznamky = false;
                    if ((spoj_b[3] & 0x01) == 0) exist_chrono_poznamky = false;
                    else exist_chrono_poznamky = true;

                    // Each note id takes one byte, so only notes 1..255 can be referenced here.
                    // Timed notes go to casove_poznamky and add their code bit to spoj.code; all
                    // other notes go to spoj_poznamky, without the zobrazovat filter the online
                    // reader applies.
                    for (int p = 0; p < pocet_poznamek; p++) {
                        byte[] pozn_id = new byte[1];
                        file.read(pozn_id);

                        TPoznamka note_a = data.DataPoznamky.getPoznamkaById(Integer.toString(pozn_id[0] & 0xFF));
                        if (note_a.casova) {
                            if (spoj.casove_poznamky == null)
                                spoj.casove_poznamky = new TPoznamky();
                            spoj.casove_poznamky.addPoznamka(data.DataPoznamky.getPoznamkaById(Integer.toString(pozn_id[0] & 0xFF)), Integer.toString(pozn_id[0] & 0xFF));
                            // Adds this note's power-of-two code; with timed notes coded 1 and 4,
                            // a trip ends up adding 5 to whatever spoj.code started with.
                            spoj.code += data.DataPoznamky.getPoznamkaById(Integer.toString(pozn_id[0] & 0xFF)).code;
                        } else {
                            if (spoj.spoj_poznamky == null)
                                spoj.spoj_poznamky = new TPoznamky();
                            spoj.spoj_poznamky.addPoznamka(data.DataPoznamky.getPoznamkaById(Integer.toString(pozn_id[0] & 0xFF)), Integer.toString(pozn_id[0] & 0xFF));
                        }
                    }

                    if (exist_chrono_poznamky) {
                        spoj.chrono_poznamky = new TPoznChrono();
                        byte[] chrono_pozn_pocet = new byte[1];
                        file.read(chrono_pozn_pocet);

                        short pocet_chr_poznamek = (short) (chrono_pozn_pocet[0] & 0xFF);
                        // The entry size depends on DataVersion: version 0 uses two bytes (stop
                        // tariff number, then a one-byte note id), and version 1 uses three bytes
                        // (stop tariff number, then a big-endian two-byte note id). Only these two
                        // versions set an entry size.
                        byte[] chrono_pozn_i = chrono_pozn_pocet;
                        for (int c = 0; c < pocet_chr_poznamek; c++) {
                            if (data.DataVersion == 0)
                                chrono_pozn_i = new byte[2];
                            if (data.DataVersion == 1)
                                chrono_pozn_i = new byte[3];
                            file.read(chrono_pozn_i);

                            short trasa_i = (short) (chrono_pozn_i[0] & 0xFF);
                            short pozn_i = 0;
                            if (data.DataVersion == 0)
                                pozn_i = (short) (chrono_pozn_i[1] & 0xFF);
                            if (data.DataVersion == 1)
                                pozn_i = (short) ((chrono_pozn_i[1] & 0xFF) * 256 + (chrono_pozn_i[2] & 0xFF));

                            // Notes are grouped by stop tariff number; the first note for a stop
                            // creates and registers its group, and later notes for the same stop
                            // join it.
                            TPoznamky trasa_poznamky = spoj.chrono_poznamky.getChronoPoznamkyById(String.valueOf(trasa_i));
                            if (trasa_poznamky == null) {
                                trasa_poznamky = new TPoznamky();
                                trasa_poznamky.addPoznamka(data.DataPoznamky.getPoznamkaById(Integer.toString(pozn_i)), Integer.toString(pozn_i));
                                spoj.chrono_poznamky.addChronoPoznamky(trasa_poznamky, String.valueOf(trasa_i));
                            } else {
                                trasa_poznamky.addPoznamka(data.DataPoznamky.getPoznamkaById(Integer.toString(pozn_i)), Integer.toString(pozn_i));
                            }
                        }
                    }
                    if (linka.Spoje[spoj.smer] == null)
                        linka.Spoje[spoj.smer] = new TSpoje();
                    linka.Spoje[spoj.smer].addSpoj(spoj, spoj.id_spoje);
                }
                file.close();


            } catch (IOException ex) {
                System.out.println(ex.getMessage());
            }
        }
    }

    /**
     * Builds data.DataKalendar only when it is null, from a two-byte count of four-byte records:
     * day, month, year as an offset from 2000, and a note id. Records with the same date text
     * share one TKalendarItem, whose VarChrono collects the notes for that date. Every note id
     * must resolve in DataPoznamky, because the note's own id is read to form the key.
     */
    public static void getKalendarDataOffLine(String filename, TSharedData data, String package_name, Context context) {
        if (data.DataKalendar == null) {
            data.DataKalendar = new TKalendar();

            String sdcard = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator
                    + "data" + File.separator + package_name + File.separator + "data";

            try {
                InputStream file = new FileInputStream(sdcard + File.separator + filename);

                byte[] pocet = new byte[2];
                file.read(pocet);
                short pocet_d = (short) ((pocet[0] & 0xFF) * 256 + (pocet[1] & 0xFF));

                for (int i = 0; i < pocet_d; i++) {

                    byte[] dd_mm_yyyy = new byte[4];
                    file.read(dd_mm_yyyy);
                    TDateTime dt = new TDateTime((byte) (dd_mm_yyyy[0] & 0xFF), (byte) (dd_mm_yyyy[1] & 0xFF), (short) ((dd_mm_yyyy[2] & 0xFF) + 2000));

                    // getDateText() serves as the calendar key, so repeated records for one date
                    // extend the existing item rather than creating a second one.
                    TKalendarItem k_item = data.DataKalendar.getKalendarItemById(dt.getDateText());
                    if (k_item == null) {
                        k_item = new TKalendarItem();
                        k_item.Datum = dt;
                        k_item.id_datum = dt.getDateText();
                        data.DataKalendar.addKalendarItem(k_item, k_item.id_datum);
                    }

                    TPoznamka note_a = data.DataPoznamky.getPoznamkaById(Integer.toString(dd_mm_yyyy[3] & 0xFF));
                    if (k_item.VarChrono == null)
                        k_item.VarChrono = new TPoznamky();
                    k_item.VarChrono.addPoznamka(note_a, Integer.toString(note_a.id_poznamky));
                }
                file.close();

            } catch (IOException ex) {

            }
        }
    }

    /**
     * Reads the same record layout into the same DataKalendar as getKalendarDataOffLine, and
     * likewise runs only when DataKalendar is null. On a fresh TSharedData, whichever of the two
     * runs first fills the calendar and the other then does nothing.
     */
    public static void getSloupceDataOffLine(String filename, TSharedData data, String package_name, Context context) {
        if (data.DataKalendar == null) {
            data.DataKalendar = new TKalendar();

            String sdcard = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator
                    + "data" + File.separator + package_name + File.separator + "data";

            try {
                InputStream file = new FileInputStream(sdcard + File.separator + filename);

                byte[] pocet = new byte[2];
                file.read(pocet);
                short pocet_d = (short) ((pocet[0] & 0xFF) * 256 + (pocet[1] & 0xFF));

                for (int i = 0; i < pocet_d; i++) {

                    byte[] dd_mm_yyyy = new byte[4];
                    file.read(dd_mm_yyyy);
                    TDateTime dt = new TDateTime((byte) (dd_mm_yyyy[0] & 0xFF), (byte) (dd_mm_yyyy[1] & 0xFF), (short) ((dd_mm_yyyy[2] & 0xFF) + 2000));

                    TKalendarItem k_item = data.DataKalendar.getKalendarItemById(dt.getDateText());
                    if (k_item == null) {
                        k_item = new TKalendarItem();
                        k_item.Datum = dt;
                        k_item.id_datum = dt.getDateText();
                        data.DataKalendar.addKalendarItem(k_item, k_item.id_datum);
                    }

                    TPoznamka note_a = data.DataPoznamky.getPoznamkaById(Integer.toString(dd_mm_yyyy[3] & 0xFF));
                    if (k_item.VarChrono == null)
                        k_item.VarChrono = new TPoznamky();
                    k_item.VarChrono.addPoznamka(note_a, Integer.toString(note_a.id_poznamky));
                }
                file.close();

            } catch (IOException ex) {

            }
        }
    }

    /**
     * Marks stops as transfer points from a two-byte count of big-endian two-byte stop ids, but
     * only once the stop table exists. Flags are only set to true here, never cleared, and every
     * listed id must exist in DataZastavky.
     */
    public static void getPrestupyDataOffLine(String filename, TSharedData data, String package_name, Context context) {
        if (data.DataZastavky != null) {

            String sdcard = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator
                    + "data" + File.separator + package_name + File.separator + "data";

            try {
                InputStream file = new FileInputStream(sdcard + File.separator + filename);

                byte[] pocet = new byte[2];
                file.read(pocet);
                short pocet_d = (short) ((pocet[0] & 0xFF) * 256 + (pocet[1] & 0xFF));

                for (int i = 0; i < pocet_d; i++) {

                    byte[] zst_i = new byte[2];
                    file.read(zst_i);
                    short zst_i_d = (short) ((zst_i[0] & 0xFF) * 256 + (zst_i[1] & 0xFF));

                    data.DataZastavky.getZastavkaById(String.valueOf(zst_i_d)).pref_prestup = true;
                }
                file.close();

            } catch (IOException ex) {

            }
        }
    }

    /**
     * Writes data.DataOblibene to <location>_oblibene.xml, one <item> per favourite, and returns
     * true when the document has been written. Returns false when there are no favourites to save,
     * or on an IOException, in which case the stream is not closed and the file may be partial.
     * Each item's datum must be set, because its day, month and year are written.
     */
    public static boolean SaveOblibene(String package_name, int location, TSharedData data) {
        boolean return_data = false;

        if (data.DataOblibene != null) {
            try {

                String sdcard = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator
                        + "data" + File.separator + package_name + File.separator + "data";

                File dir = new File(sdcard);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The file name uses the location number, matching LoadOblibene.
                File file = new File(sdcard + File.separator + location + "_oblibene.xml");
                FileOutputStream fos = new FileOutputStream(file);
                String tag;
                XmlSerializer xmlSerializer = Xml.newSerializer();
                xmlSerializer.setOutput(fos, "UTF-8");
                xmlSerializer.startDocument(null, Boolean.TRUE);
                xmlSerializer.startTag(null, "root");

                // Items are written in index order, and LoadOblibene adds them back in the same
                // order.
                for (int i = 0; i < data.DataOblibene.size(); i++) {

                    TOblibeneItem oblibene_item = data.DataOblibene.getOblibeneItemByIndex(i);

                    xmlSerializer.startTag(null, "item");

                    // idl must be the first child, because LoadOblibene creates the new item when
                    // it reads this tag; the remaining tag names must match its endsWith checks.
                    tag = "idl";
                    xmlSerializer.startTag(null, tag);
                    xmlSerializer.text(oblibene_item.linka);
                    xmlSerializer.endTag(null, tag);

                    tag = "idt";
                    xmlSerializer.startTag(null, tag);
                    xmlSerializer.text(Integer.toString(oblibene_item.trasa));
                    xmlSerializer.endTag(null, tag);

                    tag = "ids";
                    xmlSerializer.startTag(null, tag);
                    xmlSerializer.text(Integer.toString(oblibene_item.smer));
                    xmlSerializer.endTag(null, tag);

                    tag = "text";
                    xmlSerializer.startTag(null, tag);
                    xmlSerializer.text(oblibene_item.text);
                    xmlSerializer.endTag(null, tag);

                    tag = "connection_type";
                    xmlSerializer.startTag(null, tag);
                    xmlSerializer.text(Integer.toString(oblibene_item.type_connection));
                    xmlSerializer.endTag(null, tag);

                    tag = "location";
                    xmlSerializer.startTag(null, tag);
                    xmlSerializer.text(Integer.toString(oblibene_item.location));
                    xmlSerializer.endTag(null, tag);

                    tag = "packet";
                    xmlSerializer.startTag(null, tag);
                    xmlSerializer.text(Integer.toString(oblibene_item.packet));
                    xmlSerializer.endTag(null, tag);

                    // The single-letter date tags are matched with endsWith("D"), "M" and "Y" when
                    // reading; none of the other tag names written here ends in those capital
                    // letters.
                    tag = "D";
                    xmlSerializer.startTag(null, tag);
                    xmlSerializer.text(Byte.toString(oblibene_item.datum.Day));
                    xmlSerializer.endTag(null, tag);

                    tag = "M";
                    xmlSerializer.startTag(null, tag);
                    xmlSerializer.text(Byte.toString(oblibene_item.datum.Month));
                    xmlSerializer.endTag(null, tag);

                    tag = "Y";
                    xmlSerializer.startTag(null, tag);
                    xmlSerializer.text(Short.toString(oblibene_item.datum.Year));
                    xmlSerializer.endTag(null, tag);

                    xmlSerializer.endTag(null, "item");
                }
                xmlSerializer.endTag(null, "root");
                xmlSerializer.endDocument();
                xmlSerializer.flush();
                fos.close();
                return_data = true;
            } catch (IOException iex) {

            }
        }
        return return_data;
    }

    /**
     * Rebuilds data.DataOblibene from <location>_oblibene.xml, using the same pull-parser loop as
     * getPacketsDataOffLine. A missing file leaves DataOblibene as it was, because it is cleared
     * only after the stream opens. A file with no items leaves it null.
     */
    public static boolean LoadOblibene(String package_name, int location, int connection_type, TSharedData data) {
        boolean return_data = true;
        try {

            String sdcard = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator
                    + "data" + File.separator + package_name + File.separator + "data";
            File file = new File(sdcard + File.separator + location + "_oblibene.xml");
            FileInputStream stream = new FileInputStream(file);
            try {

                int eventtype;

                XmlPullParserFactory pullParserFactory;
                XmlPullParser parser = null;
                pullParserFactory = XmlPullParserFactory.newInstance();
                pullParserFactory.setNamespaceAware(true);
                parser = pullParserFactory.newPullParser();

                parser.setInput(stream, null);
                String start_tag;
                String end_tag;
                TOblibeneItem oblibene_item = null;
                eventtype = parser.getEventType();
                // Cleared here and re-created at the first completed item, so callers must handle
                // a null DataOblibene when the file holds no items.
                data.DataOblibene = null;

                while (eventtype != XmlPullParser.END_DOCUMENT) {

                    end_tag = parser.getName();
                    if (eventtype == XmlPullParser.START_TAG) {

                        start_tag = parser.getName();
                        // Reading idl starts a new item with an empty date; any other field tag
                        // seen before the first idl dereferences null, and the resulting exception
                        // ends parsing.
                        if (start_tag.endsWith("idl")) {
                            eventtype = parser.next();
                            oblibene_item = new TOblibeneItem();
                            oblibene_item.datum = new TDateTime();
                            oblibene_item.linka = parser.getText();
                        }

                        if (start_tag.endsWith("idt")) {
                            eventtype = parser.next();
                            oblibene_item.trasa = Integer.parseInt(parser.getText());
                        }

                        if (start_tag.endsWith("ids")) {
                            eventtype = parser.next();
                            oblibene_item.smer = Integer.parseInt(parser.getText());
                        }

                        if (start_tag.endsWith("text")) {
                            eventtype = parser.next();
                            oblibene_item.text = parser.getText();
                        }

                        if (start_tag.endsWith("connection_type")) {
                            eventtype = parser.next();
                            oblibene_item.type_connection = Integer.parseInt(parser.getText());
                        }

                        if (start_tag.endsWith("location")) {
                            eventtype = parser.next();
                            oblibene_item.location = Integer.parseInt(parser.getText());
                        }

                        if (start_tag.endsWith("packet")) {
                            eventtype = parser.next();
                            oblibene_item.packet = Integer.parseInt(parser.getText());
                        }

                        if (start_tag.endsWith("D")) {
                            eventtype = parser.next();
                            oblibene_item.datum.Day = Byte.parseByte(parser.getText());
                        }

                        if (start_tag.endsWith("M")) {
                            eventtype = parser.next();
                            oblibene_item.datum.Month = Byte.parseByte(parser.getText());
                        }

                        if (start_tag.endsWith("Y")) {
                            eventtype = parser.next();
                            oblibene_item.datum.Year = Short.parseShort(parser.getText());
                        }
                    }

                    // Only the "item" tag ends in "item", so the favourite built from its children
                    // is added when the element closes.
                    if (eventtype == XmlPullParser.END_TAG && end_tag.endsWith("item")) {
                        if (data.DataOblibene == null)
                            data.DataOblibene = new TOblibene();
                        data.DataOblibene.addOblibeneItem(oblibene_item);
                    }

                    eventtype = parser.next();
                }
            } catch (Exception ex) {
            }
            stream.close();

        } catch (IOException iex) {
            // Only failing to open or close the file returns false; a parse error returns true
            // with whatever was read.
            return_data = false;
        }
        return return_data;
    }

    /**
     * Returns the ride rows from the stop from_id up to and including to_id, in JSON order. Adding
     * starts at the row whose stop matches from_id (or from the first row when from_id is -1) and
     * stops after the row matching to_id, so that row is still included. For stop ids 5, 7, 9, 11
     * with from 7 and to 9, the rows for 7 and 9 are returned. A to_id that matches no row keeps
     * adding to the end, and a tariff number not found in trasy ends parsing with the rows so far.
     */
    public static ArrayList<TListTrasaData> getJizdaDataOnLine(String json_data, TTrasy trasy, TSharedData data, int from_id, int to_id) {
        ArrayList<TListTrasaData> jizda_data = new ArrayList<TListTrasaData>();
        try
        {
            JSONArray jsonArray = new JSONArray(json_data);
            boolean od = false;
            boolean _do = false;

            for (int i = 0; i < jsonArray.length(); i++)
            {
                TListTrasaData trasaData = new TListTrasaData();
                trasaData.id = i;
                trasaData.cas = jsonArray.getJSONObject(i).getString("cas");
                trasaData.c_tarif = Integer.parseInt(jsonArray.getJSONObject(i).getString("tarif"));
                trasaData.zastavka = trasy.getTrasaById(String.valueOf(trasaData.c_tarif)).nazev_zastavky;
                trasaData.icas = Integer.parseInt(jsonArray.getJSONObject(i).getString("icas"));
                if (trasy.getTrasaById(String.valueOf(trasaData.c_tarif)).id_zastavky == from_id || from_id == -1 || from_id == -1)
                    od = true;
                // This test comes before the to_id check, which is what makes the destination row
                // part of the result.
                if (od == true && _do == false)
                    jizda_data.add(trasaData);
                if (trasy.getTrasaById(String.valueOf(trasaData.c_tarif)).id_zastavky == to_id)
                    _do = true;
            }
        }
        catch(Exception ex) {

        }
        return jizda_data;
    }

    /**
     * Converts a JSON departure list into display rows. Hour and minute are folded into minutes
     * and split again, so an overflowing minute is normalised: HH 7, MM 75 gives 525, shown as
     * "08:45". The final stop is looked up in DataZastavky by the id string in konecnac_zast.
     * Unknown transport codes leave typ_dopravy at its default, and a parse error returns the rows
     * built so far.
     */
    public static ArrayList<TListOdjezdy> getOdjezdyOnLine(String json_data, TSharedData data) {
        ArrayList<TListOdjezdy> odjezdy_data = new ArrayList<TListOdjezdy>();
        try {
            JSONArray jsonArray = new JSONArray(json_data);
            for (int i = 0; i < jsonArray.length(); i++) {
                TListOdjezdy element = new TListOdjezdy();
                element.id_linky = jsonArray.getJSONObject(i).getString("c_linky");
                element.nazev_linky = jsonArray.getJSONObject(i).getString("nazev_linky");
                String doprava = jsonArray.getJSONObject(i).getString("doprava");

                if (doprava.compareTo("T") == 0) element.typ_dopravy = R.drawable.autobus;
                if (doprava.compareTo("O") == 0) element.typ_dopravy = R.drawable.trolejbus;
                if (doprava.compareTo("A") == 0) element.typ_dopravy = R.drawable.tramvaj;

                int odjezd = jsonArray.getJSONObject(i).getInt("HH") * 60 + jsonArray.getJSONObject(i).getInt("MM");
                element.HH = odjezd / 60;
                element.MM = odjezd % 60;
                // Both parts are zero-padded to two digits by prefixing "0" when below 10, so 8
                // and 5 give "08:05".
                element.textHHMM = ((element.HH < 10) ? "0"+element.HH : element.HH)+":"+((element.MM < 10) ? "0"+element.MM : element.MM);

                element.id_smeru = jsonArray.getJSONObject(i).getInt("smer");
                element.tarifni_cislo = jsonArray.getJSONObject(i).getInt("c_tarif");
                element.id_spoje = jsonArray.getJSONObject(i).getInt("id_spoje");
                element.id_chrono = jsonArray.getJSONObject(i).getInt("chrono");
                element.konecna = data.DataZastavky.getZastavkaById(jsonArray.getJSONObject(i).getString("konecnac_zast"));

                odjezdy_data.add(element);
            }
        } catch (Exception ex) {

        }
        return odjezdy_data;
    }

    /**
     * Groups JSON rows into connections: consecutive rows with the same cislo_spoje become the
     * parts of one TSpojeni, in row order. A number that repeats after a different one starts a
     * new group. Departure and arrival are minute counts formatted as HH:MM, and both end stops
     * are resolved through DataZastavky, so stops must be loaded first. Parsing stops at the first
     * error, and the connections built so far are returned.
     */
    public static ArrayList<TSpojeni> getSpojeniOnLine(String json_data, TSharedData data) {
        ArrayList<TSpojeni> spojeni_data = new ArrayList<TSpojeni>();
        try {
            JSONArray jsonArray = new JSONArray(json_data);
            int last_cislo = -1;
            for (int i = 0; i < jsonArray.length(); i++) {
                TPartSpojeni partSpojeni;
                int cislo_spoje = jsonArray.getJSONObject(i).getInt("cislo_spoje");
                System.out.println(jsonArray.toString());
                System.out.println("cislo spojeni : "+ cislo_spoje);

                // last_cislo starts at -1, so the first row opens a group unless its number is
                // itself -1.
                if (last_cislo != cislo_spoje) {
                    TSpojeni spojeni = new TSpojeni();

                    System.out.println(spojeni);

                    spojeni.cislo_spoje = cislo_spoje;

                    spojeni_data.add(spojeni);
                }

                // The part goes to the group last started, whatever number the groups start at.
                TSpojeni spojeni1 = spojeni_data.get(spojeni_data.size() - 1);
                System.out.println(spojeni1);


                // A part is attached to its group before its fields are filled, so if a row fails
                // halfway, a partly filled part stays in the result.
                if (spojeni1.PartSpoje == null)
                    spojeni1.PartSpoje = new ArrayList<TPartSpojeni>();
                partSpojeni = new TPartSpojeni();
                spojeni1.PartSpoje.add(partSpojeni);


                // odjezd arrives as a string and is converted, while prijezd is read directly as
                // an integer; both are minute counts from which the HH:MM texts are derived.
                partSpojeni.odjezd = Integer.valueOf(jsonArray.getJSONObject(i).getString("odjezd"));
                partSpojeni.prijezd = jsonArray.getJSONObject(i).getInt("prijezd");
                partSpojeni.c_linky = jsonArray.getJSONObject(i).getString("c_linky");
                partSpojeni.nazev_linky = jsonArray.getJSONObject(i).getString("nazev_linky");
                String doprava = jsonArray.getJSONObject(i).getString("doprava");

                if (doprava.compareTo("T") == 0) partSpojeni.typ_dopravy = R.drawable.autobus;
                if (doprava.compareTo("O") == 0) partSpojeni.typ_dopravy = R.drawable.trolejbus;
                if (doprava.compareTo("A") == 0) partSpojeni.typ_dopravy = R.drawable.tramvaj;

                int odjezd_HH = partSpojeni.odjezd / 60;
                int odjezd_MM = partSpojeni.odjezd % 60;
                // A departure value of 605 gives 10 h 5 min, formatted as "10:05".
                partSpojeni.text_odjezd = ((odjezd_HH < 10) ? "0"+odjezd_HH : odjezd_HH)+":"+((odjezd_MM < 10) ? "0"+odjezd_MM : odjezd_MM);

                int prijezd_HH = partSpojeni.prijezd / 60;
                int prijezd_MM = partSpojeni.prijezd % 60;
                partSpojeni.text_prijezd = ((prijezd_HH < 10) ? "0"+prijezd_HH : prijezd_HH)+":"+((prijezd_MM < 10) ? "0"+prijezd_MM : prijezd_MM);

                int od_zast_id = Integer.valueOf(jsonArray.getJSONObject(i).getString("od_zastavky"));
                int do_zast_id = Integer.valueOf(jsonArray.getJSONObject(i).getString("do_zastavky"));


                partSpojeni.od_zastavky = data.DataZastavky.getZastavkaById(String.valueOf(od_zast_id));
                partSpojeni.do_zastavky = data.DataZastavky.getZastavkaById(String.valueOf(do_zast_id));

                // The part's TSpoj carries only the trip id from c_spoje; no other trip fields are
                // loaded here.
                TSpoj spoj = new TSpoj();
                spoj.id_spoje = Integer.valueOf(jsonArray.getJSONObject(i).getString("c_spoje"));
                partSpojeni.spoj = spoj;

                String od_nazev = jsonArray.getJSONObject(i).getString("od_nazev");
                String do_nazev = jsonArray.getJSONObject(i).getString("do_nazev");

                System.out.println(od_zast_id+"-"+do_zast_id);
                System.out.println(partSpojeni.od_zastavky.nazev_zastavky+"-"+partSpojeni.do_zastavky.nazev_zastavky);

                last_cislo = cislo_spoje;
            }
        } catch (Exception ex) {

        }

        // Prints every part's end stop names; this loop is outside the try block and reads the
        // looked-up stops directly.
        for (int i = 0; i < spojeni_data.size(); i++)
        {
            System.out.println("i : "+i);
            System.out.println("ii : "+spojeni_data.get(i).PartSpoje.size());
            for (int ii = 0; ii < spojeni_data.get(i).PartSpoje.size(); ii++)
            {
                System.out.println("ii : "+ii+"/"+spojeni_data.get(i).PartSpoje.size());
                System.out.println( spojeni_data.get(i).PartSpoje.get(ii).od_zastavky.nazev_zastavky+" - "+  spojeni_data.get(i).PartSpoje.get(ii).do_zastavky.nazev_zastavky);
            }
        }
        return spojeni_data;
    }


    /**
     * Returns true when some other line, compared by index, passes stop zId with a different stop
     * before or after it than predId and dalsiId. Neighbours missing at either end of the other
     * line's route (-1) are not compared. For example, if the current line runs 3 → zId → 8 and
     * another runs 4 → zId → 8, the predecessors differ and the result is true. Every line in
     * DataLinky must have Trasy loaded.
     */
    public static boolean checkPrestup(int currLinkaId, int zId, int predId, int dalsiId, TSharedData data)
    {
        System.out.println("pppppppppp");
        boolean return_data = false;
        for (int i = 0; i < data.DataLinky.size(); i++)
        {
            System.out.println(i);
            // currLinkaId is compared with the loop index, so it must be the current line's
            // position in DataLinky, not its id string.
            if (i != currLinkaId)
            {
                int i_count = data.DataLinky.getLinkaByIndex(i).Trasy.size();
                for (int ii = 0; ii < i_count; ii++)
                {
                    if (data.DataLinky.getLinkaByIndex(i).Trasy.getTrasaByIndex(ii).id_zastavky == zId)
                    {
                        // A stop at the start of the other line's route has no predecessor; -1
                        // marks this and skips the comparison.
                        int predId1 = -1;
                        if (ii > 0)
                            predId1 = data.DataLinky.getLinkaByIndex(i).Trasy.getTrasaByIndex(ii-1).id_zastavky;
                        int dalsiId1 = -1;
                        if (ii < i_count - 1)
                            dalsiId1 = data.DataLinky.getLinkaByIndex(i).Trasy.getTrasaByIndex(ii+1).id_zastavky;

                        if (predId1 != -1) {
                            if (predId1 != predId)
                                return_data = true;
                        }
                        if (dalsiId1 != -1) {
                            if (dalsiId1 != dalsiId)
                                return_data = true;
                        }
                    }
                }
            }
        }
        return return_data;
    }

    /**
     * For every stop of every line, decides whether it is a transfer point: true when another line
     * passes the same stop with a different predecessor or successor. Ends of this line's route
     * count as -1, which differs from any real neighbour id. The result goes into both the route
     * entry and the stop's pref_prestup. Every line must have Trasy loaded.
     */
    public static void setPrestupniBody(TSharedData data)
    {
        for (int l = 0; l < data.DataLinky.size(); l++)
        {
            int n_count = data.DataLinky.getLinkaByIndex(l).Trasy.size();
            for (int n = 0; n < n_count; n++)
            {
                TTrasa trasa_d = data.DataLinky.getLinkaByIndex(l).Trasy.getTrasaByIndex(n);
                TTrasa trasa_p = null;
                TTrasa trasa_a = null;

                if (n > 0)
                    trasa_p = data.DataLinky.getLinkaByIndex(l).Trasy.getTrasaByIndex(n -1);
                if (n < n_count-1)
                    trasa_a = data.DataLinky.getLinkaByIndex(l).Trasy.getTrasaByIndex(n + 1);

                int predchozi_id;
                int nasledujici_id;
                if (trasa_p == null)
                    predchozi_id = -1;
                else
                    predchozi_id = trasa_p.id_zastavky;

                if (trasa_a == null)
                    nasledujici_id = -1;
                else
                    nasledujici_id = trasa_a.id_zastavky;

                // The flag starts false for each route entry and is set only by a neighbour
                // mismatch on another line.
                boolean prestup = false;
                for (int linky = 0; linky < data.DataLinky.size(); linky++)
                {
                    if (linky!= l)
                    {
                        int linka_n = data.DataLinky.getLinkaByIndex(linky).Trasy.size();
                        for (int linka_z = 0; linka_z < linka_n; linka_z++)
                        {
                            int linka_pP = -1;
                            int linka_dP = -1;
                            TTrasa trasa_lz = data.DataLinky.getLinkaByIndex(linky).Trasy.getTrasaByIndex(linka_z);
                            if (trasa_lz.id_zastavky == trasa_d.id_zastavky) {
                                if (linka_z > 0)
                                    linka_pP = data.DataLinky.getLinkaByIndex(linky).Trasy.getTrasaByIndex(linka_z - 1).id_zastavky;
                                if (linka_z < linka_n - 1)
                                    linka_dP = data.DataLinky.getLinkaByIndex(linky).Trasy.getTrasaByIndex(linka_z + 1).id_zastavky;
                                if (linka_pP != -1 && (predchozi_id != linka_pP))
                                    prestup = true;
                                if (linka_dP != -1 && (nasledujici_id != linka_dP))
                                    prestup = true;
                            }
                        }
                    }
                }
                // The stop's pref_prestup is overwritten on each visit, so when several lines pass
                // one stop, the last line in DataLinky order that visits it decides the value.
                // This also replaces flags set earlier by getZastavkyDataOffLine or
                // getPrestupyDataOffLine.
                data.DataZastavky.getZastavkaById(String.valueOf(trasa_d.id_zastavky)).pref_prestup = prestup;
                trasa_d.prestup = prestup;
            }
        }
    }

    /**
     * Replaces data.DataAdverts with a url and a delka value for each JSON element; unparseable
     * JSON leaves an empty TAdverts, and a failure partway keeps the adverts already added.
     */
    public static void getAdvertsDataOnLine(String json_data, TSharedData data) {
        try {
            data.DataAdverts = new TAdverts();
            JSONArray jsonArray = new JSONArray(json_data);
            for (int i = 0; i < jsonArray.length(); i++)
            {
                TAdvert advert = new TAdvert();
                advert.url = jsonArray.getJSONObject(i).getString("url");
                advert.delka = jsonArray.getJSONObject(i).getInt("delka");
                data.DataAdverts.addAdvert(advert);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Fetches a URL off the UI thread and hands the body text to a callback. doInBackground sends
     * a POST with no body to params[0] and reads the response as ISO-8859-1 lines, each followed
     * by "\n". onPostExecute then passes the text to the delegate on the main thread. On failure
     * the result is an empty string.
     */
    public static class getJSONfromURL1 extends AsyncTask<String, String, String> {

        /**
         * Receives the downloaded text in onPostExecute and must be non-null by then, because it
         * is called without a null check.
         */
        public AsyncResponse delegate=null;

        public getJSONfromURL1(AsyncResponse delegate){
            this.delegate = delegate;
        }

        @Override
        protected String doInBackground(String... params) {
            String return_data = "";
            InputStream is = null;
            HttpURLConnection con = null;
            // Making HTTP request
            try {
                System.out.println(params[0]);

                URL url = new URL(params[0]);
                con = (HttpURLConnection) url.openConnection();
                // The POST carries no request body; only the read timeout (15 seconds) is set, so
                // connecting uses the platform default timeout.
                con.setRequestMethod("POST");
                con.setReadTimeout(15000);
                con.connect();
                System.out.println("response ");

                is = con.getInputStream();

            } catch (IOException e) {
                System.out.println(" EXCEPTION "+e.getMessage());
            }

            // is stays null when opening or connecting failed, in which case nothing is read and
            // the empty result is returned.
            if (is != null) {
                try {
                    // readLine strips each line terminator, and the loop appends "\n", so "\r\n"
                    // line endings become "\n" and the result ends with a newline; the buffer size
                    // is 8 characters.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    return_data = sb.toString();
                    is.close();
                } catch (IOException ex) {
                    System.out.println(ex.getMessage());
                    try { is.close(); } catch (IOException iex) { }
                }
            }
            // The connection is disconnected after the body has been read, or after a failed
            // attempt.
            if (con != null) con.disconnect();
            System.out.println(return_data);
            return return_data;
        }

        /**
         * Runs on the main thread after doInBackground returns, passing its result string
         * unchanged.
         */
        @Override
        protected void onPostExecute(String result) {
            delegate.processFinish(result);
        }

        /**
         * Callback that receives the fetched text; its single method is called once per executed
         * task.
         */
        public interface AsyncResponse {
            void processFinish(String output);
        }

    }

}
