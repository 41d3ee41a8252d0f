/*
 * Plain row record with no behaviour. Until a row is filled it holds empty cas, icas -1 and no
 * spoj_linka.
 */
package Structures.Utils;

/**
 * One stop row of the route list (widgets.ListTrasa). cas is the shown time ("-- : --" when the
 * trip does not stop), icas the same in minutes (-1 for none); spoj_linka heads a connection part.
 */
public class TListTrasaData {
    public int id;
    public String cas = "";
    public int icas = -1;
    public String zastavka = "";
    public int c_tarif;
    public TListOdjezdy spoj_linka = null;
}
