/*
 * Plain row record with no behaviour. It starts with empty text and picture -1.
 */
package Structures.Utils;

/**
 * One row of the favourites list (widgets.ListOblibene); id is the index in TOblibene.
 */
public class TListOblibeneData {
    public int id;
    public String text = "";
    public int picture = -1;
}
