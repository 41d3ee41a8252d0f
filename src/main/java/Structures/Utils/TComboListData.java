/*
 * Plain entry record. ComboBox reports id, not the entry's position, when it is selected.
 */
package Structures.Utils;

/**
 * One entry of a widgets.ComboBox. picture is a drawable resource id, -1 for none.
 */
public class TComboListData {
    public int id = -1;
    public String text = "";
    public int picture = -1;
}
