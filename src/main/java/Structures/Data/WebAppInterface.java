/*
 * Turns a JSON string into a list of stop id/name items and passes it to one registered Action
 * callback. TLoadData parses the string into TZastavky, and the items follow its index order.
 * AddAction must be called before getJSON because the callback starts as null.
 */
package Structures.Data;

import Structures.Utils.TComboListData;

import android.content.Context;

import java.util.ArrayList;

public class WebAppInterface {
    Context mContext;
    private Action myIntentAction = null;

    public WebAppInterface(Context c) {
        mContext = c;
    }

    public interface Action {
        public abstract void OnFinish(ArrayList<TComboListData> zas);
    }

    public void AddAction(Action action) {
        myIntentAction = action;
    }

    public void getJSON(String str) {
        System.out.println(str);
        ArrayList<TComboListData> adapters = new ArrayList<TComboListData>();

        TZastavky zast = TLoadData.getZastavkyVOkoliDataOnLine(str);
        System.out.println("pocet zastavek v okoli " + zast.size());
        for(int i=0;i<zast.size();i++) {
            TZastavka zastavka = zast.getZastavkaByIndex(i);
            TComboListData oItem = new TComboListData();
            oItem.id = zastavka.id_zastavky;
            oItem.text = zastavka.nazev_zastavky;
            // Only names equal to the empty string are dropped; a null name is kept.
            if (!"".equals(oItem.text))
                adapters.add(oItem);
        }
        myIntentAction.OnFinish(adapters);
    }
}
