/*
 * Plain row record with no behaviour. Every text field starts empty rather than null.
 */
package Structures.Utils;

/**
 * One row of the notes legend (widgets.ListPoznamky); picture -1 shows oznaceni instead.
 */
public class TListPoznamkyData {
    public int id;
    public String text = "";
    public String oznaceni = "";
    public int picture = -1;
}
