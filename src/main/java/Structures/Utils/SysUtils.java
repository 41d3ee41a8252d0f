/*
 * Static helpers that decode two-byte UTF-8, change the case of characters through the upper and
 * none_diakr tables, and compute a weekday from a date. They also resolve pictogram drawables by
 * name, download a data file to external storage, and look up city coordinates through a place
 * text search. StringDate2DateTime produces the TDateTime that getTypeDay consumes; otherwise the
 * helpers share only the static tables.
 */
package Structures.Utils;

import Structures.Data.TBodOkoli;
import Structures.Data.TLoadData;
import Structures.Data.TSharedData;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.StringTokenizer;

import jrm50.jrm.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SysUtils {


    /**
     * Each row pairs a character code with the code that replaces it when convertstr drops
     * diacritics; only the first column is searched.
     */
    static short none_diakr [][]  = {{193,65},
            {268,67},
            {270,68},
            {201,69},
            {282,69},
            {205,73},
            {327,78},
            {211,79},
            {344,82},
            {352,83},
            {356,84},
            {218,85},
            {366,85},
            {221,89},
            {381,90}};

    static short upper []                  = {193,
            201,
            205,
            211,
            218,
            221,
            268,
            270,
            282,
            327,
            344,
            352,
            356,
            366,
            381};


    /**
     * Century and month terms of getTypeDay's sum. pstoleti is indexed by (Year/100)%4 and pmesic
     * by Month 1..12, with slot 0 unused.
     */
    static short pstoleti[] = {0,5,3,1};
    static short pmesic  [] = {0,6,2,2,5,7,3,5,1,4,6,2,4};

    static int PONDELI = 1;
    static int UTERY   = 2;
    static int STREDA    = 3;
    static int CTVRTEK  = 4;
    static int PATEK   = 5;
    static int SOBOTA  = 6;
    static int NEDELE  = 7;

    public static String Bytes2String(byte[] utf8_string)
    {
        String  returnStr= "";

        for (int i=0;i<utf8_string.length;i++)
        {
            if (i >= utf8_string.length)
                break;

            // A byte up to 127 becomes one char. A higher byte starts a two-byte sequence: its low
            // five bits are shifted left by six and ORed with the low six bits of the next byte,
            // e.g. 0xC3 0xA1 gives (3<<6)|0x21 = 0xE1.
            char b = (char) (utf8_string[i] & 0xff);
            if (b > 127)
            {
                // two-byte UTF-8 sequence
                char b1 = (char) ((b & 0x1F) << 6);
                b1 = (char) ((b1) | ((char) (utf8_string[++i] & 0xff) & 0x3F));
                b = b1;
            }

            returnStr += b;
        }

        return returnStr;
    }


    public static boolean DownloadData(int typ_td, int typ_data, String datum, String package_)
    {
        try {

            // Saves into <external storage>/Android/data/<package_>/data, creating the folder when
            // it is missing.
            String path = Environment.getExternalStorageDirectory()+ File.separator + "Android"+ File.separator +"data" + File.separator + package_+ File.separator + "data";
            File FilePath = new File(path);
            if(!FilePath.exists())
            {
                FilePath.mkdirs();
            }

            URL website = new URL("http://transit-data.example/jrdata/"+typ_td+"/"+typ_data+"/"+datum+".dat");

            InputStream inp =website.openConnection().getInputStream();

            // The local name orders the parts as typ_td_datum_typ_data.dat, while the remote path
            // orders them as typ_td/typ_data/datum.
            File file = new File(path+File.separator+typ_td+"_"+datum+"_"+typ_data+".dat");
            file.createNewFile();

            int i;
            FileOutputStream foutstream = new FileOutputStream(file);

            try {
                // Copies one byte per read until read() returns -1; both streams are closed even
                // if a read or write fails.
                while ((i=inp.read())>-1)
                {
                    foutstream.write(i);
                }
            } finally {
                foutstream.close();
                inp.close();
            }

        } catch (IOException ioe) {
            // Any IOException gives false, including a malformed address or a failed connection; a
            // file already created is not removed.
            return false;
        }

        return true;
    }


    static boolean isUpper(char ch)
    {
        boolean result = false;
        for (int i = 0; i < upper.length; i++)
        {
            if (ch == upper[i]) {result = true;}
        }

        return result;
    }

    // Changes case of Czech letters (optionally dropping diacritics)
    public static String convertstr(char[] text, boolean isupper, boolean bezDiakritiky)
    {

        // Changes the caller's array in place and returns its contents as a new String.
        for (int i = 0; i < text.length; i++)
            {
                // Codes 193..382 go through the tables. Above 255, upper and lower forms differ by
                // 1 (268 lowers to 269); at or below 255 they differ by 32 (193 lowers to 225). An
                // in-range code missing from upper counts as lowercase.
                if (!(text[i] < 193 || text[i] > 382))
                {
                    if (text[i] > 255)
                    {
                        if (isUpper(text[i]))
                        {
                            if (isupper) {}
                            else {text[i] += 1;}
                        } else
                        {
                            if (isupper) {text[i] -= 1;} else {}
                        }
                    } else {
                        if (isUpper(text[i]))
                        {
                            if (isupper) {
                            } else {
                                text[i] += 32;
                            }
                        } else {
                            if (isupper) {
                                text[i] -= 32;
                            } else {
                            }
                        }
                    }
                } else
                {
                    if (isupper) {
                        text[i] = Character.toUpperCase(text[i]);
                    } else {
                        text[i] = Character.toLowerCase(text[i]);
                    }
                }
                // The diacritics lookup runs after the case change and compares the converted code
                // with the first column of none_diakr; codes not found keep their converted value.
                if (bezDiakritiky==true)
                {
                    boolean bfound = false;
                    int j=0;
                    while (bfound==false && j<none_diakr.length)
                    {
                        if (text[i] == (char)none_diakr[j][0])
                        {
                            bfound = true;
                        }
                        else
                        {
                            j++;
                        }
                    }
                    if (bfound==true)
                    {text[i] = (char)none_diakr[j][1];}
                }

            }
        return String.valueOf(text);
    }






    /**
     * "@" and "x" map to fixed drawables. Otherwise pic_typ must parse as an int, and values under
     * 10 get a leading zero, so "7" looks up p_07 and "12" looks up p_12. A non-number or an
     * unknown name leaves -1.
     */
    public static int getPictogram(Context context, String pic_typ)
    {
        int pictogram_id = -1;

        if (pic_typ.compareTo("@")==0)
        {
            pictogram_id = R.drawable.vozik ;
        }
        else
        if (pic_typ.compareTo("x")==0)
        {
            pictogram_id = R.drawable.ruka ;
        }
        else
        {
            String picbmp            = "p_";
            int picindb;
            try {
                int id = Integer.parseInt(pic_typ);
                if (id<10) { picbmp = picbmp + "0" + pic_typ;}
                else          { picbmp = picbmp + pic_typ;}
                picindb = context.getResources().getIdentifier(picbmp, "drawable", context.getPackageName());
                if (picindb != 0) {pictogram_id = picindb;}
            }
            catch (Exception e) { }
        }

        return pictogram_id;
    }

    public static TDateTime StringDate2DateTime(String date)
    {
        // Expects day.month.year separated by dots. Day and month must fit in a byte and year in a
        // short; fewer than three tokens or a non-number throws.
        StringTokenizer stringtokenizer = new StringTokenizer(date,".");

        byte           d1   = Byte.valueOf(stringtokenizer.nextToken());
        byte           m2   = Byte.valueOf(stringtokenizer.nextToken());
        short        y4   = Short.valueOf(stringtokenizer.nextToken());

        return new TDateTime(d1, m2, y4);
    }


    // Day of week, 1 = Monday ... 7 = Sunday
    public static int getTypeDay(TDateTime datetime)
    {
        // A leap year here is one where Year - 2000 is divisible by 4; in such years, results for
        // January and February are lowered by one.
        boolean bPRestupny = (datetime.Year - 2000) % 4 == 0;

        // Adds the century term, the two-digit year plus its quarter, the month term and the day.
        // For a year in the 2000s ending in 13, (Year/100)%4 is 0 so pstoleti adds 0, and the year
        // part is 13 + 13/4 = 16.
        short rozdil        = (short)
                ((0)
                        +(pstoleti[(datetime.Year/100)%4])
                        +((datetime.Year%100)+((datetime.Year%100)/4))
                        +(pmesic[datetime.Month])
                        +(datetime.Day));

        int vysledek = rozdil%7;
        if (bPRestupny==true && datetime.Month<=2)
        {
            vysledek--;
        }

        // After the leap correction a remainder of 0 drops to -1, which wraps to 6; a plain 0
        // becomes 7, so results use 1..7.
        if (vysledek==-1)
        {
            vysledek=6;
        }

        if (vysledek==0)
        {
            vysledek=7;
        }

        return vysledek;
    }



    /**
     * Puts the city name from locations_city, at the index of the saved location, into a place
     * text search query. Each result overwrites lat and lng, so the last result wins. A status
     * other than OK, or any exception, returns the point as constructed.
     */
    public static TBodOkoli getCenterCity(TSharedData share_data)
    {
        TBodOkoli sidliste = new TBodOkoli();

        try {
            String URL = "https://maps.googleapis.com/maps/api/place/textsearch/json?query=" + share_data.Settings.locations_city[share_data.Settings.GetIndexLocation(share_data.Settings.location)] + "&key=YOUR_API_KEY";
            JSONObject json = new JSONObject(TLoadData.getJSONfromURL(URL));

            String status = json.getString("status").trim();
            if (status.equals("OK")) {
                JSONArray okoli_arr = json.getJSONArray("results");
                for (int i = 0; i < okoli_arr.length(); i++) {
                    JSONObject vysledek = json.getJSONArray("results").getJSONObject(i);

                    JSONObject geometry = vysledek.getJSONObject("geometry");
                    JSONObject location = geometry.getJSONObject("location");
                    sidliste.lat = location.getDouble("lat");
                    sidliste.lng = location.getDouble("lng");

                }
            }
        } catch (Exception e) {

        }

        return sidliste;
    }

}
