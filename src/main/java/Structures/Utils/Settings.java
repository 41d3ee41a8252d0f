/*
 * Holds the chosen location, connection type, language and logo, and persists them as a small XML
 * file in the app's folder on external storage. The constructor loads three parallel string arrays
 * and a logo array from resources, all indexed the same way, so GetIndexLocation turns a location
 * id into the index for names, cities and logos. SaveSettings writes the fields and LoadSettings
 * reads them back. LoadSettings creates a missing file through SaveSettings, so both methods must
 * build the same path and tag names.
 */
package Structures.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Environment;
import android.util.Xml;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import jrm50.jrm.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class Settings {
    public String version = "";
    public int location = -1;
    public int connection_type = 0;
    public int language = -1;
    public String[] locations         = null;
    public String[] locations_city = null;
    public String[] locationsID         = null;
    private Context defcontext;
    public boolean change = false;
    public int id_logo = -1;
    public TypedArray id_logos;

    public Settings(Context context)
    {
        defcontext = context;

        Resources res = context.getResources();
        locations      = res.getStringArray(R.array.locations);
        locationsID    = res.getStringArray(R.array.idlocations);
        locations_city    = res.getStringArray(R.array.locations_city);
        id_logos   = res.obtainTypedArray(R.array.id_logos);
    }

    /**
     * Parses every entry of locationsID as an int and compares it with location. The loop never
     * stops early, so the last match wins, and -1 is returned when nothing matches. A non-numeric
     * entry throws NumberFormatException.
     */
    public int GetIndexLocation(int location)
    {
        int index=-1;
        for (int i=0;i<locationsID.length;i++)
        {
            int IDlocation = Integer.valueOf(locationsID[i]);
            if (IDlocation==location) {index=i;}
        }

        return index;
    }

    public boolean SaveSettings(String package_)
    {
        String text = "";

        // Only language 0 and 1 select a message; any other value, including the initial -1, shows
        // an empty toast.
        if (language==0)
        {text = defcontext.getResources().getString(R.string.message8_CZ);}
        if (language==1)
        {text = defcontext.getResources().getString(R.string.message8_SK);}

        Toast.makeText(defcontext,text,Toast.LENGTH_LONG).show();

        change = true;

        // The logo comes from id_logos at the location's index. Both an exception from that lookup
        // and a missing resource id (-1) fall back to logo_small.
        try {
            id_logo = id_logos.getResourceId(GetIndexLocation(location),-1);
        }
        catch (Exception e) {id_logo = R.drawable.logo_small;}
        if (id_logo==-1)
        {
            id_logo = R.drawable.logo_small;
        }
        try {
            // The target is <external storage>/Android/data/<package_>/settings/settings.xml, the
            // same path that LoadSettings builds.
            String path = Environment.getExternalStorageDirectory()+ File.separator + "Android"+ File.separator +"data" + File.separator + package_+ File.separator + "settings";
            File FilePath = new File(path);
            if(!FilePath.exists())
            {
                FilePath.mkdirs();
            }
            File f = new File(path+ File.separator +"settings.xml");
            FileOutputStream fileos = new FileOutputStream(f);
            XmlSerializer serializer = Xml.newSerializer();

            serializer.setOutput(fileos, "UTF-8");
            serializer.startDocument(null, Boolean.TRUE);
            // The elements ver, location, id_logo, connection_type and language are written in
            // this order as leaf children of root; LoadSettings relies on location coming before
            // id_logo.
            serializer.startTag(null, "root");

            serializer.startTag(null, "ver");
            serializer.text(version);
            serializer.endTag(null, "ver");

            serializer.startTag(null, "location");
            serializer.text(Integer.toString(location));
            serializer.endTag(null, "location");

            serializer.startTag(null, "id_logo");
            serializer.text(Integer.toString(id_logo));
            System.out.println("ukladani loga " + Integer.toString(id_logo));
            serializer.endTag(null, "id_logo");

            serializer.startTag(null, "connection_type");
            serializer.text(Integer.toString(connection_type));
            serializer.endTag(null, "connection_type");

            serializer.startTag(null, "language");
            serializer.text(Integer.toString(language));
            serializer.endTag(null, "language");

            serializer.endTag(null, "root");

            serializer.endDocument();

            serializer.flush();

            fileos.close();
        } catch (IOException ioe) {
            // Only an IOException gives false; runtime exceptions from the serializer propagate to
            // the caller.
            return false;
        }

        return true;
    }

    public boolean LoadSettings(Context context,String package_)
    {
        String tag = "";
        String text = "";
        try {
            String xmlpath = Environment.getExternalStorageDirectory()+ File.separator + "Android"+ File.separator +"data" + File.separator + package_+ File.separator + "settings";

            String filename = xmlpath+File.separator+"settings.xml";
            File fl = new File(filename);

            // A missing file is first written from the current field values, which also shows the
            // save toast, and is then read back.
            if(!fl.exists()){
                SaveSettings(package_);
            }

            FileInputStream fin = new FileInputStream(fl);

            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(fin, null);
                int eventType = xpp.getEventType();

                // tag holds the last start-tag name and text holds the last text event. At an end
                // tag, a value is taken only when the name equals tag, meaning the element had no
                // child. Both are then cleared, so the root end tag matches nothing.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if(eventType == XmlPullParser.START_DOCUMENT) {
                    } else if(eventType == XmlPullParser.START_TAG) {
                        tag = xpp.getName();
                    } else if(eventType == XmlPullParser.END_TAG) {
                        String endTag = xpp.getName();
                        if (endTag.endsWith("ver")) {if (tag.equals(endTag)) {version = text;}}
                        if (endTag.endsWith("location")) {if (tag.equals(endTag)) {location = Integer.parseInt(text);}}
                        // The stored id_logo works only as a flag. Any value above -1 is replaced
                        // by the logo for the location read just before it, and a result of -1
                        // becomes logo_small.
                        if (endTag.endsWith("id_logo")) {
                            if (tag.equals(endTag)) {
                                id_logo = Integer.parseInt(text);
                                if (id_logo>-1) {
                                    id_logo = id_logos.getResourceId(GetIndexLocation(location),-1);
                                    System.out.println("id logo = "+id_logo);
                                }
                                if (id_logo==-1)
                                {
                                    id_logo = R.drawable.logo_small;
                                }
                            }
                        }
                        if (endTag.endsWith("connection_type")) {if (tag.equals(endTag)) {connection_type = Integer.parseInt(text);}}
                        if (endTag.endsWith("language")) {if (tag.equals(endTag)) {language = Integer.parseInt(text);}}
                        tag = "";
                        text = "";
                    } else if(eventType == XmlPullParser.TEXT) {
                        text = xpp.getText();
                    }
                    eventType = xpp.next();
                }

                System.out.println("End document");
            } catch (Exception e) {
                // Any parse error returns false, including an empty element whose text "" reaches
                // Integer.parseInt. Fields read before the error keep their new values.
                return false;
            } finally {
                fin.close();
            }

        } catch (IOException ioe) {
            return false;
        }


        return true;
    }

}
