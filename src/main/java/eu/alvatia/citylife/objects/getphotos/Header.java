/*
 * Plain holder pairing a header text with the number of items under it.
 */
package eu.alvatia.citylife.objects.getphotos;

public class Header {
    public String header;
    public int itemsCount;

    public Header(String header, int itemsCount) {
        this.header = header;
        this.itemsCount = itemsCount;
    }

}
