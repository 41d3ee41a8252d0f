/*
 * Plain holder for an advert's url and its delka value.
 */
package Structures.Data;

public class TAdvert {
			public String url;
			public int delka;
		}
